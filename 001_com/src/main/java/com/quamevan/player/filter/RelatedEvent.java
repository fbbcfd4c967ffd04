package com.quamevan.player.filter;

/**
 * Talks to the related-films list under the player. action 0: bol shows or hides the "no related
 * films" hint; 1: an ad row is at the top, report the ads shown; 2 and 3: add ads to the list;
 * 4: load the films related to film data (data1 is its numeric id).
 */
public class RelatedEvent {
    public int action;
    public boolean bol;
    public String data;
    public Long data1;

    public RelatedEvent(int action) {
        this.action = action;
    }

    /**
     * Action 0.
     */
    public RelatedEvent(boolean bol) {
        this.action = 0;
        this.bol = bol;
    }
}

package com.quamevan.player.filter;

/**
 * Talks to the related-films list under the player. action 0: noRelatedFilms shows or hides the
 * "no related films" hint; 1: an ad row is at the top, report the ads shown; 2 and 3: add ads to
 * the list; 4: load the films related to film data (filmId is its numeric id).
 */
public class RelatedEvent {
    public int action;
    public boolean noRelatedFilms;
    public String data;
    public Long filmId;

    public RelatedEvent(int action) {
        this.action = action;
    }

    /**
     * Action 0.
     */
    public RelatedEvent(boolean noRelatedFilms) {
        this.action = 0;
        this.noRelatedFilms = noRelatedFilms;
    }
}

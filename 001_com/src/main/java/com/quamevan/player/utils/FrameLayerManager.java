package com.quamevan.player.utils;

/**
 * The layer over the home screen that offers to resume the film played last. Screens that cover
 * home (another home tab, the player) post HidePromptPlayHisEvent sticky to take the prompt down;
 * this build has no such prompt yet, so nothing subscribes to the event.
 */
public class FrameLayerManager {

    public static class HidePromptPlayHisEvent {
        public final boolean hide;

        public HidePromptPlayHisEvent(boolean hide) {
            this.hide = hide;
        }
    }
}

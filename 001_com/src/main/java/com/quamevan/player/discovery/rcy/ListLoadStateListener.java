package com.quamevan.player.discovery.rcy;

import java.util.List;

/**
 * Receives the list data once loaded. The list is untyped.
 */
public interface ListLoadStateListener {

    /**
     * Notifies that the list data has been initialized.
     */
    void onDataInitialized(List<Object> data);
}

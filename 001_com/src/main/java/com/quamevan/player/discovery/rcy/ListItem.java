package com.quamevan.player.discovery.rcy;

/**
 * An item of a list, providing its layout, view type and data model.
 */
public interface ListItem {
    /**
     * layout id
     */
    int getLayoutId();

    /**
     * Kind of the item, separating items of different kinds in one list.
     */
    int getViewType();

    /**
     * item's data model
     */
    Object getItemData();

}

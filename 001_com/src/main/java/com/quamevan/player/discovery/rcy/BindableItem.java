package com.quamevan.player.discovery.rcy;

import android.view.View;

/**
 * A list item that shows itself on its row; ItemPresenter.update binds it this way.
 */
public interface BindableItem extends ListItem {
    void bindView(View itemView);
}

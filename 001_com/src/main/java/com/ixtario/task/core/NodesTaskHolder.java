package com.ixtario.task.core;

import android.view.View;

/**
 * A task without a description (layout xpand_item_normal_task_no_des), which has no content
 * view.
 */
public class NodesTaskHolder extends NormalTaskHolder {

    public NodesTaskHolder(View itemView, ImageLoader imageLoader) {
        super(itemView, imageLoader);
    }
}

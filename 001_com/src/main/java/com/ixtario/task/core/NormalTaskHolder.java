package com.ixtario.task.core;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtario.task.util.NormalTask;

/**
 * One task of the list (layout xpand_item_normal_task): icon, name, a tip with the time to spend
 * in the app or that it is done, the description, the award and the action. The views are found
 * by the ids XPandTaskAgent looked up by name; a layout without one of them leaves it out.
 */
public class NormalTaskHolder extends RecyclerView.ViewHolder {
    private final ImageLoader imageLoader;
    private final ImageView icon;
    private final TextView title;
    private final TextView tip;
    private final TextView action;
    private final TextView award;
    private final TextView content;

    public NormalTaskHolder(View itemView, ImageLoader imageLoader) {
        super(itemView);
        this.imageLoader = imageLoader;
        icon = itemView.findViewById(XPandTaskAgent.getXpand_task_icon());
        title = itemView.findViewById(XPandTaskAgent.getXpand_task_title());
        tip = itemView.findViewById(XPandTaskAgent.getXpand_task_tip());
        action = itemView.findViewById(XPandTaskAgent.getXpand_task_action());
        award = itemView.findViewById(XPandTaskAgent.getXpand_task_award());
        content = itemView.findViewById(XPandTaskAgent.getXpand_task_content());
    }

    public void bind(NormalTask task) {
        boolean done = task.getStatus() != 0;
        setText(title, task.getTaskname());
        setText(content, task.getDes());
        setText(award, "+" + task.getAward() + "金币");
        setText(action, done ? "已完成" : "去完成");
        if (tip != null) {
            if (done) {
                tip.setText("已完成");
                tip.setBackgroundResource(XPandTaskAgent.getXpand_task_done_tip_bg());
                tip.setVisibility(View.VISIBLE);
            } else if (task.getUseTime() > 0) {
                tip.setText("体验" + task.getUseTime() + "秒");
                tip.setBackgroundResource(XPandTaskAgent.getXpand_task_tip_bg());
                tip.setVisibility(View.VISIBLE);
            } else {
                tip.setVisibility(View.GONE);
            }
        }
        if (icon != null && imageLoader != null && task.getIcon() != null) {
            imageLoader.loadImage(icon, task.getIcon());
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }
}

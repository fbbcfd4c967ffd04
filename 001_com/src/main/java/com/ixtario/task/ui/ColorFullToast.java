package com.ixtario.task.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtario.task.core.XPandTaskAgent;

/**
 * The task SDK's toast in the host's layout xpand_toast (the message in its xpand_task_content);
 * a plain toast when the host has no such layout.
 */
public class ColorFullToast {

    /**
     * @param center  in the middle of the screen instead of at the bottom
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     * @param yOffset moves the toast up from where it stands
     */
    public static void showToast(Context context, String msg, boolean center, int duration, int yOffset) {
        if (context == null) {
            return;
        }
        int layout = XPandTaskAgent.getXpand_toast();
        if (layout == 0) {
            Toast.makeText(context, msg, duration).show();
            return;
        }
        View view = LayoutInflater.from(context).inflate(layout, null);
        TextView text = view.findViewById(XPandTaskAgent.getXpand_task_content());
        if (text != null) {
            text.setText(msg);
        }
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(duration);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, yOffset);
        } else if (yOffset != 0) {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        }
        toast.show();
    }
}

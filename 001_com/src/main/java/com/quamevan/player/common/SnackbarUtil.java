package com.quamevan.player.common;

import android.support.annotation.LayoutRes;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Snackbars coloured by message type: 1 info (blue), 2 confirm (green), 3 warning (orange),
 * 4 alert (red); any other type keeps the default look. Without a view (a fragment whose view
 * is gone) nothing is shown and nothing throws.
 */
public class SnackbarUtil {
    public static final int Info = 1;
    public static final int Confirm = 2;
    public static final int Warning = 3;
    public static final int Alert = 4;

    public static int red = 0xfff44336;
    public static int green = 0xff4caf50;
    public static int blue = 0xff2196f3;
    public static int orange = 0xffff9800;

    /**
     * The snackbar that ShortSnackbar made, for the setSnackBarColor, SnackBarAddView and show
     * calls that follow it; show() lets go of it.
     */
    private static Snackbar current;

    public static void showLongSnackBar(View view, String message, int type) {
        Snackbar snackbar = make(view, message, Snackbar.LENGTH_LONG, type);
        if (snackbar != null) {
            snackbar.show();
        }
    }

    /**
     * Makes a short snackbar without showing it; show() shows it.
     */
    public static Snackbar ShortSnackbar(View view, String message, int type) {
        Snackbar snackbar = make(view, message, Snackbar.LENGTH_SHORT, type);
        current = snackbar;
        return snackbar;
    }

    public static void setSnackBarColor(int backgroundColor) {
        Snackbar snackbar = current;
        if (snackbar != null) {
            snackbar.getView().setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Inflates a layout into the snackbar's row at index (0 before the message, 1 after it).
     */
    public static void SnackBarAddView(@LayoutRes int layoutId, int index) {
        Snackbar snackbar = current;
        if (snackbar == null) {
            return;
        }
        ViewGroup snackbarView = (ViewGroup) snackbar.getView();
        ViewGroup row = (ViewGroup) snackbarView.getChildAt(0);
        View added = LayoutInflater.from(snackbarView.getContext()).inflate(layoutId, row, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(added.getLayoutParams());
        params.gravity = Gravity.CENTER_VERTICAL;
        row.addView(added, Math.min(index, row.getChildCount()), params);
    }

    public static void show() {
        Snackbar snackbar = current;
        current = null;
        if (snackbar != null) {
            snackbar.show();
        }
    }

    private static Snackbar make(View view, String message, int duration, int type) {
        if (view == null) {
            return null;
        }
        Snackbar snackbar = Snackbar.make(view, message, duration);
        int color = getTypeColor(type);
        if (color != 0) {
            snackbar.getView().setBackgroundColor(color);
        }
        return snackbar;
    }

    private static int getTypeColor(int type) {
        switch (type) {
            case Info:
                return blue;
            case Confirm:
                return green;
            case Warning:
                return orange;
            case Alert:
                return red;
            default:
                return 0;
        }
    }
}

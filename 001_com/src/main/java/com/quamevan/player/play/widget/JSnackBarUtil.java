/*
 * Builds a long Snackbar on the given view and paints its background from a colour picked by an
 * integer kind; a null view shows nothing.
 */
package com.quamevan.player.play.widget;

import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.quamevan.player.play.R;

/**
 * Long snack bars of the play screen, coloured by kind: 1 information, 2 confirmation,
 * 3 warning, 4 alert.
 */
public class JSnackBarUtil {

    public void showLongSnackBar(View view, String message, int type) {
        if (view == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(view.getContext(), colorOf(type)));
        snackbar.show();
    }

    /**
     * Returns a colour resource id that the caller resolves with ContextCompat; any kind other
     * than 2, 3 or 4, such as 0 or 7, gets the information colour.
     */
    private static int colorOf(int type) {
        switch (type) {
            case 2:
                return R.color.play_snack_confirm;
            case 3:
                return R.color.play_snack_warning;
            case 4:
                return R.color.play_snack_alert;
            default:
                return R.color.play_snack_info;
        }
    }
}

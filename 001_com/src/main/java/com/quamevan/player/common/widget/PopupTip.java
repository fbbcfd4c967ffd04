/*
 * Shows a short text tip in a PopupWindow below an anchor view, with a pulsing icon, and hides it
 * after a timeout. Each showTip replaces any visible tip and takes a new number in tipCount; its
 * timer dismisses the tip only if no later tip has taken over. The iFShow flag, cleared by
 * dismiss, stops a tip that has not been shown yet. dismiss posts the actual close to the main
 * thread.
 */
package com.quamevan.player.common.widget;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PopupTip {

    private PopupWindow popupWindow;
    /**
     * Cleared by dismiss and checked right before showing, so a dismiss that comes first keeps the
     * tip hidden.
     */
    private AtomicBoolean iFShow = new AtomicBoolean(false);
    private int tipCount;

    public void showTip(String tip, WeakReference<View> anchor, int delay, int timeOut, int offsetX, int offsetY, @Nullable Integer layoutId){
        iFShow.set(true);
        // Number for this call; it is committed to tipCount only after the old popup is closed, so
        // each timer can tell whether a newer tip replaced its own.
        final int tipNo = tipCount + 1;
        try {
            // The anchor is held weakly and can be cleared at any time, so it is checked again
            // before each use; an early return also skips the timer.
            if(anchor.get() == null)
                return;
            // A custom layout must contain the same two view ids that are looked up below.
            View contentView = LayoutInflater.from(anchor.get().getContext()).inflate(layoutId == null ? R.layout.widget_popup_tip : layoutId, null, false);
            TextView msgTxt = contentView.findViewById(R.id.tv_popup_tip_msg);
            ImageView tipIcon = contentView.findViewById(R.id.img_p_t_icon);
            tipIcon.setVisibility(View.INVISIBLE);
            msgTxt.setText(tip);
            if(anchor.get() == null)
                return;
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
            tipCount = tipNo;
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(anchor.get().getContext(), R.drawable.shap_spinner_background));
            // Touches pass through the tip and it takes no focus, so the screen under it stays
            // usable.
            popupWindow.setTouchable(false);
            popupWindow.update();
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            if(anchor.get() == null)
                return;
            // Shows only if dismiss was not called in the meantime and the anchor is attached to a
            // window, that is, it has a window token.
            if(!popupWindow.isShowing() && iFShow.get() && anchor.get().getWindowToken() != null) {
                popupWindow.showAsDropDown(anchor.get(), offsetX, offsetY);
                tipIcon.setVisibility(View.VISIBLE);
                // CycleInterpolator(5) swings the icon's scale between 0.7 and 1.3 five times over
                // timeOut milliseconds.
                ViewCompat.animate(tipIcon).scaleX(1.3f).scaleY(1.3f).setInterpolator(new CycleInterpolator(5)).setDuration(timeOut).start();
            }
        } catch (Exception e){
            LogUtil.e(e);
            e.printStackTrace();
        }

        // A timeOut of 0 or less keeps the tip until dismiss is called. delay is only added here
        // and the tip is shown at once, so a delay of 500 and a timeOut of 3000 close it after
        // 3500 ms.
        if (timeOut > 0)
            Observable.timer(delay + timeOut, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // For example, if tip 1's timer fires after tip 2 was shown, 1 != 2, so
                        // tip 2 stays.
                        if (tipNo == tipCount)
                            dismiss();
                    }
                });

    }

    public void dismiss(){
        iFShow.set(false);
        if(popupWindow != null) {
            // Skips the close when the owning Activity is finishing or destroyed; isDestroyed
            // needs API 17, hence the version check.
            if (popupWindow.getContentView() != null && popupWindow.getContentView().getContext() instanceof Activity) {
                Activity activity = (Activity) popupWindow.getContentView().getContext();
                if (activity != null && activity.isFinishing()) {
                    return;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity != null && activity.isDestroyed()) {
                        return;
                    }
                }
            }

            // Runs the close on the main thread; popupWindow is read when the posted work runs,
            // not when dismiss was called.
            Observable.just("").observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            if(popupWindow != null){
                                if(popupWindow.getContentView() != null)
                                    popupWindow.getContentView().clearAnimation();
                                popupWindow.dismiss();
                            }

                        }
                    });
        }
    }
}

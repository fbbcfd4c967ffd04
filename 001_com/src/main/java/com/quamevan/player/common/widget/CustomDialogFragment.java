/*
 * A reusable dialog fragment with a title, a scrolling message, confirm/ignore/close buttons and
 * an optional checkbox, on a transparent, title-less window centred on screen. Each setter stores
 * its value in a field and also applies it to the view when that view already exists, so callers
 * may configure the dialog before or after show(). onCreateView then inflates the layout, looks up
 * the views and replays the stored values onto them. Button clicks go to the caller's listener
 * when one is set and otherwise dismiss the dialog. showCleanDialog uses a flag in States so only
 * one clean-up prompt is shown at a time.
 */
package com.quamevan.player.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.player.common.R;
import com.quamevan.player.common.States;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.widget.ripple.RippleTextView;

//作用：我只管告诉你要做啥事情的Fragment，别的我一概不管
public class CustomDialogFragment extends BaseDialogFragment {

    /**
     * Controls only whether the ignore button is enabled; back press and outside touches do not
     * read it.
     */
    private boolean canCancel = true;

    public void setIfCloseWhenTouchBlank(boolean ifCloseWhenTouchBlank) {
        this.ifCloseWhenTouchBlank = ifCloseWhenTouchBlank;
    }

    /**
     * Read by the dialog's onTouchEvent on every touch, so changing it while the dialog is showing
     * takes effect at once.
     */
    private boolean ifCloseWhenTouchBlank = true;

    /**
     * Before the view exists, ignoreBtn is null and only the field is stored; onCreateView applies
     * it after looking up the button.
     */
    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
        if (ignoreBtn != null) {
            ignoreBtn.setEnabled(canCancel);
        }
    }

    /**
     * When set, a back press calls this instead of dismissing, so the listener has to dismiss the
     * fragment itself if it wants the dialog closed.
     */
    private OnCancelListener onCancelListener;

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * Same store-then-apply pattern as the other setters: before onCreateView the view is null,
     * and the stored title is replayed once the view is found.
     */
    public synchronized void setTitle(String title) {
        this.title = title;
        if (titleTextView != null)
            titleTextView.setText(title);
    }

    private CharSequence content;

    /**
     * When non-null, the close button calls this instead of dismiss().
     */
    private OnBtnClickListener onCloseBtnClickListener;

    public CharSequence getContent() {
        return content;
    }

    private String confirmText;
    private String ignoreText;

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        if (confirmBtn != null)
            confirmBtn.setText(confirmText);
    }


    /**
     * Sets the ignore button's text; onCreateView replays it only when it is non-empty, so the
     * layout's own text stays otherwise.
     */
    public void setCancelText(String ignoreText) {
        this.ignoreText = ignoreText;
        if (ignoreBtn != null)
            ignoreBtn.setText(ignoreText);
    }

    public synchronized void setContent(String content) {
        this.content = content;
        if (contentTextView != null) {
            contentTextView.setText(content);
        }
    }

    /**
     * Unlike the String overload, this accepts styled text such as spans, which setText keeps.
     */
    public synchronized void setContent(CharSequence content) {
        this.content = content;
        if (contentTextView != null) {
            contentTextView.setText(content);
        }
    }

    //用于改变背景（更改drawable）
    private int backgroundDrawableID;
    /**
     * The back_layout container found in onCreateView; setBackground applies backgroundDrawableID
     * to it as a resource.
     */
    private LinearLayout background;

    //设置背景资源
    public void setBackground(int backgroundDrawableID) {
        this.backgroundDrawableID = backgroundDrawableID;
        if (background != null) {
            background.setBackgroundResource(backgroundDrawableID);
        }
    }

    private int ignoreBtColorId;

    /**
     * The value goes straight to setTextColor, so it must be a resolved color int (showCleanDialog
     * passes ContextCompat.getColor), not a resource id; 0 is treated as unset by the replay in
     * onCreateView.
     */
    public void setIgnoreBtColor(int ignoreBtColorId) {
        this.ignoreBtColorId = ignoreBtColorId;
        if (ignoreBtn != null) {
            ignoreBtn.setTextColor(ignoreBtColorId);
        }
    }

    private int confirmBtColorId;

    /**
     * 设置确定按钮的颜色
     *
     * @param confirmBtColorId
     */
    public void setConfirmBtColor(int confirmBtColorId) {
        this.confirmBtColorId = confirmBtColorId;
        if (confirmBtn != null) {
            confirmBtn.setTextColor(confirmBtColorId);
        }
    }

    /**
     * 忽略按钮（ignoreBtn）的监听器
     */
    private OnBtnClickListener ignoreBtnOnBtnClickListener;

    /**
     * A non-null listener replaces the default dismiss on the ignore button, so it must dismiss
     * itself if needed.
     */
    public void setIgnoreBtnOnBtnClickListener(OnBtnClickListener ignoreBtnOnBtnClickListener) {
        this.ignoreBtnOnBtnClickListener = ignoreBtnOnBtnClickListener;
    }

    /**
     * 设置确定按钮的监听器
     */
    private OnBtnClickListener confirmBtnOnBtnClickListener;

    public void setConfirmBtnOnBtnClickListener(OnBtnClickListener confirmBtnOnBtnClickListener) {
        this.confirmBtnOnBtnClickListener = confirmBtnOnBtnClickListener;
    }

    /**
     * 设置复选框监听器
     */
    private OnCheckBtnClickListener onCheckBtnClickListener;


    /**
     * Called on every checked-state change of the checkbox, including changes made from code, with
     * the new state.
     */
    public void setOnCheckBtnClickListener(OnCheckBtnClickListener onCheckBtnClickListener) {
        this.onCheckBtnClickListener = onCheckBtnClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //图标的ID
    private int tipDrawableId;
    //消息颜色
    private int msgColor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));                    //窗口背景透明

        View view;
        Bundle bundle = getArguments();
        // A LAYOUT_ID argument from applyLayout wins when it is positive; a missing bundle, or a
        // value of 0 or less, falls back to fragment_dialog.
        if (bundle != null) {
            int layoutID = bundle.getInt("LAYOUT_ID");
            if (layoutID > 0)
                view = inflater.inflate(layoutID, null);
            else
                view = inflater.inflate(R.layout.fragment_dialog, null);
        } else {
            view = inflater.inflate(R.layout.fragment_dialog, null);
        }

        //fragment_dialog provide some customize component
        titleTextView = view.findViewById(R.id.tv_title);               //设置标题
        contentTextView = view.findViewById(R.id.update_content);    //弹窗内容
        contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        background = view.findViewById(R.id.back_layout);               //弹窗外背景
        checkBtn = view.findViewById(R.id.check_btn);                   //复选框
        closeBtn = view.findViewById(R.id.img_bt_close);

        // Replays values that were set before the view existed; 0 means the setter was never
        // called.
        if (backgroundDrawableID != 0)
            setBackground(backgroundDrawableID);

        // On a first creation ignoreBtn and confirmBtn are not looked up yet, so these two calls
        // only re-store the field; the repeat after the lookups is what colors the buttons.
        if (ignoreBtColorId != 0)
            setIgnoreBtColor(ignoreBtColorId);

        if (confirmBtColorId != 0)
            setConfirmBtColor(confirmBtColorId);

        // The text and the requested visibility are stored and replayed here.
        if (!TextUtil.isEmpty(strCheckBtText))
            showCheckBox(isCheckBtShow, strCheckBtText);

        // The title and content views are known by now, so replaying through the setters applies
        // the stored text.
        if (title != null)
            setTitle(title);

        if (content != null)
            setContent(content);


        ignoreBtn = view.findViewById(R.id.ignore_tv);              //取消键
        // Applies the value from setCanCancel, which may have been called before the button
        // existed.
        ignoreBtn.setEnabled(canCancel);


        confirmBtn = view.findViewById(R.id.confirm_tv);            //确定键
        checkBtn = view.findViewById(R.id.check_btn);


        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // intrinsic width and height and placed above the message text.
        if (tipDrawableId > 0) {
            final Drawable drawableSecond = ContextCompat.getDrawable(getContext(), tipDrawableId);
            drawableSecond.setBounds(0, 0, drawableSecond.getIntrinsicWidth(), drawableSecond.getIntrinsicHeight());
            contentTextView.setCompoundDrawables(null, drawableSecond, null, null);
        }

        if (msgColor != 0) {
            contentTextView.setTextColor(msgColor);
        }

        // The buttons have just been found, so these calls now reach the views.
        if (ignoreBtColorId != 0)
            setIgnoreBtColor(ignoreBtColorId);

        if (confirmBtColorId != 0)
            setConfirmBtColor(confirmBtColorId);

        // Each button runs its own listener when one is set and otherwise dismisses; a listener
        // replaces the dismiss rather than adding to it.
        ignoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ignoreBtnOnBtnClickListener != null) {
                    ignoreBtnOnBtnClickListener.onClick(view);
                } else
                    dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmBtnOnBtnClickListener != null)
                    confirmBtnOnBtnClickListener.onClick(view);
                else
                    dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCloseBtnClickListener != null) {
                    onCloseBtnClickListener.onClick(view);
                } else
                    dismiss();
            }
        });

        checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onCheckBtnClickListener != null) {
                    onCheckBtnClickListener.onClick(buttonView, isChecked);
                }
            }
        });

        // Button labels are replayed only when non-empty, so an empty or null value keeps the
        // label from the layout.
        if (!TextUtil.isEmpty(ignoreText))
            setCancelText(ignoreText);

        if (!TextUtil.isEmpty(confirmText)) {
            setConfirmText(confirmText);
        }

        // Removes the dialog's title bar and centres its window on screen.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);                                  //无标题栏
        getDialog().getWindow().setGravity(Gravity.CENTER);

        return view;
    }


    /**
     * Stores the layout id in the fragment's arguments for onCreateView to read; setArguments
     * throws IllegalStateException once the fragment is added and its state is saved, so call this
     * before showing. Returns this for chaining.
     */
    public CustomDialogFragment applyLayout(@LayoutRes int layoutID) {
        Bundle layoutIDBundle = new Bundle();
        layoutIDBundle.putInt("LAYOUT_ID", layoutID);
        setArguments(layoutIDBundle);
        return this;
    }

    /**
     * These views are null until onCreateView runs, which is why every setter checks them before
     * use.
     */
    public TextView titleTextView;
    public TextView contentTextView;
    public RippleTextView confirmBtn;
    public RippleTextView ignoreBtn;
    public ImageButton closeBtn;

    @Override
    public void dismiss() {
        // super.dismiss() throws IllegalStateException when called after the host's state was
        // saved; the exception is logged and the call does nothing.
        try {
            super.dismiss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // When showing fails with IllegalStateException, the clean-up dialog's "showing" flag
            // is cleared again, so a later showCleanDialog is not blocked by a dialog that never
            // appeared.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if ("clean_dialogfragment".equals(tag))
                States.setIsCleanDilogShowing(false);
        }
    }

    /**
     * Receives this fragment when the user presses back.
     */
    public interface OnCancelListener {
        void onCancel(CustomDialogFragment fragment);
    }

    /**
     * 显示清理库存是否删除下载文件的弹窗
     *
     * @param showedMsg   显示给用户看的字符串
     * @param fm          fragment管理器
     * @param mainContext 上下文
     */
    public synchronized void showCleanDialog(Context mainContext, String showedMsg, FragmentManager fm) {
        // If the clean-up prompt is already marked as showing, this returns without changing
        // anything; otherwise it sets the flag first, configures the text, colors and checkbox,
        // then shows under the tag that show() watches.
        if (States.getIsCleanDilogShowing()) {
            return;
        }
        States.setIsCleanDilogShowing(true);
        setContent(showedMsg);
        setCancelText(mainContext.getResources().getString(R.string.clear_download));
        setConfirmText(mainContext.getResources().getString(R.string.clear_cache));
        setConfirmBtColor(ContextCompat.getColor(UtilBase.getAppContext(), R.color.colorBlueText));
        setIfCloseWhenTouchBlank(true);
        showCheckBox(true, TextUtil.getString(R.string.no_prompt));
        show(fm, "clean_dialogfragment");
    }

    //弹窗功能
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog with overridden back and touch handling; back calls onCancelListener
        // when set and otherwise dismisses.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (onCancelListener != null)
                    onCancelListener.onCancel(CustomDialogFragment.this);
                else
                    dismiss();
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Touches that land outside the dialog close it when allowed; returning true
                // consumes every touch event, inside or outside.
                if (ifCloseWhenTouchBlank && isTouchOutside(this, event))
                    dismiss();
                return true;
            }
        };
    }

    /**
     * ACTION_OUTSIDE always counts as outside; otherwise only ACTION_DOWN is tested, against the
     * decor view's bounds in window coordinates.
     */
    private static boolean isTouchOutside(Dialog dialog, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
            return true;
        if (event.getAction() != MotionEvent.ACTION_DOWN || dialog.getWindow() == null)
            return false;
        View decorView = dialog.getWindow().getDecorView();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // With a 600x400 decor view, a touch at (-5, 100) gives x < 0 and returns true, while
        // (300, 200) returns false; a point exactly on the width or height counts as inside.
        return x < 0 || y < 0 || x > decorView.getWidth() || y > decorView.getHeight();
    }

    /**
     * Saved by showCheckBox so onCreateView can replay it; the replay runs only when the text is
     * non-empty, so the layout's default visibility otherwise stays.
     */
    private String strCheckBtText = null;
    private boolean isCheckBtShow = true;

    /**
     * Stores the text and visibility, then applies them at once if the checkbox already exists;
     * false hides the checkbox with GONE, so it takes no space.
     */
    public void showCheckBox(boolean isShow, String checkText) {
        strCheckBtText = checkText;
        isCheckBtShow = isShow;
        if (checkBtn != null) {
            checkBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
            checkBtn.setText(checkText);
        }
    }

    public CheckBox getCheckBtn() {
        return checkBtn;
    }

    /**
     * Package-private and null until onCreateView looks it up; getCheckBtn returns null before
     * that.
     */
    CheckBox checkBtn;

    public interface OnCheckBtnClickListener {
        void onClick(View view, boolean isChecked);
    }

    public interface OnBtnClickListener {
        void onClick(View view);
    }

    public void setOnCloseBtnClickListener(OnBtnClickListener onCloseBtnClickListener) {
        this.onCloseBtnClickListener = onCloseBtnClickListener;
    }

    /**
     * Applies at once only when the view exists, which needs a context, so the fragment must be
     * attached then; otherwise onCreateView applies the stored id when it is positive.
     */
    public void setContentTipIcon(int drawableId) {
        this.tipDrawableId = drawableId;
        if (contentTextView != null) {
            final Drawable drawableSecond = ContextCompat.getDrawable(getContext(), drawableId);
            drawableSecond.setBounds(0, 0, drawableSecond.getIntrinsicWidth(), drawableSecond.getIntrinsicHeight());
            contentTextView.setCompoundDrawables(null, drawableSecond, null, null);
        }
    }

    /**
     * Despite the name, the value goes to setTextColor and must be a color int; 0 is skipped by
     * the replay in onCreateView.
     */
    public void setMsgColor(int colorId) {
        this.msgColor = colorId;
        if (contentTextView != null) {
            contentTextView.setTextColor(msgColor);
        }
    }

}

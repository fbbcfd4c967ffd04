/*
 * Turns a ripple checkbox into a drop-down picker. Checking it shows a PopupWindow below the view,
 * holding a RecyclerView list, and unchecking it or dismissing the popup hides the list again. The
 * constructors read orientation and drawable size from XML. init must run before the popup can
 * open: it fills the list adapter, shows the initial text with a drawable placed by orientation,
 * and wires item clicks. A click asks the caller's OnSpinnerItemListener for the item's text and
 * drawable, updates the view and moves the adapter's selection, while the dismiss and
 * checked-change listeners keep the checked state and popup visibility in step.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.quamevan.player.common.DimensUtil;
import com.quamevan.player.common.R;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.widget.ripple.RippleCheckBox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Spinner extends RippleCheckBox {


    /**
     * Side passed to OnSpinnerItemListener.getDrawable; the click handler in init always passes
     * LEFT, whatever the orientation.
     */
    public enum Location {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * Int values read from the Spinner_orientation attribute and tested in init's switch; they are
     * separate from the Location enum.
     */
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 3;
    private static final int BOTTOM = 4;

    /**
     * Source retention, so it only lets tools check that an int is one of the four values and has
     * no effect at run time.
     */
    @IntDef({LEFT, TOP, RIGHT, BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ORIENTATION {}

    /**
     * recyclerView, its adapter and popupWindow stay null until the first init call creates them,
     * and later calls reuse them.
     */
    private RecyclerView recyclerView;
    private SpinnerDialogListAdapter spinnerDialogListAdapter;
    private PopupWindow popupWindow;

    private int orientation = LEFT;
    /**
     * Pixel width and height given to every image drawable set by init and the click handler; it
     * stays 0 if no attributes were read.
     */
    private int drawableSize;

    /**
     * No AttributeSet here, so obtainAttrs is not called: orientation stays LEFT and drawableSize
     * stays 0.
     */
    public Spinner(Context context) {
        super(context);
        // Removes the checkbox button so only the text and compound drawables show.
        setButtonDrawable((Drawable) null);
        setChecked(false);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setChecked(false);
        obtainAttrs(context, attrs);

    }

    public Spinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setButtonDrawable(null);
        setChecked(false);
        obtainAttrs(context, attrs);

    }
    /**
     * Reads orientation, falling back to LEFT, and drawableSize, falling back to
     * spinner_default_drawable_size converted by DimensUtil; with null attrs both fields keep
     * their current values.
     */
    public void obtainAttrs(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Spinner);
            orientation = typedArray.getInt(R.styleable.Spinner_orientation, LEFT);
            drawableSize = typedArray.getLayoutDimension(R.styleable.Spinner_drawableSize, (int) DimensUtil.getDimenDp2Pixel(R.dimen.spinner_default_drawable_size));
            typedArray.recycle();
        }
    }

    /**
     * Convenience overloads: the list width wraps its content and no right drawable is given.
     */
    public void init(String initSource, List list, @NonNull final OnSpinnerItemListener  onSpinnerItemListener) {
        init(initSource, list, onSpinnerItemListener, false);
    }

    public void init(String initSource, List list, @NonNull final OnSpinnerItemListener onSpinnerItemListener, boolean widthMatchParent) {
        init(initSource, list, onSpinnerItemListener, widthMatchParent, null);
    }
    public void init(String initSource, List list, @NonNull final OnSpinnerItemListener onSpinnerItemListener, boolean widthMatchParent, Drawable drawableRight) {


        // A new view is inflated on every call, but only the first call's view is used, because
        // the list and the popup are built only while they are null.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.widget_spinner_dialog, null);
        if (recyclerView == null) {
            recyclerView = (RecyclerView) contentView.findViewById(android.R.id.list);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setHasFixedSize(true);
            recyclerView.setFocusable(true);
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            // widthMatchParent takes effect only on the first call, because this block never runs
            // again.
            params.width = widthMatchParent?ViewGroup.LayoutParams.MATCH_PARENT:ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(params);
            spinnerDialogListAdapter = new SpinnerDialogListAdapter(getContext(), onSpinnerItemListener, widthMatchParent);
            recyclerView.setAdapter(spinnerDialogListAdapter);
        }

        // Replaces all items with the new list before the selection is set, so selection lookups
        // see the new items.
        spinnerDialogListAdapter.clear();
        for (Object o : list) {
            spinnerDialogListAdapter.addItem(o);
        }
        spinnerDialogListAdapter.notifyDataSetChanged();

        // An empty initSource selects row 0; otherwise the adapter looks up the row by that text.
        if (TextUtil.isEmpty(initSource)) {
            spinnerDialogListAdapter.setSelectedPosition(0);
        } else {
            spinnerDialogListAdapter.setSelectedPosition(initSource);
        }
        setText(initSource);
        // The drawable for initSource is made a drawableSize square; for example, drawableSize 48
        // gives bounds 0,0,48,48.
        Drawable initDrawable = VideoUtil.getOriginDrawable(initSource);
        initDrawable.setBounds(0, 0, drawableSize, drawableSize);
        // Swaps the button for a transparent drawable, so the checked state draws no button image.
        setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A supplied right drawable takes the intrinsic size of the current right drawable; if
        // there is no current one, its bounds are left as they are.
        if (getCompoundDrawables()[2] != null && drawableRight != null) {
            drawableRight.setBounds(0, 0, getCompoundDrawables()[2].getIntrinsicWidth(), getCompoundDrawables()[2].getIntrinsicHeight());
        }
        // Slots of getCompoundDrawables are left, top, right, bottom. initDrawable goes to the
        // slot named by orientation and the other slots are kept. A given drawableRight always
        // fills the right slot, so with RIGHT orientation it displaces initDrawable, and unknown
        // values act like LEFT. Example: orientation TOP with no drawableRight puts initDrawable
        // on top and keeps the existing right drawable.
        switch (orientation) {
            case LEFT:
                setCompoundDrawables(initDrawable, getCompoundDrawables()[1], drawableRight == null ? getCompoundDrawables()[2] : drawableRight, getCompoundDrawables()[3]);
                break;
            case TOP:
                setCompoundDrawables(getCompoundDrawables()[0], initDrawable, drawableRight == null ? getCompoundDrawables()[2] : drawableRight, getCompoundDrawables()[3]);
                break;
            case RIGHT:
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], drawableRight == null ? initDrawable : drawableRight, getCompoundDrawables()[3]);
                break;
            case BOTTOM:
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], drawableRight == null ? getCompoundDrawables()[2] : drawableRight, initDrawable);
                break;
            default:
                setCompoundDrawables(initDrawable, getCompoundDrawables()[1], drawableRight == null ? getCompoundDrawables()[2] : drawableRight, getCompoundDrawables()[3]);
                break;
        }
        // Redraws the selected row so that its selected state shows.
        spinnerDialogListAdapter.notifyItemChanged(spinnerDialogListAdapter.getSelectedPosition());
        // Replaces any earlier click listener, so each init call binds clicks to its own
        // onSpinnerItemListener.
        spinnerDialogListAdapter.setOnItemClickListener(new SpinnerDialogListAdapter.OnItemClickListener() {
            @Override
            public void onChecked(View view, int position) {
                // The caller's onChecked runs before the text and drawable change, so getText
                // still returns the old text inside it.
                onSpinnerItemListener.onChecked(view, position);
                String text = onSpinnerItemListener.getItemText(spinnerDialogListAdapter.getItem(position));
                setText(text);
                Drawable rightDrawable = getCompoundDrawables()[2];
                if (rightDrawable != null) {
                    // setBounds(int left, int top, int right, int bottom) 设置图片左,上,右,下
                    int rw = rightDrawable.getIntrinsicWidth();
                    //原图片的宽度
                    int rh = rightDrawable.getIntrinsicHeight();//原图片的高度

                    rightDrawable.setBounds(0, 0, rw, rh);
                }
                // Location.LEFT is passed regardless of orientation, and the result is sized like
                // the initial drawable.
                Drawable drawable = onSpinnerItemListener.getDrawable(Location.LEFT, text, position);
                drawable.setBounds(0, 0, drawableSize, drawableSize);
                //设置一下边界，Drawable在加载的时候必须加setBounds，否则会出现见不到图片的情况
                if (getCompoundDrawables()[0] == null) {
                    // With an empty left slot the new drawable goes on top; otherwise it goes on
                    // the left. Either way the bottom slot and the unused one of left and top are
                    // cleared, so with BOTTOM or RIGHT orientation and no left drawable the image
                    // moves to the top.
                    setCompoundDrawables(null, drawable, rightDrawable, null);
                } else {
                    setCompoundDrawables(drawable, null, rightDrawable, null);
                }
                // The selection is found by text, then only the clicked row is redrawn.
                spinnerDialogListAdapter.setSelectedPosition(text);
                spinnerDialogListAdapter.notifyItemChanged(position);


            }
        });
        // Built once around the first call's inflated view; later init calls keep this popup.
        if (popupWindow == null) {
            // 创建PopupWindow
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shap_spinner_background));
            popupWindow.setTouchable(true);
            popupWindow.update();
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Closing the popup, including by an outside touch, unchecks the view; the
                    // checked listener then calls show(false) on a popup that is already closed.
                    setChecked(false);
                }
            });
        }

        // Checking opens the list below this view and unchecking closes it; each init call
        // replaces this listener.
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                show(isChecked);
            }
        });
    }

    /**
     * Because it extends the adapter's OnItemClickListener, implementers also provide onChecked,
     * which the click handler calls first.
     */
    public interface OnSpinnerItemListener extends SpinnerDialogListAdapter.OnItemClickListener{
        Drawable getDrawable(Location location, String text, int position);
        String getItemText(Object item);
    }


    /**
     * Returns null when position is at or past the item count; it uses the adapter created by
     * init.
     */
    public Object getItem(int position){
        return spinnerDialogListAdapter.getItemCount()>position?spinnerDialogListAdapter.getItem(position):null;
    }
    /**
     * Empties the adapter without notifying it, so the list redraws only after
     * notifyDataSetChanged. Before init it does nothing.
     */
    public void clear(){
        if (spinnerDialogListAdapter != null) {
            spinnerDialogListAdapter.clear();
        }
    }
    /**
     * Before init the popup is null, so a wait_for_initialized toast is shown instead of a list.
     */
    public void show(boolean ifShow) {
        if (popupWindow != null) {
            if (ifShow) {
                popupWindow.showAsDropDown(this);
            } else {
                popupWindow.dismiss();
            }
        }else{
            Toast.makeText(getContext(),getContext().getString(R.string.wait_for_initialized),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Relies on init having created the adapter.
     */
    public void notifyDataSetChanged() {
        spinnerDialogListAdapter.notifyDataSetChanged();
    }


}

/*
 * Binds a LocalVideoItem to a swipeable list row, filling a thumbnail, title, ratio text and
 * formatted duration. The constructor maps the inflated view tree into the public view fields and
 * marks everything dirty. setItem sets a dirty bit and asks for a rebind, and executeBindings
 * later takes and clears the dirty bits under a lock, then copies the item's data into the views.
 * Instances come from the inflate or bind factories, and both paths end up checking the root
 * view's layout tag.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.widget.RoundImageView;
import com.quamevan.player.discovery.local.LocalVideo;
import com.quamevan.player.discovery.local.LocalVideoItem;
import com.quamevan.player.discovery.local.SwipeItemLayout;
import com.quamevan.player.discovery.rcy.BaseDataBindingAdapter;

public class ItemLVBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final TextView itemLvSwipeDel;
    @Nullable
    private LocalVideoItem mItem;
    /**
     * Bit 0x1 means the item changed and bit 0x2 means rebind everything; starting at -1 sets
     * every bit until the first binding pass.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final SwipeItemLayout mboundView0;
    @NonNull
    public final TextView jSwipeTip, lvDuration;
    @NonNull
    public final RoundImageView lvItemThumb;
    @NonNull
    public final TextView lvItemTitle;
    @NonNull
    public final TextView lvRatio;

    static {
        sViewsWithIds.put(R.id.item_lv_swipe_del, 5);
        sViewsWithIds.put(R.id.j_swipe_tip, 6);
    }

    public ItemLVBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Seven slots: indices 0 to 4 hold the tagged bound views, and 5 and 6 hold the id-only
        // views registered above.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.itemLvSwipeDel = (TextView) bindings[5];
        this.jSwipeTip = (TextView) bindings[6];
        this.lvDuration = (TextView) bindings[4];
        // Clears the tag that mapBindings used to locate this view, leaving the tag free after
        // mapping.
        this.lvDuration.setTag(null);
        this.lvItemThumb = (RoundImageView) bindings[1];
        this.lvItemThumb.setTag(null);
        this.lvItemTitle = (TextView) bindings[2];
        this.lvItemTitle.setTag(null);
        this.lvRatio = (TextView) bindings[3];
        this.lvRatio.setTag(null);
        this.mboundView0 = (SwipeItemLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so later lookups on the root return this instance.
        this.setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only 0x2 is set, but executeBindings tests the mask 0x3, so this bit alone still
            // triggers the full update.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Read under the same lock the writers use, so a flag set on another thread is seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 6 is the id for the item variable; any other id returns false to tell the caller it was
        // not handled.
        if (6 == variableId) {
            setItem((LocalVideoItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable LocalVideoItem Item) {
        // Only the flag update is synchronized; the field itself is assigned outside the lock.
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Nullable
    public LocalVideoItem getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never cause a rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags together means a setItem arriving mid-pass sets a
            // fresh bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LocalVideoItem Item = mItem;
        //  read item.data
        LocalVideo ItemData = null;
        //  read item.data.ratio
        java.lang.String ItemDataRatio = null;
        //  formatted item.data.duration
        java.lang.String ItemDataDurationString = null;
        //  read item.data.duration
        long ItemDataDuration = 0L;
        //  read item.data.path
        java.lang.String ItemDataPath = null;
        //  read item.data.name
        java.lang.String ItemDataName = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // A null item leaves the data null, so the strings stay null and the duration stays 0.
            if (Item != null) {
                // read item.data
                ItemData = Item.getData();
            }
            if (ItemData != null) {
                // read item.data.ratio
                ItemDataRatio = ItemData.getRatio();
                // read item.data.duration
                ItemDataDuration = ItemData.getDuration();
                // read item.data.path
                ItemDataPath = ItemData.getPath();
                // read item.data.name
                ItemDataName = ItemData.getName();
            }

            // format item.data.duration as play time
            ItemDataDurationString = TextUtil.formatPlayTime(ItemDataDuration);

            // The formatted time is passed as the format argument to the lv_duration string
            // resource.
            ItemDataDurationString = lvDuration.getResources().getString(com.quamevan.player.discovery.R.string.lv_duration, ItemDataDurationString);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.lvDuration, ItemDataDurationString);
            // The placeholder drawable is passed with the path, so a null path still has a
            // drawable to fall back on.
            BaseDataBindingAdapter.setImageLocal(this.lvItemThumb, ItemDataPath, getDrawableFromResource(this.lvItemThumb, com.quamevan.player.discovery.R.drawable.ic_lv_place_holder_h));
            TextViewBindingAdapter.setText(this.lvItemTitle, ItemDataName);
            TextViewBindingAdapter.setText(this.lvRatio, ItemDataRatio);
        }
    }

    @NonNull
    public static ItemLVBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemLVBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemLVBinding) DataBindingUtil.<ItemLVBinding>inflate(inflater, R.layout.item_local_vieo, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemLVBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemLVBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, which applies the tag check.
        return bind(inflater.inflate(R.layout.item_local_vieo, null, false), bindingComponent);
    }

    @NonNull
    public static ItemLVBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemLVBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the tag of this layout, or a RuntimeException is thrown that reports
        // the tag actually found.
        if (!"layout/item_local_vieo_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemLVBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): Item
        flag 1 (0x2L): null
    flag mapping end*/
}

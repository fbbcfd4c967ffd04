/*
 * Binds a banner indicator layout, a LinearLayout root with one ImageView, to a BannerItem's
 * selected state. setItem sets a dirty bit and requests a rebind. executeBindings reads
 * item.isSelected and registers it as local field 0, so later changes to it set bit 0x1 through
 * onFieldChange. It then passes the current value to BannerDataBindingAdapter.indicatorSelected.
 * The static inflate and bind methods build instances from the tagged layout root.
 */
package com.norbelio.banner.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.R;
import com.norbelio.banner.model.BannerItem;

public class BannerIndicatorBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.ImageView mboundView1;
    private com.norbelio.banner.model.BannerItem mItem;

    public BannerIndicatorBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Index 0 of the 2 mapped views is the root and index 1 the indicator image; their binding
        // tags are cleared once they are held.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Leaves the invalidate-all bit set, so the indicator is bound on the first pass even if
        // setItem is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case 4 :
                setItem((BannerItem) variable);
                break;
                default :
                    variableSet = false;
                    break;
            }
            return variableSet;
        }

        public void setItem(com.norbelio.banner.model.BannerItem Item) {
            this.mItem = Item;
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(4);
            super.requestRebind();
        }
        public com.norbelio.banner.model.BannerItem getItem() {
            return mItem;
        }

        @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            switch (localFieldId) {
                case 0 :
                    return onChangeItemIsSelected((android.databinding.ObservableField<Boolean>) object, fieldId);
            }
            return false;
        }
        private boolean onChangeItemIsSelected(android.databinding.ObservableField<Boolean> ItemIsSelected, int fieldId) {
            switch (fieldId) {
                // Only fieldId 0 marks the selection dirty with 0x1; other field ids return false.
                case 0: {
                    synchronized(this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void executeBindings() {
            long dirtyFlags = 0;
            // Takes and clears the flags together under the lock, so a change that arrives
            // mid-pass sets a new bit and schedules its own rebind.
            synchronized(this) {
                dirtyFlags = mDirtyFlags;
                mDirtyFlags = 0;
            }
            java.lang.Boolean itemIsSelectedGet = null;
            com.norbelio.banner.model.BannerItem item = mItem;
            android.databinding.ObservableField<java.lang.Boolean> itemIsSelected = null;

            // 0x7 covers all three bits, so a new item, a change to isSelected or invalidateAll
            // each re-read and rebind. For example, flags 0x1 after a selection change give 0x1 &
            // 0x7 = 0x1, so the indicator updates.
            if ((dirtyFlags & 0x7L) != 0) {



                if (item != null) {
                    // read item.isSelected
                    itemIsSelected = item.isSelected;
                }
                // Re-registering on each pass moves the listener to the current item's isSelected;
                // with a null item, null is registered.
                updateRegistration(0, itemIsSelected);


                if (itemIsSelected != null) {
                    // read item.isSelected.get()
                    itemIsSelectedGet = itemIsSelected.get();
                }
            }
            if ((dirtyFlags & 0x7L) != 0) {

                // Receives a null Boolean when the item or its isSelected field is null.
                com.norbelio.banner.binding.BannerDataBindingAdapter.indicatorSelected(this.mboundView1, itemIsSelectedGet);
            }
        }

        /**
         * Starts with every bit set until the constructor's invalidateAll replaces it with 0x4.
         */
        private long mDirtyFlags = 0xffffffffffffffffL;
        /* flag mapping
        0x1L: item.isSelected
        0x2L: item
        0x4L: invalidate all
    flag mapping end*/

    public static BannerIndicatorBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static BannerIndicatorBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        return (BannerIndicatorBinding) DataBindingUtil.inflate(inflater, R.layout.widget_banner_indicator_item, root,
                attachToRoot, bindingComponent);
    }

    public static BannerIndicatorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static BannerIndicatorBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, then checks the root tag through bind.
        return bind(inflater.inflate(R.layout.widget_banner_indicator_item, null, false), bindingComponent);
    }

    public static BannerIndicatorBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static BannerIndicatorBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other view, or a view with no tag, throws
        // RuntimeException.
        if (!"layout/widget_banner_indicator_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BannerIndicatorBinding(bindingComponent, view);
    }
}

/*
 * Binds one banner image item, a FrameLayout root holding one ImageView, to a BannerItem, a scale
 * type and an ImageLoader. The setters that affect drawing store a value, set a bit in mDirtyFlags
 * and request a rebind. executeBindings later takes and clears those bits under the lock and
 * pushes only the affected values into BannerDataBindingAdapter. The item's imageUrl observable is
 * registered as local field 0, so a change to it comes back through onFieldChange and reloads the
 * image. Instances are created by the static inflate and bind methods, which require the layout's
 * tagged root view.
 */
package com.norbelio.banner.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quamevan.player.R;
import com.norbelio.banner.ImageLoader;
import com.norbelio.banner.model.BannerItem;

public class BannerImageBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    private final android.widget.FrameLayout mboundView0;
    private final android.widget.ImageView mboundView1;
    private com.norbelio.banner.model.BannerItem mItem;
    private ImageView.ScaleType mScaleType;
    private Integer mCutType;
    private ImageLoader mImageLoader;
    private Float mRadius;

    public BannerImageBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // mapBindings collects the 2 views of the layout: index 0 is the root and index 1 the
        // image view; their tags are then cleared because the binding now holds them.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Leaves the invalidate-all bit set, so the first pass applies every value even if no
        // setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs: 0x40 alone is enough, because both masks in executeBindings
            // include it.
            mDirtyFlags = 0x40L;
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
            case 6 :
                setScaleType((ImageView.ScaleType) variable);
                break;
                case 2 :
                    setCutType((Integer) variable);
                    break;
                case 3 :
                    setImageLoader((ImageLoader) variable);
                    break;
                case 4 :
                    setItem((BannerItem) variable);
                    break;
                case 5 :
                    setRadius((Float) variable);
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
        /**
         * Stores the value only: it sets no dirty bit, requests no rebind, and executeBindings
         * does not read it.
         */
        public void setCutType(Integer CutType) {
            this.mCutType = CutType;
        }
        public Integer getCutType() {
            return mCutType;
        }
        public void setScaleType(ImageView.ScaleType ScaleType) {
            this.mScaleType = ScaleType;
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(6);
            super.requestRebind();
        }
        public ImageView.ScaleType getScaleType() {
            return mScaleType;
        }
        /**
         * Like the cut type, the radius is only stored; it sets no dirty bit and executeBindings
         * does not read it.
         */
        public void setRadius(Float Radius) {
            this.mRadius = Radius;
        }
        public Float getRadius() {
            return mRadius;
        }
        public void setImageLoader(ImageLoader ImageLoader) {
            this.mImageLoader = ImageLoader;
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            notifyPropertyChanged(3);
            super.requestRebind();
        }
        public ImageLoader getImageLoader() {
            return mImageLoader;
        }

        @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            switch (localFieldId) {
                case 0 :
                    return onChangeItemImageUrl((android.databinding.ObservableField<String>) object, fieldId);
            }
            return false;
        }
        private boolean onChangeItemImageUrl(android.databinding.ObservableField<String> ItemImageUrl, int fieldId) {
            switch (fieldId) {
                // Only fieldId 0 marks the url dirty with 0x1; any other field id returns false.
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
            // Takes and clears the flags in one locked step, so a setter running during this pass
            // sets a fresh bit and gets its own rebind instead of being lost.
            synchronized(this) {
                dirtyFlags = mDirtyFlags;
                mDirtyFlags = 0;
            }
            java.lang.String itemImageUrlGet = null;
            android.databinding.ObservableField<java.lang.String> itemImageUrl = null;
            com.norbelio.banner.model.BannerItem item = mItem;
            android.widget.ImageView.ScaleType scaleType = mScaleType;
            com.norbelio.banner.ImageLoader imageLoader = mImageLoader;

            // 0x63 covers the image url, item, image loader and invalidate-all bits. For example,
            // after setItem alone the flags are 0x2: 0x2 & 0x63 is nonzero, so the url is re-read,
            // while 0x2 & 0x48 is zero, so the scale type is not reapplied.
            if ((dirtyFlags & 0x63L) != 0) {



                if (item != null) {
                    // read item.imageUrl
                    itemImageUrl = item.imageUrl;
                }
                // Re-registering on every item change moves the listener to the current item's
                // imageUrl; with a null item, null is registered and itemImageUrlGet stays null.
                updateRegistration(0, itemImageUrl);


                if (itemImageUrl != null) {
                    // read item.imageUrl.get()
                    itemImageUrlGet = itemImageUrl.get();
                }
            }
            if ((dirtyFlags & 0x48L) != 0) {

                // Runs when the flags match 0x48, the scale type or invalidate-all bits; a null
                // scaleType is passed through unchanged.
                com.norbelio.banner.binding.BannerDataBindingAdapter.setScaleType(this.mboundView1, scaleType);
            }
            if ((dirtyFlags & 0x63L) != 0) {

                // Uses the same mask as the url read, so the loader and the url always come from
                // the same pass; a null url or loader is handed on as is.
                com.norbelio.banner.binding.BannerDataBindingAdapter.loadImage(this.mboundView1, imageLoader, itemImageUrlGet);
            }
        }

        /**
         * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x40.
         */
        private long mDirtyFlags = 0xffffffffffffffffL;
        /* flag mapping
        0x1L: item.imageUrl
        0x2L: item
        0x8L: scaleType
        0x20L: imageLoader
        0x40L: invalidate all
    flag mapping end*/

    public static BannerImageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static BannerImageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        return (BannerImageBinding) DataBindingUtil.inflate(inflater, R.layout.widget_banner_img_item, root,
                attachToRoot, bindingComponent);
    }

    public static BannerImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static BannerImageBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, then checks the root tag through bind.
        return bind(inflater.inflate(R.layout.widget_banner_img_item, null, false), bindingComponent);
    }

    public static BannerImageBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static BannerImageBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other view, or a view with no tag, throws
        // RuntimeException.
        if (!"layout/widget_banner_img_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BannerImageBinding(bindingComponent, view);
    }
}

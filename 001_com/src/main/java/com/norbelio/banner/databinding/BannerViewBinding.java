/*
 * Binds a Banner model's observable fields to a card layout holding two RecyclerViews and two
 * TextViews. Setting the banner, or a change in any of its seven watched ObservableFields, sets
 * bits in a shared dirty mask under the object's lock and requests a rebind. executeBindings later
 * takes and clears that mask, re-reads only the affected fields, moves listeners onto them and
 * pushes the values into the views. Bit 7 (banner replaced) and bit 8 (full invalidate) are in
 * every update mask, so either one refreshes everything. Instances come from the static inflate
 * and bind factories, which require the root tag of widget_banner.
 */
package com.norbelio.banner.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.R;
import com.norbelio.banner.binding.BannerDataBindingAdapter;
import com.norbelio.banner.model.Banner;

/**
 * Holds the view references and the current Banner; every read and write of the dirty mask happens
 * inside synchronized(this).
 */
public class BannerViewBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the indicator is found by its id, at binding slot 4; slots 0 to 3 are found through
        // layout tags, which is why the constructor clears the tags on those views but not on the
        // indicator.
        sViewsWithIds.put(R.id.banner_indicator, 4);
    }
    // views
    public final RecyclerView bannerImgList;
    public final RecyclerView bannerIndicator;
    public final TextView bannerSubtitle;
    public final TextView bannerTitle;
    // variables
    private Banner mBanner;
    private final CardView mboundView0;

    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x100, which
     * still matches every update mask because each one includes 0x100.
     */
    private long mDirtyFlags = -1;

    public BannerViewBinding(DataBindingComponent bindingComponent, View root) {
        // The 7 is the number of observable slots, matching the local field ids 0 to 6 used by
        // onFieldChange and updateRegistration.
        super(bindingComponent, root, 7);
        // Collects 5 views into an array indexed by binding slot: 0 is the root card, 1 to 3 are
        // tagged views, 4 is the indicator.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.bannerImgList = (RecyclerView) bindings[1];
        this.bannerImgList.setTag(null);
        this.bannerIndicator = (RecyclerView) bindings[4];
        this.bannerSubtitle = (TextView) bindings[3];
        this.bannerSubtitle.setTag(null);
        this.bannerTitle = (TextView) bindings[2];
        this.bannerTitle.setTag(null);
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first bind so the views get values even if setBanner is never called; with
        // no banner every field reads as null or 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, dropping any pending bits; nothing is lost because 0x100 is
            // part of every mask in executeBindings.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including a field change that has not been bound yet, counts as
            // pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 1: banner variable id
        if (1 == variableId) {
            setBanner((Banner) variable);
        }
        else {
            // Unknown ids are reported as not set, so the caller can tell the variable does not
            // belong to this layout.
            variableSet = false;
        }
        return variableSet;
    }

    public void setBanner(Banner Banner) {
        // The reference is stored outside the lock; executeBindings copies mBanner once into a
        // local, so a single pass always works on one banner.
        this.mBanner = Banner;
        synchronized(this) {
            // Each update mask is 0x180 plus one field bit, so 0x80 matches all of them and a new
            // banner re-reads and rebinds all seven fields.
            mDirtyFlags |= 0x80L;
        }
        // Notifies with property id 1, the same id that setVariable accepts for the banner.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public Banner getBanner() {
        return mBanner;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings; each slot maps
        // to one low bit of the mask, as listed in the flag mapping.
        switch (localFieldId) {
            case 0 :
                return onChangeBannerTitleTextSize((ObservableField<Float>) object, fieldId);
            case 1 :
                return onChangeBannerSubtitleColor((ObservableField<Integer>) object, fieldId);
            case 2 :
                return onChangeBannerScrollToPos((ObservableField<Integer>) object, fieldId);
            case 3 :
                return onChangeBannerTitleColor((ObservableField<Integer>) object, fieldId);
            case 4 :
                return onChangeBannerSubtitleTextSize((ObservableField<Float>) object, fieldId);
            case 5 :
                return onChangeBannerSubtitle((ObservableField<String>) object, fieldId);
            case 6 :
                return onChangeBannerTitle((ObservableField<String>) object, fieldId);
        }
        // Unknown slots leave the mask unchanged and report no change, so no rebind is scheduled.
        return false;
    }
    private boolean onChangeBannerTitleTextSize(ObservableField<Float> BannerTitleTextSize, int fieldId) {
        switch (fieldId) {
            // Only notification id 0 counts as a change; ObservableField.set reports changes with
            // that id, and any other id returns false without touching the mask.
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                // Returning true makes the base class request a rebind.
                return true;
            }
        }
        return false;
    }
    private boolean onChangeBannerSubtitleColor(ObservableField<Integer> BannerSubtitleColor, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeBannerScrollToPos(ObservableField<Integer> BannerScrollToPos, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeBannerTitleColor(ObservableField<Integer> BannerTitleColor, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeBannerSubtitleTextSize(ObservableField<Float> BannerSubtitleTextSize, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeBannerSubtitle(ObservableField<String> BannerSubtitle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeBannerTitle(ObservableField<String> BannerTitle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    // Example: a new title string sets only 0x40; in executeBindings only the
                    // 0x1c0 tests match, so only bannerTitle's text is re-read and set while the
                    // other views stay untouched.
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the mask in one locked step means a change that arrives while
            // views are being updated sets a fresh bit and triggers another pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so a concurrent setBanner cannot mix fields from two banners in one pass.
        Banner BannerGet = mBanner;
        ObservableField<Float> BannerTitleTextSize = null;
        Float BannerTitleTextSizeGet = null;
        float BannerTitleTextSizeValue = 0;
        ObservableField<Integer> BannerSubtitleColor = null;
        Integer BannerSubtitleColorGet = null;
        int BannerSubtitleColorValue = 0;
        ObservableField<Integer> BannerScrollToPos = null;
        Integer BannerScrollToPosGet = null;
        ObservableField<Integer> BannerTitleColor = null;
        Integer BannerTitleColorGet = null;
        int BannerTitleColorValue = 0;
        ObservableField<Float> BannerSubtitleTextSize = null;
        Float BannerSubtitleTextSizeGet = null;
        float BannerSubtitleTextSizeValue = 0;
        ObservableField<String> BannerSubtitle = null;
        String BannerSubtitleGet = null;
        ObservableField<String> BannerTitle = null;
        String BannerTitleGet = null;

        // 0x1ff covers all nine bits; when none is set nothing is read, and since every later test
        // is a subset of this mask, no view is touched either.
        if ((dirtyFlags & 0x1ffL) != 0) {
            if ((dirtyFlags & 0x181L) != 0) {
                if (BannerGet != null) {
                    // read Banner.titleTextSize
                    BannerTitleTextSize = BannerGet.titleTextSize;
                }
                // Moves the slot 0 listener onto the current banner's field, or drops it when the
                // banner or field is null, so changes on a replaced banner no longer mark this
                // binding dirty.
                updateRegistration(0, BannerTitleTextSize);
                if (BannerTitleTextSize != null) {
                    BannerTitleTextSizeGet = BannerTitleTextSize.get();
                }
                // safeUnbox turns a null Float into 0, so a missing banner or empty field gives a
                // text size of 0 rather than a NullPointerException.
                BannerTitleTextSizeValue = DynamicUtil.safeUnbox(BannerTitleTextSizeGet);
            }
            if ((dirtyFlags & 0x182L) != 0) {
                if (BannerGet != null) {
                    // read Banner.subtitleColor
                    BannerSubtitleColor = BannerGet.subtitleColor;
                }
                updateRegistration(1, BannerSubtitleColor);
                if (BannerSubtitleColor != null) {
                    BannerSubtitleColorGet = BannerSubtitleColor.get();
                }
                BannerSubtitleColorValue = DynamicUtil.safeUnbox(BannerSubtitleColorGet);
            }
            if ((dirtyFlags & 0x184L) != 0) {
                if (BannerGet != null) {
                    // read Banner.scrollToPos
                    BannerScrollToPos = BannerGet.scrollToPos;
                }
                updateRegistration(2, BannerScrollToPos);
                if (BannerScrollToPos != null) {
                    // Left boxed and passed on as is, possibly null, to the scroll adapter.
                    BannerScrollToPosGet = BannerScrollToPos.get();
                }
            }
            if ((dirtyFlags & 0x188L) != 0) {
                if (BannerGet != null) {
                    // read Banner.titleColor
                    BannerTitleColor = BannerGet.titleColor;
                }
                updateRegistration(3, BannerTitleColor);
                if (BannerTitleColor != null) {
                    BannerTitleColorGet = BannerTitleColor.get();
                }
                BannerTitleColorValue = DynamicUtil.safeUnbox(BannerTitleColorGet);
            }
            if ((dirtyFlags & 0x190L) != 0) {
                if (BannerGet != null) {
                    // read Banner.subtitleTextSize
                    BannerSubtitleTextSize = BannerGet.subtitleTextSize;
                }
                updateRegistration(4, BannerSubtitleTextSize);
                if (BannerSubtitleTextSize != null) {
                    BannerSubtitleTextSizeGet = BannerSubtitleTextSize.get();
                }
                // Same null handling as the title size: no banner or no value gives 0.
                BannerSubtitleTextSizeValue = DynamicUtil.safeUnbox(BannerSubtitleTextSizeGet);
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                if (BannerGet != null) {
                    // read Banner.subtitle
                    BannerSubtitle = BannerGet.subtitle;
                }
                updateRegistration(5, BannerSubtitle);
                if (BannerSubtitle != null) {
                    BannerSubtitleGet = BannerSubtitle.get();
                }
            }
            if ((dirtyFlags & 0x1c0L) != 0) {
                if (BannerGet != null) {
                    // read Banner.title
                    BannerTitle = BannerGet.title;
                }
                updateRegistration(6, BannerTitle);
                if (BannerTitle != null) {
                    BannerTitleGet = BannerTitle.get();
                }
            }
        }

        // Each view update uses the same mask as the block that computed its value, so a view is
        // only written when its value was freshly read in this pass.
        if ((dirtyFlags & 0x184L) != 0) {
            BannerDataBindingAdapter.scrollTo(this.bannerImgList, BannerScrollToPosGet);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            TextViewBindingAdapter.setText(this.bannerSubtitle, BannerSubtitleGet);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            // The color is a plain int here, 0 whenever the banner or its field is null.
            this.bannerSubtitle.setTextColor(BannerSubtitleColorValue);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            TextViewBindingAdapter.setTextSize(this.bannerSubtitle, BannerSubtitleTextSizeValue);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            TextViewBindingAdapter.setText(this.bannerTitle, BannerTitleGet);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            this.bannerTitle.setTextColor(BannerTitleColorValue);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            TextViewBindingAdapter.setTextSize(this.bannerTitle, BannerTitleTextSizeValue);
        }
    }
    public static BannerViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; the overload below inflates widget_banner through
        // DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static BannerViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<BannerViewBinding>inflate(inflater, R.layout.widget_banner, root, attachToRoot, bindingComponent);
    }
    public static BannerViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static BannerViewBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then binds the resulting view directly.
        return bind(inflater.inflate(R.layout.widget_banner, null, false), bindingComponent);
    }
    public static BannerViewBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static BannerViewBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a view whose tag equals the widget_banner root tag; any other view is
        // rejected with a RuntimeException before a binding is built.
        if (!"layout/widget_banner_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BannerViewBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): banner.titleTextSize
        flag 1 (0x2L): banner.subtitleColor
        flag 2 (0x4L): banner.scrollToPos
        flag 3 (0x8L): banner.titleColor
        flag 4 (0x10L): banner.subtitleTextSize
        flag 5 (0x20L): banner.subtitle
        flag 6 (0x40L): banner.title
        flag 7 (0x80L): banner
        flag 8 (0x100L): null
    flag mapping end*/
}

/*
 * Data binding for the activity_channel_discover_detail layout: it maps the root ConstraintLayout,
 * the included title bar, a TabLayout and a ViewPager into four binding slots. mDirtyFlags records
 * what has changed (bit 0x1 the included bar, 0x2 the title, 0x8 a full invalidation), and
 * executeBindings reads and clears it under a lock, then pushes the title into the included bar's
 * binding. Setting the title marks it dirty and requests a rebind; the fragment variable is only
 * stored. Invalidation, pending-binding checks and the lifecycle owner are all passed on to the
 * included binding.
 */
package com.quamevan.player.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ActChannelDisBinding extends  android.databinding.ViewDataBinding   {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Four slots in all; the include found under slot 0 is bound into slot 1 with the
        // lay_bar_channel_discover_detail layout.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"lay_bar_channel_discover_detail"},
            new int[] {1},
            new int[] {com.quamevan.player.R.layout.lay_bar_channel_discover_detail});
        // Views with ids get fixed slots: the tab layout slot 2 and the view pager slot 3.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.quamevan.player.R.id.tablayout_channel_discover, 2);
        sViewsWithIds.put(com.quamevan.player.R.id.channel_dis_detail_vp, 3);
    }
    // views
    @NonNull
    public final android.support.v4.view.ViewPager channelDisDetailVp;
    /**
     * The included title bar's binding; this class forwards the title and invalidation to it.
     */
    @Nullable
    public final com.quamevan.player.databinding.BarChaDisDetailBinding layDetailBar;
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    public final android.support.design.widget.TabLayout tablayoutChannelDiscover;
    // variables
    @Nullable
    private String mTitle;
    @Nullable
    private android.support.v4.app.Fragment mDetailFg;

    // runtime
    private long mDirtyFlags = -1L;

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and reset inside the lock, so changes made during the binding pass
            // set new bits and trigger another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = mTitle;
        // 0xa is 0x2 | 0x8, so the title is pushed when it changed or after invalidateAll; the
        // initial -1 value also sets both bits, so the first pass always pushes it.
        if ((dirtyFlags & 0xaL) != 0) {

            this.layDetailBar.setTitle(title);
        }
        // Runs the included binding's own pending work, such as updating its TextView, within this
        // pass.
        executeBindingsOn(layDetailBar);
    }

    public ActChannelDisBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observed field, localFieldId 0, which onFieldChange maps to the
        // included bar.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.channelDisDetailVp = (android.support.v4.view.ViewPager) bindings[3];
        this.layDetailBar = (com.quamevan.player.databinding.BarChaDisDetailBinding) bindings[1];
        // Registers the include as a child binding of this one.
        setContainedBinding(this.layDetailBar);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tablayoutChannelDiscover = (android.support.design.widget.TabLayout) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any other bits with the full-invalidation bit; the included bar is
                // invalidated as well.
                mDirtyFlags = 0x8L;
        }
        layDetailBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included bar also counts as pending here.
        if (layDetailBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 10 goes to setTitle and 4 to setDetailFg; any other id returns false and
        // changes nothing.
        if (10 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (4 == variableId) {
            setDetailFg((android.support.v4.app.Fragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            // Marks the title bit, then notifies observers and requests a rebind, so the new value
            // reaches the bar on the next pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Nullable
    public String getTitle() {
        return mTitle;
    }
    public void setDetailFg(@Nullable android.support.v4.app.Fragment DetailFg) {
        // Only stored: no dirty bit or rebind is requested, and executeBindings never reads it.
        this.mDetailFg = DetailFg;
    }
    @Nullable
    public android.support.v4.app.Fragment getDetailFg() {
        return mDetailFg;
    }
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed to the include too, so both bindings follow the same lifecycle.
        this.layDetailBar.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLayDetailBar((com.quamevan.player.databinding.BarChaDisDetailBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLayDetailBar(com.quamevan.player.databinding.BarChaDisDetailBinding LayDetailBar, int fieldId) {
        // Field id 0 sets bit 0x1 and returns true; executeBindings does not test that bit, so it
        // does not re-push the title by itself.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    @NonNull
    public static com.quamevan.player.databinding.ActChannelDisBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The inflate overloads without a component use DataBindingUtil's default component; the
        // ones without root inflate detached and go through bind().
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static com.quamevan.player.databinding.ActChannelDisBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (com.quamevan.player.databinding.ActChannelDisBinding)android.databinding.DataBindingUtil.<com.quamevan.player.databinding.ActChannelDisBinding>inflate(inflater, com.quamevan.player.R.layout.activity_channel_discover_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static com.quamevan.player.databinding.ActChannelDisBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static com.quamevan.player.databinding.ActChannelDisBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.quamevan.player.R.layout.activity_channel_discover_detail, null, false), bindingComponent);
    }
    @NonNull
    public static com.quamevan.player.databinding.ActChannelDisBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static com.quamevan.player.databinding.ActChannelDisBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the tag this layout was compiled with; any other view, including an
        // untagged one, throws a RuntimeException instead of binding.
        if (!"layout/activity_channel_discover_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.quamevan.player.databinding.ActChannelDisBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): layDetailBar
        flag 1 (0x2L): title
        flag 3 (0x8L): null
    flag mapping end*/
}

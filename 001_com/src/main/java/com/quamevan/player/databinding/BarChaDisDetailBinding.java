/*
 * Data binding for the lay_bar_channel_discover_detail title bar: it maps the root
 * ConstraintLayout, a TextView showing the title, a Toolbar and a search ImageButton into four
 * slots. The title is the only variable: setTitle stores it, sets dirty bit 0x1 and requests a
 * rebind, and executeBindings then writes it into the TextView. The bar observes no fields, so
 * only the title or a full invalidation causes work. The activity's binding includes this one and
 * drives its title, invalidation and pending-binding checks.
 */
package com.quamevan.player.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.base.R;

public class BarChaDisDetailBinding extends  android.databinding.ViewDataBinding   {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout has no includes; the toolbar and search button get fixed slots 2 and 3, with
        // the search button's id taken from the base module's R.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.quamevan.player.R.id.detail_toolbar, 2);
        sViewsWithIds.put(R.id.imgbt_search, 3);
    }
    // views
    @NonNull
    public final android.support.v7.widget.Toolbar detailToolbar;
    @NonNull
    public final android.widget.ImageButton imgbtSearch;
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    // variables
    @Nullable
    private String mTitle;

    // runtime
    private long mDirtyFlags = -1L;

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock so changes made during the pass cause a
            // later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = mTitle;
        // 0x3 covers the title bit and the invalidation bit; the initial -1 sets both, so the
        // first pass always writes the title, and a null title goes through to the TextView as
        // well.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, title);
        }
    }

    public BarChaDisDetailBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observed fields, which is why onFieldChange below has no cases.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.detailToolbar = (android.support.v7.widget.Toolbar) bindings[2];
        this.imgbtSearch = (android.widget.ImageButton) bindings[3];
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The title TextView is untagged slot 1, the only view the bindings write to.
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with the invalidation bit, which executeBindings
                // treats like a title change.
                mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 10 is accepted and routed to setTitle; any other id returns false.
        if (10 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            // Marks the title dirty, then notifies observers and schedules a rebind.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Nullable
    public String getTitle() {
        return mTitle;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, every change notification is ignored and false is returned.
        switch (localFieldId) {
        }
        return false;
    }
    @NonNull
    public static com.quamevan.player.databinding.BarChaDisDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static com.quamevan.player.databinding.BarChaDisDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (com.quamevan.player.databinding.BarChaDisDetailBinding)android.databinding.DataBindingUtil.<com.quamevan.player.databinding.BarChaDisDetailBinding>inflate(inflater, com.quamevan.player.R.layout.lay_bar_channel_discover_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static com.quamevan.player.databinding.BarChaDisDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static com.quamevan.player.databinding.BarChaDisDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.quamevan.player.R.layout.lay_bar_channel_discover_detail, null, false), bindingComponent);
    }
    @NonNull
    public static com.quamevan.player.databinding.BarChaDisDetailBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static com.quamevan.player.databinding.BarChaDisDetailBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Binding a view whose tag is not this layout's tag fails with a RuntimeException.
        if (!"layout/lay_bar_channel_discover_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.quamevan.player.databinding.BarChaDisDetailBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): null
    flag mapping end*/
}

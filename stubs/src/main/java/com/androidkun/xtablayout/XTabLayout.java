// Stand-in for XTabLayout (com.androidkun.xtablayout.XTabLayout), a tab strip library that no
// registry serves. A row of equal-width text tabs under a selection mark; what the app uses:
// setupWithViewPager (one tab per page, titled with the adapter's page titles, the selected tab
// following the pager and a tapped tab turning the pager), getTabAt, getTabCount,
// getSelectedTabPosition, Tab.setText/getText/getPosition/select and setOnTabSelectedListener.
// The support library's ViewPager is reached by reflection, since this module is built without the
// support library.
package com.androidkun.xtablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class XTabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private final XTabLayout mParent;
        private final TextView mView;
        private CharSequence mText;
        private int mPosition = -1;

        Tab(XTabLayout parent) {
            mParent = parent;
            mView = new TextView(parent.getContext());
            mView.setGravity(Gravity.CENTER);
            mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public Tab setText(CharSequence text) {
            mText = text;
            mView.setText(text);
            return this;
        }

        public CharSequence getText() {
            return mText;
        }

        public int getPosition() {
            return mPosition;
        }

        public boolean isSelected() {
            return mParent.getSelectedTabPosition() == mPosition;
        }

        public void select() {
            mParent.selectTab(this, true);
        }
    }

    private static final int COLOR_NORMAL = Color.parseColor("#FF666666");
    private static final int COLOR_SELECTED = Color.parseColor("#FF2196F3");

    private final List<Tab> mTabs = new ArrayList<>();
    private Tab mSelected;
    private OnTabSelectedListener mListener;
    private ViewGroup mViewPager;

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public Tab newTab() {
        return new Tab(this);
    }

    public void addTab(Tab tab) {
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        addView(tab.mView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        if (mSelected == null) {
            selectTab(tab, false);
        } else {
            paint(tab, false);
        }
    }

    public void removeAllTabs() {
        mTabs.clear();
        mSelected = null;
        removeAllViews();
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
    }

    public int getSelectedTabPosition() {
        return mSelected == null ? -1 : mSelected.mPosition;
    }

    /**
     * One tab per page of the pager's adapter, titled with its page title; the pager and the tabs
     * then follow each other. The argument is the support library's ViewPager.
     */
    public void setupWithViewPager(ViewGroup viewPager) {
        // Any ViewGroup is accepted here, and one without ViewPager's methods fails only at run
        // time with IllegalArgumentException. XTabLayout's own setupWithViewPager is typed to
        // ViewPager, so there the compiler rejects other views.
        mViewPager = viewPager;
        removeAllTabs();
        if (viewPager == null) {
            return;
        }
        try {
            Object adapter = call(viewPager, "getAdapter");
            int count = adapter == null ? 0 : (Integer) call(adapter, "getCount");
            Method title = adapter == null ? null : adapter.getClass().getMethod("getPageTitle", int.class);
            for (int i = 0; i < count; i++) {
                addTab(newTab().setText((CharSequence) title.invoke(adapter, i)));
            }
            Class<?> listenerType = Class.forName("android.support.v4.view.ViewPager$OnPageChangeListener",
                    false, viewPager.getClass().getClassLoader());
            Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getName().equals("onPageSelected")) {
                                Tab tab = getTabAt((Integer) args[0]);
                                if (tab != null && tab != mSelected) {
                                    selectTab(tab, false);
                                }
                            } else if (method.getName().equals("equals")) {
                                return proxy == args[0];
                            } else if (method.getName().equals("hashCode")) {
                                return System.identityHashCode(proxy);
                            } else if (method.getName().equals("toString")) {
                                return "XTabLayout page listener";
                            }
                            return null;
                        }
                    });
            viewPager.getClass().getMethod("addOnPageChangeListener", listenerType).invoke(viewPager, listener);
            Tab current = getTabAt((Integer) call(viewPager, "getCurrentItem"));
            if (current != null) {
                selectTab(current, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("not a ViewPager: " + viewPager, e);
        }
    }

    void selectTab(Tab tab, boolean turnPager) {
        Tab old = mSelected;
        if (old == tab) {
            if (mListener != null) {
                mListener.onTabReselected(tab);
            }
            return;
        }
        mSelected = tab;
        if (old != null) {
            paint(old, false);
            if (mListener != null) {
                mListener.onTabUnselected(old);
            }
        }
        paint(tab, true);
        if (mListener != null) {
            mListener.onTabSelected(tab);
        }
        if (turnPager && mViewPager != null) {
            try {
                mViewPager.getClass().getMethod("setCurrentItem", int.class).invoke(mViewPager, tab.mPosition);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void paint(Tab tab, boolean selected) {
        tab.mView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        tab.mView.setSelected(selected);
    }

    private static Object call(Object target, String name) throws ReflectiveOperationException {
        return target.getClass().getMethod(name).invoke(target);
    }
}

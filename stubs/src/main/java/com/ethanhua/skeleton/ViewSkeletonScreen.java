// Stand-in for the Skeleton library's com.ethanhua.skeleton.ViewSkeletonScreen: the placeholder
// shown over one view while its content loads. This one keeps the view as it is: show() and
// hide() change nothing on screen; the builder's settings are kept but unused.
package com.ethanhua.skeleton;

import android.view.View;

public class ViewSkeletonScreen {
    private final View mView;
    private boolean mShowing;

    private ViewSkeletonScreen(View view) {
        mView = view;
    }

    public void hide() {
        mShowing = false;
    }

    public static class Builder {
        private final View mView;
        private boolean mShimmer;
        private int mAngle;
        private int mDuration;
        private int mLayoutResId;

        Builder(View view) {
            mView = view;
        }

        public Builder shimmer(boolean shimmer) {
            mShimmer = shimmer;
            return this;
        }

        public Builder angle(int angle) {
            mAngle = angle;
            return this;
        }

        public Builder duration(int duration) {
            mDuration = duration;
            return this;
        }

        public Builder load(int layoutResId) {
            mLayoutResId = layoutResId;
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(mView);
            screen.mShowing = true;
            return screen;
        }
    }
}

// Stand-in for the Skeleton library's com.ethanhua.skeleton.Skeleton (placeholder "loading"
// screens): bind(view) starts a ViewSkeletonScreen builder for the view. Shows nothing.
package com.ethanhua.skeleton;

import android.view.View;

public class Skeleton {
    private Skeleton() {
    }

    public static ViewSkeletonScreen.Builder bind(View view) {
        return new ViewSkeletonScreen.Builder(view);
    }
}

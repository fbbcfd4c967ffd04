package com.quamevan.player;

/**
 * Base of the fragments that are pages of the home pager. The pager tells a page through
 * setUserVisibleHint; a page that stops being the shown one is hidden actively.
 */
public class PaperFragmentBase extends BaseFragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (wasVisible && !isVisibleToUser) {
            hideActively();
        }
    }
}

/*
 * Feeds a pager one fragment per page from the given list, titled by the entry at the same
 * position in the titles list.
 */
package com.quamevan.player.download;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the download centre, each with its title.
 */
public class DownloadPaperAdapter extends FragmentPagerAdapter {
    private List<String> mTitles;
    private List<Fragment> mFragments;

    public DownloadPaperAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page count comes from fragments alone, so titles needs an entry for each fragment
        // position or this lookup fails.
        return mTitles.get(position);
    }
}

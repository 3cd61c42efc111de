package com.valsatra.distributor.custom_tab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter of a tab screen: one fragment and one tab title per page, in order.
 */
public class FlipTabAdapter extends FragmentPagerAdapter {

    /**
     * Implemented by tab screens that have an icon for each tab position.
     */
    public interface IconFetcher {
        int getIcon(int position);
    }

    private final Fragment[] pages;
    private final String[] titles;

    public FlipTabAdapter(FragmentManager fragmentManager, Fragment[] pages, String[] titles) {
        // The one-argument form keeps setUserVisibleHint calls, which RunningListFragment uses.
        super(fragmentManager);
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}

/*
 * Hands fragments from a caller-owned list to a ViewPager by position. The list is held, not
 * copied, so its size must not change without notifying the adapter.
 */
package com.ixvilia.im.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments (the face pages of the chat screens).
 */
public class DefaultPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public DefaultPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

/*
 * Feeds a ViewPager a fixed list of fragments that already exist, with a tab title for each page.
 * FragmentPagerAdapter asks getItem for a page only when it has not yet attached that page.
 */
package com.example.enjoylife.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager pages from a fixed list of fragments; titles[i] is the tab title of page i.
 */
public class ItemFragmentAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private List<Fragment> fragments;
    private Context context;

    public ItemFragmentAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments, Context context) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page count comes from fragments, so titles must have at least as many entries or
        // this throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}

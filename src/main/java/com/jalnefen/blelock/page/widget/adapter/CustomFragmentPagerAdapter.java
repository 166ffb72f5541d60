/*
 * Supplies a pager with a fixed list of fragments and their tab titles; getItem and getCount read
 * fragmentList, and getPageTitle reads titleList at the same index, so the two lists must match in
 * length and order.
 */
package com.jalnefen.blelock.page.widget.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of fragments; the page titles (for a TabLayout) come from titleList, same order.
 */
public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragmentList;
    private ArrayList<String> titleList;

    public CustomFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList, ArrayList<String> titleList) {
        // With this behaviour only the page on screen is resumed, while other pages stop at
        // started. The constructor keeps the caller's lists as passed.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentList = fragmentList;
        this.titleList = titleList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}

/*
 * Pager adapter that serves fragments and tab titles from two public lists that the caller fills
 * after construction.
 */
package com.syrovia.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 多标签页管理的Adapter
 */

public class DzFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Raw lists set by the caller; fragments must be assigned before the pager asks for a count or
     * item, and items must be Fragment instances.
     */
    public List fragments;
    public List titles;

    /**
     * Protected, so it is built by a subclass or from this package.
     */
    protected DzFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return (Fragment) fragments.get(i);
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Titles are optional. A missing list or an index past its end, such as 3 with two titles,
        // gives a null title; otherwise the element is resolved through ResourceUtils.getText.
        if (titles != null && i < titles.size()) {
            return ResourceUtils.getText(titles.get(i));
        }
        return null;
    }
}

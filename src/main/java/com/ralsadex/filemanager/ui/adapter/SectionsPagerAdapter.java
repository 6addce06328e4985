/*
 * Supplies the main pager's fragments and titles; the length of TITLES sets the page count.
 */
package com.ralsadex.filemanager.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.ui.fragment.FileCategoryFragment;
import com.ralsadex.filemanager.ui.fragment.FileStorageFragment;

/**
 * The main screen's two pages: 0 is the category home, 1 the storage browser.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    /**
     * The order must match getItem: index 0 titles the category page and 1 the storage page.
     */
    private static final int[] TITLES = {R.string.tab_category, R.string.storage};
    private Context mContext;

    public SectionsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Every position other than 0 builds the storage fragment. FragmentPagerAdapter asks only
        // for positions it has no fragment for yet.
        return position == 0 ? FileCategoryFragment.newInstance() : FileStorageFragment.newInstance();
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(TITLES[position]);
    }
}

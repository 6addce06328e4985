/*
 * Supplies the images screen's two pager fragments and their tab titles. It also remembers each
 * fragment as the pager instantiates it, so callers can reach the live tab through getFragment.
 */
package com.ralsadex.filemanager.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.ui.fragment.ImagesAlbumFragment;
import com.ralsadex.filemanager.ui.fragment.ImagesAllFragment;
import com.ralsadex.filemanager.ui.fragment.ImagesTabFragment;

/**
 * The two tabs of the images screen: 0 all images, 1 albums.
 */
public class ImagesSectionsPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    /**
     * The array length of 2 fixes getCount. A slot stays null until instantiateItem has run for
     * that position.
     */
    private final ImagesTabFragment[] mFragments = new ImagesTabFragment[2];

    public ImagesSectionsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the album fragment. FragmentPagerAdapter calls this only
        // when no fragment exists for that position yet.
        return position == 0 ? new ImagesAllFragment() : new ImagesAlbumFragment();
    }

    /**
     * Keeps the fragment the pager shows (a restored one included) for getFragment.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The super call returns either a fresh getItem result or the fragment the FragmentManager
        // already holds, so both fragment classes must be ImagesTabFragment for the cast.
        ImagesTabFragment fragment = (ImagesTabFragment) super.instantiateItem(container, position);
        mFragments[position] = fragment;
        return fragment;
    }

    /**
     * Returns null for a tab the pager has not instantiated yet.
     */
    public ImagesTabFragment getFragment(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(position == 0 ? R.string.images_tab_all : R.string.images_tab_albums);
    }
}

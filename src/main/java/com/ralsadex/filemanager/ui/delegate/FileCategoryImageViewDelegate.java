/*
 * Adds a tab layout and a NoScrollViewPager to the shared images delegate. The pager's adapter
 * must be an ImagesSectionsPagerAdapter, so the live tab fragment can be reached by position. The
 * activity calls initWidget, then setViewPagerAdapter and setupWithViewPager, and currentTab needs
 * that adapter set first. Menu actions switch between the tabbed view and the search RecyclerView.
 * sortIndex keeps one sort row per tab and is written from the inherited index when a sort is
 * applied.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.events.CategoryChangeAction;
import com.ralsadex.filemanager.ui.adapter.FileSearchAdapter;
import com.ralsadex.filemanager.ui.adapter.ImagesSectionsPagerAdapter;
import com.ralsadex.filemanager.ui.fragment.ImagesTabFragment;
import com.ralsadex.filemanager.ui.view.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The images screen (FileCategoryImageViewActivity): tabs "all images" and "albums" in a pager,
 * and a search list over all images. While the selection lives in a tab (not in the search list),
 * the bottom bar and the "more" popup act through that tab; sort, refresh and select from the
 * toolbar menu go to the shown tab.
 */
public class FileCategoryImageViewDelegate extends ImagesCommonDelegate {

    private TabLayout mTabLayout;
    private NoScrollViewPager mViewPager;
    private ImagesSectionsPagerAdapter mPagerAdapter;
    private boolean mSearchFirst;
    /**
     * The selected sort row of each tab; index follows the shown tab.
     */
    public List<Integer> sortIndex = new ArrayList<>();

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_file_category_image_view;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTabLayout = (TabLayout) rootView.findViewById(R.id.tabs_images);
        mViewPager = (NoScrollViewPager) rootView.findViewById(R.id.vp_images);
        // Adds one entry per tab, both starting from the inherited index; the list needs an entry
        // for every pager position before refreshFileCategory runs.
        sortIndex.add(index);
        sortIndex.add(index);
    }

    @Override
    protected void onMoreMenuClicked(int resId) {
        switch (resId) {
            case R.string.menu_search:
                setStartAnimation();
                setSearch(true);
                setSearchFirst(false);
                mTabLayout.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                // The activity answers with a search for "" (all images), which fills the list.
                CategoryChangeAction action = new CategoryChangeAction("action_category_data_change");
                // The search type is set on top of the action name, and both strings must match
                // what the activity's subscriber listens for.
                action.setActionType("action_category_search_data_change");
                RxBusHelper.get().post("action_category_data_change", action);
                break;
            case R.string.menu_sort:
                showFileSortWindow();
                break;
            case R.string.menu_refresh:
                // Refresh and select go to the fragment on screen now, looked up on each call.
                currentTab().refresh();
                break;
            case R.string.menu_select:
                currentTab().enterSelect();
                break;
            default:
                break;
        }
    }

    private ImagesTabFragment currentTab() {
        // Returns null if the pager has not yet instantiated the shown tab.
        return mPagerAdapter.getFragment(mViewPager.getCurrentItem());
    }

    @Override
    protected void refreshFileCategory(int fileSortType) {
        // Stores whatever the inherited index holds for the shown tab before sorting. For example,
        // on tab 1 with index 3, sortIndex becomes [previous, 3].
        sortIndex.set(mViewPager.getCurrentItem(), index);
        currentTab().sort(fileSortType);
    }

    /**
     * The toolbar back arrow in search mode leaves search.
     */
    @Override
    protected void recoverView() {
        cancelSearchMenu();
    }

    public void setViewPagerAdapter(PagerAdapter adapter) {
        // The cast makes any other PagerAdapter fail here with ClassCastException before the pager
        // gets it.
        mPagerAdapter = (ImagesSectionsPagerAdapter) adapter;
        mViewPager.setAdapter(adapter);
    }

    public void setupWithViewPager() {
        mTabLayout.setupWithViewPager(mViewPager);
    }

    public void setViewPagerListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }

    public void setViewPagerCanScroll(boolean canScroll) {
        mViewPager.setCanScroll(canScroll);
    }

    public int getViewPagePosition() {
        return mViewPager.getCurrentItem();
    }

    public void showTabLayout() {
        mTabLayout.setVisibility(View.VISIBLE);
    }

    public void setAdapter(FileSearchAdapter adapter) {
        mSearchAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
    }

    public void setSearchFirst(boolean searchFirst) {
        mSearchFirst = searchFirst;
    }

    public boolean isSearchFirst() {
        return mSearchFirst;
    }

    public void selectMenuAnimStart() {
        mBottomMenu.setVisibility(View.VISIBLE);
        // Slides up from the bar's own height to its resting place. If called before layout the
        // height is 0, so the bar just appears.
        TranslateAnimation in = new TranslateAnimation(0, 0, mBottomMenu.getHeight(), 0);
        in.setDuration(200);
        mBottomMenu.startAnimation(in);
    }

    public void selectMenuAnimEnd() {
        // Cancels any slide still running so hiding is immediate.
        mBottomMenu.clearAnimation();
        mBottomMenu.setVisibility(View.GONE);
    }

    /**
     * Leaves search: the tabs come back, and a selection in the search list ends with it.
     */
    public void cancelSearchMenu() {
        // Undoes the view changes the search menu made: the list is hidden, and the tabs and pager
        // are shown again.
        setSearch(false);
        setEndAnimation();
        mRecyclerView.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        setNoFileSearchTIpsGone();
        endSearchSelection();
    }

    /**
     * The activity's operations read only the search list; a selection made in a tab is operated
     * on by the tab.
     */
    @Override
    protected View.OnClickListener operationListener(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab handles the click when the selection is not in the search list and a
                // pager adapter exists, and it receives this delegate. Otherwise the activity's
                // own listener runs.
                if (!isSelectedSearch() && mPagerAdapter != null) {
                    currentTab().onOperationClick(v, FileCategoryImageViewDelegate.this);
                } else {
                    listener.onClick(v);
                }
            }
        };
    }
}

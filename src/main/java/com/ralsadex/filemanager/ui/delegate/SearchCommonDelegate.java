/*
 * Runs a search title bar whose views are bound by annotation. Back and delete clicks run
 * activityBack and textDelete, which reset the UI and send an analytics event. setStartAnimation
 * and setEndAnimation swap the tab row and more button for the search bar and open or close the
 * keyboard. They read the bound fields, so they need binding to have happened first. isSearch is a
 * flag for callers that only setSearch changes.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.AnalyticsParams;
import com.ralsadex.filemanager.utils.KeyboardUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SearchCommonDelegate extends AppDelegate {
    @BindView(R.id.iv_back)
    RelativeLayout iv_back;
    @BindView(R.id.et_search_text)
    EditText mSearchText;
    @BindView(R.id.iv_delete)
    ImageView mDeleteText;
    @BindView(R.id.rl_center_bg)
    RelativeLayout mRlSearchBar;
    @BindView(R.id.v_divider)
    View mSearchLine;
    @BindView(R.id.rl_title)
    RelativeLayout mRelativeLayoutTitle;
    @BindView(R.id.tabs)
    TabLayout mTabLayout;

    /**
     * activityBack does not reset this flag; callers must clear it through setSearch.
     */
    protected boolean isSearch = false;

    public SearchCommonDelegate() {
    }

    @Override
    protected int getCustomTitleLayoutId() {
        return R.layout.activity_main_search_title;
    }

    @Override
    public int getRootLayoutId() {
        return 0;
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @OnClick(R.id.iv_back)
    public void activityBack() {
        // The subclass hook runs before the bar is hidden, so restored content is in place when
        // the tabs reappear. The default does nothing.
        recoverView();
        setEndAnimation();
        // The event is sent after the UI has already changed, so a tracking failure cannot leave
        // the bar half-hidden.
        getTracker().send(AnalyticsParams.mTrackerSearchBackAnim);
    }

    @OnClick(R.id.iv_delete)
    void textDelete() {
        // Once the text is empty there is nothing to delete, so the button is hidden straight
        // away.
        mSearchText.setText("");
        hideSearchDelete();
        getTracker().send(AnalyticsParams.mTrackerSearchDeleteText);
    }

    /**
     * Restores the views after leaving search; subclasses override this.
     */
    protected void recoverView() {
    }

    /**
     * Set search status
     */
    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * Get search status
     */
    public boolean isSearch() {
        return this.isSearch;
    }

    /**
     * Search text field
     *
     * @return EditText
     */
    public EditText getSearchEditText() {
        return mSearchText;
    }

    /**
     * Show delete text button
     */
    public void showSearchDelete() {
        mDeleteText.setVisibility(View.VISIBLE);
    }

    /**
     * Hide delete text button
     */
    public void hideSearchDelete() {
        // GONE also removes the button from layout, letting the text field take its space.
        mDeleteText.setVisibility(View.GONE);
    }

    /**
     * Show the search bar, set EditText's hint to "Search All" and open the keyboard
     */
    public void setStartAnimation() {
        // These steps hide the tabs and the more button and show the search views. setEndAnimation
        // applies the exact reverse.
        mTabLayout.setVisibility(View.GONE);
        mBtnActionMore.setVisibility(View.GONE);
        mRlSearchBar.setVisibility(View.VISIBLE);
        mRelativeLayoutTitle.setVisibility(View.VISIBLE);
        // This R is the same class as the imported one.
        mSearchText.setHint(com.ralsadex.filemanager.R.string.search_hint_all);
        KeyboardUtils.showKeyboard(mSearchText);
    }

    /**
     * Clear EditText's hint, hide the search bar and close the keyboard
     */
    public void setEndAnimation() {
        // The hint is cleared so it is not visible while the bar collapses.
        mSearchText.setHint("");
        mRlSearchBar.setVisibility(View.GONE);
        mRelativeLayoutTitle.setVisibility(View.GONE);
        mBtnActionMore.setVisibility(View.VISIBLE);
        mTabLayout.setVisibility(View.VISIBLE);
        KeyboardUtils.closeKeyBoard(mSearchText);
    }

    private void showKeyBoard() {
        Timer timer = new Timer();
        // The task runs on the Timer's own thread 1000 ms after scheduling, not on the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                //开关相反，即开启
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 1000);
    }
}

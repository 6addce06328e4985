/*
 * Runs the main screen's chrome on top of the search delegate. initWidget binds the select header
 * and pager, follows the shown page in the static mCurrentPage, and opens a popup menu from the
 * more button. It also forwards search text to the storage page. Menu taps and the start and end
 * of search are posted on the RxBus under string keys, so the pages react without holding this
 * delegate. changeEnterSelectStatus swaps the app bar and select header and restores the
 * select-all button. For that, setSelectAllFilesClickListener must first be called with the
 * select-all listener.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.events.MenuClickedAction;
import com.ralsadex.filemanager.logic.model.events.StoragePageAndMainPageAction;
import com.ralsadex.filemanager.logic.model.events.ToolbarAction;
import com.ralsadex.filemanager.ui.view.widget.NoScrollViewPager;
import com.ralsadex.filemanager.utils.FileUtil;

/**
 * The main screen: the search title with the tab strip, the select/copy-move header that takes the
 * title bar's place, the two-page pager and the overflow menu of each page.
 */
public class MainActivityDelegate extends SearchCommonDelegate {
    /**
     * The page shown now (0 category, 1 storage). The storage page asks for menu changes only on 1.
     */
    public static int mCurrentPage = 0;
    /**
     * A row's index in these arrays is the position posted on a click, so receivers match on this
     * order. For example, storage position 4 is new folder.
     */
    private static final int[] CATEGORY_MENU = {R.string.menu_search, R.string.about};
    private static final int[] STORAGE_MENU = {R.string.menu_search, R.string.menu_sort,
            R.string.menu_refresh, R.string.menu_select, R.string.menu_new_folder};
    /** Storage rows from this one on (select, new folder) need a folder: the "part" menu disables them. */
    private static final int FIRST_FOLDER_ONLY_ITEM = 3;

    public View mAppbar;
    public RelativeLayout mRlSelectFile;
    public ImageView mIvFileSelectCancel;
    public TextView mTvCountsOfSlecteFiles;
    public ImageView mTvSelectAllFiles;
    public NoScrollViewPager mViewpager;

    private View.OnClickListener mSelectAllFilesClickListener;
    /** With several cards the storage page opens on the card list, where only the part menu applies. */
    private boolean mFullMenu = FileUtil.getSDCardInfos().size() < 2;
    /**
     * Kept in a field so a row's click can dismiss it. Each showMenu replaces it with a new
     * window.
     */
    private PopupWindow mMenuWindow;

    @Override
    public boolean useBaseLayout() {
        return true;
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mAppbar = getToolbar();
        mRlSelectFile = (RelativeLayout) rootView.findViewById(R.id.rl_select_header);
        mIvFileSelectCancel = (ImageView) rootView.findViewById(R.id.iv_select_cancel);
        mTvCountsOfSlecteFiles = (TextView) rootView.findViewById(R.id.tv_select_count);
        mTvSelectAllFiles = (ImageView) rootView.findViewById(R.id.iv_select_all);
        mViewpager = (NoScrollViewPager) rootView.findViewById(R.id.viewpager);
        // Keeps mCurrentPage in step with both swipes and page changes made in code.
        mViewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
            }
        });
        // The field is static and may still hold the page of an earlier screen, while the pager
        // starts on page 0.
        mCurrentPage = 0;
        mBtnActionMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        // While the storage page searches, every change of the text reaches it as type 6.
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while there is text.
                if (s.length() == 0) {
                    hideSearchDelete();
                } else {
                    showSearchDelete();
                }
                // Outside search, text changes post nothing. This covers the clear done by
                // recoverView.
                if (isSearch) {
                    StoragePageAndMainPageAction action = new StoragePageAndMainPageAction("action_mainpage_notify_storagepage");
                    action.setType(6);
                    action.setSearchText(s.toString());
                    RxBusHelper.get().post("action_mainpage_notify_storagepage", action);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showMenu() {
        // The menu follows the pager's current item at the moment of the tap, not mCurrentPage.
        final boolean storage = mViewpager.getCurrentItem() == 1;
        int[] items = storage ? STORAGE_MENU : CATEGORY_MENU;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout list = (LinearLayout) inflater.inflate(R.layout.pop_window_main_menu, null);
        mMenuWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        for (int i = 0; i < items.length; i++) {
            TextView item = (TextView) inflater.inflate(R.layout.item_main_menu, list, false);
            item.setText(items[i]);
            // Category rows are always enabled. Storage rows are enabled with the full menu, or
            // below FIRST_FOLDER_ONLY_ITEM with the part menu. For example, storage, part menu, i
            // = 3 gives false.
            item.setEnabled(!storage || mFullMenu || i < FIRST_FOLDER_ONLY_ITEM);
            // A final copy of i, so each row's listener posts its own position.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A disabled row neither closes the menu nor posts anything.
                    if (v.isEnabled()) {
                        mMenuWindow.dismiss();
                        onMenuClicked(storage, position);
                    }
                }
            });
            list.addView(item);
        }
        mMenuWindow.showAsDropDown(mBtnActionMore);
    }

    private void onMenuClicked(boolean storage, int position) {
        // Storage search, at position 0, starts search mode here: it runs the start animation and
        // hides the toolbar. The click is still posted below, like every other position.
        if (storage && position == 0) {
            setSearch(true);
            setStartAnimation();
            postToolbarState("action_bar_state_hide");
        }
        // The key tells which page's menu was used; receivers read only the position from the
        // action.
        String key = storage ? "action_menu_in_storage_clicked" : "action_menu_in_category_clicked";
        MenuClickedAction action = new MenuClickedAction(key);
        action.setClickPosition(position);
        RxBusHelper.get().post(key, action);
    }

    private void postToolbarState(String event) {
        RxBusHelper.get().post("action_bar_state_change", new ToolbarAction(event));
    }

    /**
     * Empties the search text while not searching, so the storage page gets no search for it.
     */
    @Override
    protected void recoverView() {
        isSearch = false;
        mSearchText.setText("");
    }

    /**
     * Leaving search, however it ends, brings the storage page back to its plain listing (type 7)
     * and unlocks paging.
     */
    @Override
    public void setEndAnimation() {
        // The base end animation runs first. The flag is cleared before the type 7 post, so later
        // text changes post no type 6.
        super.setEndAnimation();
        isSearch = false;
        StoragePageAndMainPageAction action = new StoragePageAndMainPageAction("action_mainpage_notify_storagepage");
        action.setType(7);
        RxBusHelper.get().post("action_mainpage_notify_storagepage", action);
        postToolbarState("action_bar_state_show");
    }

    public void setTheAllMenuEnable() {
        mFullMenu = true;
    }

    public void setThePartMenuEnable() {
        mFullMenu = false;
    }

    public void showAppBar(boolean show) {
        // GONE rather than INVISIBLE, so the bar's space collapses.
        mAppbar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Swaps the title bar and the select header. The select-all button gets its own icon and
     * listener back, which a copy/move header may have replaced with "new folder".
     */
    public void changeEnterSelectStatus(boolean enter, int counts) {
        // Exactly one of the app bar and the select header is visible after this call.
        mAppbar.setVisibility(enter ? View.GONE : View.VISIBLE);
        mRlSelectFile.setVisibility(enter ? View.VISIBLE : View.GONE);
        mTvSelectAllFiles.setVisibility(View.VISIBLE);
        mTvSelectAllFiles.setImageResource(R.drawable.ic_select_all);
        // Clears the selected look that an all-selected state may have left on the button.
        mTvSelectAllFiles.setSelected(false);
        mTvSelectAllFiles.setOnClickListener(mSelectAllFilesClickListener);
        // The count is refreshed on every swap. For example, entering select mode from a long
        // press passes 1.
        onFileSelectedCountsChanged(counts);
    }

    public void onFileSelectedCountsChanged(int counts) {
        mTvCountsOfSlecteFiles.setText(getActivity().getString(R.string.file_selected_count, counts));
    }

    /**
     * The first listener given is the select-all one; later ones (new folder in copy/move) last
     * until changeEnterSelectStatus.
     */
    public void setSelectAllFilesClickListener(View.OnClickListener listener) {
        // Only the first listener ever given is kept for restoring. Later ones replace only the
        // button's current listener.
        if (mSelectAllFilesClickListener == null) {
            mSelectAllFilesClickListener = listener;
        }
        mTvSelectAllFiles.setOnClickListener(listener);
    }

    public void setFileSelectCancelClickListener(View.OnClickListener listener) {
        mIvFileSelectCancel.setOnClickListener(listener);
    }

    public void showTabLayout() {
        mTabLayout.setVisibility(View.VISIBLE);
    }

    public void hideTabLayout() {
        mTabLayout.setVisibility(View.GONE);
    }

    public void setViewPagerCanScroll(boolean canScroll) {
        mViewpager.setCanScroll(canScroll);
    }

    public void setViewPagerAdapter(PagerAdapter adapter) {
        mViewpager.setAdapter(adapter);
    }

    /**
     * The tab strip takes its tabs from the pager, so this comes after setViewPagerAdapter.
     */
    public void setupWithViewPager() {
        mTabLayout.setupWithViewPager(mViewpager);
    }

    public void setViewPagerListener(ViewPager.OnPageChangeListener listener) {
        mViewpager.addOnPageChangeListener(listener);
    }
}

/*
 * Runs the top bar of a category file screen: a title, a back button, a dropdown arrow that opens
 * a four-column category popup, a collapsible search field, and a bottom dialog for picking a sort
 * order. Hooks such as showCategoryMenu, setPopChange, refreshFileCategory, searchFile,
 * performFileFiltering and recoverView are empty here. This class only feeds them the chosen
 * category resource, the sort resource id, or the search text. isSearch selects what the back
 * button does, and index carries the selected sort row from one dialog opening to the next. Typed
 * text reaches performFileFiltering only after a 500 ms pause.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.AnalyticsParams;
import com.ralsadex.filemanager.logic.model.filecategory.SDCardInfo;
import com.ralsadex.filemanager.ui.adapter.PopupWindowCategoryAdapter;
import com.ralsadex.filemanager.ui.adapter.PopupWindowFileSortAdapter;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.filemanager.utils.KeyboardUtils;
import com.ralsadex.filemanager.utils.StringUtils;
import com.ralsadex.mvp.utils.ToastUtils;

/**
 * 顶部带分类的delegate
 */
public class CategoryCommonDelegate extends FileOperationCommonDelegate {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_back)
    RelativeLayout iv_back;

    @Override
    public int getRootLayoutId() {
        return 0;
    }

    @BindView(R.id.iv_arrow)
    ImageView iv_arrow;
    @BindView(R.id.ll_arrow_down)
    LinearLayout ll_arrow;

    @BindView(R.id.et_search_text)
    EditText mSearchText;
    @BindView(R.id.iv_delete)
    ImageView mDeleteText;

    @BindView(R.id.rl_center_bg)
    RelativeLayout mRlSearchBar;//搜索View
    @BindView(R.id.v_divider)
    View mSearchLine;//搜索分割线

    /**
     * Holds a string resource id that setEditTextHint and getSearchNoText compare against the
     * R.string.category_* ids.
     */
    protected int mCategory;//保存点击进来的类型
    protected boolean isSearch = false;//是否在搜索状态

    /**
     * Row of the selected sort option. It is handed to each new sort adapter and overwritten when
     * the user picks a row.
     */
    public int index;
    /**
     * Adapter of the most recently opened sort dialog. It stays null until showFileSortWindow
     * first runs.
     */
    public PopupWindowFileSortAdapter adapter;

    @Override
    protected int getCustomTitleLayoutId() {
        return R.layout.activity_category_title_layout;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // The whole arrow area opens the menu through the overridable showCategoryMenu, so
        // subclasses decide which popup appears.
        ll_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryCommonDelegate.this.showCategoryMenu();
            }
        });
        // Called after super.initWidget so the sort default is in place before any sort dialog can
        // open.
        resetSortIndex();
    }

    /**
     * Points index at the default sort row, the last entry of R.array.sort_res_text (date
     * modified). With 6 entries, index is 5.
     */
    public void resetSortIndex() {
        TypedArray sortTexts = getActivity().getResources().obtainTypedArray(R.array.sort_res_text);
        index = sortTexts.length() - 1;
        // The TypedArray must be recycled after its length is read; it is not used past this
        // point.
        sortTexts.recycle();
    }

    @OnClick(R.id.iv_back)
    void activityBack() {
        // In search mode, back only leaves search: it clears the text, lets the subclass restore
        // its list, and collapses the bar. Outside search mode it closes the keyboard and finishes
        // the activity.
        if (isSearch) {
            // Setting the text fires the SearchTextWatcher, which hides the delete icon and
            // schedules a filter pass with empty text.
            mSearchText.setText("");
            //1、退出。2、回退。
            recoverView();
            setEndAnimation();
            getTracker().send(AnalyticsParams.mTrackerSearchBackAnim);
        } else {
            closeInput();
            BackpressedUtil.finishActivity(getActivity());
        }
    }

    @OnClick(R.id.iv_delete)
    void textDelete() {
        // Clearing the text also goes through the watcher, which hides the icon and schedules
        // filtering. The explicit hideSearchDelete makes the icon vanish at once.
        mSearchText.setText("");
        hideSearchDelete();
        getTracker().send(AnalyticsParams.mTrackerSearchDeleteText);
    }

    /**
     * 关闭输入法
     */
    protected void closeInput() {
        KeyboardUtils.closeKeyBoard(mSearchText);
    }


    protected void recoverView() {
    }

    protected void refreshFileCategory(int fileSortType) {

    }

    protected void showCategoryMenu() {

    }

    protected void setPopChange(int res) {

    }

    /**
     * Turns the arrow up and dims the activity to half opacity, then drops a full-width category
     * grid below the toolbar. Dismissing the popup restores opacity and turns the arrow down.
     */
    protected void showCategoryWindow() {

        setArrowUp();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_category, null);
        RecyclerView listView = (RecyclerView) contentView.findViewById(R.id.rv_pop);
        listView.setItemAnimator(new DefaultItemAnimator());
        // Four columns per row in the category grid.
        listView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        final PopupWindowCategoryAdapter adapter = new PopupWindowCategoryAdapter(getActivity());
        listView.setAdapter(adapter);

        WindowManager wm = getActivity().getWindowManager();
        // The popup is as wide as the default display.
        int width = wm.getDefaultDisplay().getWidth();
        //PopupWindow设置宽度和高度
        final PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 设置背景透明
        backgroundAlpha(0.5f);

        popupWindow.setTouchable(true);
        /**
         * 关闭PopupWindow
         */
        popupWindow.setOnDismissListener(new poponDismissListener() {
            // super.onDismiss resets the window alpha to 1 before the arrow is flipped back down.
            @Override
            public void onDismiss() {
                super.onDismiss();
                setArrowDown();
            }
        });

        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.rgb_e6e6e6));

        popupWindow.setAnimationStyle(R.style.AnimationFade);//添加动画


        adapter.setOnItemClickListener(new PopupWindowCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // setArrowDown also runs in the dismiss listener, so the arrow ends up down
                // whichever path closes the popup.
                CategoryCommonDelegate.this.setArrowDown();
                popupWindow.dismiss();


                // The clicked position indexes SDCardInfo.sCategoryFileNameResIds directly, so the
                // adapter must not show more items than that array holds.
                final int category = SDCardInfo.sCategoryFileNameResIds[position];
                setPopChange(category);


            }
        });


        // Anchored under the toolbar, so the popup opens just below the title bar.
        popupWindow.showAsDropDown(getToolbar());


    }


    /**
     * popWin关闭时将背景透明度改回来
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        /**
         * Brings the activity window back to full opacity after backgroundAlpha(0.5f) dimmed it.
         */
        @Override
        public void onDismiss() {
            CategoryCommonDelegate.this.backgroundAlpha(1f);
        }
    }


    /**
     * Each call builds a fresh dialog and a fresh adapter seeded with index, so the previously
     * chosen row appears selected.
     */
    public void showFileSortWindow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_sort, null);
        RecyclerView listView = (RecyclerView) contentView.findViewById(R.id.rv_pop);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Replacing the field means setSortTypeUnable only reaches the adapter of the latest
        // dialog.
        adapter = new PopupWindowFileSortAdapter(getActivity(), index);
        listView.setAdapter(adapter);

        // A bottom-anchored dialog, stretched below to the full display width.
        final Dialog dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);


        adapter.setOnItemClickListener(new PopupWindowFileSortAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dialog.dismiss();
                // index is stored before refreshing, so the next dialog opens with this row
                // selected.
                index = position;

                adapter.setIsSelected(position);
                TypedArray mListTex = adapter.getListText();

                // Reads the resource id at the picked row of the adapter's sort TypedArray, or 0
                // if that entry is not a resource, and passes it to the subclass.
                final int fileSortType = mListTex.getResourceId(position, 0);
                refreshFileCategory(fileSortType);
            }
        });


        dialog.show();


    }

    /**
     * Does nothing before the first sort dialog has been opened.
     */
    public void setSortTypeUnable() {
        if (adapter != null) {
            adapter.setTypeIsUnabled();
        }
    }

    /**
     * 降低背景亮度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.5 dims it behind the popup and 1
        // restores it.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    public void setArrowDown() {
        iv_arrow.setImageResource(R.drawable.image_arrow_down);
    }

    public void setArrowUp() {
        iv_arrow.setImageResource(R.drawable.image_arrow_up);
    }

    public void setHeader(String category) {
        tv_title.setText(category);
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public boolean isSearch() {
        return this.isSearch;
    }

    public EditText getSearchEditText() {
        return mSearchText;
    }

    public void showSearchDelete() {
        mDeleteText.setVisibility(View.VISIBLE);
    }

    public void hideSearchDelete() {
        mDeleteText.setVisibility(View.GONE);
    }

    public void setBtnMoreAble(boolean isAble) {
        // mBtnActionMore comes from the superclass.
        mBtnActionMore.setClickable(isAble);
    }

    /**
     * Enters the search UI: hides the arrow and more button, shows the search bar, picks a hint
     * from mCategory and opens the keyboard. If setCategory was never called, mCategory is 0,
     * which falls to the default hint.
     */
    public void setStartAnimation() {
        ll_arrow.setVisibility(View.GONE);
        mBtnActionMore.setVisibility(View.GONE);

        mRlSearchBar.setVisibility(View.VISIBLE);
        setEditTextHint(mCategory);

        KeyboardUtils.showKeyboard(mSearchText);
    }

    public void setEndAnimation() {
        // Clearing the hint leaves the next setStartAnimation to pick a fresh one from mCategory.
        mSearchText.setHint("");
        mRlSearchBar.setVisibility(View.GONE);

        ll_arrow.setVisibility(View.VISIBLE);
        mBtnActionMore.setVisibility(View.VISIBLE);
        KeyboardUtils.closeKeyBoard(mSearchText);
    }

    public void setEditTextHint(int title) {
        // The -1 start value is always replaced, because every branch, including default, assigns
        // a hint.
        int mHint = -1;
        switch (title) {
            case R.string.category_recent:
                mHint = R.string.search_hint_recent;
                break;
            case R.string.category_image:
                mHint = R.string.search_hint_images;
                break;
            case R.string.category_music:
                mHint = R.string.search_hint_music;
                break;
            case R.string.category_video:
                mHint = R.string.search_hint_videos;
                break;
            case R.string.category_document:
                mHint = R.string.search_hint_documents;
                break;
            case R.string.category_download:
                mHint = R.string.search_hint_downloads;
                break;
            case R.string.category_app:
                mHint = R.string.search_hint_apps;
                break;
            default:
                mHint = R.string.search_hint_all;
                break;
        }
        mSearchText.setHint(mHint);
    }

    /**
     * Returns an empty string for the image category and for any id that is not listed. For
     * example, getSearchNoText(R.string.category_image) gives "".
     */
    public String getSearchNoText(int title) {
        String tips = "";
        switch (title) {
            case R.string.category_recent:
                tips = BaseApplication.getContext().getString(R.string.no_files);
                break;
            case R.string.category_image:
                break;
            case R.string.category_music:
                tips = BaseApplication.getContext().getString(R.string.no_musics);
                break;
            case R.string.category_video:
                tips = BaseApplication.getContext().getString(R.string.no_videos);
                break;
            case R.string.category_document:
                tips = BaseApplication.getContext().getString(R.string.no_documents);
                break;
            case R.string.category_download:
                tips = BaseApplication.getContext().getString(R.string.no_files);
                break;
            case R.string.category_app:
                tips = BaseApplication.getContext().getString(R.string.no_apps);
                break;
            default:
                break;
        }
        return tips;
    }

    public void initEditText() {
        // Shows a search action key on the keyboard; the listener below reacts only to that
        // action.
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchText.setInputType(InputType.TYPE_CLASS_TEXT);
        mSearchText.setSingleLine(true);
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action unconsumed, both after a search and
                // after the empty-text toast.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String mInputText = mSearchText.getText().toString();
                    // Empty input shows a toast and never reaches searchFile.
                    if (!StringUtils.isEmpty(mInputText)) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(CategoryCommonDelegate.this.getActivity().getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        searchFile(mInputText);
                    } else {
                        ToastUtils.showLong(R.string.please_input_search_text);
                    }
                }
                return false;
            }
        });

        // The watcher drives both the delete-icon visibility and the delayed filtering.
        mSearchText.addTextChangedListener(new SearchTextWatcher());
    }

    protected void searchFile(String mInputText) {

    }

    protected void performFileFiltering(CharSequence text) {

    }

    /**
     * Debounces typing: each change shows or hides the delete icon at once and reschedules a
     * single filtering message.
     */
    private final class SearchTextWatcher implements TextWatcher {

        /**
         * Message code used only between onTextChanged and this watcher's own handler.
         */
        private int MSG_TEXT_CHANGE = 1012;

        /**
         * The no-argument Handler is tied to the looper of the thread that creates the watcher,
         * which is where initEditText runs. performFileFiltering is then called on that thread.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TEXT_CHANGE) {
                    performFileFiltering((CharSequence) msg.obj);
                }
            }
        };

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The delete icon is shown only while there is text to clear.
            if (TextUtils.isEmpty(s)) {
                hideSearchDelete();
            } else {
                showSearchDelete();
            }
            // 延迟过滤，输入过程中只处理最后一次变化
            Message msg = Message.obtain();
            msg.what = MSG_TEXT_CHANGE;
            msg.obj = s;
            // Dropping the pending message first means, for example, that typing "a", "ab", "abc"
            // 100 ms apart filters only once, with "abc", 500 ms after the last keystroke.
            mHandler.removeMessages(MSG_TEXT_CHANGE);
            mHandler.sendMessageDelayed(msg, 500);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}

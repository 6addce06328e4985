/*
 * Binds the junk detail screen's views once in initWidget, then offers thin setters. The caller
 * uses them to fill the size, unit and total texts, attach the list's listeners and adapter, and
 * enable the clean button. initWidget must run before any setter, since each setter uses a field
 * it assigns. The shared category title layout is reused, with the title text replaced and the
 * arrow and more button hidden.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.ui.adapter.MyExpandableListAdapter;
import com.ralsadex.filemanager.ui.view.ObservableScrollViewCallbacks;
import com.ralsadex.filemanager.ui.view.widget.StickyObservableExpandListView;

/**
 * The junk scan result: the selected size, the total, the grouped list and the clean button,
 * which stays disabled until something is selected.
 */
public class JunkDetailDelegate extends AppDelegate {
    private StickyObservableExpandListView mListView;
    private TextView mTvSize;
    private TextView mTvUnit;
    private TextView mTvTotal;
    private Button mBtnClean;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_junk_detail;
    }

    @Override
    protected int getCustomTitleLayoutId() {
        return R.layout.activity_category_title_layout;
    }

    @Override
    public boolean useBaseLayout() {
        return true;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mListView = (StickyObservableExpandListView) rootView.findViewById(R.id.junk_list);
        mTvSize = (TextView) rootView.findViewById(R.id.tv_junk_size);
        mTvUnit = (TextView) rootView.findViewById(R.id.tv_junk_unit);
        mTvTotal = (TextView) rootView.findViewById(R.id.tv_total_size);
        mBtnClean = (Button) rootView.findViewById(R.id.btn_clean);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.junk_detail_title);
        rootView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        mBtnActionMore.setVisibility(View.GONE);
    }

    public StickyObservableExpandListView getListView() {
        return mListView;
    }

    public void setOnHeaderUpdateListener(StickyObservableExpandListView.OnHeaderUpdateListener listener) {
        mListView.setOnHeaderUpdateListener(listener);
    }

    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
        mListView.setOnGroupClickListener(listener);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        mListView.setScrollViewCallbacks(callbacks);
    }

    /**
     * On older Android versions a ListView refuses headers added after setAdapter, so call this
     * before setAdapter.
     */
    public void addFakeListViewHeader(View view) {
        mListView.addHeaderView(view);
    }

    public void setAdapter(MyExpandableListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    /**
     * The array needs at least two items: index 0 is the number and index 1 the unit. A shorter
     * array throws ArrayIndexOutOfBoundsException.
     */
    public void setCleanSizeAndUnit(String[] sizeAndUnit) {
        mTvSize.setText(sizeAndUnit[0]);
        mTvUnit.setText(sizeAndUnit[1]);
    }

    public void setTotalJunkSize(String total) {
        mTvTotal.setText(total);
    }

    /**
     * The back view is looked up on each call rather than kept in a field.
     */
    public void setBackClickListener(View.OnClickListener listener) {
        rootView.findViewById(R.id.iv_back).setOnClickListener(listener);
    }

    public void setCleanClickListener(View.OnClickListener listener) {
        mBtnClean.setOnClickListener(listener);
    }

    /**
     * The caller decides when there is something to clean; this only passes the flag on to the
     * button.
     */
    public void changeCleanButtonStatus(boolean enabled) {
        mBtnClean.setEnabled(enabled);
    }
}

/*
 * An ExpandableListView that acts as its own scroll listener. On every scroll it tells the header
 * listener which group is at the top and how far to shift the pinned header up, and it reports an
 * estimated vertical offset to the scroll callbacks. Touch events mark where each gesture begins
 * and ends, so the callbacks can tell dragging from other scrolling and know which change is the
 * first of a gesture. Both listeners are optional.
 */
package com.ralsadex.filemanager.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.ralsadex.filemanager.ui.view.ObservableScrollViewCallbacks;
import com.ralsadex.filemanager.ui.view.ScrollState;

/**
 * An ExpandableListView that keeps a pinned header in step with the group at its top, pushes
 * it up as the next group arrives, and reports its scrolling.
 */
public class StickyObservableExpandListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnHeaderUpdateListener {
        void updatePinnedHeader(int firstVisibleGroupPos, boolean isRefresh);

        void hideHeaderView();

        int getHeaderHeight();

        void onTopTrans(int translationY);

        int computeExtraHeadOffsetsY();
    }

    private OnHeaderUpdateListener mHeaderUpdateListener;
    private ObservableScrollViewCallbacks mCallbacks;
    /**
     * True until the first reported offset change of a gesture; it is set back to true on every
     * down event.
     */
    private boolean mFirstScroll = true;
    private boolean mDragging;
    /**
     * The last offset seen, so that an unchanged offset is not reported again.
     */
    private int mLastScrollY;

    public StickyObservableExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list listens to its own scrolling; if another scroll listener is set later, it
        // replaces this one and header and offset updates stop.
        setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        mHeaderUpdateListener = listener;
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader(firstVisibleItem);
        View top = getChildAt(0);
        // The offset assumes every row above has the same height as the top row. Example: first
        // visible position 3, row height 50 and top -20 give 3 * 50 + 20 = 170.
        int scrollY = top == null ? 0 : firstVisibleItem * top.getHeight() - top.getTop();
        // Only changes are reported, and mFirstScroll is cleared after the first change of the
        // gesture.
        if (mCallbacks != null && scrollY != mLastScrollY) {
            mCallbacks.onScrollChanged(scrollY, mFirstScroll, mDragging);
            mFirstScroll = false;
        }
        mLastScrollY = scrollY;
    }

    private void updateHeader(int firstVisibleItem) {
        if (mHeaderUpdateListener == null || getExpandableListAdapter() == null) {
            return;
        }
        // The flat position is mapped to its group index, which is negative when the position is
        // neither a group nor a child.
        int group = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
        if (group < 0) {
            mHeaderUpdateListener.hideHeaderView();
            return;
        }
        mHeaderUpdateListener.updatePinnedHeader(group, false);
        int translation = 0;
        // Finds the flat row of the next group's header; it is turned into a child index relative
        // to the first visible row below.
        int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
        View next = getChildAt(nextFlat - firstVisibleItem);
        // The header is pushed up only while a next group exists and its row is on screen.
        if (group + 1 < getExpandableListAdapter().getGroupCount() && next != null) {
            // Example: header height 40, extra offset 0 and next group top 25 give 25 - 40 = -15,
            // so the header moves up 15 px. A top of 60 gives 20, which is clamped to 0.
            translation = Math.min(0, next.getTop() - mHeaderUpdateListener.getHeaderHeight()
                    + mHeaderUpdateListener.computeExtraHeadOffsetsY());
        }
        // This is called on every scroll, so passing 0 resets a header that was pushed up earlier.
        mHeaderUpdateListener.onTopTrans(translation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A down event starts a new gesture: dragging is on, and the next offset
                    // change counts as the first.
                    mDragging = true;
                    mFirstScroll = true;
                    mCallbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    // STOP is always reported, because no scroll direction is tracked here.
                    mCallbacks.onUpOrCancelMotionEvent(ScrollState.STOP);
                    break;
            }
        }
        // The tracking never consumes the event, so the list still scrolls normally.
        return super.onTouchEvent(ev);
    }
}

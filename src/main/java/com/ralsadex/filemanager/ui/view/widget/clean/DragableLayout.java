/*
 * A LinearLayout that moves vertically with the finger, measured against the raw screen Y of the
 * down event. On release or cancel it calls onDragOut if it was moved more than half its height in
 * either direction, then slides back to its place.
 */
package com.ralsadex.filemanager.ui.view.widget.clean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The result card. It follows a vertical drag; let go past half its height it reports onDragOut,
 * otherwise it goes back.
 */
public class DragableLayout extends LinearLayout {

    public interface DragLayoutCallback {
        void onDragOut();
    }

    private DragLayoutCallback mDragLayoutCallback;
    /**
     * The raw Y of the down event; every move offset is measured from it.
     */
    private float mDownY;

    public DragableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragLayoutCallback(DragLayoutCallback callback) {
        mDragLayoutCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what makes the view receive the move and up events
                // that follow.
                mDownY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used because the view-relative Y changes as the view itself
                // moves.
                setTranslationY(event.getRawY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The height is halved with integer division. Example: a 300 px card needs more
                // than 150 px up or down.
                if (Math.abs(getTranslationY()) > getHeight() / 2 && mDragLayoutCallback != null) {
                    mDragLayoutCallback.onDragOut();
                }
                // The view animates back to 0 even after onDragOut has fired.
                animate().translationY(0).start();
                return true;
        }
        return super.onTouchEvent(event);
    }
}

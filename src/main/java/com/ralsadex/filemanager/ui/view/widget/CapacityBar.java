/*
 * Draws a storage usage bar. The whole width is first painted in the free-space colour, then five
 * coloured segments are laid from left to right, each as wide as its value's share of the full
 * value. Callers set the full value and each slot, then call start to redraw, either at once or
 * growing all segments from zero width over 800 ms.
 */
package com.ralsadex.filemanager.ui.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralsadex.filemanager.R;

/**
 * A horizontal bar split into five proportional slots (images, music, video, documents, other)
 * over the full value; the rest of the bar is free space. start draws it, growing from the left
 * when animated.
 */
public class CapacityBar extends View {

    public static final int SLOT_COUNT = 5;
    /**
     * One colour per slot index; the order must match the slot numbers callers pass to
     * setCategoryValue.
     */
    private static final int[] SLOT_COLORS = {R.color.capacity_image, R.color.capacity_music,
            R.color.capacity_video, R.color.capacity_document, R.color.capacity_other};

    private final long[] mValues = new long[SLOT_COUNT];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long mFullValue;
    /**
     * Scales every segment's width, where 1 means full size. It starts at 1 so a bar drawn before
     * any start already shows its final widths.
     */
    private float mFraction = 1f;
    private ValueAnimator mAnimator;

    public CapacityBar(Context context) {
        super(context);
    }

    public CapacityBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullValue(long fullValue) {
        mFullValue = fullValue;
    }

    /**
     * slot must be 0 to SLOT_COUNT - 1 or the array access throws. Nothing is redrawn until start
     * runs or the view is otherwise invalidated.
     */
    public void setCategoryValue(int slot, long value) {
        mValues[slot] = value;
    }

    public void start(boolean animate) {
        // Cancelling first stops an older animation from writing mFraction alongside the new one.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!animate) {
            mFraction = 1f;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(800);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = animation.getAnimatedFraction();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        mPaint.setColor(getResources().getColor(R.color.capacity_free));
        canvas.drawRect(0, 0, width, height, mPaint);
        // A zero or negative full value would make the division below meaningless, so only the
        // free-space background is drawn.
        if (mFullValue <= 0) {
            return;
        }
        float left = 0;
        for (int i = 0; i < SLOT_COUNT; i++) {
            // Example: width 500, fraction 0.5, value 200 and full value 1000 give 500 * 0.5 * 200
            // / 1000 = 50 px.
            float w = width * mFraction * mValues[i] / mFullValue;
            mPaint.setColor(getResources().getColor(SLOT_COLORS[i]));
            // Math.min clamps the right edge to the view width when the values add up to more than
            // the full value.
            canvas.drawRect(left, 0, Math.min(width, left + w), height, mPaint);
            left += w;
        }
    }
}

/*
 * Draws a white disc whose radius grows from zero to half the smaller side as mProgress goes from
 * 0 to 1. A two-stroke tick is drawn only once mProgress reaches 1. startAnim drives mProgress
 * over 500 ms, while setComplete jumps straight to the final frame.
 */
package com.ralsadex.filemanager.ui.view.widget.clean;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "done" mark: a disc that grows, with a tick drawn in it.
 */
public class CleanCompletionView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Runs from 0 to 1 as the fraction of the full disc radius; the tick needs a value of 1 or
     * more.
     */
    private float mProgress;
    /**
     * The tick colour. White is swapped for dark gray in onDraw, so the tick stays visible on the
     * white disc.
     */
    private int mBgColor = Color.WHITE;

    public CleanCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Round caps give both strokes of the tick rounded ends.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Plays the mark; the listener hears the animation's end.
     */
    public void startAnim(Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The final update delivers 1, and that is the value that makes the tick appear.
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public void setComplete() {
        mProgress = 1f;
        invalidate();
    }

    public void setBgColor(int color) {
        mBgColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(w / 2, h / 2, r * mProgress, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke width scales with the view: a 120 px view has r = 60 and a 10 px stroke.
        mPaint.setStrokeWidth(r / 6);
        mPaint.setColor(mBgColor == Color.WHITE ? Color.DKGRAY : mBgColor);
        if (mProgress >= 1f) {
            // The tick's points are fractions of width and height, so a non-square view stretches
            // the tick.
            canvas.drawLine(w * 0.3f, h * 0.52f, w * 0.45f, h * 0.67f, mPaint);
            canvas.drawLine(w * 0.45f, h * 0.67f, w * 0.72f, h * 0.38f, mPaint);
        }
    }
}

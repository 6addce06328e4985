/*
 * A TextView that shows a long number, either at once or counted up from 0 over 800 ms. The
 * optional format listener turns each shown value into text.
 */
package com.ralsadex.filemanager.ui.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A number label that counts up to its value when asked to animate. The number is shown through
 * the format listener (e.g. bytes as "1.2 GB"), or as a plain number without one.
 */
public class ProgressTextView extends TextView {

    public interface IFormatListener {
        String format(long number);
    }

    private static final long DURATION = 800;
    private IFormatListener mFormatListener;
    private ValueAnimator mAnimator;
    /**
     * The target number, kept in a field so that the update listener always reads the latest value
     * set.
     */
    private long mValue;

    public ProgressTextView(Context context) {
        super(context);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFormatListener(IFormatListener listener) {
        mFormatListener = listener;
    }

    public void setAnimationText(long value, boolean animate) {
        mValue = value;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Zero and negative targets are shown at once, with no count-up.
        if (!animate || value <= 0) {
            showNumber(value);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: a target of 1000 at fraction 0.25 shows 250; the cast truncates any
                // fractional part.
                showNumber((long) (mValue * animation.getAnimatedFraction()));
            }
        });
        mAnimator.start();
    }

    private void showNumber(long number) {
        // Without a listener the raw number is shown, for example 1536 as "1536".
        setText(mFormatListener != null ? mFormatListener.format(number) : String.valueOf(number));
    }
}

/*
 * Draws a filled disc sized to the smaller side of the view. A small dot in the background colour
 * sits above the centre at 70% of the radius, with a radius of 12% of the disc's.
 */
package com.ralsadex.filemanager.ui.view.widget.clean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralsadex.filemanager.R;

/**
 * The dark disc the junk icons fly into. A ring mark on its edge shows it turning.
 */
public class BlackHoleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BlackHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200 x 300 view gives r = 100, a dot centre 70 px above the middle and a dot
        // radius of 12.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        mPaint.setColor(getResources().getColor(R.color.junk_black_hole));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
        mPaint.setColor(getResources().getColor(R.color.sk_bg_color));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f - r * 0.7f, r * 0.12f, mPaint);
    }
}

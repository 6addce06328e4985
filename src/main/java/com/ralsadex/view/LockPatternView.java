/*
 * A custom view that records a finger path over a square 3x3 dot grid. Touch events are mapped to
 * dots by distance from each dot's centre. Each new dot goes into an ordered pattern list and a
 * used-dot table, and a dot skipped over by a straight move is filled in automatically. The
 * listener is given copies of the list. onDraw paints the list as joined lines, a trailing line to
 * the finger, and dots sized by the used table, in a colour chosen from the display mode and
 * drawing state.
 */
package com.ralsadex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots drawn with Paint. The finger joins dots into a pattern; the listener hears when
 * drawing starts, each dot added, the finished pattern (finger up) and a cancelled drawing. A disabled
 * view takes no input.
 */
public class LockPatternView extends View {

    /** One dot of the grid. */
    public static class Cell {
        /**
         * Every grid position has one shared Cell, so equal positions are the same object and can
         * be compared with ==.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private final int mRow;
        private final int mColumn;

        private Cell(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public static Cell of(int row, int column) {
            // Row and column must be 0 to 2; other values throw ArrayIndexOutOfBoundsException.
            return sCells[row][column];
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }

        @Override
        public String toString() {
            return "(" + mRow + "," + mColumn + ")";
        }
    }

    /** How the drawn pattern is coloured. */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The order of this list is the drawn pattern; mUsed mirrors it as a lookup by position so
     * repeat checks do not scan the list.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    private final boolean[][] mUsed = new boolean[3][3];
    private OnPatternListener mOnPatternListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInProgress;
    private boolean mTactileFeedbackEnabled;
    /**
     * Last touch position, kept so onDraw can draw the line from the last dot to the finger.
     */
    private float mX, mY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mOnPatternListener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        for (boolean[] row : mUsed) {
            java.util.Arrays.fill(row, false);
        }
        mInProgress = false;
        // The mode is reset along with the dots, so a Wrong colour never carries over to the next
        // drawing.
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Both sides take the smaller measured size, so the grid stays square and the three equal
        // cells fit either way.
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        // The cell size comes from the width alone, which onMeasure made equal to the height. For
        // a 300-pixel view with no padding, cells are 100 wide and their centres sit at 50, 150
        // and 250.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellSize() * (row + 0.5f);
    }

    private Cell cellAt(float x, float y) {
        // A touch counts only within 35 percent of a cell from a dot's centre. With 100-pixel
        // cells the radius is 35, so (80,50) is 30 away and hits (0,0), while (100,50) is 50 away
        // and hits no dot.
        float radius = cellSize() * 0.35f;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (Math.hypot(x - centerX(j), y - centerY(i)) <= radius) {
                    return Cell.of(i, j);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!mPattern.isEmpty()) {
            // A line over a dot in between (0,0 to 0,2) takes that dot too.
            Cell last = mPattern.get(mPattern.size() - 1);
            int dr = cell.getRow() - last.getRow();
            int dc = cell.getColumn() - last.getColumn();
            // Both steps must be even for a dot to lie exactly halfway; Java's remainder keeps its
            // sign, so -2 % 2 is 0 and -1 % 2 is -1. Moving from (2,0) to (0,2) gives dr -2 and dc
            // 2, so the middle is (1,1).
            if (dr % 2 == 0 && dc % 2 == 0) {
                Cell middle = Cell.of(last.getRow() + dr / 2, last.getColumn() + dc / 2);
                // An already used middle dot is simply passed over and not added twice.
                if (!mUsed[middle.getRow()][middle.getColumn()]) {
                    // The middle dot is added first, so it sits between the two in the list and
                    // also triggers haptics and a listener call. It is only one step from the last
                    // dot, so the recursion goes no deeper.
                    addCell(middle);
                }
            }
        }
        mUsed[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
        if (mTactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (mOnPatternListener != null) {
            // A copy is passed so later changes to mPattern do not alter a list the listener
            // keeps.
            mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
        }
    }

    private void detect(float x, float y) {
        Cell cell = cellAt(x, y);
        // Touches between dots, or over a dot already in the pattern, are ignored, so each dot
        // appears at most once.
        if (cell == null || mUsed[cell.getRow()][cell.getColumn()]) {
            return;
        }
        // Only the first dot reached starts the pattern, so a press that never reaches a dot fires
        // neither start nor detected.
        if (!mInProgress) {
            mInProgress = true;
            mDisplayMode = DisplayMode.Correct;
            if (mOnPatternListener != null) {
                mOnPatternListener.onPatternStart();
            }
        }
        addCell(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        mX = event.getX();
        mY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new press wipes the previous pattern, including a Wrong display left on
                // screen.
                clearPattern();
                detect(mX, mY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched intermediate points are checked in order before the current one, so a
                // fast swipe still picks up every dot it crosses.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detect(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detect(mX, mY);
                break;
            case MotionEvent.ACTION_UP:
                // The finished pattern is reported only if a dot was reached; the list is kept on
                // screen until the next press or clearPattern.
                if (mInProgress) {
                    mInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                break;
            default:
                // Other actions are not consumed and skip the redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Wrong takes priority; otherwise one colour is used while the finger is down and another
        // once the pattern is finished, and the same colour fills the used dots below.
        int color = mDisplayMode == DisplayMode.Wrong ? Color.RED
                : (mInProgress ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0x43, 0xA0, 0x47));
        float size = cellSize();
        mPaint.setStyle(Paint.Style.STROKE);
        // The line width scales with the cell: 6 pixels for 100-pixel cells.
        mPaint.setStrokeWidth(size * 0.06f);
        mPaint.setColor(color);
        for (int i = 1; i < mPattern.size(); i++) {
            Cell a = mPattern.get(i - 1);
            Cell b = mPattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), mPaint);
        }
        // The rubber-band line to the finger appears only while drawing and after the first dot.
        if (mInProgress && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mX, mY, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Unused dots are drawn dark grey when enabled and light grey when disabled. Used
                // dots take the pattern colour and a larger radius, 14 against 8 pixels for
                // 100-pixel cells.
                mPaint.setColor(mUsed[i][j] ? color : (isEnabled() ? Color.DKGRAY : Color.LTGRAY));
                canvas.drawCircle(centerX(j), centerY(i), size * (mUsed[i][j] ? 0.14f : 0.08f), mPaint);
            }
        }
    }
}

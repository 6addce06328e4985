/*
 * Robolectric tests of the safe box's pattern lock: the first launch records a pattern, later
 * launches go through the unlock screen, and the unlock screen disables itself after five wrong
 * patterns until time passes. setUp clears the login flag and builds a plain host Activity.
 * launchFromHost calls SafeBoxActivity.launch and reads back the intent the host started, which
 * decides whether a test builds the safe box or the unlock screen. draw turns cell indices into
 * one touch gesture, so patterns go through the real LockPatternView, while the saved pattern is
 * read and written directly through the LockPatternUtils singleton.
 */
package com.ralsadex.filemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.pattern.LockSafeBoxConstant;
import com.ralsadex.view.LockPatternUtils;
import com.ralsadex.view.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SafeBoxLockTest {

    private Activity mHost;

    @Before
    public void setUp() {
        // Starts each test logged out, so where a launch leads depends only on whether a pattern
        // is saved.
        LockSafeBoxConstant.clearLoginFlag(null);
        // A plain Activity hosts the launches, and its shadow records the intents that
        // SafeBoxActivity.launch starts.
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Draws the cells (row * 3 + column) with one finger. */
    static void draw(LockPatternView view, int... cells) {
        // The grid is taken as three equal columns of the view's width, with rows on the same
        // step, and each cell is touched at its centre. For example, cell 5 is column 5 % 3 = 2
        // and row 5 / 3 = 1, giving x = 2.5 steps and y = 1.5 steps.
        float step = view.getWidth() / 3f;
        for (int i = 0; i < cells.length; i++) {
            float x = step * (cells[i] % 3 + 0.5f);
            float y = step * (cells[i] / 3 + 0.5f);
            // The first cell starts the gesture with ACTION_DOWN and the rest extend it with
            // ACTION_MOVE; the index i serves as the event time, so times keep increasing.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // The finger lifts at the last cell, which ends the pattern; with no cells, nothing is
            // dispatched at all.
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private Intent launchFromHost() {
        SafeBoxActivity.launch(mHost);
        // Takes the intent off the host's queue of started activities, so each launch is read
        // exactly once.
        return shadowOf(mHost).getNextStartedActivity();
    }

    @Test
    public void firstOpenAsksForAPatternAndSavesItThenTheNextOpenAsksToUnlock() {
        Intent intent = launchFromHost();
        assertEquals(SafeBoxActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SafeBoxActivity> controller = Robolectric.buildActivity(SafeBoxActivity.class, intent).setup();
        SafeBoxActivity box = controller.get();
        LockPatternView lock = (LockPatternView) box.findViewById(R.id.safebox_lockview);
        TextView tips = (TextView) box.findViewById(R.id.tv_safebox_tips);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // A zero width would put every touch at the same corner, so draw needs the laid-out size.
        assertTrue(lock.getWidth() > 0);

        // Two cells are rejected as too short, and nothing is saved.
        draw(lock, 0, 1);
        assertEquals(box.getString(R.string.lockpattern_recording_incorrect_too_short), tips.getText().toString());
        assertFalse(LockPatternUtils.getInstance().savedPatternExists());

        // Cells 0, 1, 2 and 5 are (0,0), (0,1), (0,2) and (1,2), because cell 5 is row 1, column
        // 2.
        draw(lock, 0, 1, 2, 5);
        // Once the pattern is saved, the lock view is hidden and the empty box's tip replaces the
        // prompt.
        assertEquals(View.GONE, lock.getVisibility());
        assertEquals(box.getString(R.string.safebox_empty), tips.getText().toString());
        assertTrue(LockPatternUtils.getInstance().checkPattern(Arrays.asList(
                LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2))));

        // leaving logs out, so the next open goes through the unlock screen back to the safe box
        box.findViewById(R.id.iv_back).performClick();
        controller.pause().stop().destroy();
        intent = launchFromHost();
        // With a pattern saved and the login flag cleared by leaving, launch now starts the unlock
        // screen, which names SafeBoxActivity as its target.
        assertEquals(UnlockGesturePasswordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SafeBoxActivity.class.getName(), intent.getStringExtra("targetName"));

        // opened directly without the right pattern, the safe box sends to the unlock screen
        box = Robolectric.buildActivity(SafeBoxActivity.class).setup().get();
        assertTrue(box.isFinishing());
        assertEquals(UnlockGesturePasswordActivity.class.getName(),
                shadowOf(box).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlockScreenChecksThePatternAndLocksOutAfterFiveWrongOnes() {
        // The saved pattern is cells 0, 4, 8 and 7 in draw's numbering, which is what the later
        // correct draws enter.
        LockPatternUtils.getInstance().saveLockPattern(Arrays.asList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 1),
                LockPatternView.Cell.of(2, 2), LockPatternView.Cell.of(2, 1)));
        // A pattern is saved and setUp cleared the login flag, so launchFromHost yields the unlock
        // screen's intent.
        UnlockGesturePasswordActivity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class, launchFromHost()).setup().get();
        LockPatternView lock = (LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview);
        TextView header = (TextView) unlock.findViewById(R.id.gesturepwd_unlock_text);

        // A too-short pattern only shows a hint and uses up none of the five tries, since the
        // count below still starts at 4.
        draw(lock, 0, 1);
        assertEquals(unlock.getString(R.string.lockpattern_recording_incorrect_too_short), header.getText().toString());
        // Each wrong pattern lowers the remaining count shown: 4, 3, 2, 1, then 0 after the fifth.
        for (int tries = 4; tries >= 0; tries--) {
            draw(lock, 0, 1, 2, 5);
            assertEquals(unlock.getString(R.string.retry_times, tries), header.getText().toString());
        }
        // Runs any work queued on the main looper before checking that the view is disabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lock.isEnabled());
        // The right pattern drawn while the view is disabled is ignored, and the screen stays
        // open.
        draw(lock, 0, 4, 8, 7);
        assertFalse(unlock.isFinishing());

        // Advancing the clock by 31 seconds ends the lockout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(lock.isEnabled());
        draw(lock, 0, 4, 8, 7);
        // Now the right pattern finishes the unlock screen and starts the safe box with the
        // permission extra set.
        assertTrue(unlock.isFinishing());
        Intent intent = shadowOf(unlock).getNextStartedActivity();
        assertEquals(SafeBoxActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("permission", false));
        SafeBoxActivity box = Robolectric.buildActivity(SafeBoxActivity.class, intent).setup().get();
        // With that extra, the box opens instead of sending the user back to the unlock screen, as
        // a direct open does.
        assertFalse(box.isFinishing());
        assertEquals(View.VISIBLE, box.findViewById(R.id.tv_safebox_tips).getVisibility());
        box.findViewById(R.id.iv_back).performClick();
        assertTrue(box.isFinishing());
    }
}

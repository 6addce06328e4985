/*
 * Walks one flow through BackpressedUtil's static record of a page opened from main. The page is
 * recorded and started, and its category is changed. Main is then brought forward without
 * switching to its first page, and the page is restored with its new category. Finally, finishing
 * the page sends main to its first page and leaves nothing to restore. Each getNextStartedActivity
 * call consumes one started intent, so the checks follow the calls in order.
 */
package com.ralsadex.filemanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.ui.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BackpressedUtilTest {

    @Test
    public void handOverToMainThenBackRestoresThePageAndLeavingItShowsHome() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The remembered pages are static: start from none, whatever ran before in this JVM.
        BackpressedUtil.cleanActivities();
        Intent page = new Intent(BaseApplication.getContext(), AboutActivity.class).putExtra("category", 1);
        BackpressedUtil.startActivity(page);
        assertEquals(AboutActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // Changes the remembered page's category extra from 1 to 2, as the restore below shows.
        BackpressedUtil.changeCategory(2);

        // Copy/move hands over: main comes to the front and keeps its page.
        BackpressedUtil.startMainActivity();
        Intent main = app.getNextStartedActivity();
        assertTrue(main.getComponent().getClassName().endsWith(".MainActivity"));
        // The default is true, so this passes only if switch_first was set to false.
        assertFalse(main.getBooleanExtra("switch_first", true));

        // Back on the storage page brings the remembered page back, showing its last category.
        BackpressedUtil.startActivities();
        assertEquals(2, app.getNextStartedActivity().getIntExtra("category", 0));

        // Leaving the last page returns to main's first page.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        BackpressedUtil.finishActivity(activity);
        assertTrue(activity.isFinishing());
        // Here the default is false, so switch_first must have been set to true.
        assertTrue(app.getNextStartedActivity().getBooleanExtra("switch_first", false));
        BackpressedUtil.startActivities();
        // Once the page is finished, startActivities starts nothing.
        assertNull(app.getNextStartedActivity());
    }
}

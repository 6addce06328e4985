/*
 * Starts AboutActivity through its full lifecycle, checks the title bar's text, the version, and
 * that the arrow and more button are hidden, then checks that the back button finishes the
 * activity.
 */
package com.ralsadex.filemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralsadex.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTitleAndVersionAndBackFinishes() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("About", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_arrow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_action_more).getVisibility());

        // A click on back must call finish(), which isFinishing() reports right away.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Drives the junk detail, clean animation, completion and scan-complete screens under Robolectric,
 * after a real scan of two app cache folders with 4000 and 6000 bytes in all. Each test starts
 * from a fresh scan whose events land in a shared recorder. Tests then read sizes and check states
 * from the screens' views and the adapter's group objects. Sizes are asserted as formatted text,
 * so every expected string follows from those byte counts: 6000 bytes is 5.86 KB, 4000 is 3.91 and
 * 2000 is 1.95.
 */
package com.ralsadex.filemanager.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkChildType;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkGroupTitle;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.common.GlobalConstants;
import com.ralsadex.filemanager.data.bizz.JunkManager;
import com.ralsadex.filemanager.data.bizz.JunkManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static com.ralsadex.filemanager.data.bizz.JunkManagerTest.scan;
import static com.ralsadex.filemanager.data.bizz.JunkManagerTest.setUpJunk;
import static com.ralsadex.filemanager.data.bizz.JunkManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The junk screens as the home page starts them, after a scan of two apps' cache folders
 * (Alpha 4000 bytes, Beta 2000 bytes).
 */
@RunWith(RobolectricTestRunner.class)
public class JunkScreensTest {
    private final JunkManagerTest.Recorder mRecorder = new JunkManagerTest.Recorder();
    private File[] mCaches;

    @Before
    public void setUp() throws Exception {
        // Stops any scan still running before the cache folders are rebuilt, so an earlier scan
        // cannot report into this test's results.
        JunkManager.getInstance().stopScan();
        mCaches = setUpJunk();
        // Records the scan's events in mRecorder; the clean test later waits on its "cleanEnd"
        // entry.
        scan(mRecorder);
    }

    @After
    public void tearDown() {
        // Drops the recorder from the manager so scans in later tests do not keep feeding this
        // instance.
        JunkManager.getInstance().unregister(mRecorder);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private JunkDetailActivity openDetail() throws Exception {
        // The list's adapter is set only after the screen loads the scan result, so it may still
        // be null right after setup; waitFor polls until it is there.
        final JunkDetailActivity activity = Robolectric.buildActivity(JunkDetailActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.junk_list);
        waitFor(() -> list.getExpandableListAdapter() != null);
        return activity;
    }

    /**
     * Child order in the group is not fixed, so rows are found by package name; a missing name
     * fails the test with that name as the message.
     */
    private static int childIndex(JunkGroupTitle group, String name) {
        for (int i = 0; i < group.getChildren().size(); i++) {
            if (name.equals(group.getChildren().get(i).junkpkgname)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** Taps a checkbox of a row the adapter makes. */
    private static void tap(View row, int checkboxId) {
        // Rows built with a null convertView are fresh views, but their checkbox listeners still
        // change the shared group and child objects and the screen's size labels.
        row.findViewById(checkboxId).performClick();
    }

    @Test
    public void detailListsTheGroupAndSelectionMovesSizeAndCleanButton() throws Exception {
        JunkDetailActivity activity = openDetail();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.junk_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        JunkGroupTitle group = (JunkGroupTitle) adapter.getGroup(0);
        assertEquals(1, adapter.getGroupCount());
        // One group holds both apps: 4000 + 2000 = 6000 bytes, 6000 / 1024 = 5.859, shown as "5.86
        // KB".
        assertEquals("App cache", group.groupName);
        assertEquals("5.86 KB", group.groupSize);
        assertEquals(2, group.getChildren().size());
        assertTrue(list.isGroupExpanded(0));
        // The total label shows the same 6000 bytes as "5.8", with one decimal, while the
        // selectable size below keeps two.
        assertEquals("Total:5.8KB", text(activity, R.id.tv_total_size));
        assertEquals("5.86", text(activity, R.id.tv_junk_size));
        View clean = activity.findViewById(R.id.btn_clean);
        assertTrue(clean.isEnabled());

        int alpha = childIndex(group, "com.example.alpha");
        tap(adapter.getChildView(0, alpha, false, null, list), R.id.checkbox_child);
        // Unchecking Alpha leaves Beta's 2000 bytes: 2000 / 1024 = 1.953, shown as "1.95", and the
        // group becomes half checked.
        assertEquals("1.95", text(activity, R.id.tv_junk_size));
        assertTrue(group.halfCheck);
        View beta = adapter.getChildView(0, 1 - alpha, false, null, list);
        // Beta's size is held by its first sub-row, so unchecking that sub-row brings the
        // selection to zero and disables the clean button.
        tap(((ViewGroup) beta.findViewById(R.id.sub_child_container)).getChildAt(0), R.id.checkbox_sub_child);
        assertEquals("0", text(activity, R.id.tv_junk_size));
        assertFalse(clean.isEnabled());
        // Tapping the group checkbox from a half or empty state checks every child again, bringing
        // back the full 5.86.
        tap(adapter.getGroupView(0, true, null, list), R.id.checkbox_group);
        assertEquals("5.86", text(activity, R.id.tv_junk_size));
        assertTrue(clean.isEnabled());
        assertTrue(group.isGroupChecked);

        // Clicking the expanded group's header collapses it.
        list.performItemClick(adapter.getGroupView(0, true, null, list), 1, 0);
        assertFalse(list.isGroupExpanded(0));
    }

    @Test
    public void uncheckedItemsCountNeitherInTheStartingSizeNorInTheGroupCheck() throws Exception {
        // Unchecking one cache entry in the recorded scan model, before the screen opens, must
        // show up as a smaller starting selection.
        mRecorder.models.get(0).getCacheInfoList().get(0).setCheck(false);
        long unchecked = mRecorder.models.get(0).getCacheInfoList().get(0).getSize();
        JunkDetailActivity activity = openDetail();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.junk_list);
        JunkGroupTitle group = (JunkGroupTitle) list.getExpandableListAdapter().getGroup(0);
        // The model's first entry may be either app, so the expected text follows its size: Alpha
        // unchecked leaves 2000 bytes (1.95), Beta unchecked leaves 4000 bytes (3.91).
        assertEquals(unchecked == 4000 ? "1.95" : "3.91", text(activity, R.id.tv_junk_size));
        assertTrue(group.halfCheck);
        // The half-check icon selects the whole group, so both 4000 and 2000 bytes count again.
        tap(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.image_half);
        assertEquals("5.86", text(activity, R.id.tv_junk_size));
        // A second tap on the now fully checked group clears every child and sub-row, which the
        // loop below checks one by one.
        tap(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.checkbox_group);
        assertEquals("0", text(activity, R.id.tv_junk_size));
        assertFalse(activity.findViewById(R.id.btn_clean).isEnabled());
        for (JunkChildType child : group.getChildren()) {
            assertFalse(child.isChildChecked || child.getChildren().get(0).mCachInfo.isCheck());
        }
    }

    @Test
    public void refusedStoragePermissionClosesTheDetailScreen() {
        // With write access refused, the detail screen finishes during setup and reports the
        // refusal in a toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JunkDetailActivity activity = Robolectric.buildActivity(JunkDetailActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("Storage permission refused", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cleanDeletesTheSelectedJunkAndShowsTheCleanedSize() throws Exception {
        JunkDetailActivity detail = openDetail();
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.junk_list);
        JunkGroupTitle group = (JunkGroupTitle) list.getExpandableListAdapter().getGroup(0);
        int beta = childIndex(group, "com.example.beta");
        // Unchecking Beta leaves only Alpha's 4000 bytes to clean.
        tap(list.getExpandableListAdapter().getChildView(0, beta, false, null, list), R.id.checkbox_child);
        // Runs the posted work from the tap before the clean button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.btn_clean).performClick();
        assertTrue(detail.isFinishing());
        // The expanded group's two rows hand their own icons to the animation.
        List<ImageView> icons = GlobalConstants.getInstance().getCleanAnimData().mViewList;
        assertEquals(2, icons.size());
        Intent intent = nextStarted();
        assertEquals(CleanJunkAnimActivity.class.getName(), intent.getComponent().getClassName());

        // Frames come only as the clock is moved, so the animation keeps its own timing.
        ShadowChoreographer.setPaused(true);
        CleanJunkAnimActivity anim = Robolectric.buildActivity(CleanJunkAnimActivity.class, intent).setup().get();
        // Waits until the clean itself has finished, by the recorder's event; at that point the
        // first row's icon has already been hidden by the animation.
        waitFor(() -> mRecorder.has("cleanEnd"));
        assertEquals(View.INVISIBLE, icons.get(0).getVisibility());
        // The clean's end, not the 3.2 s fallback, ends the animation: the result shows by 5 s.
        for (int i = 0; i < 96; i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Only the selected Alpha cache folder is emptied; Beta's folder keeps its one file.
        assertEquals(0, mCaches[0].list().length);
        assertEquals(1, mCaches[1].list().length);
        TextView value = (TextView) anim.findViewById(R.id.cleaned_value);
        // 4000 bytes cleaned, 4000 / 1024 = 3.906, shown as "3.91" with the unit apart.
        assertEquals("3.91", value.getText().toString());
        assertEquals(View.VISIBLE, value.getVisibility());
        assertEquals("KB", text(anim, R.id.cleaned_unit));
        assertTrue(anim.findViewById(R.id.btn_protect_new).isShown());
    }

    @Test
    public void completeScreenShowsNoJunkAndProtectOpensImages() throws Exception {
        // A cleaned size of zero shows the no-junk view instead of a size.
        JunkManager.getInstance().setCleanEndDataSize(0L);
        CleanJunkCompleteActivity activity = Robolectric.buildActivity(CleanJunkCompleteActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_junk).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_clean_size).getVisibility());
        activity.findViewById(R.id.btn_protect_new).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(FileCategoryImageViewActivity.class.getName(), nextStarted().getComponent().getClassName());

        // 6000 bytes cleaned shows as "5.86" and hides the no-junk view.
        JunkManager.getInstance().setCleanEndDataSize(6000L);
        activity = Robolectric.buildActivity(CleanJunkCompleteActivity.class).setup().get();
        assertEquals("5.86", text(activity, R.id.tv_clean_size));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_junk).getVisibility());
    }

    @Test
    public void scanCompletePromptConfirmOpensTheKeptScanResult() throws Exception {
        // The prompt's size comes from the "mCleanResult" extra: 6000 bytes gives "5.86 KB".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CleanJunkScanCompleteActivity.class)
                .putExtra("mCleanResult", 6000L);
        ActivityController<CleanJunkScanCompleteActivity> controller =
                Robolectric.buildActivity(CleanJunkScanCompleteActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("5.86 KB of junk can be cleaned", ((TextView) dialog.findViewById(R.id.tv_analyze_end_size)).getText().toString());
        dialog.findViewById(R.id.btn_analyze_end_clean).performClick();
        assertTrue(controller.get().isFinishing());
        assertEquals(JunkDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The scan-complete screen is torn down before the detail screen is built, so the detail
        // screen's 5.86 can only come from the scan result kept in the manager.
        controller.pause().stop().destroy();
        JunkDetailActivity detail = openDetail();
        assertEquals("5.86", text(detail, R.id.tv_junk_size));
    }
}

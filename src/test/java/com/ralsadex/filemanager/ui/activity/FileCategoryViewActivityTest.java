/*
 * Robolectric tests for FileCategoryViewActivity. It is started with a "category" extra that holds
 * a category's string resource id. The files come from CategoryFiles.setUp: 55 songs, song00 to
 * song54, listed newest first and paged 50 at a time, plus one document, report.pdf. Apps are
 * installed through the shadow PackageManager with APK files written under mRoot. launch keeps the
 * ActivityController so a later test can deliver a new intent. Copy hand-offs are observed on
 * RxBusHelper, and chooser and uninstall intents are read from the shadow activity.
 */
package com.ralsadex.filemanager.ui.activity;

import static com.ralsadex.filemanager.ui.activity.CategoryFiles.adapter;
import static com.ralsadex.filemanager.ui.activity.CategoryFiles.menu;
import static com.ralsadex.filemanager.ui.activity.CategoryFiles.names;
import static com.ralsadex.filemanager.ui.activity.CategoryFiles.row;
import static com.ralsadex.filemanager.ui.activity.CategoryFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.common.GlobalConstants;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.events.StoragePageAndOtherPageFileOperationAction;
import com.ralsadex.filemanager.ui.adapter.FileCategoryViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The category list, started with the intent the home grid sends. */
@RunWith(RobolectricTestRunner.class)
public class FileCategoryViewActivityTest {

    private File mRoot;
    private Application mApp;
    private ActivityController<FileCategoryViewActivity> mController;

    @Before
    public void setUp() throws Exception {
        mRoot = CategoryFiles.setUp();
        mApp = RuntimeEnvironment.getApplication();
        GlobalConstants.getInstance().setAppsInfo(null); // no app list cached by an earlier test
    }

    /**
     * The controller is kept in a field so newIntent can reach the same activity later.
     */
    private Activity launch(int category) {
        mController = Robolectric.buildActivity(FileCategoryViewActivity.class,
                new Intent(mApp, FileCategoryViewActivity.class).putExtra("category", category)).setup();
        return mController.get();
    }

    /**
     * Waits for exactly count rows; a list that grows past count never matches.
     */
    private FileCategoryViewAdapter rows(Activity activity, int count) throws Exception {
        waitFor(() -> adapter(activity, R.id.recyclerview).getItemCount() == count);
        return adapter(activity, R.id.recyclerview);
    }

    /**
     * Opens the sort dialog from the menu and returns its option list.
     */
    private static RecyclerView sortRows(Activity activity) {
        menu(activity, R.string.menu_sort);
        return (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_pop);
    }

    private static void longPress(Activity activity, int position) throws Exception {
        row(CategoryFiles.list(activity, R.id.recyclerview), position).performLongClick();
    }

    /**
     * Opens the "more" popup and looks the view up in the latest popup window.
     */
    private View moreRow(Activity activity, int id) {
        activity.findViewById(R.id.tv_operation_more).performClick();
        return shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void musicListPagesByDateAndSortsByName() throws Exception {
        Activity activity = launch(R.string.category_music);
        // The first page holds 50 songs, newest first, so song54 leads.
        assertEquals("song54.mp3", rows(activity, 50).getItem(0).getName());
        assertEquals("Music", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Asking for row 49, the last of the first page, is followed by the list growing to all 55
        // songs.
        row(CategoryFiles.list(activity, R.id.recyclerview), 49);
        rows(activity, 55);

        // Sort option 0 orders by name and reloads the first page, so song00 and song01 lead.
        row(sortRows(activity), 0).performClick();
        FileCategoryViewAdapter adapter = rows(activity, 50);
        assertEquals("song00.mp3", adapter.getItem(0).getName());
        assertEquals("song01.mp3", adapter.getItem(1).getName());
    }

    @Test
    public void deleteRemovesTheFileFromStorageAndList() throws Exception {
        Activity activity = launch(R.string.category_music);
        rows(activity, 50);
        longPress(activity, 0);
        activity.findViewById(R.id.tv_operation_delete).performClick();
        Dialogs.confirm();
        waitFor(() -> !new File(mRoot, "Music/song54.mp3").exists());
        // 54 songs remain; the first page is refilled to 50, and song53 now leads.
        assertEquals("song53.mp3", rows(activity, 50).getItem(0).getName());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom_menu).getVisibility());
    }

    @Test
    public void renameCopyAndShareFromTheList() throws Exception {
        // The document category holds a single file, report.pdf.
        Activity activity = launch(R.string.category_document);
        rows(activity, 1);
        longPress(activity, 0);
        moreRow(activity, R.id.tv_more_rename).performClick();
        Dialogs.rename("summary.pdf");
        waitFor(() -> new File(mRoot, "Documents/summary.pdf").exists()
                && names(adapter(activity, R.id.recyclerview)).contains("summary.pdf"));

        // The receiver is registered before copy is pressed, and handed.get(0) is read right after
        // the click, so the event must arrive during that click.
        List<StoragePageAndOtherPageFileOperationAction> handed = new ArrayList<>();
        RxBusHelper.get().register("action_other_page_notify_storage_operation",
                StoragePageAndOtherPageFileOperationAction.class).subscribe(handed::add);
        longPress(activity, 0);
        activity.findViewById(R.id.tv_operation_copy).performClick();
        // Copy hands the file over as a non-move and then opens MainActivity.
        assertFalse(handed.get(0).isMove());
        assertEquals("summary.pdf", handed.get(0).getmOperationList().get(0).getName());
        assertEquals("com.ralsadex.filemanager.ui.activity.MainActivity",
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        longPress(activity, 0);
        moreRow(activity, R.id.tv_more_share).performClick();
        // The share goes through a chooser, whose EXTRA_INTENT carries the ACTION_SEND intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Documents/summary.pdf"));
    }

    @Test
    public void encryptMovesTheFileIntoTheSafeBoxAndDropsTheRow() throws Exception {
        Activity activity = launch(R.string.category_document);
        rows(activity, 1);
        longPress(activity, 0);
        moreRow(activity, R.id.tv_more_encrypt).performClick();
        // Encrypting takes the original file off the disk and leaves the list empty.
        waitFor(() -> !new File(mRoot, "Documents/report.pdf").exists());
        rows(activity, 0);
        waitFor(() -> "Encrypted successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchFindsFilesByPartOfTheNameAndTheArrowLeavesIt() throws Exception {
        Activity activity = launch(R.string.category_music);
        rows(activity, 50);
        menu(activity, R.string.menu_search);
        ((EditText) activity.findViewById(R.id.et_search_text)).setText("ng5");
        assertTrue(names(rows(activity, 5)).contains("song50.mp3"));
        // The arrow leaves the search but not the activity; the full list comes back and the
        // centre background is hidden.
        activity.findViewById(R.id.iv_back).performClick();
        waitFor(() -> adapter(activity, R.id.recyclerview).getItemCount() >= 50);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_center_bg).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void titleDropDownSwitchesCategory() throws Exception {
        Activity activity = launch(R.string.category_music);
        rows(activity, 50);
        activity.findViewById(R.id.ll_arrow_down).performClick();
        RecyclerView grid = (RecyclerView) shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.rv_pop);
        // The title drop-down shows the category grid; picking Documents reloads the list with
        // report.pdf.
        row(grid, CategoryFiles.cell(R.string.category_document)).performClick();
        assertEquals("report.pdf", rows(activity, 1).getItem(0).getName());
        assertEquals("Documents", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void appsListOffersUninstallAndFollowsRemovals() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // sourceDir points at a real 64-byte file, so the app has a file on disk.
        info.applicationInfo.sourceDir = CategoryFiles.write(mRoot, "apps/notes.apk", 64, CategoryFiles.NOW).getPath();
        shadowOf(mApp.getPackageManager()).installPackage(info);
        Activity activity = launch(R.string.category_app);
        waitFor(() -> names(adapter(activity, R.id.recyclerview)).contains("com.example.notes"));
        int count = adapter(activity, R.id.recyclerview).getItemCount();
        // The row is found by package name, because the list also holds other installed apps.
        longPress(activity, names(adapter(activity, R.id.recyclerview)).indexOf("com.example.notes"));
        activity.findViewById(R.id.tv_apps_uninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());

        // The package is not removed from the PackageManager here, so the row is dropped on the
        // broadcast alone.
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        assertFalse(names(rows(activity, count - 1)).contains("com.example.notes"));
    }

    /** A new intent with another category shows that category; an empty one gets its tip. */
    @Test
    public void newIntentShowsTheNewCategoryAndItsEmptyTip() throws Exception {
        Activity activity = launch(R.string.category_music);
        rows(activity, 50);
        // The same activity receives the download category, which has no files.
        mController.newIntent(new Intent(mApp, FileCategoryViewActivity.class).putExtra("category", R.string.category_download));
        waitFor(() -> activity.findViewById(R.id.tv_no_file_tips).getVisibility() == View.VISIBLE);
        assertEquals(0, adapter(activity, R.id.recyclerview).getItemCount());
        assertEquals("No files", ((TextView) activity.findViewById(R.id.tv_no_file_tips)).getText().toString());
        // the music rows are no longer drawn
        waitFor(() -> CategoryFiles.list(activity, R.id.recyclerview).getChildCount() == 0);
    }

    /** Refresh returns to date order with the date row (the last) marked; paging stops after the last page. */
    @Test
    public void refreshRestoresDateOrderAndPagingEnds() throws Exception {
        Activity activity = launch(R.string.category_music);
        rows(activity, 50);
        // Sort option 1 is any order other than date; the wait ends once song54 no longer leads.
        row(sortRows(activity), 1).performClick();
        waitFor(() -> adapter(activity, R.id.recyclerview).getItemCount() > 0
                && !"song54.mp3".equals(adapter(activity, R.id.recyclerview).getItem(0).getName()));
        // Refresh restores date order, so song54 leads again.
        menu(activity, R.string.menu_refresh);
        waitFor(() -> adapter(activity, R.id.recyclerview).getItemCount() > 0
                && "song54.mp3".equals(adapter(activity, R.id.recyclerview).getItem(0).getName()));
        RecyclerView sort = sortRows(activity);
        // The last sort option is Date; after the refresh it must be shown and marked as selected.
        View last = row(sort, sort.getAdapter().getItemCount() - 1);
        assertEquals(View.VISIBLE, last.findViewById(R.id.iv_sort_selected).getVisibility());
        assertTrue(last.findViewById(R.id.iv_sort_selected).isSelected());
        assertEquals("Date", ((TextView) last.findViewById(R.id.tv_sort_name)).getText().toString());
        // The sort dialog is closed before the list is driven further.
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView list = CategoryFiles.list(activity, R.id.recyclerview);
        // Row 49 pulls in the last 5 songs. Asking for row 54 afterwards must load nothing, so the
        // count stays at 55.
        row(list, 49);
        rows(activity, 55);
        row(list, 54);
        waitFor(() -> true);
        assertEquals(55, adapter(activity, R.id.recyclerview).getItemCount());
    }

    /**
     * Installs a package whose sourceDir is a 64-byte file named after it under apps/.
     */
    private void app(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = CategoryFiles.write(mRoot, "apps/" + packageName + ".apk", 64, CategoryFiles.NOW).getPath();
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    /** Types into the search field and lets its 500 ms filter run. */
    private static List<String> type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_search_text)).setText(text);
        // 600 ms on the paused main looper is longer than the 500 ms filter delay. The names are
        // sorted so the checks ignore list order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        List<String> names = names(adapter(activity, R.id.recyclerview));
        Collections.sort(names);
        return names;
    }

    /** An app search filters the apps as they are now: an uninstalled app stays out, a new one is found. */
    @Test
    public void appSearchFollowsUninstallsAndInstalls() throws Exception {
        app("com.example.music");
        app("com.example.notes");
        app("org.example.maps");
        Activity activity = launch(R.string.category_app);
        waitFor(() -> names(adapter(activity, R.id.recyclerview)).contains("org.example.maps"));
        menu(activity, R.string.menu_search);
        // "com.example" matches music and notes but not org.example.maps.
        assertEquals(Arrays.asList("com.example.music", "com.example.notes"), type(activity, "com.example"));
        // The package is removed from the PackageManager and the removal is broadcast, so the
        // search runs against the apps that remain.
        shadowOf(mApp.getPackageManager()).deletePackage("com.example.notes");
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        assertEquals(Arrays.asList("com.example.music"), type(activity, "com.example."));
        // leaving search shows every app but the uninstalled one
        activity.onBackPressed();
        // An empty query lists every app still installed.
        List<String> all = type(activity, "");
        assertTrue(all.containsAll(Arrays.asList("com.example.music", "org.example.maps")));
        assertFalse(all.contains("com.example.notes"));

        menu(activity, R.string.menu_search);
        // Installed while the search is open; after the ADDED broadcast it shows up, and
        // "com.example" then matches music and nodes.
        app("com.example.nodes");
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.nodes")));
        waitFor(() -> names(adapter(activity, R.id.recyclerview)).contains("com.example.nodes"));
        assertEquals(Arrays.asList("com.example.music", "com.example.nodes"), type(activity, "com.example"));
    }
}

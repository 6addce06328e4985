package com.ralsadex.filemanager.ui.activity;

import static com.ralsadex.filemanager.ui.activity.CategoryFiles.adapter;
import static com.ralsadex.filemanager.ui.activity.CategoryFiles.names;
import static com.ralsadex.filemanager.ui.activity.CategoryFiles.row;
import static com.ralsadex.filemanager.ui.activity.CategoryFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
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
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.functions.Action1;

/** The category list (jobs L1–L4), from the intent the home grid sends. */
@RunWith(RobolectricTestRunner.class)
public class FileCategoryViewActivityTest {

    private File mRoot;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mRoot = CategoryFiles.setUp();
        mApp = RuntimeEnvironment.getApplication();
    }

    private Activity launch(int category) throws Exception {
        Intent intent = new Intent(mApp, FileCategoryViewActivity.class).putExtra("category", category);
        final Activity activity = Robolectric.buildActivity(FileCategoryViewActivity.class, intent).setup().get();
        return activity;
    }

    private FileCategoryViewAdapter waitRows(final Activity activity, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(activity, R.id.recyclerview).getItemCount() == count;
            }
        });
        return adapter(activity, R.id.recyclerview);
    }

    private void menu(Activity activity, int entry) {
        activity.findViewById(R.id.btn_action_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(entry));
    }

    private void sortBy(Activity activity, int row) throws Exception {
        menu(activity, R.string.menu_sort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        row((RecyclerView) dialog.findViewById(R.id.rv_pop), row).performClick();
    }

    private void longPress(Activity activity, int position) throws Exception {
        row(CategoryFiles.list(activity, R.id.recyclerview), position).performLongClick();
    }

    @Test
    public void musicListPagesByDateAndSortsByName() throws Exception {
        Activity activity = launch(R.string.category_music);
        FileCategoryViewAdapter adapter = waitRows(activity, 50);
        assertEquals("song54.mp3", adapter.getItem(0).getName());
        assertEquals("Music", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        row(CategoryFiles.list(activity, R.id.recyclerview), 49);
        waitRows(activity, 55);

        sortBy(activity, 0);
        adapter = waitRows(activity, 50);
        assertEquals("song00.mp3", adapter.getItem(0).getName());
        assertEquals("song01.mp3", adapter.getItem(1).getName());
    }

    @Test
    public void deleteRemovesTheFileFromStorageAndList() throws Exception {
        Activity activity = launch(R.string.category_music);
        waitRows(activity, 50);
        longPress(activity, 0);
        activity.findViewById(R.id.tv_operation_delete).performClick();
        Dialogs.confirm();
        final File song = new File(mRoot, "Music/song54.mp3");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !song.exists();
            }
        });
        FileCategoryViewAdapter adapter = waitRows(activity, 50);
        assertEquals("song53.mp3", adapter.getItem(0).getName());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom_menu).getVisibility());
    }

    @Test
    public void renameCopyAndShareFromTheList() throws Exception {
        final Activity activity = launch(R.string.category_document);
        waitRows(activity, 1);
        longPress(activity, 0);
        activity.findViewById(R.id.tv_operation_more).performClick();
        PopupWindow more = shadowOf(mApp).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.tv_more_rename).performClick();
        Dialogs.rename("summary.pdf");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(mRoot, "Documents/summary.pdf").exists()
                        && names(adapter(activity, R.id.recyclerview)).contains("summary.pdf");
            }
        });

        final List<StoragePageAndOtherPageFileOperationAction> handed = new ArrayList<>();
        RxBusHelper.get().register("action_other_page_notify_storage_operation", StoragePageAndOtherPageFileOperationAction.class)
                .subscribe(new Action1<StoragePageAndOtherPageFileOperationAction>() {
                    @Override
                    public void call(StoragePageAndOtherPageFileOperationAction action) {
                        handed.add(action);
                    }
                });
        longPress(activity, 0);
        activity.findViewById(R.id.tv_operation_copy).performClick();
        assertEquals(1, handed.size());
        assertFalse(handed.get(0).isMove());
        assertEquals("summary.pdf", handed.get(0).getmOperationList().get(0).getName());
        assertEquals("com.ralsadex.filemanager.ui.activity.MainActivity", shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        longPress(activity, 0);
        activity.findViewById(R.id.tv_operation_more).performClick();
        shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.tv_more_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Documents/summary.pdf"));
    }

    @Test
    public void searchFindsFilesByPartOfTheName() throws Exception {
        final Activity activity = launch(R.string.category_music);
        waitRows(activity, 50);
        menu(activity, R.string.menu_search);
        ((EditText) activity.findViewById(R.id.et_search_text)).setText("ng5");
        FileCategoryViewAdapter adapter = waitRows(activity, 5);
        assertTrue(names(adapter).contains("song50.mp3"));
        activity.findViewById(R.id.iv_back).performClick();
        waitFor(() -> adapter(activity, R.id.recyclerview).getItemCount() >= 50);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_center_bg).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void titleDropDownSwitchesCategory() throws Exception {
        final Activity activity = launch(R.string.category_music);
        waitRows(activity, 50);
        activity.findViewById(R.id.ll_arrow_down).performClick();
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        RecyclerView grid = (RecyclerView) popup.getContentView().findViewById(R.id.rv_pop);
        int documents = indexOf(R.string.category_document);
        row(grid, documents).performClick();
        FileCategoryViewAdapter adapter = waitRows(activity, 1);
        assertEquals("report.pdf", adapter.getItem(0).getName());
        assertEquals("Documents", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    private static int indexOf(int category) {
        int[] ids = com.ralsadex.filemanager.logic.model.filecategory.SDCardInfo.sCategoryFileNameResIds;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == category) {
                return i;
            }
        }
        throw new AssertionError();
    }

    @Test
    public void appsListFollowsRemovalsAndOffersUninstall() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = CategoryFiles.write(mRoot, "apps/notes.apk", 64, CategoryFiles.NOW).getPath();
        shadowOf(mApp.getPackageManager()).installPackage(info);
        final Activity activity = launch(R.string.category_app);
        waitFor(() -> names(adapter(activity, R.id.recyclerview)).contains("com.example.notes"));
        int rows = adapter(activity, R.id.recyclerview).getItemCount();
        longPress(activity, names(adapter(activity, R.id.recyclerview)).indexOf("com.example.notes"));
        activity.findViewById(R.id.tv_apps_uninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());

        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes"));
        mApp.sendBroadcast(removed);
        waitRows(activity, rows - 1);
        assertFalse(names(adapter(activity, R.id.recyclerview)).contains("com.example.notes"));
    }

    /** A new intent with another category shows that category (gaps JOINS 1); an empty one gets its tip. */
    @Test
    public void newIntentShowsTheNewCategoryAndEmptyTip() throws Exception {
        Intent intent = new Intent(mApp, FileCategoryViewActivity.class).putExtra("category", R.string.category_music);
        ActivityController<FileCategoryViewActivity> controller =
                Robolectric.buildActivity(FileCategoryViewActivity.class, intent).setup();
        Activity activity = controller.get();
        waitRows(activity, 50);
        controller.newIntent(new Intent(mApp, FileCategoryViewActivity.class).putExtra("category", R.string.category_download));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.tv_no_file_tips).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, adapter(activity, R.id.recyclerview).getItemCount());
        assertEquals("No files", ((TextView) activity.findViewById(R.id.tv_no_file_tips)).getText().toString());
    }

    /** Refresh goes back to date order with the date row (the last) marked; paging ends at an empty page. */
    @Test
    public void refreshRestoresDateOrderAndPagingEnds() throws Exception {
        Activity activity = launch(R.string.category_music);
        waitRows(activity, 50);
        sortBy(activity, 1);
        waitFor(() -> "song54.mp3".equals(adapter(activity, R.id.recyclerview).getItem(0).getName()) == false);
        menu(activity, R.string.menu_refresh);
        FileCategoryViewAdapter adapter = waitRows(activity, 50);
        waitFor(() -> "song54.mp3".equals(adapter(activity, R.id.recyclerview).getItem(0).getName()));
        menu(activity, R.string.menu_sort);
        RecyclerView rows = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_pop);
        int last = rows.getAdapter().getItemCount() - 1;
        assertEquals(View.VISIBLE, row(rows, last).findViewById(R.id.iv_sort_selected).getVisibility());
        assertEquals("Date", ((TextView) row(rows, last).findViewById(R.id.tv_sort_name)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView list = CategoryFiles.list(activity, R.id.recyclerview);
        row(list, 49);
        waitRows(activity, 55);
        row(list, 54);
        CategoryFiles.waitFor(() -> true);
        assertEquals(55, adapter.getItemCount());
    }
}

/*
 * Runs the launcher activity under Robolectric against real files written into the external
 * storage folder before each test: Docs holds notes.txt (5 bytes) and report.pdf (20 bytes), and
 * Target is empty. Tests act through the screen's own views and then check both the storage page's
 * list and the files on disk. Helpers find the storage fragment and read names from its adapter,
 * lay out RecyclerView rows so they can be clicked, and open the overflow and more menus. After
 * every action they call idle, which moves the main looper clock, draws frames and sleeps briefly,
 * so loads done off the main thread can finish before the next check.
 */
package com.ralsadex.filemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.common.GlobalConstants;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.events.StoragePageNotifyMainPageChangeMenuAction;
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.ui.adapter.AllFileSearchAadpter;
import com.ralsadex.filemanager.ui.adapter.FileStorageFileListAdapter;
import com.ralsadex.filemanager.ui.fragment.FileStorageFragment;

import mediastandin.MediaStandInProvider;

import org.junit.After;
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
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen and its storage page, from the launcher activity, on real files. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File root;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Registers the content provider under the "media" authority, so the app's queries there
        // are answered during the test.
        Robolectric.setupContentProvider(MediaStandInProvider.class, "media");
        root = Environment.getExternalStorageDirectory();
        write("Docs/notes.txt", "hello");
        write("Docs/report.pdf", "a longer report body");
        new File(root, "Target").mkdirs();
        // The activity is built only after the files exist, so its first load of the storage page
        // already sees Docs and Target.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    // ---- helpers ----

    private void write(String path, String text) throws Exception {
        File file = new File(root, path);
        // Creates missing parent folders, so paths like "Docs/inner/deep.txt" can be written
        // directly.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** Runs the main looper (and draws frames, which move a settling pager) while loads finish off it. */
    private void idle() {
        // Each pass moves the clock 100 ms, 1.6 s in all, and draws the whole window into a bitmap
        // of its own size to produce a frame. The 25 ms real sleep gives work running on other
        // threads time to post its result back to the looper.
        for (int i = 0; i < 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View screen = activity.getWindow().getDecorView();
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Rethrown unchecked so the helper can be called from tests without a throws
                // clause.
                throw new RuntimeException(e);
            }
        }
    }

    private FileStorageFragment storage() {
        // The storage page is found by type, not position, among the activity's fragments; the
        // test fails if it has not been created yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileStorageFragment) {
                return (FileStorageFragment) f;
            }
        }
        throw new AssertionError("no storage page");
    }

    private View page(int id) {
        return storage().getView().findViewById(id);
    }

    private RecyclerView list() {
        return (RecyclerView) page(R.id.rv_storage_files);
    }

    private List<String> names() {
        FileStorageFileListAdapter adapter = (FileStorageFileListAdapter) list().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItemByPosition(i).getName());
        }
        return names;
    }

    /**
     * Scrolls, then measures and lays out the list at a fixed 1080 × 1800, so that a view holder
     * exists for the position; without a layout pass findViewHolderForAdapterPosition has nothing
     * to return. Being static, it serves any list: crumbs, the sort dialog and search results.
     */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(String name) {
        int position = names().indexOf(name);
        // The failure message lists the names actually shown, so a missing row shows what the page
        // held instead.
        assertTrue(name + " in " + names(), position >= 0);
        return row(list(), position);
    }

    private void click(String name) {
        row(name).performClick();
        idle();
    }

    private void select(String name) {
        // A long press starts selection mode; in that mode a plain click toggles a row instead of
        // opening it.
        row(name).performLongClick();
        idle();
    }

    private void tap(View view) {
        view.performClick();
        idle();
    }

    private void toStorage() {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
    }

    private ViewGroup openMenu() {
        tap(activity.findViewById(R.id.btn_action_more));
        // The overflow menu is the most recent popup window, and it must be showing before its
        // rows are read.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return (ViewGroup) menu.getContentView();
    }

    private List<String> menuRows(ViewGroup menu, boolean enabledOnly) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // With enabledOnly, disabled rows are skipped, so the result lists only the actions
            // that can be used. Every child is read as a TextView.
            if (!enabledOnly || menu.getChildAt(i).isEnabled()) {
                rows.add(((TextView) menu.getChildAt(i)).getText().toString());
            }
        }
        return rows;
    }

    /**
     * Positions follow the menu's row order: on Storage 0 Search, 1 Sort, 2 Refresh, 3 Select, 4
     * New folder; on Category 0 Search, 1 About.
     */
    private void menu(int position) {
        tap(openMenu().getChildAt(position));
    }

    private void more(int id) {
        // Opens the bottom bar's more popup and taps the item with the given id inside it.
        tap(page(R.id.tv_operation_more));
        tap(((View) shadowOf(app).getLatestPopupWindow().getContentView()).findViewById(id));
    }

    private Dialog input(String text) {
        // Fills the latest dialog's input and confirms. The dialog is returned because a refused
        // name keeps it open with its error view, and later calls reuse the same dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_input)).setText(text);
        tap(dialog.findViewById(R.id.btn_dialog_confirm));
        return dialog;
    }

    private String header() {
        // In paste mode this label shows "Copy to…" or "Move to…" instead of a count.
        return ((TextView) activity.findViewById(R.id.tv_select_count)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // ---- tests ----

    @Test
    public void startShowsCategoryAndStoragePagesUnderTheTitleBar() {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Category", tabs.getTabAt(0).getText().toString());
        assertEquals("Storage", tabs.getTabAt(1).getText().toString());
        assertTrue(shown(R.id.btn_action_more));
        assertFalse(shown(R.id.rl_center_bg));
        toStorage();
        assertTrue(names().containsAll(Arrays.asList("Docs", "Target")));
    }

    @Test
    public void overflowMenuOffersSearchAndAboutOnCategoryAndFileActionsOnStorage() {
        // On the Category page the menu holds only Search and About; Search opens the search
        // screen for all categories.
        assertEquals(Arrays.asList("Search", "About"), menuRows(openMenu(), false));
        menu(1);
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        menu(0);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(FileSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(R.string.category_all, search.getIntExtra("category", 0));
        toStorage();
        assertEquals(Arrays.asList("Search", "Sort", "Refresh", "Select", "New folder"), menuRows(openMenu(), true));
    }

    @Test
    public void partMenuAtTheCardListDisablesSelectAndNewFolderUntilAFolderOpens() {
        toStorage();
        // Posting this event on the bus with fullMenu false stands for the storage page showing
        // its volume cards, not a folder.
        StoragePageNotifyMainPageChangeMenuAction part = new StoragePageNotifyMainPageChangeMenuAction("action_storagepage_notify_mainpage_change_menu");
        part.setFullMenu(false);
        RxBusHelper.get().post("action_storagepage_notify_mainpage_change_menu", part);
        idle();
        ViewGroup menu = openMenu();
        // The menu keeps its five rows but enables only three; tapping the disabled New folder row
        // at position 4 creates nothing.
        assertEquals(Arrays.asList("Search", "Sort", "Refresh"), menuRows(menu, true));
        tap(menu.getChildAt(4));
        assertFalse(new File(root, "Untitled").exists());
        shadowOf(app).getLatestPopupWindow().dismiss();
        click("Docs");
        // Opening a folder brings back all five enabled rows.
        assertEquals(5, menuRows(openMenu(), true).size());
    }

    @Test
    public void browseFolderBreadcrumbAndBackOneLevel() throws Exception {
        write("Docs/inner/deep.txt", "x");
        toStorage();
        click("Docs");
        assertEquals(Arrays.asList("inner", "notes.txt", "report.pdf"), names());
        click("inner");
        assertEquals(Arrays.asList("deep.txt"), names());
        RecyclerView crumbs = (RecyclerView) page(R.id.rv_storage_nav);
        // One crumb per level below the root: Docs and inner give 2. Tapping crumb 0 goes back to
        // Docs and drops to 1, and Back then reaches the root with none.
        assertEquals(2, crumbs.getAdapter().getItemCount());
        tap(row(crumbs, 0));
        assertEquals(Arrays.asList("inner", "notes.txt", "report.pdf"), names());
        assertEquals(1, crumbs.getAdapter().getItemCount());
        activity.onBackPressed();
        idle();
        assertTrue(names().contains("Docs"));
        assertEquals(0, crumbs.getAdapter().getItemCount());
    }

    @Test
    public void openingAFileStartsAnOutsideAppWithItsType() {
        toStorage();
        click("Docs");
        click("notes.txt");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The type comes from the file, so notes.txt opens as text/plain.
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().getPath().endsWith("Docs/notes.txt"));
    }

    @Test
    public void selectTogglesRowsSelectsAllOrNoneAndCancels() {
        toStorage();
        click("Docs");
        select("notes.txt");
        assertTrue(shown(R.id.rl_select_header));
        assertFalse(shown(R.id.toolbar));
        assertTrue(page(R.id.ll_bottom_menu).getVisibility() == View.VISIBLE);
        assertEquals("1 selected", header());
        click("report.pdf");
        assertEquals("2 selected", header());
        // With both files picked (2 of 2), the select-all icon shows as selected; tapping it
        // clears all, and tapping it again selects all.
        assertTrue(activity.findViewById(R.id.iv_select_all).isSelected());
        tap(activity.findViewById(R.id.iv_select_all));
        assertEquals("0 selected", header());
        tap(activity.findViewById(R.id.iv_select_all));
        assertEquals("2 selected", header());
        tap(activity.findViewById(R.id.iv_select_cancel));
        assertFalse(shown(R.id.rl_select_header));
        assertTrue(shown(R.id.toolbar));
        // After cancel the bottom bar hides and a click opens the file again, since the row is no
        // longer in selection mode.
        assertEquals(View.GONE, page(R.id.ll_bottom_menu).getVisibility());
        click("notes.txt");
        assertEquals("text/plain", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void deleteAsksThenRemovesTheSelectionFromDiskAndList() {
        toStorage();
        click("Docs");
        select("notes.txt");
        tap(page(R.id.tv_operation_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is deleted until the confirm dialog's positive button is pressed.
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(new File(root, "Docs/notes.txt").exists());
        assertEquals(Arrays.asList("report.pdf"), names());
    }

    @Test
    public void copyPastesWithAFreeNameOnClashAndMoveRemovesTheSource() {
        toStorage();
        click("Docs");
        select("notes.txt");
        tap(page(R.id.tv_operation_copy));
        // Copy switches into paste mode; folder clicks then browse to the target instead of
        // selecting rows.
        assertEquals("Copy to…", header());
        click("Target");
        assertEquals("PASTE", ((TextView) page(R.id.tv_operation_paste)).getText().toString());
        tap(page(R.id.tv_operation_paste));
        assertEquals("Pasted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "Target/notes.txt").exists());
        assertTrue(new File(root, "Docs/notes.txt").exists());
        assertFalse(shown(R.id.rl_select_header));
        // A finished paste leaves paste mode and shows the target folder, which now holds only the
        // copy.
        assertEquals(Arrays.asList("notes.txt"), names());

        activity.onBackPressed();
        idle();
        click("Docs");
        select("notes.txt");
        tap(page(R.id.tv_operation_copy));
        click("Target");
        tap(page(R.id.tv_operation_paste));
        // Pasting notes.txt into Target again, where that name is taken, writes notes(1).txt
        // instead.
        assertEquals(Arrays.asList("notes(1).txt", "notes.txt"), names());

        activity.onBackPressed();
        idle();
        click("Docs");
        select("report.pdf");
        tap(page(R.id.tv_operation_move));
        assertEquals("Move to…", header());
        click("Target");
        tap(page(R.id.tv_operation_paste));
        // Move deletes the source once the paste is done.
        assertFalse(new File(root, "Docs/report.pdf").exists());
        assertTrue(new File(root, "Target/report.pdf").exists());
    }

    @Test
    public void pasteOfFilesRemovedBehindTheAppFails() {
        toStorage();
        click("Docs");
        select("notes.txt");
        tap(activity.findViewById(R.id.iv_select_all));
        tap(page(R.id.tv_operation_copy));
        // Both sources are deleted after copy mode starts, so the paste has nothing to copy, shows
        // a failure toast and leaves Target empty.
        new File(root, "Docs/notes.txt").delete();
        new File(root, "Docs/report.pdf").delete();
        click("Target");
        tap(page(R.id.tv_operation_paste));
        assertEquals("Paste failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(root, "Target").list().length);
    }

    @Test
    public void selectAllAfterAPasteSelectsInsteadOfCreatingAFolder() throws Exception {
        write("Target/old.txt", "old");
        toStorage();
        click("Docs");
        select("notes.txt");
        tap(page(R.id.tv_operation_copy));
        click("Target");
        tap(page(R.id.tv_operation_paste));
        select("notes.txt");
        // Target now holds old.txt and the pasted notes.txt, so select all gives "2 selected" and
        // the folder still has exactly those two files.
        tap(activity.findViewById(R.id.iv_select_all));
        assertEquals("2 selected", header());
        assertEquals(2, new File(root, "Target").list().length);
    }

    @Test
    public void encryptMovesTheSelectionIntoTheSafeBoxAndDropsItsRows() {
        toStorage();
        click("Docs");
        select("notes.txt");
        more(R.id.tv_more_encrypt);
        // Encrypting removes the file from its folder and its row from the list, and leaves
        // selection mode.
        assertFalse(new File(root, "Docs/notes.txt").exists());
        assertEquals(Arrays.asList("report.pdf"), names());
        assertFalse(shown(R.id.rl_select_header));
    }

    @Test
    public void newFolderRefusesBadOrTakenNamesAndCreatesTheDefault() {
        toStorage();
        menu(4);
        // A name with a slash is refused with an error starting with the "could not include" text,
        // and the dialog stays open.
        Dialog dialog = input("a/b");
        TextView error = (TextView) dialog.findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().toString().startsWith(activity.getString(R.string.name_could_not_include)));
        // An existing name is refused in the same error view.
        input("Docs");
        assertEquals(activity.getString(R.string.the_name_has_already_existed), error.getText().toString());
        input("Untitled");
        assertFalse(dialog.isShowing());
        assertTrue(new File(root, "Untitled").isDirectory());
        assertTrue(names().contains("Untitled"));
        menu(4);
        // With Untitled taken, the next default name offered is Untitled1.
        assertEquals("Untitled1", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_input)).getText().toString());
    }

    @Test
    public void renameDetailsAndShareFromTheMoreMenu() {
        toStorage();
        click("Docs");
        select("notes.txt");
        more(R.id.tv_more_rename);
        Dialog dialog = input("report.pdf");
        // Renaming to a name already in the folder shows the same error as the new folder dialog.
        assertEquals(activity.getString(R.string.the_name_has_already_existed), ((TextView) dialog.findViewById(R.id.error)).getText().toString());
        input("memo.txt");
        assertTrue(new File(root, "Docs/memo.txt").exists());
        assertEquals(Arrays.asList("memo.txt", "report.pdf"), names());

        select("report.pdf");
        more(R.id.tv_more_detail);
        // The detail dialog opens and selection mode ends.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shown(R.id.rl_select_header));

        select("report.pdf");
        more(R.id.tv_more_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        // The send intent may come wrapped in a chooser, so it is taken from EXTRA_INTENT when the
        // action is ACTION_CHOOSER.
        Intent send = Intent.ACTION_CHOOSER.equals(share.getAction()) ? (Intent) share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("report.pdf"));
    }

    @Test
    public void sortBySizeAndRefreshShowsNewFiles() throws Exception {
        toStorage();
        click("Docs");
        assertEquals(Arrays.asList("notes.txt", "report.pdf"), names());
        menu(1);
        RecyclerView sorts = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_pop);
        // Sort row 1 orders by size, largest first: report.pdf (20 bytes) before notes.txt (5
        // bytes).
        tap(row(sorts, 1));
        assertEquals(Arrays.asList("report.pdf", "notes.txt"), names());
        // The new file is 32 bytes, so after Refresh it leads the size order, ahead of report.pdf
        // and notes.txt.
        write("Docs/late.txt", "late but the largest of them all");
        menu(2);
        assertEquals(Arrays.asList("late.txt", "report.pdf", "notes.txt"), names());
    }

    @Test
    public void searchBarFindsByPartOfTheNameUnderTheCurrentPlaceAndBackRestores() {
        toStorage();
        menu(0);
        // The search bar takes the place of the tabs while it is open.
        assertTrue(shown(R.id.rl_center_bg));
        assertFalse(shown(R.id.tabs));
        ((EditText) activity.findViewById(R.id.et_search_text)).setText("REP");
        idle();
        assertEquals(Arrays.asList("report.pdf"), names());
        ((EditText) activity.findViewById(R.id.et_search_text)).setText("zzz");
        idle();
        assertEquals(View.VISIBLE, page(R.id.tv_no_search_result).getVisibility());
        tap(activity.findViewById(R.id.iv_back));
        // Back clears the no-result view, closes the bar and shows the root listing again.
        assertEquals(View.GONE, page(R.id.tv_no_search_result).getVisibility());
        assertFalse(shown(R.id.rl_center_bg));
        assertTrue(shown(R.id.tabs));
        assertTrue(names().containsAll(Arrays.asList("Docs", "Target")));
    }

    @Test
    public void cardTapOnTheCategoryPageOpensThatCardOnStorage() {
        toStorage();
        click("Docs");
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        idle();
        Fragment category = activity.getSupportFragmentManager().getFragments().get(0);
        // The internal storage card switches the pager to Storage and shows the root, even though
        // Docs was open there before.
        tap(category.getView().findViewById(R.id.internal_root));
        idle();
        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(names().containsAll(Arrays.asList("Docs", "Target")));
    }

    @Test
    public void cardTapWithThreeVolumesOpensTheTappedCardUnderItsCrumb() throws Exception {
        // two cards besides the internal storage, as such a device reports them (Robolectric reports one)
        final File[] dirs = {app.getExternalFilesDir(null), new File(root.getParentFile(), "card1/Android/data/x/files"),
                new File(root.getParentFile(), "card2/Android/data/x/files")};
        new File(root.getParentFile(), "card1/Photos").mkdirs();
        // card1's files folder is never created, only card1/Photos, while card2's files folder
        // exists.
        dirs[2].mkdirs();
        // Replaces the application's static context with a wrapper reporting three external files
        // folders. The activity is then rebuilt, so the new screen is created with three volumes.
        Field context = BaseApplication.class.getDeclaredField("sContext");
        context.setAccessible(true);
        context.set(null, new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return dirs;
            }
        });
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        Fragment category = activity.getSupportFragmentManager().getFragments().get(0);
        tap(category.getView().findViewById(R.id.sdcard_root));
        idle();
        // The sdcard card lists card1's root, where Photos is, under a single crumb.
        assertTrue(names().toString(), names().contains("Photos"));
        assertEquals(1, ((RecyclerView) page(R.id.rv_storage_nav)).getAdapter().getItemCount());
    }

    @Test
    public void installedAppsClearTheAppCacheAndRemovedOnesLeaveIt() {
        List<CategoryFileInfo> apps = GlobalConstants.getInstance().getAppsInfo();
        CategoryFileInfo a = new CategoryFileInfo();
        a.setPackageName("com.example.a");
        CategoryFileInfo b = new CategoryFileInfo();
        b.setPackageName("com.example.b");
        apps.clear();
        // The app list is replaced by two entries. Removing com.example.a drops it and leaves 1.
        // Adding com.example.c then empties the list.
        apps.addAll(Arrays.asList(a, b));
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.a")));
        idle();
        assertEquals(1, GlobalConstants.getInstance().getAppsInfo().size());
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.c")));
        idle();
        assertTrue(GlobalConstants.getInstance().getAppsInfo().isEmpty());
    }

    @Test
    public void globalSearchFindsByPartOfTheNameOpensFoldersAndHandsACopyToTheStoragePage() {
        Intent intent = new Intent(app, FileSearchActivity.class).putExtra("category", R.string.category_all);
        ActivityController<FileSearchActivity> search = Robolectric.buildActivity(FileSearchActivity.class, intent).setup();
        ((EditText) search.get().findViewById(R.id.et_search_text)).setText("O");
        idle();
        RecyclerView results = (RecyclerView) search.get().findViewById(R.id.recyclerview);
        AllFileSearchAadpter adapter = (AllFileSearchAadpter) results.getAdapter();
        List<String> found = new ArrayList<>();
        for (FileInfo info : adapter.getData()) {
            found.add(info.getName());
        }
        assertTrue(found.toString(), found.containsAll(Arrays.asList("Docs", "notes.txt", "report.pdf")));
        assertFalse(found.contains("Target"));
        tap(row(results, found.indexOf("Docs")));
        // Opening Docs from the results lists its two files.
        assertEquals(2, adapter.getItemCount());

        row(results, 1).performLongClick();
        tap(search.get().findViewById(R.id.tv_operation_delete));
        // Deleting one result removes it from the list and from disk, leaving one file in Docs.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, adapter.getItemCount());
        assertEquals(1, new File(root, "Docs").list().length);

        String left = adapter.getItem(0).getName();
        row(results, 0).performLongClick();
        tap(search.get().findViewById(R.id.tv_operation_copy));
        // Copy from the search screen starts the main screen. The activity built in start already
        // shows "Copy to…" with the Storage page current, so the paste runs there.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Copy to…", header());
        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        click("Target");
        tap(page(R.id.tv_operation_paste));
        assertTrue(new File(root, "Target/" + left).exists());
        // The search screen finishes once the paste is done on the main screen.
        assertTrue(search.get().isFinishing());
        search.pause().stop().destroy();
    }

    @Test
    public void backLeavesSelectionThenGoesUpThenFinishes() {
        toStorage();
        click("Docs");
        select("notes.txt");
        // The first Back only leaves selection mode, the second goes up to the root, and the third
        // finishes the activity.
        activity.onBackPressed();
        idle();
        assertFalse(shown(R.id.rl_select_header));
        assertEquals(Arrays.asList("notes.txt", "report.pdf"), names());
        activity.onBackPressed();
        idle();
        assertTrue(names().contains("Docs"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }
}

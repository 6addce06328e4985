/*
 * Robolectric tests for the image screens. FileCategoryImageViewActivity has a ViewPager with an
 * all-images tab at position 0 and an albums tab at position 1. FileCategoryImagesActivity shows
 * one album chosen by the "mBucket" and "mBucketId" extras. The files come from
 * CategoryFiles.setUp: a.jpg and b.jpg in DCIM/Camera, and c.jpg in Pictures/Trip. Each test
 * selects items by long press, acts through the bottom menu or the "more" popup and confirms with
 * Dialogs. It then checks both the disk under mRoot and the adapters, including the tab it did not
 * act in.
 */
package com.ralsadex.filemanager.ui.activity;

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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.ui.adapter.FileCategoryViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The images screen with its tabs and one album. */
@RunWith(RobolectricTestRunner.class)
public class FileCategoryImagesTest {

    private File mRoot;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // All file paths in the assertions are resolved against this directory.
        mRoot = CategoryFiles.setUp();
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * Takes the pager's child at that index, so both tab pages must be attached and in tab order.
     * If a page is missing, getChildAt returns null and the lookup throws.
     */
    private static FileCategoryViewAdapter tab(Activity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_images);
        RecyclerView list = (RecyclerView) pager.getChildAt(position).findViewById(R.id.rv_images_tab);
        return (FileCategoryViewAdapter) list.getAdapter();
    }

    @Test
    public void tabsShowAllImagesAndAlbumsAndSelectionDeletesInTheTab() throws Exception {
        final Activity activity = Robolectric.buildActivity(FileCategoryImageViewActivity.class,
                new Intent(mApp, FileCategoryImageViewActivity.class)).setup().get();
        // 3 images in the all-images tab, and 2 albums (Camera and Trip) in the albums tab.
        waitFor(() -> tab(activity, 0).getItemCount() == 3 && tab(activity, 1).getItemCount() == 2);
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), names(tab(activity, 0)));
        assertEquals(Arrays.asList("Camera", "Trip"), names(tab(activity, 1)));

        RecyclerView grid = (RecyclerView) ((ViewPager) activity.findViewById(R.id.vp_images)).getChildAt(0)
                .findViewById(R.id.rv_images_tab);
        // Row 1 is b.jpg. A long click starts selection with that item already selected.
        row(grid, 1).performLongClick();
        waitFor(() -> activity.findViewById(R.id.ll_bottom_menu).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tv_operation_delete).performClick();
        Dialogs.confirm();
        // b.jpg lives in DCIM/Camera, so after the delete the tab holds a.jpg and c.jpg.
        waitFor(() -> !new File(mRoot, "DCIM/Camera/b.jpg").exists() && tab(activity, 0).getItemCount() == 2);
        waitFor(() -> activity.findViewById(R.id.ll_bottom_menu).getVisibility() == View.GONE);
        // The albums tab follows a delete made in the other tab.
        waitFor(() -> tab(activity, 1).getItem(0).getCount() == 1);

        ((ViewPager) activity.findViewById(R.id.vp_images)).setCurrentItem(1);
        RecyclerView albums = (RecyclerView) ((ViewPager) activity.findViewById(R.id.vp_images)).getChildAt(1)
                .findViewById(R.id.rv_images_tab);
        // Row 1 is Trip. The album screen gets the album name and a non-empty bucket id.
        row(albums, 1).performClick();
        Intent album = shadowOf(mApp).getNextStartedActivity();
        assertEquals(FileCategoryImagesActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Trip", album.getStringExtra("mBucket"));
        assertTrue(album.getStringExtra("mBucketId").length() > 0);
    }

    /**
     * Same lookup as tab, but returns the list view itself, so rows can be clicked.
     */
    private static RecyclerView tabList(Activity activity, int position) {
        return (RecyclerView) ((ViewPager) activity.findViewById(R.id.vp_images)).getChildAt(position)
                .findViewById(R.id.rv_images_tab);
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_select_count)).getText().toString();
    }

    @Test
    public void encryptFromTheAllImagesTabReloadsItOnceAndSaysSo() throws Exception {
        final Activity activity = Robolectric.buildActivity(FileCategoryImageViewActivity.class,
                new Intent(mApp, FileCategoryImageViewActivity.class)).setup().get();
        waitFor(() -> tab(activity, 0).getItemCount() == 3);
        // Row 0 is a.jpg, since the tab lists a.jpg, b.jpg, c.jpg.
        row(tabList(activity, 0), 0).performLongClick();
        activity.findViewById(R.id.tv_operation_more).performClick();
        shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.tv_more_encrypt).performClick();
        waitFor(() -> "Encrypted successfully".equals(ShadowToast.getTextOfLatestToast())
                && names(tab(activity, 0)).equals(Arrays.asList("b.jpg", "c.jpg")));
        // The sleep followed by an always-true waitFor gives late work a chance to run. A second
        // reload would then show as a changed or duplicated list in the next assertion.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(Arrays.asList("b.jpg", "c.jpg"), names(tab(activity, 0)));
        assertFalse(new File(mRoot, "DCIM/Camera/a.jpg").exists());
    }

    @Test
    public void albumsTabSelectsAlbumsAndActsOnTheirImagesAndFolders() throws Exception {
        final Activity activity = Robolectric.buildActivity(FileCategoryImageViewActivity.class,
                new Intent(mApp, FileCategoryImageViewActivity.class)).setup().get();
        waitFor(() -> tab(activity, 1).getItemCount() == 2);
        ((ViewPager) activity.findViewById(R.id.vp_images)).setCurrentItem(1);
        // Long-pressing Camera selects 1 album. Select-all raises it to 2, and pressing it again
        // clears it to 0, so the button toggles.
        row(tabList(activity, 1), 0).performLongClick();
        waitFor(() -> "1 selected".equals(header(activity)));
        activity.findViewById(R.id.iv_select_all).performClick();
        waitFor(() -> "2 selected".equals(header(activity)));
        activity.findViewById(R.id.iv_select_all).performClick();
        waitFor(() -> "0 selected".equals(header(activity)));
        // Selection mode stays on at 0 selected, so a plain click on row 1 (Trip) selects it.
        row(tabList(activity, 1), 1).performClick();
        waitFor(() -> "1 selected".equals(header(activity)));
        activity.findViewById(R.id.tv_operation_delete).performClick();
        Dialogs.confirm();
        // Deleting the Trip album deletes its only image, c.jpg. The albums tab keeps only Camera,
        // and the all-images tab drops c.jpg.
        waitFor(() -> !new File(mRoot, "Pictures/Trip/c.jpg").exists()
                && names(tab(activity, 1)).equals(Arrays.asList("Camera")));
        waitFor(() -> names(tab(activity, 0)).equals(Arrays.asList("a.jpg", "b.jpg")));

        // Renaming the Camera album renames its folder, DCIM/Camera, to DCIM/Holiday.
        row(tabList(activity, 1), 0).performLongClick();
        activity.findViewById(R.id.tv_operation_more).performClick();
        shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.tv_more_rename).performClick();
        Dialogs.rename("Holiday");
        waitFor(() -> new File(mRoot, "DCIM/Holiday/a.jpg").exists());
        // Item 1 of the all-images tab is b.jpg; its path must now point into the renamed folder.
        waitFor(() -> names(tab(activity, 1)).equals(Arrays.asList("Holiday"))
                && tab(activity, 0).getItem(1).getPath().equals(new File(mRoot, "DCIM/Holiday/b.jpg").getPath()));
    }

    @Test
    public void encryptOnAnAlbumScreenLeavesEachRemainingImageOnce() throws Exception {
        // Two more Camera images with older times (NOW minus 4000 and 5000) raise the album to 4
        // images. The broadcast asks for DCIM to be scanned.
        CategoryFiles.write(mRoot, "DCIM/Camera/d.jpg", 20, CategoryFiles.NOW - 4000);
        CategoryFiles.write(mRoot, "DCIM/Camera/e.jpg", 20, CategoryFiles.NOW - 5000);
        mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, android.net.Uri.fromFile(new File(mRoot, "DCIM"))));
        // The images screen is started with the intent that the home grid actually sends.
        // MainActivity is destroyed before that screen is built.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        row((RecyclerView) main.get().findViewById(R.id.recyclerview), CategoryFiles.cell(R.string.category_image)).performClick();
        main.pause().stop().destroy();
        final Activity images = Robolectric.buildActivity(FileCategoryImageViewActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().get();
        waitFor(() -> tab(images, 1).getItemCount() == 2);
        // Row 0 of the albums tab is Camera; its click queues the album screen's intent.
        row(tabList(images, 1), 0).performClick();
        final Activity album = Robolectric.buildActivity(FileCategoryImagesActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().get();
        // 4 = a.jpg, b.jpg, d.jpg and e.jpg.
        waitFor(() -> CategoryFiles.adapter(album, R.id.recyclerview).getItemCount() == 4);
        row(CategoryFiles.list(album, R.id.recyclerview), 0).performLongClick();
        album.findViewById(R.id.tv_operation_more).performClick();
        shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.tv_more_encrypt).performClick();
        waitFor(() -> !new File(mRoot, "DCIM/Camera/a.jpg").exists());
        Thread.sleep(300);
        waitFor(() -> true);
        // After a.jpg is encrypted, each of the three remaining images must appear exactly once.
        assertEquals(Arrays.asList("b.jpg", "d.jpg", "e.jpg"), names(CategoryFiles.adapter(album, R.id.recyclerview)));
    }

    @Test
    public void searchAllImagesFromTheMenu() throws Exception {
        final Activity activity = Robolectric.buildActivity(FileCategoryImageViewActivity.class,
                new Intent(mApp, FileCategoryImageViewActivity.class)).setup().get();
        // On this screen the search results reuse R.id.recyclerview and start with all 3 images.
        menu(activity, R.string.menu_search);
        waitFor(() -> CategoryFiles.adapter(activity, R.id.recyclerview).getItemCount() == 3);
        ((EditText) activity.findViewById(R.id.et_search_text)).setText("c.j");
        waitFor(() -> names(CategoryFiles.adapter(activity, R.id.recyclerview)).equals(Arrays.asList("c.jpg")));
    }

    @Test
    public void albumShowsItsImagesAndDeletesTheSelection() throws Exception {
        final Activity images = Robolectric.buildActivity(FileCategoryImageViewActivity.class,
                new Intent(mApp, FileCategoryImageViewActivity.class)).setup().get();
        waitFor(() -> tab(images, 1).getItemCount() == 2);
        // The album intent is built by hand from the first album's bucket id, which belongs to
        // Camera.
        Intent intent = new Intent(mApp, FileCategoryImagesActivity.class)
                .putExtra("mBucket", "Camera").putExtra("mBucketId", tab(images, 1).getItem(0).getBucketId());

        final Activity activity = Robolectric.buildActivity(FileCategoryImagesActivity.class, intent).setup().get();
        waitFor(() -> CategoryFiles.adapter(activity, R.id.recyclerview).getItemCount() == 2);
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), names(CategoryFiles.adapter(activity, R.id.recyclerview)));
        menu(activity, R.string.menu_search);
        assertEquals("Search images", ((EditText) activity.findViewById(R.id.et_search_text)).getHint().toString());
        // Back closes the search before the grid is long-pressed.
        activity.onBackPressed();
        row(CategoryFiles.list(activity, R.id.recyclerview), 0).performLongClick();
        activity.findViewById(R.id.tv_operation_delete).performClick();
        Dialogs.confirm();
        waitFor(() -> !new File(mRoot, "DCIM/Camera/a.jpg").exists()
                && names(CategoryFiles.adapter(activity, R.id.recyclerview)).equals(Arrays.asList("b.jpg")));
    }

    /** Back leaves a selection made in the search list; a later select from the menu acts on the album's grid. */
    @Test
    public void menuSelectAfterASearchSelectionActsOnTheGrid() throws Exception {
        final Activity images = Robolectric.buildActivity(FileCategoryImageViewActivity.class,
                new Intent(mApp, FileCategoryImageViewActivity.class)).setup().get();
        waitFor(() -> tab(images, 1).getItemCount() == 2);
        menu(images, R.string.menu_search);
        waitFor(() -> CategoryFiles.adapter(images, R.id.recyclerview).getItemCount() == 3);
        // Long-pressing a search row selects it. Back must clear that selection and hide the
        // bottom menu.
        row(CategoryFiles.list(images, R.id.recyclerview), 0).performLongClick();
        images.onBackPressed();
        assertFalse(CategoryFiles.adapter(images, R.id.recyclerview).isCheck());
        assertEquals(View.GONE, images.findViewById(R.id.ll_bottom_menu).getVisibility());

        Intent intent = new Intent(mApp, FileCategoryImagesActivity.class)
                .putExtra("mBucket", "Camera").putExtra("mBucketId", tab(images, 1).getItem(0).getBucketId());
        final Activity activity = Robolectric.buildActivity(FileCategoryImagesActivity.class, intent).setup().get();
        waitFor(() -> CategoryFiles.adapter(activity, R.id.recyclerview).getItemCount() == 2);
        menu(activity, R.string.menu_search);
        // On the album screen the search results live in R.id.rv_search, not R.id.recyclerview,
        // and hold its 2 images.
        waitFor(() -> CategoryFiles.adapter(activity, R.id.rv_search).getItemCount() == 2);
        row(CategoryFiles.list(activity, R.id.rv_search), 0).performLongClick();
        activity.onBackPressed();
        // Row 1 of the grid is b.jpg. Only b.jpg may be deleted, so a.jpg, which was selected in
        // the search list, must not carry over into this selection.
        menu(activity, R.string.menu_select);
        row(CategoryFiles.list(activity, R.id.recyclerview), 1).performClick();
        activity.findViewById(R.id.tv_operation_delete).performClick();
        Dialogs.confirm();
        waitFor(() -> !new File(mRoot, "DCIM/Camera/b.jpg").exists());
        assertTrue(new File(mRoot, "DCIM/Camera/a.jpg").exists());
    }
}

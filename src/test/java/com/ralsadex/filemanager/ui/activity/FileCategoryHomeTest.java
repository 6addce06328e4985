/*
 * Robolectric tests for the Category page inside MainActivity. setUp prepares the category files,
 * starts the activity and keeps the root view of its FileCategoryFragment, and every test acts on
 * that view. Grid cells are found through CategoryFiles.row and cell. Capacity labels are compared
 * with ToolsUtil.convertStorage applied to the first SD card from GlobalConstants, so the tests do
 * not depend on the number format. Started activities are read from the shadow application's
 * intent queue, card taps arrive through RxBusHelper, and the bus's private subject map is read by
 * reflection to count receivers.
 */
package com.ralsadex.filemanager.ui.activity;

import static com.ralsadex.filemanager.ui.activity.CategoryFiles.cell;
import static com.ralsadex.filemanager.ui.activity.CategoryFiles.row;
import static com.ralsadex.filemanager.ui.activity.CategoryFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.events.SDCardClickAction;
import com.ralsadex.filemanager.logic.model.filecategory.SDCardInfo;
import com.ralsadex.filemanager.ui.fragment.FileCategoryFragment;
import com.ralsadex.filemanager.utils.ToolsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/** The home "Category" page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FileCategoryHomeTest {

    private Application mApp;
    private View mPage;

    @Before
    public void setUp() throws Exception {
        // This runs before the activity is built, so whatever it prepares is already in place when
        // the page first loads.
        CategoryFiles.setUp();
        mApp = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // If no FileCategoryFragment is attached, mPage stays null and every test fails on its
        // first lookup; if several are attached, the last one wins.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof FileCategoryFragment) {
                mPage = page.getView();
            }
        }
    }

    private TextView text(int id) {
        return (TextView) mPage.findViewById(id);
    }

    @Test
    public void overviewShowsCardSizesAndCategoryCounts() throws Exception {
        final RecyclerView grid = (RecyclerView) mPage.findViewById(R.id.recyclerview);
        // 55 is the number of music files; the list test pages through the same songs, song00 to
        // song54.
        waitFor(() -> "55".equals(((TextView) row(grid, cell(R.string.category_music))
                .findViewById(R.id.tv_category_count)).getText().toString()));
        waitFor(() -> text(R.id.tv_total_capacity).getText().length() > 0);
        // The card is read only after the capacity label has text. get(0) requires at least one
        // card and throws on an empty list.
        SDCardInfo card = com.ralsadex.filemanager.common.GlobalConstants.getInstance().getSDCardInfos().get(0);
        waitFor(() -> ToolsUtil.convertStorage(card.getTotalSize()).equals(text(R.id.tv_total_capacity).getText().toString())
                && ToolsUtil.convertStorage(card.getUsedSize()).equals(text(R.id.tv_used_capacity).getText().toString()));
        assertEquals(ToolsUtil.convertStorage(card.getCategoryFile(R.string.category_image).getSize()),
                text(R.id.tv_image_capacity).getText().toString());
        // 3 is the number of images a.jpg, b.jpg and c.jpg that the image tests use.
        assertEquals("3", ((TextView) row(grid, cell(R.string.category_image)).findViewById(R.id.tv_category_count))
                .getText().toString());
    }

    @Test
    public void categoryCellsOpenTheirScreens() throws Exception {
        RecyclerView grid = (RecyclerView) mPage.findViewById(R.id.recyclerview);
        row(grid, cell(R.string.category_music)).performClick();
        // getNextStartedActivity removes the intent from the queue, so each later click is checked
        // against its own intent.
        Intent music = shadowOf(mApp).getNextStartedActivity();
        assertEquals(FileCategoryViewActivity.class.getName(), music.getComponent().getClassName());
        // The extra carries the cell's string resource id; if it is missing, getIntExtra returns
        // the default 0 and the check fails.
        assertEquals(R.string.category_music, music.getIntExtra("category", 0));
        row(grid, cell(R.string.category_image)).performClick();
        assertEquals(FileCategoryImageViewActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        row(grid, cell(R.string.category_safebox)).performClick();
        assertEquals(SafeBoxActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardPanelTapAsksForTheStoragePage() throws Exception {
        final List<Integer> positions = new ArrayList<>();
        // The subscriber is registered before the click, and the assertions run right after
        // performClick with no wait. The event must therefore reach the subscriber during the
        // click.
        RxBusHelper.get().register("action_sdcard_clicked", SDCardClickAction.class).subscribe(new Action1<SDCardClickAction>() {
            @Override
            public void call(SDCardClickAction action) {
                positions.add(action.getClickPosition());
            }
        });
        mPage.findViewById(R.id.internal_root).performClick();
        assertEquals(1, positions.size());
        // Tapping the internal storage panel asks for position 0.
        assertEquals(0, positions.get(0).intValue());
    }

    @Test
    public void analyzeStartsAScanAndHomeAdShows() throws Exception {
        mPage.findViewById(R.id.rl_analyze).performClick();
        // The first wait accepts either a dialog or a started activity. The second uses peek
        // rather than get, so the intent stays queued.
        waitFor(() -> ShadowDialog.getLatestDialog() != null || shadowOf(mApp).peekNextStartedActivity() != null);
        waitFor(() -> {
            Intent next = shadowOf(mApp).peekNextStartedActivity();
            return next != null && (next.getComponent().getClassName().equals(JunkDetailActivity.class.getName())
                    || next.getComponent().getClassName().equals(CleanJunkCompleteActivity.class.getName()));
        });
        // Even when the scan ends by starting an activity, a dialog must have been shown.
        assertNotNull(ShadowDialog.getLatestDialog());
        final ViewGroup ad = (ViewGroup) mPage.findViewById(R.id.big_ad_container);
        waitFor(() -> ad.getChildCount() > 0);
    }

    /** How many receivers the bus holds for the tag. */
    private static int receivers(String tag) throws Exception {
        // Reads the private field mSubjects, expecting a map from tag to a list of subjects. An
        // absent tag counts as 0.
        Field subjects = RxBusHelper.class.getDeclaredField("mSubjects");
        subjects.setAccessible(true);
        List<?> list = (List<?>) ((Map<?, ?>) subjects.get(RxBusHelper.get())).get(tag);
        return list == null ? 0 : list.size();
    }

    @Test
    public void aDestroyedPageLeavesNoCardTapReceiverOnTheBus() throws Exception {
        // The count taken here already includes the page from setUp. Building and destroying a
        // second MainActivity must bring it back to the same value, so the page removes what it
        // registered.
        int before = receivers("action_sdcard_clicked");
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(before, receivers("action_sdcard_clicked"));
    }
}

/*
 * Shared fixture for the category screen tests. setUp writes a fixed set of music, image, video
 * and document files with chosen sizes and times, registers the media provider and turns
 * butterknife's click debounce back on. The other helpers run the main looper until a condition
 * holds, open the title bar's menu, and find lists, adapters, names, grid positions and laid-out
 * rows. Every helper is static and the class cannot be built.
 */
package com.ralsadex.filemanager.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFileInfo;
import com.ralsadex.filemanager.ui.adapter.FileCategoryViewAdapter;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mediastandin.MediaStandInProvider;

/** Files of each kind under external storage, the media stand-in, and waits for the screens. */
final class CategoryFiles {

    /**
     * Drops the milliseconds, so NOW and every time derived from it by whole seconds is a whole
     * number of seconds; for example 12345 becomes 12000.
     */
    static final long NOW = System.currentTimeMillis() / 1000 * 1000;

    private CategoryFiles() {
    }

    /** 55 songs (song00 oldest … song54 newest, sizes growing), images in two albums, a video, documents. */
    static File setUp() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        for (int i = 0; i < 55; i++) {
            // song i is dated (55 - i) minutes before NOW, so song00 is 55 minutes old and song54
            // one minute old; its size is 100 + (i * 7) % 55, for example 100 for i = 0, 107 for
            // 1, 149 for 7, then 101 for 8 as the remainder wraps.
            write(root, String.format("Music/song%02d.mp3", i), 100 + (i * 7) % 55, NOW - (55 - i) * 60000L);
        }
        write(root, "DCIM/Camera/a.jpg", 10, NOW - 1000);
        write(root, "DCIM/Camera/b.jpg", 20, NOW - 2000);
        write(root, "Pictures/Trip/c.jpg", 40, NOW - 3000);
        write(root, "Movies/v.mp4", 500, NOW);
        write(root, "Documents/report.pdf", 30, NOW);
        // The provider is registered after every file has been written.
        Robolectric.setupContentProvider(MediaStandInProvider.class, "media");
        // butterknife's click debounce is re-enabled by a runnable on the main looper; a test that
        // ended before its looper ran leaves it off for every later test in this JVM.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        return root;
    }

    static File write(File root, String path, int size, long modified) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        file.setLastModified(modified);
        return file;
    }

    /** Runs the main looper (frames included) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds. Each pass advances the main looper's clock by 50 ms, running
        // whatever falls due, frames included, before testing the condition; on timeout it throws
        // AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("condition never held");
    }

    /** Opens the title bar's menu and picks the entry. */
    static void menu(Activity activity, int entry) {
        // Clicks the more button and takes the latest PopupMenu. It calls the menu's listener
        // directly with the item found by id, so entry must be an item of that menu.
        activity.findViewById(R.id.btn_action_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(entry));
    }

    /**
     * The cast assumes the view with that id is a RecyclerView.
     */
    static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    static FileCategoryViewAdapter adapter(Activity activity, int id) {
        return (FileCategoryViewAdapter) list(activity, id).getAdapter();
    }

    /**
     * Returns the names of the adapter's data in its current order, which shows how a screen
     * sorted them.
     */
    static List<String> names(FileCategoryViewAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (CategoryFileInfo info : adapter.getData()) {
            names.add(info.getName());
        }
        return names;
    }

    /** The home grid's (and title drop-down's) position of a category. */
    static int cell(int category) {
        // A linear search of SDCardInfo.sCategoryFileNameResIds; a category not in the array runs
        // past its end and throws ArrayIndexOutOfBoundsException.
        int i = 0;
        while (com.ralsadex.filemanager.logic.model.filecategory.SDCardInfo.sCategoryFileNameResIds[i] != category) {
            i++;
        }
        return i;
    }

    /** The row's view, laid out first. */
    static View row(RecyclerView list, int position) throws Exception {
        // Scrolls first so the row is bound, then waits until a view holder exists for the
        // position; a row never laid out fails after ten seconds.
        list.scrollToPosition(position);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

/*
 * Robolectric tests for JunkEngineImpl.startClean on files under emulated external storage. The
 * first test builds real clean items by running CacheScanTask over two installed packages. It then
 * checks the returned byte count, the order of clean callbacks after the main looper runs, and
 * that the cache folders are emptied. The second test passes items a sign filter matches, an item
 * that is not an SD card rubbish result, and an empty-folder item. It checks that only the empty
 * folders go.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.junk;

import static com.ralrobex.spaceplus.cleansdk.junk.engine.task.CacheScanTaskTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.ralrobex.spaceplus.cleansdk.base.task.TaskProgressListener;
import com.ralrobex.spaceplus.cleansdk.junk.engine.JunkSignFilter;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.BaseJunkBean;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.CacheInfo;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkCleanItemInfo;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.SDcardRubbishResult;
import com.ralrobex.spaceplus.cleansdk.junk.engine.task.CacheScanTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JunkEngineImplTest {

    /**
     * Turns each clean callback into a label so the full order of callbacks can be compared as one
     * list.
     */
    static class Recorder implements JunkEngineImpl.CleanListener {
        final List<String> events = new ArrayList<>();
        /**
         * Starts at -1 so the test can tell that onCleanFinish ran and set it.
         */
        long cleaned = -1;

        public void onCleanStart(int itemCount) {
            events.add("68:" + itemCount);
        }

        public void onFileCleaned(String path) {
            events.add("69");
        }

        public void onItemCleaned(JunkCleanItemInfo item) {
            events.add("70");
        }

        public void onCleanFinish(long cleanedBytes) {
            events.add("71");
            cleaned = cleanedBytes;
        }
    }

    @Test
    public void cleansTheScannedCacheFoldersAndReportsMessages68To71() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        File[] dirs = {new File(root, "Android/data/a.one/cache"), new File(root, "Android/data/a.two/cache")};
        for (int i = 0; i < dirs.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = i == 0 ? "a.one" : "a.two";
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        // Cache contents: 100 plus 50 bytes for a.one, one file in a subfolder, and 30 bytes for
        // a.two, 180 bytes in all.
        write(new File(dirs[0], "x.bin"), 100, 0);
        write(new File(dirs[0], "sub/y.bin"), 50, 0);
        write(new File(dirs[1], "z.bin"), 30, 0);
        final List<JunkCleanItemInfo> items = new ArrayList<>();
        CacheScanTask scan = new CacheScanTask();
        scan.setPackages(context.getPackageManager().getInstalledPackages(0));
        scan.setProgressListener(new TaskProgressListener() {
            @Override
            public void onScanEvent(int what, int arg1, int arg2, Object obj) {
                // Only scan event 3 carries a CacheInfo; each one becomes a clean item.
                if (what == 3) {
                    items.add(new JunkCleanItemInfo((CacheInfo) obj));
                }
            }
        });
        // The items list is used right after this call, so the scan's listener calls must all have
        // happened before startTask returns.
        scan.startTask(null);
        Recorder recorder = new Recorder();

        // 100 + 50 + 30 gives the 180 bytes returned.
        assertEquals(180, new JunkEngineImpl(recorder).startClean(items));
        // The listener calls are checked only after the main looper has run its pending messages.
        shadowOf(Looper.getMainLooper()).idle();

        // The start label carries the item count of 2. a.one reports two deleted files and then
        // its item, a.two one file and its item, and the finish comes last.
        assertEquals(Arrays.asList("68:2", "69", "69", "70", "69", "70", "71"), recorder.events);
        assertEquals(180, recorder.cleaned);
        for (File dir : dirs) {
            // An empty array, not null, so each cache folder must still exist with all its files
            // and subfolders gone.
            assertArrayEquals(new File[0], dir.listFiles());
        }
    }

    private static JunkCleanItemInfo rubbish(File dir, int signId, int type, String name) {
        SDcardRubbishResult bean = new SDcardRubbishResult();
        bean.setSignId(signId);
        bean.setType(type);
        bean.setName(name);
        // A clean item over one folder, with the sign id, type and name the engine checks.
        return new JunkCleanItemInfo(bean, Collections.singletonList(dir.getPath()), 0);
    }

    @Test
    public void skipsFilteredAndNonRubbishItemsAndEmptyFolderItemsKeepFiles() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        File filtered = write(new File(root, "filtered/f.bin"), 10, 0);
        File plain = write(new File(root, "plain/p.bin"), 10, 0);
        // empties/c holds a file, so only the a/b branch is empty.
        File kept = write(new File(root, "empties/c/keep.bin"), 10, 0);
        File empty = new File(root, "empties/a/b");
        empty.mkdirs();
        JunkEngineImpl engine = new JunkEngineImpl(null);
        // The filter is built with sign id 7, the sign id given to the first item below.
        engine.setSignFilter(new JunkSignFilter(7));

        long cleaned = engine.startClean(Arrays.asList(
                rubbish(filtered.getParentFile(), 7, 0, null),
                new JunkCleanItemInfo(new BaseJunkBean(), Collections.singletonList(plain.getParent()), 0),
                rubbish(new File(root, "empties"), 8, 1, "Empty folders")));

        // Nothing counted as cleaned: the filtered and plain items are left alone, and the
        // empty-folder item removes folders, not files.
        assertEquals(0, cleaned);
        assertTrue(filtered.exists());
        assertTrue(plain.exists());
        assertTrue(kept.exists());
        // The empty chain is removed up to empties/a, while empties/c stays because it holds a
        // file.
        assertFalse(new File(root, "empties/a").exists());
    }
}

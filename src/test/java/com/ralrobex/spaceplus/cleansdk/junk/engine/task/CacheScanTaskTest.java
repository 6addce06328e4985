/*
 * Robolectric tests for CacheScanTask on emulated external storage, with packages a.one and a.two
 * installed in setUp. A recorder logs the scan events in order and keeps the CacheInfo of event 3
 * by folder path. Each test writes files, runs scan with a set of flag bits cleared, and checks
 * which folders are reported and with what size, count and check or ignore state. Some tests also
 * feed a rule service answer to processScanResults and see which of its folders the same recorder
 * then reports, or clean an item through JunkEngineImpl.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.ralrobex.spaceplus.cleansdk.base.db.cache.dao.ResourceRuleDao;
import com.ralrobex.spaceplus.cleansdk.base.task.TaskProgressListener;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.CacheInfo;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkCleanItemInfo;
import com.ralrobex.spaceplus.cleansdk.junk.engine.junk.JunkEngineImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import space.cloud.query.CachePathItem;
import space.cloud.query.CacheQueryRequest;
import space.cloud.query.CacheQueryResult;

@RunWith(RobolectricTestRunner.class)
public class CacheScanTaskTest {

    /** Records the events of a scan except the per-file event 7, and the items of event 3 by path. */
    static class Recorder implements TaskProgressListener {
        /**
         * Synchronized, because scan events may arrive from other threads.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final Map<String, CacheInfo> items = Collections.synchronizedMap(new HashMap<String, CacheInfo>());

        @Override
        public void onScanEvent(int what, int arg1, int arg2, Object obj) {
            if (what == 7) {
                return;
            }
            // For event 5 the first argument is kept too, since the tests compare it; in the first
            // test it is 2, the number of installed packages.
            events.add(what == 5 ? "5:" + arg1 : String.valueOf(what));
            if (what == 3) {
                CacheInfo ci = (CacheInfo) obj;
                // Keyed by folder path, so a later event for the same folder replaces the earlier
                // one.
                items.put(ci.getFilePath(), ci);
            }
        }
    }

    private Context mContext;
    private File mRoot;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mRoot = Environment.getExternalStorageDirectory();
        for (String pkg : new String[]{"a.one", "a.two"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // Each package also gets an ApplicationInfo naming the same package.
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(mContext.getPackageManager()).installPackage(info);
        }
    }

    public static File write(File file, int length, long ageDays) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[length]);
        out.close();
        // The age is subtracted from now; the 24L keeps the sum in long arithmetic, since 30 days
        // is 2,592,000,000 milliseconds, above the int maximum of 2,147,483,647.
        file.setLastModified(System.currentTimeMillis() - ageDays * 24L * 3600 * 1000);
        return file;
    }

    File cacheDir(String pkg) {
        // The per-package cache folder under external storage that the scan is expected to report.
        return new File(mRoot, "Android/data/" + pkg + "/cache");
    }

    /** Runs a scan of the installed packages with the flags. */
    static Recorder scan(CacheScanTask task, int flags) {
        // Each call makes a new recorder and sets it on the task, so the listener from an earlier
        // run no longer receives events.
        Recorder recorder = new Recorder();
        task.setProgressListener(recorder);
        // Flags are passed as -1 with bits cleared, so every other bit stays set.
        task.setScanFlags(flags);
        task.setPackages(RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0));
        // The results are read straight after this returns, so the test relies on the scan having
        // finished by then.
        assertTrue(task.startTask(null));
        return recorder;
    }

    @Test
    public void scanReportsEachPackagesCacheFolderAndAgainOnASecondRun() throws IOException {
        write(new File(cacheDir("a.one"), "x.bin"), 100, 0);
        write(new File(cacheDir("a.one"), "sub/y.bin"), 50, 0);
        write(new File(cacheDir("a.two"), "z.bin"), 30, 0);
        CacheScanTask task = new CacheScanTask();

        // The same task runs twice and must give identical results, so a finished run leaves
        // nothing that changes the next one.
        for (int run = 0; run < 2; run++) {
            Recorder recorder = scan(task, -1);

            // Event 5 with a count of 2 comes first, then 2, 3 and 6 for each package, then 1 at
            // the end.
            assertEquals(Arrays.asList("5:2", "2", "3", "6", "2", "3", "6", "1"), recorder.events);
            CacheInfo one = recorder.items.get(cacheDir("a.one").getPath());
            assertEquals("a.one", one.getPackageName());
            // 100 plus 50 bytes, two files, one of them in the sub folder.
            assertEquals(150, one.getSize());
            assertEquals(2, one.getCacheFileNum());
            assertEquals(2, one.getCacheFolderNum());
            // The item is checked by default when no rule says otherwise.
            assertTrue(one.isCheck());
            CacheInfo two = recorder.items.get(cacheDir("a.two").getPath());
            assertEquals(30, two.getSize());
            assertEquals(1, two.getCacheFileNum());
        }
    }

    @Test
    public void ruleTableKeepsTheCheckStateWithoutARuleAndAppliesAStoredOne() throws IOException {
        write(new File(cacheDir("a.one"), "x.bin"), 10, 0);
        CacheScanTask task = new CacheScanTask();
        int useRules = ~0x40;

        // The first scan, with bit 0x40 cleared, must still mark the item as checked.
        CacheInfo item = scan(task, useRules).items.get(cacheDir("a.one").getPath());
        assertTrue(item.isCheck());

        // Storing false for the item's cache id must make the next scan with the same flags report
        // it unchecked.
        ResourceRuleDao.getInstance().setCheckedById(item.getCacheId(), false);
        assertFalse(scan(task, useRules).items.get(cacheDir("a.one").getPath()).isCheck());
    }

    @Test
    public void itemsOfRunningProcessesAreDroppedWithFlag8ElseMarkedIgnored() throws IOException {
        write(new File(cacheDir("a.one"), "x.bin"), 10, 0);
        write(new File(cacheDir("a.two"), "z.bin"), 10, 0);
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // a.one is reported as a running process, a.two is not.
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("a.one", 1234, new String[]{"a.one"})));
        CacheScanTask task = new CacheScanTask();

        Recorder dropped = scan(task, -1);
        // With all bits set, event 4 appears and a.one's folder is left out, so only a.two's
        // folder is reported.
        assertTrue(dropped.events.contains("4"));
        assertEquals(Collections.singleton(cacheDir("a.two").getPath()), dropped.items.keySet());

        Recorder kept = scan(task, ~0x8);
        // With bit 0x8 cleared, both folders are reported and only a.one's is marked ignored.
        assertTrue(kept.items.get(cacheDir("a.one").getPath()).isIgnore());
        assertFalse(kept.items.get(cacheDir("a.two").getPath()).isIgnore());
    }

    /** A rule service answer for a.one, one folder item per clean type. */
    static List<CacheQueryResult> answer(int cleanTime, File... dirs) {
        // The result is tied to a.one; its source and status values are set as the scan under test
        // needs them.
        CacheQueryResult result = new CacheQueryResult();
        result.request = new CacheQueryRequest();
        result.request.packageName = "a.one";
        result.resultSource = 2;
        result.data.status = 3;
        for (int i = 0; i < dirs.length; i++) {
            CachePathItem item = new CachePathItem();
            item.valid = true;
            item.pathType = 1;
            item.path = dirs[i].getPath();
            // The first folder gets clean type 1, the second type 2, the third type 3, and their
            // sign ids are 100, 101 and 102.
            item.cleanType = i + 1;
            item.cleanTime = cleanTime;
            item.signId = String.valueOf(100 + i);
            result.data.cacheItems.add(item);
        }
        // The count is set to match the number of folder items added.
        result.data.resultCount = dirs.length;
        return Collections.singletonList(result);
    }

    @Test
    public void scanLevelDecidesWhichCleanTypesAreIncluded() throws IOException {
        File[] dirs = {new File(mRoot, "t1"), new File(mRoot, "t2"), new File(mRoot, "t3")};
        for (File dir : dirs) {
            // Each folder holds one 10-byte file, so every folder the rules include has something
            // to report.
            write(new File(dir, "f.bin"), 10, 0);
        }
        CacheScanTask task = new CacheScanTask();
        // all level bits set: level 0, every item; 0x80 clear: level 3, clean types 1 and 2;
        // 0x10 clear: level 2, clean type 2 only (0x20 is set)
        int[] flags = {-1, ~0x80, ~0x10};
        int[] expected = {3, 2, 1};
        for (int i = 0; i < flags.length; i++) {
            Recorder recorder = scan(task, flags[i]);
            // The rule answer is fed after the scan and reported through the recorder set up by
            // scan.
            task.processScanResults(answer(65535, dirs), null);
            assertEquals(expected[i], recorder.items.size());
            // dirs[0], clean type 1, is expected in the first two runs only.
            assertEquals(i < 2, recorder.items.containsKey(dirs[0].getPath()));
            assertTrue(recorder.items.containsKey(dirs[1].getPath()));
        }
    }

    @Test
    public void ageBasedItemReportsOnlyOldFilesAndTheCleanDeletesOnlyThem() throws IOException {
        File dir = new File(mRoot, "aged");
        CacheScanTask task = new CacheScanTask();
        // level 4 (0x20 clear); with 0x100 the folder is measured by path scans, without it by the counter
        for (int flags : new int[]{~0x20, ~0x20 & ~0x100}) {
            // Written again on each pass, because the clean at the end of the previous pass
            // deletes old.bin.
            File old = write(new File(dir, "old.bin"), 40, 30);
            File fresh = write(new File(dir, "new.bin"), 25, 0);
            Recorder recorder = scan(task, flags);
            // The first folder in the answer is never created, so only the aged folder, the second
            // item, is reported.
            task.processScanResults(answer(7, new File(mRoot, "none"), dir), null);

            CacheInfo item = recorder.items.get(dir.getPath());
            // Only the 30-day-old file counts: 40 bytes and one file, while the fresh 25-byte file
            // is left out.
            assertEquals(40, item.getSize());
            assertEquals(1, item.getCacheFileNum());
            assertEquals(Collections.singletonList(old.getPath()), item.getCleanTimeFileList());

            // Cleaning the reported item deletes the listed old file and leaves the fresh one.
            new JunkEngineImpl(null).startClean(Collections.singletonList(new JunkCleanItemInfo(item)));
            assertFalse(old.exists());
            assertTrue(fresh.exists());
        }
    }
}

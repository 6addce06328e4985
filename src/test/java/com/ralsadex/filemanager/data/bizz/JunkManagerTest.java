/*
 * Drives the JunkManager singleton through scan, stop and clean over two installed packages whose
 * external cache folders hold files of known sizes. A Recorder registers as a callback and turns
 * each event into a text line, which the tests match exactly or by prefix. waitFor polls a
 * condition while idling the main looper, so callbacks the scan posts to the main thread get
 * delivered. The manager is shared across tests: each test stops any scan first and unregisters
 * its recorder afterwards.
 */
package com.ralsadex.filemanager.data.bizz;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkModel;
import com.ralsadex.filemanager.ui.activity.CleanJunkScanCompleteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The junk scan and clean front end, over two installed apps whose cache folders hold files.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkManagerTest {

    /** Records every callback as a line. */
    public static class Recorder extends JunkCommonCallback {
        /**
         * Lines are stored in arrival order. The first word of each line is what has() matches.
         */
        public final List<String> events = new ArrayList<>();
        /**
         * Holds the model list from the most recent onScanEnd.
         */
        public List<JunkModel> models;

        @Override
        public void onScanStart() {
            events.add("start");
        }

        @Override
        public void onScanNewDir(String dirName) {
            events.add("dir " + dirName);
        }

        @Override
        public void onScanEnd(boolean needUpGrade, List<JunkModel> modelList, long total, long checkSize, long junkCount) {
            models = modelList;
            events.add("end " + total + " " + checkSize + " " + junkCount);
        }

        @Override
        public void onScanProgress(int progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onNeedNotClean() {
            events.add("none");
        }

        @Override
        public void onCleanStart() {
            events.add("cleanStart");
        }

        @Override
        public void onCleanEnd(long cleanedSize) {
            events.add("cleanEnd " + cleanedSize);
        }

        /**
         * has() matches by prefix, so has("end") is true for any totals, while "cleanEnd" lines
         * start with "clean" and never match it.
         */
        public boolean has(String prefix) {
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Recorder mRecorder = new Recorder();

    /** Installs com.example.alpha (files of 3000 and 1000 bytes) and com.example.beta (2000). */
    public static File[] setUpJunk() throws IOException {
        // The nothing-found test grants this same permission without installing anything, so the
        // installed folders are the only difference between the two setups.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Alpha's folder holds 3000 + 1000 = 4000 bytes and beta's holds 2000, for 6000 bytes in
        // total across two folders.
        return new File[]{install("com.example.alpha", "Alpha", 3000, 1000), install("com.example.beta", "Beta", 2000)};
    }

    private static File install(String pkg, String label, int... sizes) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Registers the package with the shadow package manager so the scan sees it as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The cache folder is Android/data/<package>/cache under external storage. Each size
        // becomes a zero-filled file f<i>.tmp.
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + pkg + "/cache");
        cache.mkdirs();
        for (int i = 0; i < sizes.length; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(cache, "f" + i + ".tmp"))) {
                out.write(new byte[sizes[i]]);
            }
        }
        return cache;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10-second deadline ends the loop through fail(), which throws an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The sleep lets worker threads make progress, and idle() then runs whatever they
            // posted to the paused main looper. Without idle() those callbacks would never arrive.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Scans and waits for the end of the scan. */
    public static void scan(final Recorder recorder) throws Exception {
        // Registering before startScan makes sure onScanStart is recorded, which the first test
        // asserts as events.get(0).
        JunkManager.getInstance().register(recorder);
        JunkManager.getInstance().startScan();
        // The scan counts as finished on either its end report or its nothing-to-clean report.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.has("end") || recorder.has("none");
            }
        });
    }

    @Before
    public void setUp() {
        // A scan left running by an earlier test would otherwise report into this one.
        JunkManager.getInstance().stopScan();
    }

    @After
    public void tearDown() {
        // Removes this test's recorder from the singleton.
        JunkManager.getInstance().unregister(mRecorder);
    }

    @Test
    public void scanReportsTheCacheFoldersAndEndsWithTheirModels() throws Exception {
        File[] caches = setUpJunk();
        scan(mRecorder);
        assertEquals("start", mRecorder.events.get(0));
        assertTrue(mRecorder.events.contains("dir " + caches[0].getPath()));
        assertTrue(mRecorder.events.contains("dir " + caches[1].getPath()));
        // The numbers are total, checkSize and junkCount: all 6000 bytes are checked, across two
        // models, one per app.
        assertTrue(mRecorder.events.contains("end 6000 6000 2"));
        // The bar counts the apps the task scans, this app left out.
        assertTrue(mRecorder.events.contains("progress 100"));
        assertEquals(2, mRecorder.models.size());
    }

    @Test
    public void nothingFoundReportsNeedNotCleanOnly() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        scan(mRecorder);
        assertTrue(mRecorder.has("none"));
        assertFalse(mRecorder.has("end"));
    }

    @Test
    public void stoppedScanReportsNoEnd() throws Exception {
        setUpJunk();
        JunkManager.getInstance().register(mRecorder);
        // Stopping right after starting, then sleeping 500 ms and idling, gives a stray callback
        // time to arrive. The test then requires that neither end nor none was reported.
        JunkManager.getInstance().startScan();
        JunkManager.getInstance().stopScan();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mRecorder.has("end"));
        assertFalse(mRecorder.has("none"));
    }

    @Test
    public void cleanReachesListenersRegisteredAfterItStartsAndReportsNoScanEnd() throws Exception {
        File[] caches = setUpJunk();
        scan(mRecorder);
        final Recorder late = new Recorder();
        // The late recorder registers after startClean yet must see exactly cleanStart and
        // cleanEnd 6000, with no scan events.
        JunkManager.getInstance().startClean();
        JunkManager.getInstance().register(late);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return late.has("cleanEnd");
            }
        });
        JunkManager.getInstance().unregister(late);
        assertEquals("[cleanStart, cleanEnd 6000]", late.events.toString());
        assertTrue(mRecorder.events.contains("cleanEnd 6000"));
        // Both cache folders are empty after the clean.
        assertEquals(0, caches[0].list().length + caches[1].list().length);
        // The recorded clean end time must fall within the last 10 seconds.
        assertTrue(System.currentTimeMillis() - JunkManager.getInstance().getCleanEndTimeMills() < 10000);
    }

    @Test
    public void scanEndWithTheDialogHiddenOpensTheScanCompletePrompt() throws Exception {
        setUpJunk();
        JunkManager.getInstance().register(mRecorder);
        JunkManager.getInstance().startScan();
        // The flag is set while the scan runs. When the scan ends, the manager must start
        // CleanJunkScanCompleteActivity with the 6000 bytes found in the mCleanResult extra.
        JunkManager.getInstance().setIsShowScanDialog(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mRecorder.has("end");
            }
        });
        // If no activity was started this returns null, and the next line fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CleanJunkScanCompleteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(6000L, intent.getLongExtra("mCleanResult", 0));
    }
}

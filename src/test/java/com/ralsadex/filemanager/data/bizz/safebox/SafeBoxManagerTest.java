package com.ralsadex.filemanager.data.bizz.safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.ui.activity.SafeBoxActivity;
import com.ralsadex.pattern.LockSafeBoxConstant;
import com.ralsadex.safebox.bean.SafeBoxFile;
import com.ralsadex.view.LockPatternUtils;
import com.ralsadex.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SafeBoxManagerTest {

    @Test
    public void idGivesTheOriginalPathBackAndIsAFileName() {
        String path = "/storage/emulated/0/Download/a b/été.tar.gz";
        String id = FileIdHelper.makeId(path);
        assertFalse(id.contains("/"));
        assertEquals(path, FileIdHelper.parseId(id));
    }

    @Test
    public void addingTwoFilesMovesThemIntoTheSafeBoxList() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        File a = new File(dir, "a.txt");
        File b = new File(dir, "b.jpg");
        for (File f : new File[]{a, b}) {
            FileOutputStream out = new FileOutputStream(f);
            out.write(f.getName().getBytes());
            out.close();
        }
        String missing = new File(dir, "gone.txt").getPath();

        final List<Integer> progress = new ArrayList<Integer>();
        final List<String> failed = new ArrayList<String>();
        final List<SafeBoxFile> added = new ArrayList<SafeBoxFile>();
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] started = new boolean[1];
        SafeBoxManager.addFiles(Arrays.asList(a.getPath(), missing, b.getPath()), new SafeBoxManager.AddListener() {
            public void onStart() {
                started[0] = true;
            }

            public void onProgress(int percent) {
                progress.add(percent);
            }

            public void onFileFailed(SafeBoxFile file) {
                failed.add(FileIdHelper.parseId(file.getSafeFileId()));
            }

            public void onFinished(List<SafeBoxFile> files) {
                added.addAll(files);
                done.countDown();
            }
        });
        assertTrue(started[0]);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertEquals(Arrays.asList(33, 66, 100), progress);
        assertEquals(Arrays.asList(missing), failed);
        assertEquals(2, added.size());
        assertFalse(a.exists());
        assertFalse(b.exists());
        List<SafeBoxFile> inBox = SafeBoxManager.getFiles();
        assertEquals(a.getPath(), FileIdHelper.parseId(inBox.get(0).getSafeFileId()));
        assertEquals(b.getPath(), FileIdHelper.parseId(inBox.get(1).getSafeFileId()));
        assertEquals(2, inBox.size());
        assertTrue(SafeBoxManager.getSafeBoxPath(inBox.get(0)).isFile());

        LockPatternUtils.getInstance().saveLockPattern(Arrays.asList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 1),
                LockPatternView.Cell.of(2, 2), LockPatternView.Cell.of(2, 1)));
        LockSafeBoxConstant.saveLoginFlag(null);
        SafeBoxActivity box = Robolectric.buildActivity(SafeBoxActivity.class).setup().get();
        ListView list = (ListView) box.findViewById(R.id.lv_safebox_files);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.txt", list.getAdapter().getItem(0));
        LockSafeBoxConstant.clearLoginFlag(null);
    }
}

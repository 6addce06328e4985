/*
 * Checks that FileIdHelper ids round-trip a path and contain no slash. It then adds three files to
 * the safe box through FileOperationModelImpl and follows the events the operation posts on
 * RxBusHelper, collected into one synchronized list. A latch is released by the final success
 * notification. The test then checks that the originals are gone, that SafeBoxManager lists the
 * moved files in order, and that SafeBoxActivity shows them once a lock pattern and login flag are
 * set.
 */
package com.ralsadex.filemanager.data.bizz.safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.events.FileOperationSuccessNotifyAction;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModelImpl;
import com.ralsadex.filemanager.ui.activity.SafeBoxActivity;
import com.ralsadex.filemanager.ui.fragment.safebox.SafeBoxOperationAddCallBack;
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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class SafeBoxManagerTest {

    @Test
    public void idGivesTheOriginalPathBackAndIsAFileName() {
        // The path has spaces, a non-ASCII name and several dots. The id must still be a single
        // file name that parses back to exactly this path.
        String path = "/storage/emulated/0/Download/a b/été.tar.gz";
        String id = FileIdHelper.makeId(path);
        assertFalse(id.contains("/"));
        assertEquals(path, FileIdHelper.parseId(id));
    }

    private static FileInfo file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        // Names starting with "gone" are never written, so that entry points to a missing file.
        if (!name.startsWith("gone")) {
            FileOutputStream out = new FileOutputStream(f);
            out.write(name.getBytes());
            out.close();
        }
        FileInfo info = new FileInfo();
        info.setPath(f.getPath());
        info.setName(name);
        return info;
    }

    @Test
    public void addingTwoFilesMovesThemIntoTheSafeBoxListWithEvents() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        // The three entries are in order a.txt, the missing gone.txt, then b.jpg.
        ArrayList<FileInfo> infos = new ArrayList<FileInfo>(Arrays.asList(file(dir, "a.txt"), file(dir, "gone.txt"), file(dir, "b.jpg")));

        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(1);
        Observable<SafeBoxEvent> box = RxBusHelper.get().register("safe_box_action", SafeBoxEvent.class);
        box.subscribe(new Action1<SafeBoxEvent>() {
            public void call(SafeBoxEvent e) {
                // Error events are logged with the failed file's name, recovered through parseId
                // of its safe file id. Every other event is logged with its percent.
                events.add(e.getmActionType() + ("error".equals(e.getmActionType())
                        ? " " + new File(FileIdHelper.parseId(e.getmFile().getSafeFileId())).getName() : " " + e.getmPercent()));
            }
        });
        // The success notification comes last, so its handler releases the latch.
        Observable<FileOperationSuccessNotifyAction> notify = RxBusHelper.get().register("action_file_operation_success_notify", FileOperationSuccessNotifyAction.class);
        notify.subscribe(new Action1<FileOperationSuccessNotifyAction>() {
            public void call(FileOperationSuccessNotifyAction a) {
                events.add("notify " + a.getType());
                done.countDown();
            }
        });
        final boolean[] listener = new boolean[1];
        // The trailing 6 is passed to the callback and comes back as the notification type, which
        // the expected "notify 6" relies on.
        new FileOperationModelImpl().addToSafeBox(infos, new SafeBoxOperationAddCallBack(infos, new OnModelLoadListener() {
            public void onStart() {
                listener[0] = true;
            }

            public void onCompleted() {
            }

            public void onError(Throwable e) {
            }

            public void onNext(Object data) {
            }
        }, Robolectric.buildActivity(SafeBoxActivity.class).get(), 6));
        // onStart must already have run by the time addToSafeBox returns.
        assertTrue(listener[0]);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        RxBusHelper.get().unregister("safe_box_action", box);
        RxBusHelper.get().unregister("action_file_operation_success_notify", notify);

        // Progress is counted per input file, whether it succeeds or not: 1 of 3 gives 33, 2 of 3
        // gives 66 (integer percent) and 3 of 3 gives 100. The missing file's error comes between
        // 33 and 66.
        assertEquals(Arrays.asList("progress 33", "error gone.txt", "progress 66", "progress 100", "success 100", "complete 100", "notify 6"), events);
        assertFalse(new File(infos.get(0).getPath()).exists());
        assertFalse(new File(infos.get(2).getPath()).exists());
        List<SafeBoxFile> inBox = SafeBoxManager.getFiles();
        // Only the two files that exist reach the box, and they keep their input order.
        assertEquals(2, inBox.size());
        assertEquals(infos.get(0).getPath(), FileIdHelper.parseId(inBox.get(0).getSafeFileId()));
        assertEquals(infos.get(2).getPath(), FileIdHelper.parseId(inBox.get(1).getSafeFileId()));
        assertTrue(SafeBoxManager.getSafeBoxPath(inBox.get(0)).isFile());

        // With this four-cell pattern saved and the login flag set, SafeBoxActivity must show its
        // file list directly.
        LockPatternUtils.getInstance().saveLockPattern(Arrays.asList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 1),
                LockPatternView.Cell.of(2, 2), LockPatternView.Cell.of(2, 1)));
        LockSafeBoxConstant.saveLoginFlag(null);
        SafeBoxActivity safeBox = Robolectric.buildActivity(SafeBoxActivity.class).setup().get();
        ListView list = (ListView) safeBox.findViewById(R.id.lv_safebox_files);
        assertEquals(2, list.getAdapter().getCount());
        // The adapter's items are file names, so item 0 is the string "a.txt".
        assertEquals("a.txt", list.getAdapter().getItem(0));
        // Clears the login flag set above.
        LockSafeBoxConstant.clearLoginFlag(null);
    }
}

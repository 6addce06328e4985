/*
 * Exercises the storage screen's file operations end to end under Robolectric: copy, move, delete,
 * rename, new folder, details, opening, adding to the safe box, and the write grant for a second
 * volume. Each test writes real files under the external storage root and drives
 * FileOperationModelImpl or the helpers it works with. It then checks the file system, the media
 * rows seen through the provider registered as "media", and the notification types collected from
 * the RxBus. Results from other threads are read with ModelResult.get(), and work posted to the
 * main looper is drained by idling it inside polling loops that give up after five seconds.
 */
package com.ralsadex.filemanager.logic.model.filestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.DeleteManager;
import com.ralsadex.filemanager.data.bizz.FileCategoryDetailHelper;
import com.ralsadex.filemanager.data.bizz.FileOperationResult;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.data.bizz.SafManager;
import com.ralsadex.filemanager.data.bizz.safebox.FileIdHelper;
import com.ralsadex.filemanager.data.bizz.safebox.SafeBoxManager;
import com.ralsadex.filemanager.logic.model.ModelResult;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.events.FileOperationSuccessNotifyAction;
import com.ralsadex.filemanager.ui.fragment.safebox.SafeBoxOperationAddCallBack;
import com.ralsadex.filemanager.utils.FileUtil;
import com.ralsadex.filemanager.utils.MediaStoreUpdateHelelper;
import com.ralsadex.filemanager.utils.RenameManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastandin.MediaStandInProvider;
import rx.functions.Action1;

/**
 * The assertions read Robolectric's shadows: the latest dialog, the latest toast, the main looper
 * and the activities a test started.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationModelImplTest {

    /**
     * One model instance serves every call in a test, and it is built with no arguments.
     */
    private final FileOperationModelImpl mModel = new FileOperationModelImpl();
    /**
     * Set in setUp to Environment's external storage directory, and every test path is built under
     * it.
     */
    private File mRoot;
    private Activity mActivity;
    /**
     * Holds the type of every FileOperationSuccessNotifyAction posted on the bus, in arrival
     * order; tests compare the whole list, so an unexpected extra notification fails them as
     * surely as a missing one.
     */
    private final List<Integer> mNotified = new ArrayList<>();

    /**
     * Registers MediaStandInProvider under the "media" authority so MediaStore queries and the
     * helpers' inserts and deletes reach it. Builds a started Activity that supplies dialogs and a
     * content resolver, and subscribes to the success notification before any test acts.
     */
    @Before
    public void setUp() {
        mRoot = Environment.getExternalStorageDirectory();
        Robolectric.setupContentProvider(MediaStandInProvider.class, "media");
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback only records the type. Because the operations may post from other threads,
        // the tests that need a notification poll for it instead of checking once.
        RxBusHelper.get().register("action_file_operation_success_notify", FileOperationSuccessNotifyAction.class)
                .subscribe(new Action1<FileOperationSuccessNotifyAction>() {
                    @Override
                    public void call(FileOperationSuccessNotifyAction action) {
                        mNotified.add(action.getType());
                    }
                });
    }

    /**
     * Parent directories are made first, so a nested path such as "src/dir/inner.txt" can be
     * written in one call; an existing file is overwritten, and UTF-8 matches read() so text
     * round-trips.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * Reads the whole file as UTF-8, the counterpart of write().
     */
    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Builds FileInfo objects with FileUtil.getFileSelfInfo, passing the same flags for every
     * file, and keeps argument order; the copy and move tests rely on that order when they compare
     * the returned path lists.
     */
    private static List<FileInfo> infos(File... files) {
        List<FileInfo> infos = new ArrayList<>();
        for (File file : files) {
            infos.add(FileUtil.getFileSelfInfo(file, true, false));
        }
        return infos;
    }

    /**
     * True when at least one row in MediaStore's external files table has _data equal to the
     * file's absolute path; the cursor is closed before returning.
     */
    private boolean inMedia(File file) {
        Cursor cursor = mActivity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /** Runs the main looper until the media stand-in agrees, for the helpers that update it off the main thread. */
    private void awaitMedia(File file, boolean present) throws InterruptedException {
        // Polls for at most five seconds. Each pass idles the main looper so posted callbacks run,
        // then sleeps 5 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 5000;
        while (inMedia(file) != present && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Checked once more after the loop, with the path as the message, so a timeout fails and
        // names the file that never matched.
        assertEquals(file.getPath(), present, inMedia(file));
    }

    /**
     * Lists through a fresh FileStorageModelImpl; get() returns what the model delivered and may
     * wait for it, hence the InterruptedException.
     */
    private static List<FileInfo> list(File dir) throws InterruptedException {
        ModelResult<List<FileInfo>> result = new ModelResult<>();
        new FileStorageModelImpl().getFirstLevelInfoOfDirectory(dir, result);
        return result.get();
    }

    /**
     * Runs every task already queued on the main looper without waiting for anything else.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void copyPastesFilesAndFoldersAndAClashBecomesNumbered() throws Exception {
        File a = write(new File(mRoot, "src/a.txt"), "hello");
        File dir = new File(mRoot, "src/dir");
        write(new File(dir, "inner.txt"), "in");
        File dest = new File(mRoot, "dest");
        // A file named a.txt already in the destination forces a clash for the copied a.txt.
        write(new File(dest, "a.txt"), "old");

        ModelResult<FileOperationResult<ArrayList<String>>> result = new ModelResult<>();
        mModel.copyFiles(infos(a, dir), dest.getPath(), result);
        FileOperationResult<ArrayList<String>> copied = result.get();
        // as the storage page does after a paste
        MediaStoreUpdateHelelper.rescanAddedFileForMediaStore(mActivity, copied.getResult());

        assertEquals(0, copied.getResultStatus());
        // Returned paths are the new top-level entries in input order: the clashing file gets
        // "(1)" before its extension, while the folder keeps its name because dest had no "dir".
        assertEquals(Arrays.asList(new File(dest, "a(1).txt").getPath(), new File(dest, "dir").getPath()), copied.getResult());
        assertEquals("hello", read(new File(dest, "a(1).txt")));
        // The copy did not overwrite the file that was already there.
        assertEquals("old", read(new File(dest, "a.txt")));
        assertEquals("in", read(new File(dest, "dir/inner.txt")));
        // A copy leaves both sources in place.
        assertTrue(a.exists() && new File(dir, "inner.txt").exists());
        // Media rows appear off the main thread; the folder's child shows that the rescan of a
        // folder path also covers what it contains.
        awaitMedia(new File(dest, "a(1).txt"), true);
        awaitMedia(new File(dest, "dir/inner.txt"), true);
    }

    @Test
    public void moveTakesFilesAwayAndNumbersAClash() throws Exception {
        File m = write(new File(mRoot, "from/m.txt"), "m");
        File dir = new File(mRoot, "from/mdir");
        write(new File(dir, "x.txt"), "x");
        File dest = new File(mRoot, "to");
        write(new File(dest, "m.txt"), "there");
        List<FileInfo> moved = infos(m, dir);
        // The old paths are taken before moveFiles, so the media cleanup below gets the source
        // paths whatever the move does to the FileInfo objects.
        String[] oldPaths = MediaStoreUpdateHelelper.getPathArray(moved);

        ModelResult<FileOperationResult<ArrayList<String>>> result = new ModelResult<>();
        mModel.moveFiles(moved, dest.getPath(), result);
        FileOperationResult<ArrayList<String>> done = result.get();
        // Removes the rows of the old paths and then scans the new ones, the same two steps a
        // caller makes after a move.
        MediaStoreUpdateHelelper.deleteFileInfoFromMediaStoreASync(oldPaths);
        MediaStoreUpdateHelelper.rescanAddedFileForMediaStore(mActivity, done.getResult());

        assertEquals(0, done.getResultStatus());
        // As with copy, the clashing file becomes "m(1).txt" and the folder keeps its name.
        assertEquals(Arrays.asList(new File(dest, "m(1).txt").getPath(), new File(dest, "mdir").getPath()), done.getResult());
        assertFalse(m.exists());
        assertFalse(dir.exists());
        assertEquals("m", read(new File(dest, "m(1).txt")));
        assertEquals("x", read(new File(dest, "mdir/x.txt")));
        // The moved folder's child loses its old row and gains one at the new place.
        awaitMedia(new File(dir, "x.txt"), false);
        awaitMedia(new File(dest, "mdir/x.txt"), true);
    }

    @Test
    public void deleteAsksFirstThenRemovesFilesAndTheirMediaRows() throws Exception {
        File f = write(new File(mRoot, "del/f.jpg"), "f");
        File dir = new File(mRoot, "del/sub");
        File inner = write(new File(dir, "i.mp3"), "i");
        // Scanning first creates the rows, so the test can show that delete removes them; passing
        // the folder path also adds its child, which is awaited.
        MediaStoreUpdateHelelper.rescanAddedFileForMediaStore(mActivity, new String[]{f.getPath(), dir.getPath()});
        awaitMedia(inner, true);
        // The folder lists f.jpg and sub, and this listing is read again after the delete.
        assertEquals(2, list(f.getParentFile()).size());
        ModelResult<Object> result = new ModelResult<>();

        // deleteFiles shows a confirmation first and deletes nothing until its positive button is
        // clicked.
        new DeleteManager().deleteFiles(infos(f, dir), result, mActivity, null, null, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete these 2 items?", shadowOf(dialog).getMessage().toString());
        assertTrue(f.exists());
        // Confirming starts the deletion, and result.get() waits for it to finish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        result.get();

        assertFalse(f.exists());
        assertFalse(dir.exists());
        assertFalse(inMedia(f));
        assertFalse(inMedia(inner));
        // Exactly one notification, of type 5.
        assertEquals(Arrays.asList(5), mNotified);
        // the storage page reloads on 5: the folder no longer lists them
        assertTrue(list(f.getParentFile()).isEmpty());
    }

    @Test
    public void renameRefusesABadAndATakenNameThenRenames() throws Exception {
        File file = write(new File(mRoot, "ren/old.txt"), "r");
        write(new File(mRoot, "ren/taken.txt"), "t");
        FileInfo info = infos(file).get(0);
        // A one-element array lets the anonymous listener set a flag the test can read.
        final boolean[] succeeded = new boolean[1];

        new RenameManager().renameFile(info, mActivity, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                succeeded[0] = true;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_dialog_input);
        TextView error = dialog.findViewById(R.id.error);
        // The dialog opens with the current name filled in.
        assertEquals("old.txt", input.getText().toString());

        // A colon is one of the refused characters; the error view shows and the dialog stays
        // open.
        input.setText("a:b.txt");
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("The name can not include \\/:\"*?<>|", error.getText().toString());

        // The name of an existing sibling is refused with a different message.
        input.setText("taken.txt");
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals("The name has already existed", error.getText().toString());
        // After both refusals the file is untouched and the success listener has not run.
        assertTrue(file.exists() && !succeeded[0]);

        input.setText("new.txt");
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        File renamed = new File(mRoot, "ren/new.txt");
        assertTrue(succeeded[0]);
        assertFalse(dialog.isShowing());
        assertEquals("r", read(renamed));
        // renameFile updates the passed FileInfo in place with the new path and name.
        assertEquals(renamed.getPath(), info.getPath());
        assertEquals("new.txt", info.getName());
        // A successful rename posts exactly one notification, of type 1.
        assertEquals(Arrays.asList(1), mNotified);
        // The media row follows the rename: present at the new path, gone at the old one.
        awaitMedia(renamed, true);
        awaitMedia(file, false);
    }

    @Test
    public void newFolderIsMadeOnceThenItsNameIsTaken() {
        File folder = new File(mRoot, "made/untitled_folder");
        // Only the parent is made here, so createFolder has to make the last folder itself.
        folder.getParentFile().mkdirs();

        // Status 0 when the folder is created; a second call on the same path gives status 2.
        assertEquals(0, FileUtil.createFolder(folder.getPath()).getResultStatus());
        assertTrue(folder.isDirectory());
        assertEquals(2, FileUtil.createFolder(folder.getPath()).getResultStatus());
    }

    @Test
    public void detailsShowNameSizeAndContents() throws Exception {
        File dir = new File(mRoot, "info");
        write(new File(dir, "one.txt"), "12345");

        // Shows an AlertDialog whose message must hold the name, a child count of 1 for the single
        // file, and the full path.
        FileCategoryDetailHelper.getStorageDetailInfo(infos(dir).get(0), mActivity);

        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("Name: info") && message.contains("Contains: 1") && message.contains(dir.getPath()));
    }

    @Test
    public void clickingAFileOpensItOutsideAndAFolderListsIt() throws Exception {
        File file = write(new File(mRoot, "open/readme.txt"), "r");
        final List<Object> delivered = new ArrayList<>();
        // Records every onNext before passing it on, so the test can prove that clicking a file
        // delivers no data.
        OnModelLoadListener<List<FileInfo>> listener = new ModelResult<List<FileInfo>>() {
            @Override
            public void onNext(List<FileInfo> data) {
                delivered.add(data);
                super.onNext(data);
            }
        };

        mModel.clickFile(infos(file).get(0), mActivity, listener);
        // Idling runs any start of an activity that was posted to the main looper.
        idle();
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("text/plain", opened.getType());
        assertEquals(Uri.fromFile(file), opened.getData());
        assertTrue(delivered.isEmpty());

        ModelResult<ArrayList<FileInfo>> folder = new ModelResult<>();
        // Clicking a folder delivers its listing through the listener, whose first entry is
        // readme.txt.
        mModel.clickFile(infos(file.getParentFile()).get(0), mActivity, folder);
        assertEquals("readme.txt", folder.get().get(0).getName());
        // getNextStartedActivity removes the intent it returns, so the earlier call already took
        // the file's intent; null here means the folder click started nothing.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void encryptMovesTheFilesIntoTheSafeBox() throws Exception {
        File secret = write(new File(mRoot, "enc/secret.txt"), "s");
        ArrayList<FileInfo> files = new ArrayList<>(infos(secret));
        ModelResult<Object> started = new ModelResult<>();

        // The callback gets the same list, a result, the activity and 6; the test then waits for a
        // notification of type 6 on the bus.
        mModel.addToSafeBox(files, new SafeBoxOperationAddCallBack(files, started, mActivity, 6));
        // Polls the main looper for at most five seconds until type 6 arrives.
        long end = System.currentTimeMillis() + 5000;
        while (!mNotified.contains(6) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
        }

        assertFalse(secret.exists());
        // The first safe box entry's id, parsed by FileIdHelper, gives back the original path of
        // the file.
        assertEquals(secret.getPath(), FileIdHelper.parseId(SafeBoxManager.getFiles().get(0).getSafeFileId()));
    }

    @Test
    public void copyingAFolderIntoItsOwnSubfolderCopiesItOnce() throws Exception {
        File dir = new File(mRoot, "self");
        write(new File(dir, "s.txt"), "s");
        File sub = new File(dir, "sub");
        sub.mkdirs();

        ModelResult<FileOperationResult<ArrayList<String>>> result = new ModelResult<>();
        // The destination lies inside the folder being copied.
        mModel.copyFiles(infos(dir), sub.getPath(), result);

        assertEquals(0, result.get().getResultStatus());
        assertEquals("s", read(new File(sub, "self/s.txt")));
        assertTrue(new File(sub, "self/sub").isDirectory());
        // The copy holds sub as it was, empty, and does not contain itself again, so the copy goes
        // one level deep.
        assertFalse(new File(sub, "self/sub/self").exists());
    }

    @Test
    public void failuresReportTheirStatusAndDeleteGivesNoNext() throws Exception {
        // a source that vanished after it was listed: status 5 beside one that landed, an error alone
        File gone = new File(mRoot, "missing.txt");
        // Written so getFileSelfInfo sees a real file, then deleted, so the FileInfo names a path
        // that no longer exists.
        List<FileInfo> goneInfo = infos(write(gone, "x"));
        gone.delete();
        List<FileInfo> both = new ArrayList<>(goneInfo);
        both.addAll(infos(write(new File(mRoot, "kept.txt"), "k")));
        ModelResult<FileOperationResult<ArrayList<String>>> copyPart = new ModelResult<>();
        // One missing and one existing source give status 5 with a single returned path, the file
        // that was copied.
        mModel.copyFiles(both, new File(mRoot, "d").getPath(), copyPart);
        assertEquals(5, copyPart.get().getResultStatus());
        assertEquals(1, copyPart.get().getResult().size());

        final List<String> calls = new ArrayList<>();
        // Records the error and then completes the result, so the wait on get() below ends.
        ModelResult<FileOperationResult<ArrayList<String>>> copyGone = new ModelResult<FileOperationResult<ArrayList<String>>>() {
            @Override
            public void onError(Throwable e) {
                calls.add("copy error");
                onCompleted();
            }
        };
        mModel.copyFiles(goneInfo, new File(mRoot, "d").getPath(), copyGone);
        copyGone.get();
        // Deleting the missing file must reach onError and never onNext.
        new DeleteManager().deleteFiles(goneInfo, new ModelResult<Object>() {
            @Override
            public void onError(Throwable e) {
                calls.add("error");
                onCompleted();
            }

            @Override
            public void onNext(Object data) {
                calls.add("next");
            }
        }, mActivity, null, null, null);
        // Nothing is deleted until the confirmation is accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        long end = System.currentTimeMillis() + 5000;
        // Polls the main looper for at most five seconds until both calls are recorded.
        while (calls.size() < 2 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
        }
        // Only the two errors, in this order, with no "next" from the delete.
        assertEquals(Arrays.asList("copy error", "error"), calls);
        // No failure posts a success notification.
        assertTrue(mNotified.isEmpty());
    }

    @Test
    public void aRemovableCardWithoutTheGrantAsksForItAndTheGrantRerunsTheOperation() throws Exception {
        // a second volume, as a device with a card reports it (Robolectric reports one)
        final File card = new File(mRoot.getParentFile(), "card");
        // The app's own files folder on the card, the kind of entry getExternalFilesDirs returns
        // for a second volume.
        final File cardFiles = new File(card, "Android/data/com.ralsadex.filemanager/files");
        cardFiles.mkdirs();
        // Replaces the static BaseApplication.sContext through reflection with a wrapper whose
        // getExternalFilesDirs returns two entries, so code asking that context sees the card as a
        // second volume.
        Field context = BaseApplication.class.getDeclaredField("sContext");
        context.setAccessible(true);
        context.set(null, new ContextWrapper(mActivity.getApplicationContext()) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[]{getBaseContext().getExternalFilesDir(type), cardFiles};
            }
        });
        File target = new File(card, "dest");
        ModelResult<FileOperationResult<ArrayList<String>>> copy = new ModelResult<>();
        mModel.copyFiles(infos(write(new File(mRoot, "c.txt"), "c")), target.getPath(), copy);
        // Without a grant, copying to the card gives status 1, createFolder also gives 1, and
        // nothing is created there.
        assertEquals(1, copy.get().getResultStatus());
        assertEquals(1, FileUtil.createFolder(target.getPath()).getResultStatus());
        assertFalse(target.exists());

        final List<String> reruns = new ArrayList<>();
        // A dynamic proxy for ISafAccess that records the name of every method invoked on it, so
        // the test sees which operation the grant runs again.
        SafManager.ISafAccess access = (SafManager.ISafAccess) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{SafManager.ISafAccess.class}, (p, m, a) -> reruns.add(m.getName()));
        // Operation code 2 and its access object are set before the request, and the result
        // callback reads them.
        SafManager.getInstance().setOperationCode(2, access);
        SafManager.getInstance().requestSafPermissionFromActivity(mActivity);
        // The request opens the system folder picker with ACTION_OPEN_DOCUMENT_TREE.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(mActivity).getNextStartedActivity().getAction());
        // A canceled result shows the toast and runs nothing.
        SafManager.getInstance().onActivityResult(mActivity, SafManager.REQUEST_CODE_SAF, Activity.RESULT_CANCELED, null);
        assertEquals("Can not get the permission to write to the SD card", ShadowToast.getTextOfLatestToast());
        assertTrue(reruns.isEmpty());

        // Set again before the granted result, so the run that follows does not depend on state
        // left by the canceled result.
        SafManager.getInstance().setOperationCode(2, access);
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/CARD-1%3A");
        SafManager.getInstance().onActivityResult(mActivity, SafManager.REQUEST_CODE_SAF, Activity.RESULT_OK, new Intent().setData(tree));
        // Code 2 leads to exactly one doCopyFiles call.
        assertEquals(Arrays.asList("doCopyFiles"), reruns);
        // The granted tree Uri is stored and returned for the activity.
        assertEquals(tree, SafManager.getInstance().getTreeUri(mActivity));
        // Once the grant is held, getFileOperation returns FileOperationForHigheRKitkat for a path
        // on the card.
        assertTrue(FileOperationModelImpl.getFileOperation(target.getPath()) instanceof com.ralsadex.filemanager.utils.FileOperationForHigheRKitkat);
    }
}

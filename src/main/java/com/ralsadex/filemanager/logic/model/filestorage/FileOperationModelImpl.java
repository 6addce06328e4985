/*
 * Carries out the screens' file actions. Copy, move and delete wrap their work in run, so onStart
 * fires on the caller's thread, the work runs on an io thread and onNext with onCompleted, or
 * onError, arrive on the main thread. Every path goes through getFileOperation, and a null back
 * end stops the batch with status 1. createFolder and rename are static and run on the calling
 * thread.
 */
package com.ralsadex.filemanager.logic.model.filestorage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.orhanobut.logger.Logger;
import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.FileDataLoader;
import com.ralsadex.filemanager.data.bizz.FileOperationResult;
import com.ralsadex.filemanager.data.bizz.SafManager;
import com.ralsadex.filemanager.data.bizz.safebox.SafeBoxManager;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.ui.fragment.safebox.SafeBoxOperationAddCallBack;
import com.ralsadex.filemanager.utils.FileOperationForBellowKitkat;
import com.ralsadex.filemanager.utils.FileOperationForHigheRKitkat;
import com.ralsadex.filemanager.utils.FileOperationForKitkata;
import com.ralsadex.filemanager.utils.FileUtil;
import com.ralsadex.filemanager.utils.IFileOperation;
import com.ralsadex.filemanager.utils.MediaStoreUpdateHelelper;
import com.ralsadex.mvp.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * File operations behind the storage, category and search screens. The back end is picked per
 * target: java.io on internal storage (and below KitKat), the media-provider route on KitKat's
 * removable card, the SAF tree on Lollipop and later, where a missing grant gives status 1. The
 * folder listings an operation changes are dropped from FileDataLoader's cache.
 */
public class FileOperationModelImpl implements FileOperationModel {

    /** 0 browsing, 1 selecting. */
    public static int mCurrentFileOperationState = 0;

    @Override
    public void clickFile(final FileInfo fileInfo, Context context, final OnModelLoadListener<? super ArrayList<FileInfo>> listener) {
        File file = new File(fileInfo.getPath());
        // Only a folder produces listener calls; for a file the listener is never called, not even
        // onStart.
        if (file.isDirectory()) {
            new FileStorageModelImpl().getFirstLevelInfoOfDirectory(file, new OnModelLoadListener<List<FileInfo>>() {
                @Override
                public void onStart() {
                    if (listener != null) listener.onStart();
                }

                @Override
                public void onCompleted() {
                    if (listener != null) listener.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    if (listener != null) listener.onError(e);
                }

                @Override
                public void onNext(List<FileInfo> fileInfos) {
                    if (listener != null) {
                        // Copied into a new ArrayList because the listener takes an ArrayList
                        // while the loader gives a List; a null listing becomes an empty list
                        // rather than a null onNext.
                        listener.onNext(fileInfos == null ? new ArrayList<FileInfo>() : new ArrayList<>(fileInfos));
                    }
                }
            });
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = FileUtil.getMimeType(file.getName());
        intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
        // Android refuses startActivity from a non-Activity context, such as the application
        // context, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no installed app for the type, the user gets a toast instead of a crash.
            ToastUtils.showShort(R.string.file_operation_no_app_to_open);
        }
    }

    @Override
    public void copyFiles(final List<FileInfo> fileInfos, final String destDir, OnModelLoadListener<FileOperationResult<ArrayList<String>>> listener) {
        run(listener, new Callable<FileOperationResult<ArrayList<String>>>() {
            @Override
            public FileOperationResult<ArrayList<String>> call() {
                // Only the destination is checked for a back end here; unlike moveFiles, sources
                // are not checked for a grant.
                IFileOperation op = getFileOperation(destDir);
                if (op == null) {
                    // Status 1 arrives as an ordinary onNext, not onError, so the screen can ask
                    // for the SAF grant.
                    return new FileOperationResult<>(1);
                }
                ArrayList<String> paths = new ArrayList<>();
                // Shared across the whole batch, so a copy made earlier is never walked as a
                // source later.
                Set<String> made = new HashSet<>();
                boolean ok = true;
                // Cleared before copying, so even a batch that ends in onError leaves no stale
                // listing of the destination.
                FileDataLoader.from().clearCache(destDir);
                for (FileInfo info : fileInfos) {
                    // A failing entry does not stop the batch; later entries are still tried.
                    String path = copyEntry(op, info.getPath(), destDir, made);
                    if (path == null) {
                        ok = false;
                    } else {
                        paths.add(path);
                    }
                }
                return landed(ok, paths, destDir);
            }
        });
    }

    /** 0 when every entry landed, 5 when some did; when none did, the caller's onError reports it. */
    private static FileOperationResult<ArrayList<String>> landed(boolean ok, ArrayList<String> paths, String destDir) {
        // Example: three entries with two copied give status 5 and two paths. None copied throws,
        // which run turns into onError. An empty input list gives status 0 with no paths.
        if (!ok && paths.isEmpty()) {
            throw new IllegalStateException("nothing landed in " + destDir);
        }
        return new FileOperationResult<>(ok ? 0 : 5, paths);
    }

    /** Copies one entry, a folder with its contents; copies made here are not copied again. */
    private static String copyEntry(IFileOperation op, String src, String destDir, Set<String> made) {
        // Children are listed before the copy exists, so copying a folder into itself leaves the
        // fresh copy out of this level's children.
        File[] children = new File(src).listFiles();
        String path = op.copyFile(src, destDir);
        if (path == null) {
            return null;
        }
        // Recorded so that when the destination lies inside the source, e.g. /a copied into /a/b,
        // the walk of /a/b skips the fresh /a/b/a its listing now holds, instead of copying it
        // into itself without end.
        made.add(path);
        if (children != null) {
            for (File child : children) {
                // One failed child fails the whole entry; anything already copied stays on disk
                // and its path is not reported.
                if (!made.contains(child.getAbsolutePath()) && copyEntry(op, child.getAbsolutePath(), path, made) == null) {
                    return null;
                }
            }
        }
        return path;
    }

    @Override
    public void moveFiles(final List<FileInfo> fileInfos, final String destDir, OnModelLoadListener<FileOperationResult<ArrayList<String>>> listener) {
        run(listener, new Callable<FileOperationResult<ArrayList<String>>>() {
            @Override
            public FileOperationResult<ArrayList<String>> call() {
                // The destination and every source are checked before anything moves, so a missing
                // grant on either side changes nothing.
                IFileOperation op = getFileOperation(destDir);
                if (op == null) {
                    return new FileOperationResult<>(1);
                }
                for (FileInfo info : fileInfos) {
                    if (getFileOperation(info.getPath()) == null) {
                        return new FileOperationResult<>(1);
                    }
                }
                ArrayList<String> paths = new ArrayList<>();
                boolean ok = true;
                FileDataLoader.from().clearCache(destDir);
                for (FileInfo info : fileInfos) {
                    File src = new File(info.getPath());
                    // The source folder's listing changes too, so its cache is dropped as well as
                    // the destination's.
                    FileDataLoader.from().clearCache(src.getParent());
                    File target = new File(FileUtil.makePath(destDir, src.getName()));
                    // On one volume a free name is a rename; otherwise copy, then delete the source.
                    if (op instanceof FileOperationForBellowKitkat && getFileOperation(src.getPath()) instanceof FileOperationForBellowKitkat
                            && !target.exists() && src.renameTo(target)) {
                        // renameTo can fail across file systems; the entry then falls through to
                        // copy and delete.
                        paths.add(target.getPath());
                        continue;
                    }
                    // When the name is taken, no rename is tried; copyFile's clash naming gives
                    // the copy a free name, as in copyFiles. Each move starts its own set.
                    String path = copyEntry(op, src.getPath(), destDir, new HashSet<String>());
                    // The source is deleted through its own back end, and only after the whole
                    // copy succeeded. If the delete fails, the copy stays and the entry counts as
                    // failed.
                    if (path != null && getFileOperation(src.getPath()).deleteFile(src.getPath())) {
                        paths.add(path);
                    } else {
                        ok = false;
                    }
                }
                return landed(ok, paths, destDir);
            }
        });
    }

    @Override
    public void deleteFile(final List<FileInfo> fileInfos, OnModelLoadListener<FileOperationResult> listener) {
        run(listener, new Callable<FileOperationResult>() {
            @Override
            public FileOperationResult call() {
                // Every path is checked first, so a missing grant deletes nothing.
                for (FileInfo info : fileInfos) {
                    if (getFileOperation(info.getPath()) == null) {
                        return new FileOperationResult(1);
                    }
                }
                List<String> deleted = new ArrayList<>();
                boolean ok = true;
                for (FileInfo info : fileInfos) {
                    // Each entry's parent listing is dropped whether or not its delete succeeds.
                    FileDataLoader.from().clearCache(FileUtil.getParentDir(info.getPath()));
                    if (getFileOperation(info.getPath()).deleteFile(info.getPath())) {
                        deleted.add(info.getPath());
                    } else {
                        ok = false;
                    }
                }
                // Only paths really deleted leave the media store; failed ones stay indexed.
                MediaStoreUpdateHelelper.deleteFileInfoFromMediaStore(deleted.toArray(new String[deleted.size()]));
                // Unlike copy and move, all entries failing still gives status 5 through onNext
                // rather than onError; an empty list gives 0.
                return new FileOperationResult(ok ? 0 : 5);
            }
        });
    }

    @Override
    public void addToSafeBox(ArrayList<FileInfo> fileInfos, SafeBoxOperationAddCallBack callBack) {
        List<String> paths = new ArrayList<>();
        for (FileInfo info : fileInfos) {
            paths.add(info.getPath());
        }
        // Runs on the caller's thread without run, so no onStart or listener calls happen; the
        // outcome arrives only through callBack.
        SafeBoxManager.addFiles(paths, callBack);
    }

    /** Creates a folder; 2 when the name is taken, 1 when the card needs the SAF grant. */
    public static FileOperationResult createFolder(String path) {
        // The name check comes before the back-end check, so a taken name gives 2 even on a card
        // without the grant.
        if (new File(path).exists()) {
            return new FileOperationResult(2);
        }
        IFileOperation op = getFileOperation(path);
        // The parent listing is dropped even when the grant is missing and nothing gets created.
        FileDataLoader.from().clearCache(FileUtil.getParentDir(path));
        return op == null ? new FileOperationResult(1) : op.createFolder(path);
    }

    /** Renames in place; 2 when the new name is taken, 1 when the card needs the SAF grant. */
    public static FileOperationResult rename(FileInfo fileInfo, String newName) {
        // Checks newName inside the folder FileUtil.getPathFromFilepath gives for the old path; an
        // existing file or folder of that name gives 2.
        if (new File(FileUtil.makePath(FileUtil.getPathFromFilepath(fileInfo.getPath()), newName)).exists()) {
            return new FileOperationResult(2);
        }
        IFileOperation op = getFileOperation(fileInfo.getPath());
        FileDataLoader.from().clearCache(FileUtil.getParentDir(fileInfo.getPath()));
        return op == null ? new FileOperationResult(1) : op.renameFile(fileInfo.getPath(), newName);
    }

    /** The back end for a path, or null when its card needs the SAF grant first. */
    public static IFileOperation getFileOperation(String path) {
        // Below KitKat, or for any path FileUtil places on no removable card, the java.io back end
        // is used; only removable-card paths on KitKat and later reach the checks below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || FileUtil.getRemovableCardRoot(path) == null) {
            return new FileOperationForBellowKitkat();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // KitKat on a removable card needs no grant.
            return new FileOperationForKitkata();
        }
        // Lollipop and later on a removable card need a saved SAF tree uri; a card path before the
        // user grants the tree gives null, which callers report as status 1. A new back end is
        // made on every call.
        return SafManager.getInstance().getTreeUri(BaseApplication.getContext()) == null ? null : new FileOperationForHigheRKitkat();
    }

    /** onStart now, the work on a worker thread, the result on the main thread. */
    private static <T> void run(final OnModelLoadListener<? super T> listener, Callable<T> work) {
        // The listener must be non-null here, unlike in clickFile.
        listener.onStart();
        // fromCallable emits the single result and completes; an exception from the work, such as
        // from landed, skips onNext and goes to onError.
        Observable.fromCallable(work)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                        listener.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "file operation failed");
                        listener.onError(e);
                    }

                    @Override
                    public void onNext(T result) {
                        listener.onNext(result);
                    }
                });
    }
}

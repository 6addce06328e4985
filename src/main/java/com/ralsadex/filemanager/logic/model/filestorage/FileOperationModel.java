/*
 * Declares the file actions the screens call; the listener results of copy, move and delete carry
 * a FileOperationResult status, while safe-box adds answer through their own callback instead of a
 * listener.
 */
package com.ralsadex.filemanager.logic.model.filestorage;

import android.content.Context;

import com.ralsadex.filemanager.data.bizz.FileOperationResult;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.ui.fragment.safebox.SafeBoxOperationAddCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens do with files. Results come back on the main thread; onStart runs on the caller's.
 */
public interface FileOperationModel {

    /** A folder: its children go to onNext. A file: opened in an outside app by its type, no onNext. */
    void clickFile(FileInfo fileInfo, Context context, OnModelLoadListener<? super ArrayList<FileInfo>> listener);

    /** Result: the new top-level paths; a clash gets name(1).ext. */
    void copyFiles(List<FileInfo> fileInfos, String destDir, OnModelLoadListener<FileOperationResult<ArrayList<String>>> listener);

    /**
     * A path appears in the result only after its source was renamed away, or copied and then
     * deleted.
     */
    void moveFiles(List<FileInfo> fileInfos, String destDir, OnModelLoadListener<FileOperationResult<ArrayList<String>>> listener);

    /**
     * The result carries only a status, no paths.
     */
    void deleteFile(List<FileInfo> fileInfos, OnModelLoadListener<FileOperationResult> listener);

    void addToSafeBox(ArrayList<FileInfo> fileInfos, SafeBoxOperationAddCallBack callBack);
}

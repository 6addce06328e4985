/*
 * Declares what each storage back end must supply: folder creation and rename report a
 * FileOperationResult, copies return the new path or null, and delete returns a boolean.
 */
package com.ralsadex.filemanager.utils;

import com.ralsadex.filemanager.data.bizz.FileOperationResult;
import com.ralsadex.filemanager.data.bizz.safebox.FileOperationListener;

/**
 * One storage back end: java.io, the KitKat media-provider route, or the SAF tree on Lollipop and later.
 */
public interface IFileOperation {

    FileOperationResult createFolder(String dirPath);

    /** Copies one entry into desDir under a free name; a folder gives only the empty folder. Returns the new path or null. */
    String copyFile(String src, String desDir);

    /**
     * Same contract as the two-argument copy, with a listener handed to the back end.
     */
    String copyFile(String src, String desDir, FileOperationListener listener);

    boolean deleteFile(String path);

    /** newName is a bare name in src's folder. */
    FileOperationResult renameFile(String src, String newName);
}

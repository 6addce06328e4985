/*
 * Implements folder creation, copying, deletion and renaming, routing most writes through
 * FileOperationForKitkatHack and the application's ContentResolver rather than plain java.io
 * calls. Copying first picks a destination name that does not clash, then either creates a folder
 * or streams bytes into a resolver output stream while reporting progress. Deletion goes through
 * the resolver and is confirmed by checking the file on disk. Renaming uses File.renameTo
 * directly, and results are reported as FileOperationResult codes, null or booleans depending on
 * the method.
 */
package com.ralsadex.filemanager.utils;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.data.bizz.FileOperationResult;
import com.ralsadex.filemanager.data.bizz.safebox.FileOperationListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOperationForKitkata extends Object implements IFileOperation {
    /**
     * Size of each read/write chunk in the copy loop; progress is reported once per chunk.
     */
    private static final int BUFFER_SIZE = 16384;

    @Override
    public FileOperationResult createFolder(String fullPath) {
        boolean ret = true;

        try {
            // An IOException from the helper is treated like a false return, so both give code 5
            // instead of 0.
            ret = FileOperationForKitkatHack.mkdir(
                    BaseApplication.getContext(), new File(fullPath));
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
        }

        return new FileOperationResult(ret ? 0 : 5);
    }

    @Override
    public String copyFile(String srcFilePath, String dstFolderPath) {
        // Copies with no listener, so no progress is reported.
        return copyFile(srcFilePath, dstFolderPath, null);
    }

    @Override
    public String copyFile(String srcFilePath, String dstFolderPath,
            FileOperationListener listener) {
        File srcFile = new File(srcFilePath);
        String dstFileName = srcFile.getName();
        String dstFilePath = FileUtil.makePath(dstFolderPath, dstFileName);
        File dstFile = new File(dstFilePath);

        // Append "(n)" to the name until it no longer clashes with an existing file
        int num = 1;
        while (dstFile.exists()) {
            // The name is rebuilt from the source name on each pass, so suffixes replace rather
            // than pile up. If FileUtil splits report.txt into report and txt, the tries are
            // report(1).txt, then report(2).txt.
            dstFileName = FileUtil.getNameFromFilename(srcFile.getName());
            String dstFileExt = FileUtil.getExtFromFilename(srcFile.getName());
            if (!TextUtils.isEmpty(dstFileExt)) {
                dstFileName += "(" + num + ")" + "." + dstFileExt;
            } else {
                // With no extension, a name ending in a dot keeps that dot before the suffix, e.g.
                // a. would become a.(1) if the base name comes back as a.
                int index = srcFile.getName().lastIndexOf('.');
                if (index == srcFile.getName().length() - 1) {
                    dstFileName += ".";
                }
                dstFileName += "(" + num + ")";
            }
            dstFilePath = FileUtil.makePath(dstFolderPath, dstFileName);
            dstFile = new File(dstFilePath);
            num += 1;
        }
        // The source check comes after the name search, so a missing source still returns null.
        if (!srcFile.exists()) {
            return null;
        }
        if (srcFile.isDirectory()) {
            try {
                // For a directory only the destination folder itself is created; this method
                // copies nothing inside it.
                boolean result = FileOperationForKitkatHack.mkdir(
                        BaseApplication.getContext(), dstFile);
                if (!result) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            InputStream is = null;
            OutputStream os = null;

            try {
                is = new FileInputStream(new File(srcFilePath));
                // The destination is opened through a Uri from the helper and the ContentResolver,
                // not with a FileOutputStream.
                Uri uri = FileOperationForKitkatHack.getUriFromFile(dstFilePath,
                        BaseApplication.getContext());
                os = BaseApplication.getContext().getContentResolver()
                        .openOutputStream(uri);

                if (is != null && os != null) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len = 0;
                    long position = 0;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        // position is the running byte total, e.g. 16384 after the first full
                        // chunk and 32768 after the second.
                        position += len;
                        if (listener != null) {
                            listener.onProgress(position);
                        }
                    }
                } else {
                    return null;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return dstFilePath;
    }

    @Override
    public boolean deleteFile(String filePath) {
        boolean ret = false;
        ContentResolver resolver = BaseApplication.getContext().getContentResolver();
        try {
            Uri uri = FileOperationForKitkatHack.getUriFromFile(filePath,
                    BaseApplication.getContext());
            // The resolver's return value is ignored; success is decided only by whether the file
            // is gone from disk afterwards.
            resolver.delete(uri, null, null);
            File file = new File(filePath);
            if (!file.exists()) {
                ret = true;
            }
        } catch (Exception e) {
            // Any exception, including one while building the Uri, reports the delete as failed.
            ret = false;
        }
        return ret;
    }

    @Override
    public FileOperationResult renameFile(String oldFilePath, String newFileName) {
        File oldFile = new File(oldFilePath);
        String oldFolderPath = FileUtil.getPathFromFilepath(oldFilePath);
        // The new name is placed in the same folder as the old file, so this renames in place and
        // does not move the file.
        String newFilePath = FileUtil.makePath(oldFolderPath, newFileName);
        File newFile = new File(newFilePath);
        // An existing target yields code 2 and renameTo is never attempted, so the existing file
        // is not overwritten.
        if (newFile.exists()) {
            return new FileOperationResult(2);
        } else {
            boolean ret = oldFile.renameTo(new File(newFilePath));
            if (ret) {
                return new FileOperationResult(0);
            } else {
                return new FileOperationResult(5);
            }
        }
    }
}

/*
 * Does the same operations as the java.io version but reaches each path through
 * FileUtil.getDocumentFile and the app context, so writes, deletes and renames go through
 * DocumentFile and the content resolver. Copying reads the source with java.io and writes to the
 * document's Uri. It uses the same free-name search, the same copy return value (the path or null)
 * and codes 0 and 5, but never 2.
 */
package com.ralsadex.filemanager.utils;

import android.net.Uri;
import android.support.v4.provider.DocumentFile;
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

public class FileOperationForHigheRKitkat implements IFileOperation{
    /**
     * Progress is reported after each chunk of at most this many bytes.
     */
    public final static int BUFFER_SIZE = 0x4000; // 16K

    @Override
    public FileOperationResult createFolder(String dirPath) {
        FileOperationResult result;
        boolean successCode = true;
        // true is passed for folder paths, false for files. Success needs a document that exists
        // afterwards, so a folder that already exists also gives 0.
        DocumentFile document = FileUtil.getDocumentFile(new File(dirPath), true, BaseApplication.getContext());
        if (document == null || !document.exists())
            successCode = false;
        result = new FileOperationResult(successCode ? 0 : 5);

        return result;
    }


    @Override
    public String copyFile(String src,String des) {
        return copyFile(src, des, null);
    }

    @Override
    public String copyFile(String src, String des, FileOperationListener listener) {
        String resultPath = null;

        InputStream is = null;
        OutputStream os = null;
        Uri.parse(FileUtil.encodePath(des));

        File srcFile = new File(src);
        String name = srcFile.getName();
        String outPath = FileUtil.makePath(des, name);
        File outFile = new File(outPath);

        int index = 1;
        // Same free-name search as the java.io copy: the source name with (1), (2) and so on.
        while(outFile.exists()){
            String nameOriginal = FileUtil.getNameFromFilename(srcFile.getName());
            String extOriginal = FileUtil.getExtFromFilename(srcFile.getName());
            String nameNew = "";
            if (!TextUtils.isEmpty(extOriginal))
                nameNew = nameOriginal + "(" + index + ")" + "." + extOriginal;
            else{
                int i = srcFile.getName().lastIndexOf('.');
                if(i==(srcFile.getName().length()-1)){
                    nameOriginal += ".";
                }
                nameNew = nameOriginal + "(" + index + ")" ;
            }
            outPath = FileUtil.makePath(des, nameNew);
            outFile = new File(outPath);
            index++;
        }

        // A missing source skips everything and returns null.
        if (srcFile.exists()) {
            try {
                if (srcFile.isDirectory()) {
                    // A folder source becomes an empty folder document at the free name; its
                    // contents are not copied.
                    DocumentFile createdDocument = FileUtil.getDocumentFile(outFile, true, BaseApplication.getContext());
                    resultPath = createdDocument == null ? null : outPath;
                } else {
                    // A null document returns at once; nothing is open yet, so finally has nothing
                    // to close.
                    DocumentFile singleDocument = FileUtil.getDocumentFile(outFile, false, BaseApplication.getContext());
                    if (singleDocument != null) {
                        is = new FileInputStream(new File(src));
                        // The output goes through the content resolver on the document's Uri, not
                        // through a File path.
                        os = BaseApplication.getContext().getContentResolver()
                                .openOutputStream(singleDocument.getUri());
                        int len = 0;
                        long progress = 0;
                        byte[] buffer = new byte[BUFFER_SIZE];
                        if (is != null && os != null)
                            while ((len = is.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                                progress += len;
                                if(listener != null){
                                    listener.onProgress(progress);
                                }
                            }
                        // Set only once the whole file is written: a read or write error above, or
                        // no output stream, leaves null, as in the java.io version.
                        resultPath = os != null ? outPath : null;
                    } else {
                        return null;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output close.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return resultPath;
    }

    @Override
    public boolean deleteFile(String path) {
        boolean result = false;
        // No document for the path gives false.
        DocumentFile document = FileUtil.getDocumentFile(new File(path), false, BaseApplication.getContext());
        if (document != null)
            result = document.delete();
        return result;
    }

    @Override
    public FileOperationResult renameFile(String src, String des) {
        File srcF = new File(src);
        // des goes straight to DocumentFile.renameTo, which takes a display name, so the item
        // stays in its folder. A missing document and a failed rename both give 5.
        DocumentFile file = FileUtil.getDocumentFile(srcF, false, BaseApplication.getContext());
        FileOperationResult result;
        if (file == null) {
            result = new FileOperationResult(5);
        } else {
            result = new FileOperationResult(file.renameTo(des) ? 0 : 5);
        }
        return result;
    }

}

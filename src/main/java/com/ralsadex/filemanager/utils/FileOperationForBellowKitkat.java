/*
 * Does file operations straight through java.io: folder creation, copying one file or folder under
 * a free name with progress, recursive delete, and renaming in place. Result codes used here are 0
 * for success, 2 when the target exists and 5 for failure. A copy returns the written path, or
 * null when nothing was copied.
 */
package com.ralsadex.filemanager.utils;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.ralsadex.filemanager.data.bizz.FileOperationResult;
import com.ralsadex.filemanager.data.bizz.safebox.FileOperationListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileOperationForBellowKitkat implements IFileOperation{


    @Override
    public FileOperationResult createFolder(String dirPath) {
        FileOperationResult result;
        File f = new File(dirPath);
        // Any existing path, file or folder, gives code 2 and is left untouched.
        if (f.exists() ) {
            result = new FileOperationResult(2);
        } else {
            // Failures of this reflective call are only logged. Where it succeeds it has already
            // made the folder, so mkdir below fails and the result comes from isDirectory.
            Class<?> c = f.getClass();
            try {
                Method mkdirErrno = c.getDeclaredMethod("mkdirErrno");
                mkdirErrno.setAccessible(true);
                mkdirErrno.invoke(f);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // mkdir makes no parent folders, so a missing parent gives 5.
            result = new FileOperationResult(f.mkdir() || f.isDirectory() ? 0 : 5);
        }
        return result;
    }


    @Override
    public String copyFile(String src, String des,FileOperationListener listener) {
        Logger.i("copy file : from = " + src + " to " + des);
        File srcFile = new File(src);
        String outPath = FileUtil.makePath(des, srcFile.getName());
        File outFile = new File(outPath);
        String resultPath = null;

        int index = 1;
        // The counter is applied to the source name each time, not to the last try. With name part
        // a and extension txt, the tries are a(1).txt, a(2).txt and so on, until one does not
        // exist.
        while(outFile.exists()){
            String nameOriginal = FileUtil.getNameFromFilename(srcFile.getName());
            String extOriginal = FileUtil.getExtFromFilename(srcFile.getName());
            String nameNew = "";
            if (!TextUtils.isEmpty(extOriginal))
                nameNew = nameOriginal + "(" + index + ")" + "." + extOriginal;
            else{
                // With no extension, a name ending in a dot gets the dot added back to its name
                // part, so the counter comes after it.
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

        // The source check comes after the name search, so a missing source returns null without
        // creating anything.
        if (!srcFile.exists()) {
            return null;
        } else if (srcFile.isDirectory()) {
            // A folder source becomes an empty folder at the free name; its contents are not
            // copied here.
            resultPath = outFile.mkdir() ? outPath : null;
        } else {
            FileInputStream fi = null;
            FileOutputStream fo = null;
            try {
                fi = new FileInputStream(srcFile);
                File desDir = new File(des);
                // 目标文件夹木有就创建先
                if (!desDir.exists())
                    if (!desDir.mkdirs())
                        return null;
                // createNewFile fails if the name was taken after the search, so no file is
                // overwritten. The early return still runs finally, which closes the input stream.
                if (outFile.createNewFile()) {
                    fo = new FileOutputStream(outFile);
                } else {
                    return null;
                }

                // A 100 KB buffer. Progress is the running byte total after each chunk, for
                // example 102400 and then 204800, not a percentage.
                byte temp[] = new byte[1024 * 100];
                int len = 0;
                long progress = 0;
                while ((len = fi.read(temp, 0, temp.length)) != -1) {
                    fo.write(temp, 0, len);
                    progress += len;
                    if(listener != null){
                        listener.onProgress(progress);
                    }
                }
                resultPath = outPath;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fi != null)
                        fi.close();
                    if (fo != null)
                        fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (resultPath == null) {
                Logger.i("copy file:");
            }
        }
        return resultPath;
    }

    @Override
    public String copyFile(String src, String des) {
        return copyFile(src, des, null);
    }

    @Override
    public boolean deleteFile(String path) {
        File f = new File(path);
        boolean result;
        // Children are deleted first, depth first, because File.delete removes only empty folders.
        // A child that cannot be deleted leaves the folder non-empty, and the result is false.
        if (result = f.isDirectory()) {
            // listFiles gives null for an unreadable folder; the folder delete is then tried
            // directly.
            File[] files = f.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i].getAbsolutePath());
                }
            }
        }
        result = f.delete();
        return result;
    }

    @Override
    public FileOperationResult renameFile(String src, String des) {
        File srcF = new File(src);
        // des is a bare name joined to the source's own folder, so with /a as that folder and des
        // c.txt the target is /a/c.txt.
        String desStr = FileUtil.makePath(FileUtil.getPathFromFilepath(src), des);
        File desF = new File(desStr);
        if (desF.exists()) { // 新命名已在目录中存在
            return new FileOperationResult(2);
        } else {
            // Every renameTo failure maps to 5, with no detail on the cause.
            boolean result = srcF.renameTo(new File(desStr));
            return new FileOperationResult(result ? 0 : 5);
        }
    }

}

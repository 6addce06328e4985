/*
 * Loads the storage page's data: one row per storage root with its space figures, and a folder's
 * children through FileDataLoader, each handed to ModelLoader with the listener. Two static
 * helpers run on the calling thread: getSDCardFileInfos, which the async loader also uses, and
 * searchFiles, a recursive name search over whole trees.
 */
package com.ralsadex.filemanager.logic.model.filestorage;

import android.content.Context;

import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.FileDataLoader;
import com.ralsadex.filemanager.logic.model.ModelLoader;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class FileStorageModelImpl implements FileStorageModel {

    @Override
    public void getSDCardFileInfo(OnModelLoadListener<List<SDCardFileInfo>> listener) {
        ModelLoader.load(listener, new Callable<List<SDCardFileInfo>>() {
            @Override
            public List<SDCardFileInfo> call() {
                return getSDCardFileInfos();
            }
        });
    }

    @Override
    public void getFirstLevelInfoOfDirectory(final File dir, OnModelLoadListener<List<FileInfo>> listener) {
        ModelLoader.load(listener, new Callable<List<FileInfo>>() {
            @Override
            public List<FileInfo> call() {
                // FileOperationModelImpl clears FileDataLoader's cache for the folders it changes,
                // so a listing after a copy or delete is rebuilt.
                return FileDataLoader.from().getFileInfos(dir);
            }
        });
    }

    /** The cards as rows: "Internal storage" first, then "SD card" (numbered when several). */
    public static List<SDCardFileInfo> getSDCardFileInfos() {
        Context context = BaseApplication.getContext();
        List<SDCardFileInfo> infos = new ArrayList<>();
        List<File> roots = FileUtil.getStorageRoots();
        for (int i = 0; i < roots.size(); i++) {
            File root = roots.get(i);
            SDCardFileInfo info = new SDCardFileInfo();
            // Only index 0 gets the internal name and counts as not removable, so getStorageRoots
            // must put internal storage first.
            String name = context.getString(i == 0 ? R.string.storage_internal : R.string.storage_sdcard);
            // Example: three roots give "Internal storage", "SD card", "SD card 2"; the first card
            // carries no number.
            info.setName(i > 1 ? name + " " + i : name);
            info.setPath(root.getAbsolutePath());
            info.setDir(true);
            info.setRemovable(i > 0);
            info.setModifiedDate(root.lastModified());
            info.setTotalSize(root.getTotalSpace());
            info.setFreeSize(root.getFreeSpace());
            // The row's size is the used space: total minus free.
            info.setSize(root.getTotalSpace() - root.getFreeSpace());
            infos.add(info);
        }
        return infos;
    }

    /**
     * Files and folders under the roots whose name holds the text, ignoring case (hidden ones left
     * out); the whole tree is searched.
     */
    public static ArrayList<FileInfo> searchFiles(List<File> roots, String text) {
        ArrayList<FileInfo> result = new ArrayList<>();
        // Both sides are lowercased with the same locale; an empty text matches every entry that
        // is not hidden.
        String query = text.toLowerCase(Locale.getDefault());
        for (File root : roots) {
            search(root, query, result);
        }
        return result;
    }

    private static void search(File dir, String query, List<FileInfo> result) {
        File[] children = dir.listFiles();
        // An unreadable folder or a plain file lists as null and ends that branch quietly.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Skipped before the recursion, so a hidden folder's whole subtree is left out too.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                result.add(FileUtil.getFileSelfInfo(child, false, false));
            }
            // A matching folder is both added and searched further.
            if (child.isDirectory()) {
                search(child, query, result);
            }
        }
    }
}

/*
 * Derives the list on each call from the running processes that ActivityManager reports, not from
 * anything stored, and builds each package's cache folder path from the shared-storage root. The
 * singleton holds no state.
 */
package com.ralrobex.spaceplus.cleansdk.base.db.cache.dao;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.ralrobex.spaceplus.cleansdk.app.SpaceApplication;
import com.ralrobex.spaceplus.cleansdk.base.db.cache.ProcessCacheModel;
import com.ralrobex.spaceplus.cleansdk.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The process table: the standard cache folder on shared storage of each package that has a running
 * process.
 */
public class ProcessCacheDao {
    private static final ProcessCacheDao sInstance = new ProcessCacheDao();

    public static ProcessCacheDao getInstance() {
        return sInstance;
    }

    /**
     * Null when there is no context, no ActivityManager or no process list; a package hosted by
     * several processes is listed once per process, so duplicates are possible.
     */
    public List<ProcessCacheModel> getProcessModels() {
        Context context = SpaceApplication.getContext();
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        List<ProcessCacheModel> models = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pkgList == null) {
                continue;
            }
            for (String pkg : process.pkgList) {
                // For package p and root /storage/emulated/0 the path is PathUtils' normalized
                // form of /storage/emulated/0/Android/data/p/cache; the folder is not checked for
                // existence.
                String path = PathUtils.normalize(new File(root, "Android/data/" + pkg + "/cache")).getPath();
                models.add(new ProcessCacheModel(pkg, path));
            }
        }
        return models;
    }
}

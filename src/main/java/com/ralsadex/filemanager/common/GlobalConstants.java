/*
 * One eagerly created singleton holds state shared across screens. Getters and setters pass values
 * straight through, except the apps list, which is a single list instance refilled in place and
 * pruned when an app is uninstalled.
 */
package com.ralsadex.filemanager.common;

import com.ralsadex.filemanager.logic.model.filecategory.CategoryFileInfo;
import com.ralsadex.filemanager.logic.model.filecategory.SDCardInfo;
import com.ralsadex.filemanager.logic.model.junkclean.CleanAnimData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * State shared by the screens for the life of the process: the cards' infos, the installed apps
 * (never null; empty means not loaded), whether the home page animates its numbers, the junk result.
 */
public class GlobalConstants {

    private static final GlobalConstants sInstance = new GlobalConstants();

    /**
     * Null until setSDCardInfos is called, and stored as given, not copied.
     */
    private List<SDCardInfo> mSDCardInfos;
    private final List<CategoryFileInfo> mAppsInfo = new ArrayList<>();
    /**
     * Starts true until setUseAnim changes it.
     */
    private boolean mUseAnim = true;
    private boolean mJunkCompleteExsit;

    public static GlobalConstants getInstance() {
        return sInstance;
    }

    public List<SDCardInfo> getSDCardInfos() {
        return mSDCardInfos;
    }

    public void setSDCardInfos(List<SDCardInfo> sdCardInfos) {
        mSDCardInfos = sdCardInfos;
    }

    /** The cached installed apps; the list itself, never null. */
    public List<CategoryFileInfo> getAppsInfo() {
        // Callers that edit the returned list edit the cache itself.
        return mAppsInfo;
    }

    /** Keeps a copy, so the caller's list and the cache do not share changes. */
    public void setAppsInfo(List<CategoryFileInfo> appsInfo) {
        // A null argument just clears the cache, which then reads as not loaded.
        mAppsInfo.clear();
        if (appsInfo != null) {
            mAppsInfo.addAll(appsInfo);
        }
    }

    public void removeUninstallApp(String packageName) {
        removeApp(mAppsInfo, packageName);
    }

    /** Drops the given package's entries from a list of apps. */
    public static void removeApp(List<CategoryFileInfo> apps, String packageName) {
        // Removal goes through the iterator, so the list is not changed behind the loop. Every
        // matching entry goes, not only the first, and a null packageName removes nothing.
        Iterator<CategoryFileInfo> iterator = apps.iterator();
        while (iterator.hasNext()) {
            CategoryFileInfo info = iterator.next();
            if (packageName != null && packageName.equals(info.getPackageName())) {
                iterator.remove();
            }
        }
    }

    public boolean isUseAnim() {
        return mUseAnim;
    }

    public void setUseAnim(boolean useAnim) {
        mUseAnim = useAnim;
    }

    public boolean isJunkCompleteExsit() {
        return mJunkCompleteExsit;
    }

    public void setJunkCompleteExsit(boolean junkCompleteExsit) {
        mJunkCompleteExsit = junkCompleteExsit;
    }

    /**
     * Null until setCleanAnimData is called.
     */
    private CleanAnimData mCleanAnimData;

    public CleanAnimData getCleanAnimData() {
        return mCleanAnimData;
    }

    public void setCleanAnimData(CleanAnimData cleanAnimData) {
        mCleanAnimData = cleanAnimData;
    }
}

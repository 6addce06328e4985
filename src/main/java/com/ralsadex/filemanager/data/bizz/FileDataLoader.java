/*
 * One shared instance caches folder listings keyed by absolute path; each listing is filled on
 * first read and dropped by clearCache after a change on disk. getFileInfos never hands out the
 * cached objects: each call returns fresh copies, so screens may change their rows without
 * touching the cache or each other. The map is guarded by its own lock, but the folder itself is
 * read outside the lock.
 */
package com.ralsadex.filemanager.data.bizz;

import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists folders for the storage page and keeps each listing until a file operation clears it.
 * Hidden files (names starting with a dot) are left out.
 */
public class FileDataLoader {

    private static final FileDataLoader sInstance = new FileDataLoader();
    private final Map<String, List<FileInfo>> mCache = new HashMap<>();

    public static FileDataLoader from() {
        return sInstance;
    }

    /** The children of the folder, from the cache or read now; a new list the caller may change. */
    public List<FileInfo> getFileInfos(File dir) {
        String key = dir.getAbsolutePath();
        List<FileInfo> cached;
        synchronized (mCache) {
            cached = mCache.get(key);
        }
        // The listing runs outside the lock so a slow folder does not block other callers. Two
        // callers that miss at the same time may both read the folder, and the later put replaces
        // the earlier one.
        if (cached == null) {
            cached = new ArrayList<>();
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children for which getFileSelfInfo gives null are skipped. An unreadable
                    // folder (listFiles returns null) is cached as empty until the cache is
                    // cleared.
                    FileInfo info = FileUtil.getFileSelfInfo(child, false, false);
                    if (info != null) {
                        cached.add(info);
                    }
                }
            }
            synchronized (mCache) {
                mCache.put(key, cached);
            }
        }
        List<FileInfo> result = new ArrayList<>();
        for (FileInfo info : cached) {
            result.add(copy(info));
        }
        return result;
    }

    public void clearCache() {
        synchronized (mCache) {
            mCache.clear();
        }
    }

    /** Forgets the folder's listing, and those of the folders above it, whose sizes included it. */
    public void clearCache(String dirPath) {
        if (dirPath == null) {
            return;
        }
        synchronized (mCache) {
            String path = dirPath;
            // Walks upward, removing each ancestor that getParentDir yields, and stops at the
            // separator root or an empty path. Keys are absolute paths, so dirPath must be given
            // in that form to match.
            while (path.length() > 0) {
                mCache.remove(path);
                path = FileUtil.getParentDir(path);
                if (File.separator.equals(path)) {
                    mCache.remove(path);
                    break;
                }
            }
        }
    }

    /** The screens change selection and scroll state on their rows, so each gets its own. */
    private static FileInfo copy(FileInfo info) {
        // Only these seven fields are copied; any other state of FileInfo starts at its default in
        // the copy.
        FileInfo copy = new FileInfo();
        copy.setName(info.getName());
        copy.setPath(info.getPath());
        copy.setDir(info.isDir());
        copy.setSize(info.getSize());
        copy.setCount(info.getCount());
        copy.setModifiedDate(info.getModifiedDate());
        copy.setMimeType(info.getMimeType());
        return copy;
    }
}

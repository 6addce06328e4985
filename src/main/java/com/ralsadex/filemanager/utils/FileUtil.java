/*
 * Static helpers shared by the file screens: finding the mounted storage cards, building FileInfo
 * entries with recursive folder sizes, handling name and path strings, deciding whether share,
 * encrypt and move are offered, and reaching a DocumentFile on the removable card. getStorageRoots
 * underlies getSDCardInfos, getRemovableCardRoot and getDocumentFile. All three treat index 0 as
 * internal storage; when internal storage is not a directory, the first card found takes index 0
 * instead. rename and createFolder pass straight to FileOperationModelImpl.
 */
package com.ralsadex.filemanager.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.orhanobut.logger.Logger;
import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.FileOperationResult;
import com.ralsadex.filemanager.data.bizz.SafManager;
import com.ralsadex.filemanager.logic.model.filecategory.SDCardInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModelImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * File helpers: the storage cards, names and paths, and the checks the file operations rest on.
 */
public class FileUtil {

    /** Characters a file name may not hold. */
    private static final String NAME_CANNOT_INCLUDE = "\\/:\"*?<>|";

    /**
     * The mounted cards: internal storage (Environment.getExternalStorageDirectory()) first, then
     * each removable volume. Sizes come from the volume; the category files are filled in by
     * FileCategoryModel.
     */
    public static List<SDCardInfo> getSDCardInfos() {
        List<SDCardInfo> infos = new ArrayList<>();
        for (File root : getStorageRoots()) {
            SDCardInfo info = new SDCardInfo();
            info.setPath(root.getAbsolutePath());
            // Only the first root is non-removable, because infos is still empty when it is added.
            info.setRemovable(!infos.isEmpty());
            info.setTotalSize(root.getTotalSpace());
            // Used space is total minus free; for example, 64 GB total with 20 GB free gives 44 GB
            // used.
            info.setUsedSize(root.getTotalSpace() - root.getFreeSpace());
            infos.add(info);
        }
        return infos;
    }

    /** Root folders of the mounted cards, internal storage first. */
    public static List<File> getStorageRoots() {
        List<File> roots = new ArrayList<>();
        File internal = Environment.getExternalStorageDirectory();
        if (internal != null && internal.isDirectory()) {
            roots.add(internal);
        }
        Context context = BaseApplication.getContext();
        // getExternalFilesDirs exists from KitKat on; earlier versions get internal storage only.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] appDirs = context.getExternalFilesDirs(null);
            // The first is always on the primary volume, the internal storage above.
            for (int i = 1; i < appDirs.length; i++) {
                File appDir = appDirs[i];
                if (appDir == null) {
                    continue;
                }
                // <card>/Android/data/<package>/files: the card is what comes before Android/data.
                String path = appDir.getAbsolutePath();
                // An index of 0 would leave no card prefix and -1 means no match, so both are
                // skipped; "/storage/card/Android/data/<package>/files" gives "/storage/card".
                int index = path.indexOf("/Android/data/");
                if (index <= 0) {
                    continue;
                }
                File root = new File(path.substring(0, index));
                // Roots are compared by absolute path string, so a volume found twice is added
                // once.
                if (root.isDirectory() && !containsPath(roots, root)) {
                    roots.add(root);
                }
            }
        }
        return roots;
    }

    private static boolean containsPath(List<File> files, File file) {
        for (File f : files) {
            if (f.getAbsolutePath().equals(file.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    /** Free bytes of the volume that holds the path. */
    public static long getCapacityInfo(String path) {
        File file = new File(path);
        // Walks up to the nearest existing ancestor, so a path not yet created still gets its
        // volume's free space; the result is 0 when nothing on the path exists.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : file.getUsableSpace();
    }

    /**
     * The info of one file; a folder's size is the total of what it holds. Returns null for a
     * missing file, for a hidden one unless showHidden, and for a file when onlyDir.
     */
    public static FileInfo getFileSelfInfo(File file, boolean showHidden, boolean onlyDir) {
        if (file == null || !file.exists()) {
            return null;
        }
        // A hidden file is one whose name starts with a dot.
        if (!showHidden && file.getName().startsWith(".")) {
            return null;
        }
        if (onlyDir && !file.isDirectory()) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.setName(file.getName());
        info.setPath(file.getAbsolutePath());
        info.setDir(file.isDirectory());
        info.setModifiedDate(file.lastModified());
        if (file.isDirectory()) {
            // The count covers direct children only, while the size adds up every level below
            // through getDirSize.
            String[] children = file.list();
            info.setCount(children == null ? 0 : children.length);
            info.setSize(getDirSize(file));
        } else {
            info.setSize(file.length());
            info.setMimeType(getMimeType(file.getName()));
        }
        return info;
    }

    /**
     * Sums file lengths through every sub-folder recursively; a folder that cannot be listed
     * (listFiles returns null) adds 0, and folders themselves add no bytes.
     */
    public static long getDirSize(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return 0;
        }
        long size = 0;
        for (File child : children) {
            size += child.isDirectory() ? getDirSize(child) : child.length();
        }
        return size;
    }

    /** The MIME type by the name's extension, or null. */
    public static String getMimeType(String fileName) {
        // Lower-cased with Locale.US so "IMG.JPG" maps as "jpg" whatever the device locale; a name
        // that starts with a dot, such as ".nomedia", has no extension and gives null.
        String ext = getExtFromFilename(fileName).toLowerCase(Locale.US);
        if (ext.length() == 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    /** Share needs exactly one file (no folder): only the first selected is sent. */
    public static boolean canShare(List<FileInfo> fileInfos) {
        // A null list gives false.
        return fileInfos != null && fileInfos.size() == 1 && !fileInfos.get(0).isDir();
    }

    /** Only files, no folders, go into the safe box. */
    public static boolean canEncrypt(List<FileInfo> fileInfos) {
        // An empty selection can't be encrypted, and one folder anywhere in the list blocks the
        // whole list.
        if (fileInfos == null || fileInfos.isEmpty()) {
            return false;
        }
        for (FileInfo info : fileInfos) {
            if (info.isDir()) {
                return false;
            }
        }
        return true;
    }

    /** A move may not go into the folder a file is already in, nor into a moved folder itself. */
    public static boolean canMove(List<FileInfo> fileInfos, String destDir) {
        if (fileInfos == null || TextUtils.isEmpty(destDir)) {
            return false;
        }
        for (FileInfo info : fileInfos) {
            String path = info.getPath();
            // The separator is appended so "/a/bc" is not taken as inside "/a/b": moving "/a/b"
            // into "/a", "/a/b" or "/a/b/c" is refused, while moving it into "/a/bc" is allowed.
            if (destDir.equals(getParentDir(path)) || destDir.equals(path) || destDir.startsWith(path + File.separator)) {
                return false;
            }
        }
        return true;
    }

    public static void shareFile(FileInfo fileInfo, Context context) {
        File file = new File(fileInfo.getPath());
        String mimeType = getMimeType(file.getName());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType == null ? "*/*" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_file_title));
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            // A failed start, such as no app able to share, is only logged.
            Logger.e(e, "share failed");
        }
    }

    /** "Delete \"name\"?" for one item, "Delete these N items?" for several. */
    public static String getDeleteTips(List<FileInfo> fileInfos) {
        Context context = BaseApplication.getContext();
        if (fileInfos.size() == 1) {
            return context.getString(R.string.delete_tips_one, fileInfos.get(0).getName());
        }
        return context.getString(R.string.delete_tips_more, fileInfos.size());
    }

    public static boolean isFileNameOk(String name) {
        // Whitespace-only names are refused; the characters are checked on the name as given, so
        // untrimmed input keeps its spaces.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (NAME_CANNOT_INCLUDE.indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** Focuses the field and selects the whole name, or a file's name up to its extension. */
    public static void selectEditText(EditText editText, boolean isDir) {
        String text = editText.getText().toString();
        int end = text.length();
        if (!isDir) {
            int dot = text.lastIndexOf('.');
            // Because dot must be greater than 0, ".nomedia" stays fully selected, and "a.tar.gz"
            // selects "a.tar" since only the last dot counts.
            if (dot > 0) {
                end = dot;
            }
        }
        editText.requestFocus();
        editText.setSelection(0, end);
    }

    public static String makePath(String dir, String name) {
        // Avoids a doubled separator: ("/", "a") gives "/a", and ("/sd", "a") gives "/sd/a".
        if (dir.endsWith(File.separator)) {
            return dir + name;
        }
        return dir + File.separator + name;
    }

    /** The folder that holds the path ("/a/b.txt" gives "/a"). */
    public static String getPathFromFilepath(String filePath) {
        int pos = filePath.lastIndexOf(File.separatorChar);
        if (pos > 0) {
            return filePath.substring(0, pos);
        }
        // A file directly under the root gives "/"; a bare name with no separator gives an empty
        // string.
        return pos == 0 ? File.separator : "";
    }

    public static String getParentDir(String path) {
        return getPathFromFilepath(path);
    }

    /** The name without its extension: "a.txt" gives "a", "a." gives "a". */
    public static String getNameFromFilename(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Because dot must be greater than 0, a name that starts with a dot, such as ".nomedia",
        // is returned whole.
        if (dot > 0) {
            return fileName.substring(0, dot);
        }
        return fileName;
    }

    /** The extension without the dot: "a.txt" gives "txt", "a." and "a" give "". */
    public static String getExtFromFilename(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot > 0) {
            return fileName.substring(dot + 1);
        }
        return "";
    }

    /** The path with each segment URI-encoded, the separators kept. */
    public static String encodePath(String path) {
        // "/a b/c#d" becomes "/a%20b/c%23d"; "/" is listed as allowed, so it stays unencoded.
        return Uri.encode(path, "/");
    }

    /** Renames in place (the file operation back end of its card); see FileOperationModelImpl.rename. */
    public static FileOperationResult rename(FileInfo fileInfo, String newName) {
        return FileOperationModelImpl.rename(fileInfo, newName);
    }

    /** 0 made, 1 the card needs the SAF grant, 2 the name is taken, 5 failed. */
    public static FileOperationResult createFolder(String path) {
        return FileOperationModelImpl.createFolder(path);
    }

    /** Root of the removable card that holds the path, or null on internal storage or no card. */
    public static String getRemovableCardRoot(String path) {
        List<File> roots = getStorageRoots();
        // Starts at 1 to skip the internal storage entry; the roots are read again on every call,
        // so a card mounted later is found.
        for (int i = 1; i < roots.size(); i++) {
            String root = roots.get(i).getAbsolutePath();
            // The appended separator keeps "/storage/card2" from matching the root
            // "/storage/card".
            if (path.equals(root) || path.startsWith(root + File.separator)) {
                return root;
            }
        }
        return null;
    }

    /**
     * The document of a file on the removable card, through the SAF tree the user granted; missing
     * folders are made, and the file itself (a folder when isDirectory). Null without the grant.
     */
    public static DocumentFile getDocumentFile(File file, boolean isDirectory, Context context) {
        String root = getRemovableCardRoot(file.getAbsolutePath());
        Uri treeUri = SafManager.getInstance().getTreeUri(context);
        if (root == null || treeUri == null) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        // The path after the card root is split into segments; the leading empty segment before
        // the first slash is skipped below.
        String[] parts = file.getAbsolutePath().substring(root.length()).split(File.separator);
        // Each segment is looked up under the current document, starting from the granted tree; if
        // any lookup or create returns null the loop stops and null is returned.
        for (int i = 0; i < parts.length && document != null; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            DocumentFile next = document.findFile(parts[i]);
            if (next == null) {
                // Every segment but the last is made as a folder; the last becomes a folder or an
                // octet-stream file, depending on isDirectory.
                next = i < parts.length - 1 || isDirectory ? document.createDirectory(parts[i])
                        : document.createFile("application/octet-stream", parts[i]);
            }
            document = next;
        }
        return document;
    }
}

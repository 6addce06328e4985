/*
 * Holds the chosen sort order, date by default, and builds comparators for it. A comparator reads
 * the order once when it is built, so a later change of order needs a new comparator. Ties under
 * size, date or type fall back to the name, and the name order uses that fallback alone.
 */
package com.ralsadex.filemanager.data.bizz;

import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;

import java.util.Comparator;
import java.util.Locale;

/**
 * The sort orders of the file lists. Folders come before files; then by name (A to Z, ignoring
 * case), size (largest first), date (newest first) or type (extension, then name). The directions
 * match the category queries' (FileCategoryViewModelImpl).
 */
public class FileSortManager {

    public enum SortMethod {
        name, size, date, type
    }

    private SortMethod mSortMethod = SortMethod.date;

    public SortMethod getSortMethod() {
        return mSortMethod;
    }

    public void setSortMethod(SortMethod sortMethod) {
        mSortMethod = sortMethod;
    }

    public Comparator<FileInfo> getComparator() {
        final SortMethod method = mSortMethod;
        return new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                // When a folder meets a file, the folder goes first whatever the sort order.
                if (a.isDir() != b.isDir()) {
                    return a.isDir() ? -1 : 1;
                }
                int result;
                switch (method) {
                    case size:
                        // The arguments are swapped so that larger sizes and newer dates come
                        // first; for example, 5 MB against 2 MB gives -1.
                        result = compareLong(b.getSize(), a.getSize());
                        break;
                    case date:
                        result = compareLong(b.getModifiedDate(), a.getModifiedDate());
                        break;
                    case type:
                        result = extension(a.getName()).compareTo(extension(b.getName()));
                        break;
                    default:
                        result = 0;
                        break;
                }
                // Equal keys fall back to the name, which also decides the name order, where the
                // switch leaves 0.
                return result != 0 ? result : compareName(a, b);
            }
        };
    }

    private static int compareLong(long a, long b) {
        // Compares instead of subtracting, so values far apart can't overflow the int result.
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    private static int compareName(FileInfo a, FileInfo b) {
        String nameA = a.getName() == null ? "" : a.getName();
        String nameB = b.getName() == null ? "" : b.getName();
        return nameA.compareToIgnoreCase(nameB);
    }

    private static String extension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // Takes the text after the last dot, lowercased with a fixed locale so the order does not
        // change with the device language. "a.TAR.GZ" gives "gz", ".nomedia" gives "nomedia", and
        // a name without a dot gives "", which sorts before any extension.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }
}

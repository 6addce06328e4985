/*
 * String-only path helpers. normalize cleans a path lexically, and getRangeStart with getRangeEnd
 * give bounds that enclose every path below a folder in string order.
 */
package com.ralrobex.spaceplus.cleansdk.util;

import java.io.File;
import java.util.LinkedList;

public class PathUtils {

    /**
     * Removes ".", ".." and repeated separators, without touching the file system.
     */
    public static File normalize(File file) {
        String path = file.getPath();
        boolean absolute = path.startsWith("/");
        LinkedList<String> parts = new LinkedList<>();
        for (String part : path.split("/+")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            // ".." cancels the previous name unless that name is itself "..", so "a/../../b"
            // becomes "../b".
            if (part.equals("..") && !parts.isEmpty() && !parts.getLast().equals("..")) {
                parts.removeLast();
            } else if (!part.equals("..") || !absolute) {
                parts.add(part);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(sb.length() > 0 ? "/" : "").append(part);
        }
        // An empty relative result becomes ".", and an empty absolute one becomes "/".
        return new File(absolute ? "/" + sb : sb.length() == 0 ? "." : sb.toString());
    }

    /** The folder with a trailing '/': the smallest path under it. */
    public static String getRangeStart(String folder) {
        return folder.endsWith("/") ? folder : folder + "/";
    }

    /** The range start with its last character incremented: every path under the folder sorts below it. */
    public static String getRangeEnd(String rangeStart) {
        int last = rangeStart.length() - 1;
        // "/data/" becomes "/data0", since '0' follows '/'. An empty string has no last character
        // and throws.
        return rangeStart.substring(0, last) + (char) (rangeStart.charAt(last) + 1);
    }
}

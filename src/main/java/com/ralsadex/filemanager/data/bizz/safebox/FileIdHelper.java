/*
 * Turns a file path into a safe box id and back. makeId encodes the path's UTF-8 bytes as URL-safe
 * Base64 with no padding or line breaks, then appends '.' and the current millisecond time in base
 * 36. parseId drops everything from the first dot and decodes the rest.
 */
package com.ralsadex.filemanager.data.bizz.safebox;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * A safe box file id: the original path in URL-safe Base64 (no '.' in its alphabet), then '.' and the
 * time it was added, so the same path can be added again. The id is also the file's name in the safe
 * box folder.
 */
public class FileIdHelper {

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String makeId(String path) {
        return Base64.encodeToString(path.getBytes(UTF8), FLAGS) + "." + Long.toString(System.currentTimeMillis(), 36);
    }

    /** The original path of the file with this id. */
    public static String parseId(String safeFileId) {
        int dot = safeFileId.indexOf('.');
        // An id without a dot is decoded whole.
        String encoded = dot < 0 ? safeFileId : safeFileId.substring(0, dot);
        return new String(Base64.decode(encoded, FLAGS), UTF8);
    }
}

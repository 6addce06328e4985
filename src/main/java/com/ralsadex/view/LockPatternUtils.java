/*
 * Stores and checks the safe box unlock pattern. A pattern is turned into one byte per cell,
 * hashed, and the lowercase hex text is written to a private preferences file. A drawn pattern
 * matches when its hash equals the stored text. The single shared instance reads the preferences
 * through the application context on each call.
 */
package com.ralsadex.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsadex.filemanager.BaseApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Keeps the safe box pattern as a SHA-1 hash of its cell indexes (row * 3 + column) in the app's
 * preferences, and checks a drawn pattern against it.
 */
public class LockPatternUtils {

    private static final String PREFS = "lock_pattern";
    private static final String KEY_PATTERN = "pattern_hash";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final LockPatternUtils sInstance = new LockPatternUtils();

    public static LockPatternUtils getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String hash(List<LockPatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            // Maps each cell to 0 to 8 in drawing order; the diagonal (0,0), (1,1), (2,2) gives
            // bytes 0, 4, 8, so order counts and 0, 4, 8 hashes differently from 8, 4, 0.
            bytes[i] = (byte) (pattern.get(i).getRow() * 3 + pattern.get(i).getColumn());
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                // Formatting a byte with %02x always gives two hex digits, so the 20-byte SHA-1
                // digest becomes 40 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is a standard MessageDigest algorithm, so this path is not expected to run; it
            // is turned into an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        // apply updates the preferences in memory at once and writes them to disk in the
        // background, so a following checkPattern already sees the new hash.
        prefs().edit().putString(KEY_PATTERN, hash(pattern)).apply();
    }

    public boolean savedPatternExists() {
        return prefs().contains(KEY_PATTERN);
    }

    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        // When nothing is stored, the lookup gives null and equals returns false, so every pattern
        // fails until one is saved.
        return hash(pattern).equals(prefs().getString(KEY_PATTERN, null));
    }
}

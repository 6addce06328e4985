/*
 * Keeps the safe box login state in one static flag shared by the whole process. A successful
 * pattern check sets it, leaving the unlock screen or the safe box clears it, and callers test it
 * to decide whether to ask again. Nothing is written to storage.
 */
package com.ralsadex.pattern;

import android.content.Context;

/**
 * The safe box login flag: set when the right pattern is drawn, cleared when the unlock screen or the
 * safe box is left. It lives only as long as the process, so a restarted app asks for the pattern.
 */
public class LockSafeBoxConstant {

    /**
     * volatile makes a write on one thread visible to reads on any other thread.
     */
    private static volatile boolean sLogin;

    public static void saveLoginFlag(Context context) {
        sLogin = true;
    }

    public static void clearLoginFlag(Context context) {
        sLogin = false;
    }

    public static boolean isLogin(Context context) {
        return sLogin;
    }
}

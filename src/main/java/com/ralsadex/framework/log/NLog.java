/*
 * Sends debug and info entries to the Android log and runs the text through String.format only
 * when arguments are passed.
 */
package com.ralsadex.framework.log;

import android.util.Log;

/**
 * Log wrapper. A message with arguments is formatted with String.format.
 */
public class NLog {

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is logged as is, so a stray percent sign in it is never read
        // as a format code.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}

package com.baidu.android.pay.util;

import android.util.Log;

/**
 * Log wrapper for the wallet. Debug output (d, logd, errord, traces) is written only when DEBUG
 * is set; warnings and errors always are.
 */
public final class LogUtil {
    static boolean DEBUG = false;

    private static final String TAG = "PaySdk";

    private LogUtil() {}

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logd(String msg) {
        d(TAG, msg);
    }

    public static void logd(String tag, String msg) {
        d(tag, msg);
    }

    /**
     * Debug output at error level, so it stands out in the log.
     */
    public static void errord(String msg) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    /**
     * Writes the caller's stack trace.
     */
    public static void traces() {
        if (DEBUG) {
            Log.d(TAG, "traces", new Throwable());
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}

package com.daltedex.utils.debug;

import android.util.Log;

/**
 * Static logging facade. Every method is a no-op unless DBG is true. DebugLog extends it, so both
 * parts' callers reach the one switch (DebugLog.DBG is this field).
 */
public class TLog {
    public static boolean DBG = false;
    static int sLevel = 0;
    static String sBuildNumber;

    TLog() {
    }

    /**
     * Levels outside 0..2 are ignored; any nonzero level turns output on.
     */
    public static void setLogLevel(int level) {
        if (level < 0 || level > 2) {
            return;
        }
        sLevel = level;
        DBG = level != 0;
    }

    public static void setBuildNumber(String buildNumber) {
        sBuildNumber = buildNumber;
    }

    static String tag(String tag) {
        return tag + " " + sBuildNumber;
    }

    static String text(String msg) {
        return msg == null ? "" : msg;
    }

    public static void v(String tag, String msg) {
        if (DBG) Log.v(tag(tag), text(msg));
    }

    public static void d(String tag, String msg) {
        if (DBG) Log.d(tag(tag), text(msg));
    }

    public static void i(String tag, String msg) {
        if (DBG) Log.i(tag(tag), text(msg));
    }

    public static void w(String tag, String msg) {
        if (DBG) Log.w(tag(tag), text(msg));
    }

    public static void e(String tag, String msg) {
        if (DBG) Log.e(tag(tag), text(msg));
    }

    public static void d(String tag, String format, Object... args) {
        if (DBG) Log.d(tag(tag), String.format(text(format), args));
    }

    public static void i(String tag, String format, Object... args) {
        if (DBG) Log.i(tag(tag), String.format(text(format), args));
    }

    public static void e(String tag, String format, Object... args) {
        if (DBG) Log.e(tag(tag), String.format(text(format), args));
    }

    public static void i(Class<?> cls, String msg) {
        i(cls.getSimpleName(), msg);
    }

    public static void w(Class<?> cls, String msg) {
        w(cls.getSimpleName(), msg);
    }
}

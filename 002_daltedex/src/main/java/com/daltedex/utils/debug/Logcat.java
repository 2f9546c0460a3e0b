package com.daltedex.utils.debug;

import android.content.Context;

/**
 * At a debug start, the log written in the previous run is handed on for upload.
 */
public class Logcat {
    public static void transferLogFile(Context context) {
        LogFileUtil.createNewCacheFile(context);
    }
}

package com.daltedex.utils.debug;

import android.content.Context;

import com.daltedex.utils.FileUtil;

import java.io.File;

/**
 * Where the written log and the log waiting for upload are kept: two files in the app-private
 * "log" folder. The write strategy appends to the log file; when it grows too large, or at the
 * next start, it is handed on as the upload file and writing starts on an empty one.
 */
public class LogFileUtil {
    private static final String LOG_DIR = "log";
    private static final String LOG_FILE = "log.txt";
    private static final String UPLOAD_FILE = "log_upload.txt";

    public static File getLogFile(Context context) {
        return new File(FileUtil.getInternalDir(context, LOG_DIR), LOG_FILE);
    }

    public static File getUploadFile(Context context) {
        return new File(FileUtil.getInternalDir(context, LOG_DIR), UPLOAD_FILE);
    }

    /**
     * The current log file replaces the upload file, and the log file starts again empty.
     */
    public static void createNewCacheFile(Context context) {
        File log = getLogFile(context);
        File upload = getUploadFile(context);
        if (log.exists()) {
            upload.delete();
            log.renameTo(upload);
        }
    }
}

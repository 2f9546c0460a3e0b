/*
 * Static single entry point for downloads: init creates the one instance and the notification
 * manager, and getInstance asserts that the instance exists. File downloads go through a
 * NotificationMultiDownloader that is created on first use, and app downloads go through a
 * DownloadTask that is also created on first use. Control methods forward to the file downloader
 * and return without acting before it exists. Resume metadata lives in a sidecar file named after
 * the download plus ".etag" and holds "etag:size". writeEtag writes it, readEtagName and
 * readEtagSize read it, and deleteEtag removes it.
 */
package com.daltedex.net.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.daltedex.utils.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import junit.framework.Assert;

public final class DownloadManager2 {
    public static final int DEFAULT_TYPE = 2;
    /**
     * Chunk size, in chars, for reading an .etag sidecar.
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * Set by init and cleared by release; getInstance fails while it is null.
     */
    private static DownloadManager2 instance;
    /**
     * Appended to a download's file name to name its sidecar in the same directory, e.g. app.apk
     * gives app.apk.etag.
     */
    private static String ETAG_SUFFIX = ".etag";
    private Context context;
    /**
     * Created on first use by downloadWithTask or startTaskDownload.
     */
    private DownloadTask downloadTask;
    /**
     * Created on first use by the file enqueue paths; until then the control methods below return
     * without acting.
     */
    private NotificationMultiDownloader fileDownloader;

    private DownloadManager2 (Context context) {
        this.context = context;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Later calls are ignored, so the first context passed stays in use. It also sets up
     * DownloadNotificationManager, whose static instance the notification PendingIntent builders
     * read.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DownloadManager2(context);
            DownloadNotificationManager.init(context);
        }

    }

    /**
     * Requires init to have run, because it dereferences instance. It calls cancelAll on any file
     * downloader, cancels the tracked notifications, then clears instance so a later init builds a
     * fresh manager.
     */
    private static void release() {
        if (instance.fileDownloader != null) {
            instance.fileDownloader.cancelAll();
        }
        DownloadNotificationManager.release();
        instance = null;
    }

    public static void preload() {}

    public static DownloadManager2 getInstance() {
        // junit's Assert throws AssertionFailedError here when init has not been called.
        Assert.assertNotNull(instance);
        return instance;
    }

    /**
     * Package-private; DownloadTask's notifications use it to look up their icon resource.
     */
    final Context getContext() {
        return context;
    }

    private NotificationMultiDownloader getFileDownloader() {
        return fileDownloader;
    }

    /**
     * Shares the same DownloadTask with startTaskDownload; savePath is wrapped in a File and
     * queued together with the listener.
     */
    private void downloadWithTask(String url, String savePath, String appId, DownloadListener2 listener) {
        if (downloadTask == null) {
            downloadTask = new DownloadTask(context);
        }

        File file = new File(savePath);
        downloadTask.enqueueFile(url, file, appId, listener);
    }

    private void startTaskDownload(String appId, String appName, String appDownloadURL) {
        if (this.downloadTask == null) {
            this.downloadTask = new DownloadTask(this.context);
        }
        // The argument order differs from this method's parameters: the URL comes before the name,
        // and no listener is passed.
        this.downloadTask.enqueueApp(appId, appDownloadURL, appName, null);
    }

    private void downloadWithFileDownloader(String url, String savePath, String appId, DownloadListener2 listener) {
        if (this.fileDownloader == null) {
            this.fileDownloader = new NotificationMultiDownloader(this.context);
        }

        File file = new File(savePath);
        this.fileDownloader.enqueueFile(url, file, appId, listener);
    }

    /**
     * Queues the same way as downloadWithFileDownloader, but returns the Pair that enqueueFile
     * reports.
     */
    public final Pair resumeDownload(String url, String destPath, String apkId, DownloadListener2 listener) {
        if (this.fileDownloader == null) {
            this.fileDownloader = new NotificationMultiDownloader(this.context);
        }

        File file = new File(destPath);
        return this.fileDownloader.enqueueFile(url, file, apkId, listener);
    }

    /**
     * No-op until a file download has been queued.
     */
    public final void cancelDownload(int id) {
        if (this.fileDownloader == null) {
            return;
        }

        this.fileDownloader.cancel(id);
    }

    /**
     * Forwards to the file downloader's pause for this id.
     */
    private void resumeDownloadTask(int id) {
        if (this.fileDownloader == null) {
            return;
        }

        this.fileDownloader.pause(id);
    }

    /**
     * Forwards to the file downloader's resume for this id.
     */
    private void onFinished(int id) {
        if (this.fileDownloader == null) {
            return;
        }

        this.fileDownloader.resume(id);
    }

    /**
     * Forwards to resumeFirst on the file downloader.
     */
    private void onStopped() {
        if (this.fileDownloader == null) {
            return;
        }

        this.fileDownloader.resumeFirst();
    }

    /**
     * Passes id, state and appId straight to onPendingAction; ignored before the file downloader
     * exists.
     */
    public final void updateProgress(int id, int state, String appId) {
        if (this.fileDownloader != null) {
            this.fileDownloader.onPendingAction(id, state, appId);
        }

    }

    /**
     * Opens a fresh stream and returns its available() count as the file's byte count. Returns 0
     * when the file is missing or cannot be opened or read.
     */
    public static int readAvailableBytes(File file) {

        if (!file.exists()) {
            return 0;
        }

        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            return is.available();
        } catch (FileNotFoundException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Replaces any sidecar with one holding etag:size. For example, etag abc and size 2048 write
     * abc:2048 into app.apk.etag. Returns false if the old sidecar cannot be deleted, a new one
     * cannot be created, or writing throws.
     */
    public final boolean writeEtag(File file, String etag, int size) {
        String etagName = file.getName() + DownloadManager2.ETAG_SUFFIX;
        File etagFile = new File(file.getParentFile(), etagName);
        FileWriter fileWriter = null;

        try {
            // Deleting first lets createNewFile succeed, since createNewFile returns false for an
            // existing file.
            if (etagFile.exists() && !etagFile.delete()) {
                Log.d(getClass().getSimpleName(), "delete" + etagName + " file failure.");
                return false;
            }

            if (!etagFile.createNewFile()) {
                return false;
            }

            fileWriter = new FileWriter(etagFile);
            fileWriter.write(etag + ":" + String.valueOf(size));
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Returns true when no sidecar exists, otherwise the result of deleting it.
     */
    public static boolean deleteEtag(File file) {
        String etagName = file.getName() + DownloadManager2.ETAG_SUFFIX;
        File etagFile = new File(file.getParentFile(), etagName);

        if (etagFile.exists()) {
            return etagFile.delete();
        }

        return true;
    }

    /**
     * Takes the text before the last colon, so colons inside the etag survive: a:b:2048 gives a:b.
     * Returns null for empty input or when there is no colon.
     */
    private static String parseEtagName(String etag) {
        if (TextUtils.isEmpty(etag)) {
            return null;
        }

        int index = etag.lastIndexOf(":");
        return index < 0 ? null : etag.substring(0, index);
    }

    /**
     * Takes the text after the last colon: abc:2048 gives 2048. With no colon, lastIndexOf yields
     * -1, so the index becomes 0 and the whole string is returned.
     */
    private static String parseEtagValue(String etag) {
        if (TextUtils.isEmpty(etag)) {
            return null;
        }

        return etag.substring(etag.lastIndexOf(":") + 1, etag.length());
    }

    /**
     * Returns the etag part of the sidecar, or null when the sidecar is missing, has no colon, or
     * cannot be read.
     */
    public final String readEtagName(File file) {
        if (DebugLog.enabled) {
            DebugLog.debug("DownloadManager", "downloadFileName: " + file.getName());
        }
        String etagName = file.getName() + DownloadManager2.ETAG_SUFFIX;
        File etagFile = new File(file.getParentFile(), etagName);

        if (!etagFile.exists()) {
            return null;
        }

        FileReader fileReader = null;
        try {
            fileReader = new FileReader(etagFile);
            char[] buff = new char[BUFFER_SIZE];

            int read;
            StringBuilder sb = new StringBuilder();
            // Reads the whole sidecar in BUFFER_SIZE chunks until read returns -1.
            while ((read = fileReader.read(buff, 0, BUFFER_SIZE)) != -1) {
                sb.append(buff, 0, read);
            }

            String etag = sb.toString();
            return parseEtagName(etag);
        } catch (FileNotFoundException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        } finally {
            try {
                fileReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the size part written by writeEtag. Returns -1 when the sidecar is missing, the part
     * is not all digits, or reading fails.
     */
    public final int readEtagSize(File file) {
        String etagName = file.getName() + DownloadManager2.ETAG_SUFFIX;
        File etagFile = new File(file.getParentFile(), etagName);

        if (!etagFile.exists()) {
            return -1;
        }

        FileReader fileReader = null;
        try {
            fileReader = new FileReader(etagFile);
            char[] buff = new char[BUFFER_SIZE];

            int read;
            StringBuilder sb = new StringBuilder();
            while ((read = fileReader.read(buff, 0, BUFFER_SIZE)) != -1) {
                sb.append(buff, 0, read);
            }
            fileReader.close();
            String etag = sb.toString();
            String sizeStr = parseEtagValue(etag);
            // isDigitsOnly screens out signs and spaces before parseInt, e.g. 2048 passes while -5
            // falls through to -1.
            if (sizeStr != null && TextUtils.isDigitsOnly(sizeStr)) {
                return Integer.parseInt(sizeStr);
            }
        } catch (FileNotFoundException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        } finally {
            try {
                fileReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return -1;
    }
}

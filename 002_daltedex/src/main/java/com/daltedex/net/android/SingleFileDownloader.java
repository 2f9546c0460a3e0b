/*
 * Downloads one URL into a target file on a background AsyncTask and reports to a Handler. The
 * outer class keeps control flags (cancel, force stop, pause) and the task reads them while it
 * runs. The task writes into a ".tmp" sibling, resumes with an HTTP Range request when stored
 * metadata for that temp file says part of it is present, and renames it to the target only on
 * success. Progress and final states reach the handler as Message codes, and getProgress reads the
 * task's percent.
 */
package com.daltedex.net.android;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.SDCardUtil;
import com.daltedex.utils.debug.TLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.Random;

public class SingleFileDownloader {
    /**
     * Codes placed in Message.what for the handler. Progress messages carry a percent between 1
     * and MAX_PROGRESS in what, so SUCCESS at 200 and the negative FAILED and CANCEL codes cannot
     * be mistaken for progress.
     */
    public static final int
            SUCCESS = 200,
            MAX_PROGRESS = 100,
            CANCEL = -2,
            FAILED = -1,
            NO_ENOUGH_SPACE = -3,
            START = 0;
    // 120s超时
    private static final int TIMEOUT = 120 * 1000;
    private static final int BUFF_SIZE = 9632;
    /**
     * needRetry compares the retry counter against this value.
     */
    private static final int RETRY_COUNT = 3;
    private static final String TAG = "SingleFileDownloader";
    /**
     * Final destination; the task writes to this path plus ".tmp" until the download completes.
     */
    private File mFile;
    private int mDownloaderId;
    /**
     * Set by cancelDownload; makes the task report CANCEL. mIsForceStop, set by forceStop, makes
     * it report FAILED instead.
     */
    private boolean mIsCancel;
    private boolean mIsForceStop;
    private String mUrl;
    /**
     * Identifier returned by getKey: the URL by default, or the appId when the deprecated
     * constructor is used.
     */
    private String mKey;
    private Handler mProgressHandler;
    /**
     * The task of the current run; null before the first download() and after reset().
     */
    private BackgroundDownloadTask mDownloadTask;
    private boolean mStarted;
    private int mRetried;// retry counter, reset after each write
    /**
     * Pause flag: while true, the copy loop in doInBackground neither writes nor reads.
     */
    private boolean mIsStop;
    /**
     * Last percent read from a task, so getProgress still answers after reset() drops the task.
     */
    private int mLastProgress;

    @Deprecated
    public SingleFileDownloader(String appId, String localVersion, File file, int downloaderId, Handler progressHandler) {
        // DownloadManager.downloadApk passes the URL as the second argument. The appId is the key
        // that MultiPackDownloader tracks the download by.
        this(localVersion, file, downloaderId, progressHandler);
        mKey = appId;
    }

    public SingleFileDownloader(String url, File file, int downloaderId, Handler progressHandler) {
        mStarted = false;
        mUrl = url;
        mKey = url;
        mFile = file;
        mDownloaderId = downloaderId;
        mIsCancel = false;
        mIsForceStop = false;
        mProgressHandler = progressHandler;
        mRetried = 0;
    }

    public String getKey() {
        return mKey;
    }

    public void download() {
        mStarted = true;
        download(mFile, mUrl);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Clears the flags and drops the task so that download() can start a fresh run; mLastProgress
     * is kept.
     */
    public void reset() {
        mIsCancel = false;
        mIsForceStop = false;
        mStarted = false;
        mDownloadTask = null;
    }

    public void cancelDownload() {
        mIsCancel = true;
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
        }
    }

    /**
     * Besides cancelling, closes the task's streams and file right away instead of waiting for the
     * background loop to see the flag.
     */
    public void forceStop() {
        mIsForceStop = true;
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask.closeFiles();
        }
    }

    /**
     * A plain path-prefix test of the target's absolute path against the SD card root.
     */
    public boolean isSdcardAssociate() {
        if (TLog.DBG) {
            TLog.i(TAG, mFile.getAbsolutePath() + ":" + SDCardUtil.getRootDir().getAbsolutePath());
        }

        return mFile.getAbsolutePath().startsWith(SDCardUtil.getRootDir().getAbsolutePath());
    }

    /**
     * Each call creates a new task; THREAD_POOL_EXECUTOR lets several downloaders run in parallel
     * instead of one after another on AsyncTask's serial executor.
     */
    private void download(File file, String url) {
        if (TLog.DBG) {
            TLog.i(TAG, "url: " + url);
        }
        mIsCancel = false;
        mDownloadTask = new BackgroundDownloadTask();
        mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file, url);
    }

    /**
     * May return FAILED (-1) once the task has set mProgress to that code.
     */
    public int getProgress() {
        if (mDownloadTask == null) {
            return mLastProgress;
        } else {
            mLastProgress = mDownloadTask.mProgress;
            return mLastProgress;
        }
    }

    public boolean isStop() {
        return mIsStop;
    }

    public void setStop(boolean stop) {
        this.mIsStop = stop;
    }

    /**
     * Toggles pause, unlike setStop(boolean), which sets it.
     */
    public void setStop() {
        this.mIsStop = !this.mIsStop;
    }

    /**
     * Runs off the UI thread. doInBackground returns null when there is nothing to report as an
     * error and an exception object on failure; onPostExecute turns that into SUCCESS, FAILED or
     * CANCEL.
     */
    private class BackgroundDownloadTask extends AsyncTask<Object, Integer, Object> {

        private File mTargetFile = null;
        private File mTempFile = null;
        private RandomAccessFile mRAF = null;
        private InputStream mIS = null;
        private BufferedInputStream mBIS = null;
        /**
         * Full file size in bytes that progress is measured against; for a resumed file it is the
         * stored whole size, not the length of the range response.
         */
        private int mLength = 0;
        private int mProgress = 0;
        /**
         * Bytes in the temp file so far, counting the part kept from an earlier run.
         */
        private int mDownloadLen = 0;
        private URLConnection mConnection = null;


        /**
         * 获得随机代理
         */
        private String getRandomProxy() {
            try {
                // The preference holds addresses separated by single spaces; one is picked
                // uniformly, e.g. "a b c" gives index 0, 1 or 2.
                String proxyIps = PrefUtil.getKeyString("proxy_ips");
                if(TextUtils.isEmpty(proxyIps)) {
                    TLog.i("ProxyUtil", "proxy ips is null");
                    return null;
                }
                String [] lists = proxyIps.split(" ");
                if (lists == null || lists.length <= 0) {
                    return null;
                }

                Random random = new Random();
                int index = random.nextInt(lists.length);
               return   lists[index];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }


        @Override
        protected Object doInBackground(Object... params) {
            TLog.e("SingleFileDownloader", "proxy");
            String proxy = getRandomProxy();
            if (proxy != null) {
                // These system properties are process-wide and affect every URL connection until
                // the task ends and removes them. The port is always 8080.
                System.setProperty("http.proxyHost", proxy);
                System.setProperty("http.proxyPort", "8080");
                System.setProperty("https.proxyHost", proxy);
                System.setProperty("https.proxyPort", "8080");
            }
            // params are (File target, String url), in the order download(File, String) passes
            // them.
            mTargetFile = (File) params[0];

            mTempFile = new File(mTargetFile.getAbsolutePath() + ".tmp");
            File parentFile = mTempFile.getParentFile();

            // If the directory cannot be created the task returns null, so onPostExecute attempts
            // the rename.
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs())
                    return null;
            }

            String urlString = (String) params[1];

            try {
                // A cancel requested before this point ends the task here.
                if (mIsCancel) {
                    return null;
                }
                String ETag;
                int wholeFileSize;
                int partFileSize;

                int startPos = 0;

                try {
                    URL url = new URL(urlString);
                    mConnection = url.openConnection();
                    mConnection.setConnectTimeout(TIMEOUT);
                    mConnection.setReadTimeout(TIMEOUT);
                } catch (MalformedURLException e) {
                    if (TLog.DBG) {
                        TLog.e(TAG, "OpenConnection Fail, error message : " + e.getMessage());
                    }
                    return e;
                } catch (IOException e) {
                    if (TLog.DBG) {
                        TLog.e(TAG, "OpenConnection Fail, error message : " + e.getMessage());
                    }
                    return e;
                }

                // Metadata stored beside the temp file: the earlier server timestamp, the full
                // size and the size already written.
                ETag = DownloadManager.getInstance().getETag(mTempFile);
                wholeFileSize = DownloadManager.getInstance().getWholeFileSize(mTempFile);
                partFileSize = DownloadManager.getInstance().getPartFileSize(mTempFile);

                //file is exists
                if (mTempFile.exists()) {
                    // Without a stored tag the partial data cannot be checked against the server,
                    // so it is dropped and the download starts at 0.
                    if (ETag == null) {
                        if (!mTempFile.delete()) {
                            TLog.d(TAG, "delete " + mTempFile + " failure when storeETag null.");
                        }
                    } else {
                        // Resume only when the part is shorter than the whole, e.g. whole 10000
                        // and part 4000 request "bytes=4000-" and start writing at offset 4000.
                        if (wholeFileSize > partFileSize) {
                            mConnection.setRequestProperty("Range", "bytes=" + partFileSize + "-");
                            startPos = partFileSize;

                            if (TLog.DBG) {
                                TLog.d(TAG, "continue to download: startPos = " + startPos);
                            }
                        }
                    }
                } else {
                    // Stale metadata with no temp file is removed so that a fresh tag is written
                    // further down.
                    if (ETag != null) {
                        DownloadManager.getInstance().removeETagFile(mTempFile);
                    }
                }

                try {
                    mIS = mConnection.getInputStream();
                    // A server that ignores Range sends the whole body, which is written from 0.
                    if (startPos > 0 && mConnection instanceof HttpURLConnection
                            && ((HttpURLConnection) mConnection).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        startPos = 0;
                    }
                } catch (IOException e) {
                    if (TLog.DBG) {
                        TLog.e(TAG, "Get input stream from URL connection fail, error message : " + e.getMessage());
                    }
                    return e;
                }

                // With a Range response this is the remaining length only; it is replaced by the
                // stored whole size below when the temp file is kept.
                mLength = mConnection.getContentLength();

                if (mLength < 0) {
                    TLog.e(TAG, "Server return a invalid stream");
                    // An unknown length (-1) is reported as FAILED, so a queue moves on to its next
                    // download.
                    return new IOException("no Content-Length");
                }

                // The "ETag" compared here is the Last-Modified time as text; URLConnection
                // returns 0 when that header is absent.
                String newETag = String.valueOf(mConnection.getLastModified());

                // Same timestamp and whole equals part means the temp file already holds
                // everything; returning null leads to the rename in onPostExecute.
                if (ETag != null && ETag.equals(newETag) && wholeFileSize == partFileSize) {
                    if (TLog.DBG) {
                        TLog.d(TAG, "already downloaded and could work");
                    }

                    return null;
                }

                // Last cancel check before any data is written to disk.
                if (mIsCancel || mIsForceStop) {
                    return null;
                }

                // The server copy changed, so the partial data is discarded and the connection is
                // reopened without a Range header, starting at 0. A failure while reopening fails
                // the task.
                if (ETag != null && !ETag.equals(newETag)) {
                    DownloadManager.getInstance().removeETagFile(mTempFile);

                    if (mTempFile.exists() && !mTempFile.delete()) {
                        TLog.w(TAG, "delete " + mTempFile + " error.");
                    }

                    try {
                        mIS.close();
                        URL url = new URL(urlString);
                        mConnection = url.openConnection();
                        mConnection.setConnectTimeout(TIMEOUT);
                        mConnection.setReadTimeout(TIMEOUT);
                        mIS = mConnection.getInputStream();
                        mLength = mConnection.getContentLength();
                        startPos = 0;
                    } catch (MalformedURLException e) {
                        if (TLog.DBG) {
                            e.printStackTrace();
                        }
                        return e;
                    } catch (IOException e) {
                        if (TLog.DBG) {
                            e.printStackTrace();
                        }
                        return e;
                    }
                }

                // A new temp file gets fresh metadata with the current timestamp and full length.
                if (!mTempFile.exists()) {
                    try {
                        if (!mTempFile.createNewFile()) {
                            TLog.w(TAG, mTempFile + " the file already exists,or it's not a regular file.");
                        }

                        DownloadManager.getInstance().createETagFile(mTempFile, newETag, mLength);
                    } catch (IOException e) {
                        if (TLog.DBG) {
                            TLog.e("", "IOException, error message : " + e.getMessage());
                        }
                    }
                } else {
                    // For a resumed file, e.g. a 6000-byte range reply of a 10000-byte file,
                    // mLength becomes 10000 so percentages cover the whole file.
                    mLength = DownloadManager.getInstance().getWholeFileSize(mTempFile);
                }

                try {
                    mRAF = new RandomAccessFile(mTempFile, "rw");
                    mRAF.seek(startPos);
                } catch (FileNotFoundException e) {
                    if (TLog.DBG) {
                        TLog.e("", "FileNotFoundException, error message : " + e.getMessage());
                    }
                    return e;
                } catch (IOException e) {
                    if (TLog.DBG) {
                        e.printStackTrace();
                    }
                    return e;
                }

                mBIS = new BufferedInputStream(mIS);

                int len = 0;
                // Counting starts at the resume offset so progress continues from the earlier run.
                mDownloadLen = startPos;
                byte[] buf = new byte[BUFF_SIZE];

                try {
                    // while mIsStop is set, keep looping without reading (paused)
                    do {
                        // Each chunk is written on the iteration after it is read; the first pass
                        // writes 0 bytes. While paused, len keeps its last value, so the loop
                        // keeps spinning and the pending chunk is written once the pause ends.
                        if (!mIsStop) {
                            mRetried = 0;
                            mRAF.write(buf, 0, len);
                            mDownloadLen += len;
                            // E.g. 4000 of 10000 bytes gives (int)(0.4 * 100) = 40.
                            int currentProgress = (int) ((float) mDownloadLen / (float) mLength * 100);

                            // Only rising percents are published, so several chunks within the
                            // same percent produce one message.
                            if (currentProgress > mProgress && currentProgress <= MAX_PROGRESS && !mIsCancel) {
                                publishProgress(currentProgress, mDownloadLen, mLength);
                            }

                            mProgress = currentProgress;
                            len = mBIS.read(buf);
                        }
                    } while (len > 0 && !mIsCancel);

                    // Every byte arrived, so the resume metadata is dropped; a shorter total
                    // without cancel becomes a FAILED result.
                    if (mDownloadLen == mLength) {
                        DownloadManager.getInstance().removeETagFile(mTempFile);
                    } else if (!mIsCancel) {
                        return new IOException("incomplete download");
                    }
                } catch (IOException e) {
                    if (TLog.DBG) {
                        TLog.e("", "Write file to disk IOException, error message : " + e.getMessage());
                    }
                    return e;
                }
            } catch (Exception e) {
                if (TLog.DBG) {
                    e.printStackTrace();
                }
                return e;
            } finally {
                // Streams and file are closed on every exit path of the copy, including early
                // returns.
                closeFiles();
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (!mIsCancel && !mIsForceStop) {
                Message message = Message.obtain();
                message.what = progress[0];
                message.arg1 = progress[1];
                message.arg2 = progress[2];
                message.obj = mDownloaderId;
                mProgressHandler.sendMessage(message);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (mIsForceStop) {
                mProgressHandler.sendMessage(Message.obtain(mProgressHandler, FAILED, mDownloaderId));
                mProgress = FAILED;
            } else {
                mProgressHandler.sendMessage(Message.obtain(mProgressHandler, CANCEL, mDownloaderId));
            }

            closeFiles();

            removeProxy();
        }

        /** Removes the process-wide proxy properties that doInBackground may have set. */
        private void removeProxy() {
            Properties properties = System.getProperties();
            properties.remove("http.proxyHost");
            properties.remove("http.proxyPort");
            properties.remove("https.proxyHost");
            properties.remove("https.proxyPort");
        }

        /**
         * Each close has its own try so a failure on one does not leave the others open; it may
         * run more than once, from the finally block, onCancelled and forceStop.
         */
        private void closeFiles() {
            try {
                if (mBIS != null) {
                    mBIS.close();
                }
            } catch (IOException e) {
                if (TLog.DBG) {
                    TLog.e("", "Release Streams IOException, error message : " + e.getMessage());
                }
            }

            try {
                if (mIS != null) {
                    mIS.close();
                }
            } catch (IOException e) {
                if (TLog.DBG) {
                    TLog.e("", "Release Streams IOException, error message : " + e.getMessage());
                }
            }

            try {
                if (mRAF != null) {
                    mRAF.close();
                }
            } catch (IOException e) {
                if (TLog.DBG) {
                    TLog.e("", "Release Streams IOException, error message : " + e.getMessage());
                }
            }

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Any returned exception means failure; the exception itself is not passed to the
            // handler.
            if (result != null) {
                mProgressHandler.sendMessage(Message.obtain(mProgressHandler, FAILED, mDownloaderId));
                mProgress = FAILED;
            } else {
                if (!mIsCancel && !mIsForceStop) {
                    // Only a rename of the completed temp file onto the target counts as SUCCESS.
                    if (mTempFile.renameTo(mTargetFile)) {
                        mProgressHandler.sendMessage(Message.obtain(mProgressHandler, SUCCESS, mDownloaderId));
                    } else {
                        TLog.e(TAG, "rename " + mTempFile + " to " + mTargetFile + " error.");
                        mProgressHandler.sendMessage(Message.obtain(mProgressHandler, FAILED, mDownloaderId));
                        mProgress = FAILED;
                    }
                } else {
                    mProgressHandler.sendMessage(Message.obtain(mProgressHandler, CANCEL, mDownloaderId));
                }
            }

            cancel(true);

            removeProxy();
        }

        /**
         * True while mRetried is below RETRY_COUNT, i.e. for counts 0 to 2.
         */
        private boolean needRetry() {
            if (mRetried < RETRY_COUNT) {
                return true;
            } else {
                return false;
            }
        }
    }
}

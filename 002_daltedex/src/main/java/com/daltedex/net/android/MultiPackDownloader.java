/*
 * Queues package or file downloads, runs them one at a time through SingleFileDownloader, and
 * tracks each one by an integer id. Each id appears in per-status id sets and in id-keyed tables
 * for key, display name, target file, progress and callback. download or downloadFile registers
 * the id through onStart, appends a downloader and starts the queue head. The downloader reports
 * back through a main-looper Handler, which dispatches to onProgress, onFinished or onFailed;
 * those drop the head, move the id between status sets, tell the callback and start the next
 * entry. One shared notification per status is built lazily by the subclass factories, and the
 * downloader is released through DownloadManager once no status notification and no install
 * notification remains.
 */
package com.daltedex.net.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.daltedex.utils.debug.TLog;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public abstract class MultiPackDownloader {
    /**
     * Status codes double as indexes: 0 to 2 into mNotification and 0 to 3 into mStatusIds.
     * STATUS_INSTALL has no mNotification slot and is served from mInstallNotifications instead.
     */
    public static final int STATUS_NONEXIST = -1;
    public static final int STATUS_UPDATING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_INSTALL = 3;

    protected static final String TAG = "MultiDownloader";
    private static final int STATUS_COUNT = 4;
    private static final int ALL_ID = -1;

    /**
     * Static, so ids are unique across every instance in the process. getId pre-increments, so the
     * first id is 1 and an id never equals ALL_ID.
     */
    private static int sId = 0;

    private final boolean mNeedShowResultNotification, mNeedShowUpdateNotification;
    protected final Context mContext;
    /**
     * Time in milliseconds of the last progress report sent out; notifyProgress skips any report
     * that comes within MIN_TICK of it.
     */
    private long mLastPromote = 0;
    private static final int MIN_TICK = 500;
    private static final int MAX_PERCENT = 100;
    /**
     * One id set per status, sized STATUS_COUNT. An id moves from the updating set to the finished
     * or failed set when its download ends.
     */
    private HashSet<Integer>[] mStatusIds;
    /**
     * Maps an id to the (received, total) pair from its latest progress message; notifyProgress
     * sums these over all ids.
     */
    private Hashtable<Integer, Pair<Integer, Integer>> mProgress;
    /**
     * mKeys holds only ids whose download is active. Its values are the keys that download and
     * downloadFile check to refuse a duplicate.
     */
    private Hashtable<Integer, String> mDisplayNameTable, mKeys;
    private Hashtable<Integer, File> mTargetFileTable;
    private Hashtable<Integer, IInnerDownloadCallback> mCallbackTable;
    private DownloadNotificationManager.DownloadNotification[] mNotification;
    /**
     * Downloaders that failed, kept so retry can reset and requeue them.
     */
    private LinkedList<SingleFileDownloader> mFailedDownloadList;
    /**
     * Pending queue. Only its head runs, and the head is removed when its download finishes or
     * fails; cancelDownload also removes entries.
     */
    private LinkedList<SingleFileDownloader> mDownloaderList = new LinkedList<>();
    private Hashtable<String, DownloadNotificationManager.DownloadNotification> mInstallNotifications;
    // what: 200 = finished, 0..100 = progress, -1 = failed; obj holds the download id
    private Handler mProgressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int progress = msg.what;
            int idx = (Integer) msg.obj;
            if (progress == SingleFileDownloader.SUCCESS) {
                onFinished(idx);
            } else if (progress >= 0 && progress <= MAX_PERCENT) {
                // Within the progress range, arg1 and arg2 carry the received and total counts.
                int received = msg.arg1;
                int total = msg.arg2;
                onProgress(idx, progress, received, total);
            } else if (progress == SingleFileDownloader.FAILED) {
                onFailed(idx);
            }
        }

    };

    public MultiPackDownloader(Context context, boolean showResultNotification, boolean showUpdateNotification) {
        mFailedDownloadList = new LinkedList<>();
        // Java cannot create a generic array, so a raw HashSet array is made and each slot is
        // filled with an empty set.
        mStatusIds = new HashSet[STATUS_COUNT];
        for (int i = 0; i < STATUS_COUNT; ++i) {
            mStatusIds[i] = new HashSet<>();
        }
        mKeys = new Hashtable<>();
        mProgress = new Hashtable<>();
        mDisplayNameTable = new Hashtable<>();
        mTargetFileTable = new Hashtable<>();
        mCallbackTable = new Hashtable<>();
        mContext = context;
        mNeedShowResultNotification = showResultNotification;
        mNeedShowUpdateNotification = showUpdateNotification;
        // Three slots, for updating, finished and failed. Each holds one shared notification that
        // covers all ids in that status.
        mNotification = new DownloadNotificationManager.DownloadNotification[STATUS_FAILED + 1];
        mInstallNotifications = new Hashtable<>();
    }

    protected final int getId() {
        return ++sId;
    }

    protected Pair<Integer, SingleFileDownloader> download(String packageName, String verName, String name, IInnerDownloadCallback callback) {
        if (TLog.DBG) {
            TLog.i(TAG, "appId: " + packageName + ", version: " + verName + ", displayName: " + name);
        }
        // Returns null, with no id and no queue entry, if the key already has an active download.
        if (mKeys.containsValue(packageName)) {
            return null;
        }
        int id = getId();
        onStart(id, packageName, name, callback);
        // The target is named by getFullName inside getDownloadDirectory, with an .apk suffix only
        // when no callback is given.
        File file = new File(getDownloadDirectory(packageName), getFullName(packageName) + (callback == null ? ".apk" : ""));
        mTargetFileTable.put(id, file);
        SingleFileDownloader fd = new SingleFileDownloader(packageName, verName, file, id, mProgressHandler);
        mDownloaderList.add(fd);
        // Starts the new downloader only if it is the queue head; otherwise it waits until the
        // earlier entries end.
        runDownloadList();
        return new Pair<>(id, fd);
    }

    protected Pair<Integer, SingleFileDownloader> downloadFile(String packageName, File file, String name, IInnerDownloadCallback callback) {
        // The id is taken before the duplicate check, so a refused call still advances the id
        // counter.
        int id = getId();
        if (mKeys.containsValue(packageName)) {
            return null;
        }
        onStart(id, packageName, name, callback);
        mTargetFileTable.put(id, file);
        SingleFileDownloader fd = new SingleFileDownloader(packageName, file, id, mProgressHandler);
        mDownloaderList.add(fd);
        runDownloadList();
        return new Pair<>(id, fd);
    }

    /**
     * Starts the head downloader if it has not started yet. Any exception from starting is printed
     * and swallowed, and the head stays in the queue.
     */
    private void runDownloadList() {
        if (!mDownloaderList.isEmpty()) {
            try {
                SingleFileDownloader fd = mDownloaderList.getFirst();
                if (!fd.isStarted()) {
                    fd.download();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hashtable.contains tests values, and the values of mKeys are keys, so this asks whether the
     * key has an active download.
     */
    public boolean keyExist(String key) {
        return mKeys.contains(key);
    }

    /**
     * Cancels every queued downloader and empties the queue, then onCancel releases the whole
     * updating status.
     */
    public void cancelDownload() {
        for (SingleFileDownloader fd : mDownloaderList) {
            fd.cancelDownload();
        }
        mDownloaderList.clear();
        onCancel();
    }

    /**
     * These three act on the queue head. LinkedList.get(0) throws IndexOutOfBoundsException if the
     * queue is empty.
     */
    public void setStop() {
        mDownloaderList.get(0).setStop();
    }

    public boolean isStop() {
        return mDownloaderList.get(0).isStop();
    }

    public void setStop(boolean b) {
        mDownloaderList.get(0).setStop(b);
    }

    public void cancelDownload(int id) {
        String key = mKeys.get(id);
        for (SingleFileDownloader fd : mDownloaderList) {
            if (fd.getKey().equals(key)) {
                fd.cancelDownload();
                // Breaking right after remove is needed, because continuing a for-each loop over
                // the modified LinkedList would throw ConcurrentModificationException.
                mDownloaderList.remove(fd);
                break;
            }
        }
        // If the cancelled entry was the head, this starts the next one.
        runDownloadList();
        onCancel(id);
    }

    /**
     * Cancels the matching downloader but leaves it queued and its id registered, so
     * continueDownload can start it again.
     */
    public void stopDownload(int id) {
        String key = mKeys.get(id);
        for (SingleFileDownloader fd : mDownloaderList) {
            if (fd.getKey().equals(key)) {
                fd.cancelDownload();
                break;
            }
        }
    }

    public void continueDownload(int id) {
        String key = mKeys.get(id);
        for (SingleFileDownloader fd : mDownloaderList) {
            if (fd.getKey().equals(key)) {
                // Restarts only when the entry is the queue head. A stopped entry further back
                // stays idle until it becomes the head.
                if (fd == mDownloaderList.getFirst()) {
                    fd.download();
                }
                break;
            }
        }
    }

    public void onSdcardEject() {
        if (mDownloaderList.isEmpty()) return;
        SingleFileDownloader fd = mDownloaderList.getFirst();
        // Only the running head is forced to stop, and only when its download is tied to external
        // storage.
        if (fd.isSdcardAssociate()) {
            fd.forceStop();
        }
    }

    public void retry() {
        if (TLog.DBG) {
            TLog.i(TAG, "retry");
        }
        for (int idx : mStatusIds[STATUS_FAILED]) {
            mStatusIds[STATUS_UPDATING].add(idx);
        }
        // The failed set is emptied before releaseStatus(STATUS_FAILED) below, so that call
        // removes no display names or files for the ids just moved to updating.
        mStatusIds[STATUS_FAILED].clear();
        // The updating notification is created before the release below. Because that slot is then
        // non-null, releaseStatus does not release the downloader.
        if (mNotification[STATUS_UPDATING] == null) {
            mNotification[STATUS_UPDATING] = getUpdatingNotification();
        }
        if (mNeedShowUpdateNotification) {
            DownloadNotificationManager.getInst().notify(mNotification[STATUS_UPDATING]);
        }
        for (SingleFileDownloader sfd : mFailedDownloadList) {
            // Each failed downloader is reset and appended behind any entries still queued.
            sfd.reset();
            mDownloaderList.add(sfd);
        }
        mFailedDownloadList.clear();
        if (mNotification[STATUS_FAILED] != null) {
            DownloadNotificationManager.getInst().cancel(mNotification[STATUS_FAILED]);
        }
        releaseStatus(STATUS_FAILED);

        runDownloadList();
    }

    protected File getDownloadDirectory(String appId) {
        return mContext.getFilesDir();
    }

    protected void onStart(int idx, String key, String displayName, IInnerDownloadCallback callback) {
        if (TLog.DBG) {
            TLog.i(TAG, "id: " + idx + ", key: " + key);
        }
        mStatusIds[STATUS_UPDATING].add(idx);
        mDisplayNameTable.put(idx, displayName);
        mKeys.put(idx, key);
        if (callback != null) {
            mCallbackTable.put(idx, callback);
        }
        if (mNotification[STATUS_UPDATING] == null) {
            mNotification[STATUS_UPDATING] = getUpdatingNotification();
        }

        if (mNeedShowUpdateNotification) {
            DownloadNotificationManager.getInst().notify(mNotification[STATUS_UPDATING]);
        }
    }

    protected void onProgress(int idx, int progress, int received, int total) {
        mProgress.put(idx, new Pair<>(received, total));
        notifyProgress(idx);
    }

    private void notifyProgress(int idx) {
        long currentTime = System.currentTimeMillis();
        // The throttle is shared across ids. With MIN_TICK at 500, a report 300 ms after the last
        // one is dropped whatever id it is for, although its pair is already stored.
        if (currentTime - mLastPromote < MIN_TICK) return;
        mLastPromote = currentTime;
        // Sums are kept in long so that multiplying by MAX_PERCENT cannot overflow an int.
        long totalReceived = 0, totalSize = 0;
        for (Enumeration<Pair<Integer, Integer>> pairs = mProgress.elements(); pairs.hasMoreElements(); ) {
            Pair<Integer, Integer> pair = pairs.nextElement();
            totalReceived += pair.first;
            totalSize += pair.second;
        }

        // Combined percentage over all tracked ids: pairs (30, 100) and (10, 300) give 40 * 100 /
        // 400 = 10, and a zero total gives 0. The callback of idx receives this combined value,
        // not its own share.
        int singleProgress = totalSize > 0 ? (int) (totalReceived * MAX_PERCENT / totalSize) : 0;
        IInnerDownloadCallback callback = mCallbackTable.get(idx);
        if (callback != null) {
            callback.onDownloading(singleProgress);
        }
        if (mNotification[STATUS_UPDATING] != null) {
            mNotification[STATUS_UPDATING].setProgress(singleProgress);
            if (mNeedShowUpdateNotification) {
                DownloadNotificationManager.getInst().notify(mNotification[STATUS_UPDATING]);
            }
        }
    }

    protected void onFinished(int idx) {
        if (TLog.DBG) {
            TLog.i(TAG, "finished id: " + idx);
        }
        mStatusIds[STATUS_UPDATING].remove(idx);
        // When the last updating id ends, the shared updating notification is cancelled and
        // cleared, so the next onStart builds a fresh one.
        if (mStatusIds[STATUS_UPDATING].isEmpty()) {
            DownloadNotificationManager.getInst().cancel(mNotification[STATUS_UPDATING]);
            mNotification[STATUS_UPDATING] = null;
        }
        mStatusIds[STATUS_FINISHED].add(idx);
        if (mNotification[STATUS_FINISHED] == null) {
            mNotification[STATUS_FINISHED] = getFinishedNotification();
        }
        // Removes the queue head, which relies on only the head ever running.
        if (!mDownloaderList.isEmpty()) {
            try {
                mDownloaderList.removeFirst();
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            }
        }
        IInnerDownloadCallback callback = mCallbackTable.get(idx);
        if (callback != null) {
            callback.onDownloadFinished(mKeys.get(idx), mTargetFileTable.get(idx).getAbsolutePath(), IInnerDownloadCallback.InnerDownloadResult.DownloadSuccess);
            mCallbackTable.remove(idx);
        }
        // Dropping the key lets the same key be downloaded again. The display name and file stay
        // for getFilenames and getFile until the finished status is released.
        mProgress.remove(idx);
        mKeys.remove(idx);
        runDownloadList();
        if (mNeedShowResultNotification) {
            DownloadNotificationManager.getInst().notify(mNotification[STATUS_FINISHED]);
        }
    }

    protected void onFailed(int idx) {
        if (TLog.DBG) {
            TLog.i(TAG, "onFailed");
        }
        mStatusIds[STATUS_UPDATING].remove(idx);
        if (mStatusIds[STATUS_UPDATING].isEmpty()) {
            DownloadNotificationManager.getInst().cancel(mNotification[STATUS_UPDATING]);
            mNotification[STATUS_UPDATING] = null;
        }
        mStatusIds[STATUS_FAILED].add(idx);
        // A new failed notification is built if none exists or it has no built Notification.
        // Otherwise the existing one is reused with defaults set to 0, which turns off the default
        // sound, vibration and light for the repost.
        if ((mNotification[STATUS_FAILED] == null)
            || (mNotification[STATUS_FAILED].getNotification() == null))
        {
            mNotification[STATUS_FAILED] = getFailedNotification();
        } else {
            mNotification[STATUS_FAILED].getNotification().defaults = 0;
        }
        if (!mDownloaderList.isEmpty()) {
            // The head moves to mFailedDownloadList so retry can requeue it.
            mFailedDownloadList.add(mDownloaderList.removeFirst());
        }
        IInnerDownloadCallback callback = mCallbackTable.get(idx);
        if (callback != null) {
            // Every failure is reported to the callback as ConnectTimeout.
            callback.onDownloadFinished(mKeys.get(idx), mTargetFileTable.get(idx).getAbsolutePath(), IInnerDownloadCallback.InnerDownloadResult.ConnectTimeout);
            mCallbackTable.remove(idx);
        }
        mProgress.remove(idx);
        mKeys.remove(idx);
        runDownloadList();
        if (mNeedShowResultNotification) {
            DownloadNotificationManager.getInst().notify(mNotification[STATUS_FAILED]);
        }
    }

    protected void onCancel() {
        if (mNotification[STATUS_UPDATING] != null) {
            DownloadNotificationManager.getInst().cancel(mNotification[STATUS_UPDATING]);
        }
        // releaseStatus drops the table entries of every updating id and nulls the updating slot;
        // the progress pairs are cleared after it.
        releaseStatus(STATUS_UPDATING);
        mProgress.clear();
    }

    /**
     * The callback is told DownlaodCancel. The updating notification is cancelled only when no other
     * ids still update.
     */
    protected void onCancel(int id) {
        IInnerDownloadCallback callback = mCallbackTable.get(id);
        if (callback != null) {
            callback.onDownloadFinished(mKeys.get(id), mTargetFileTable.get(id).getAbsolutePath(), IInnerDownloadCallback.InnerDownloadResult.DownlaodCancel);
        }
        mStatusIds[STATUS_UPDATING].remove(id);
        mProgress.remove(id);
        // If this was the last updating id, releaseStatus removes its entries, nulls the updating
        // slot and may release the downloader. Otherwise its entries are removed here and the
        // notification is reposted so its title drops this name.
        if (mStatusIds[STATUS_UPDATING].isEmpty()) {
            if (mNotification[STATUS_UPDATING] != null) {
                DownloadNotificationManager.getInst().cancel(mNotification[STATUS_UPDATING]);
            }
            releaseStatus(STATUS_UPDATING, id);
        } else {
            mDisplayNameTable.remove(id);
            mTargetFileTable.remove(id);
            mCallbackTable.remove(id);
            if (mNotification[STATUS_UPDATING] != null && mNeedShowUpdateNotification) {
                DownloadNotificationManager.getInst().notify(mNotification[STATUS_UPDATING]);
            }
        }
        // Removed last because the callback above reads the key.
        mKeys.remove(id);
    }

    protected String getFullName(String appId) {
        return appId;
    }

    protected abstract DownloadNotificationManager.DownloadNotification getUpdatingNotification();

    protected abstract DownloadNotificationManager.DownloadNotification getFinishedNotification();

    protected abstract DownloadNotificationManager.DownloadNotification getFailedNotification();

    protected abstract int getDownloaderType();

    // type: 0 = run, 1 = cancel
    public void processPendingIntent(int type, int status, String appId) {
        if (TLog.DBG) {
            TLog.i(TAG, "pending action: " + type + ", status: " + status);
        }
        // Statuses 0 to 2 act on the shared notification in mNotification, while larger ones look
        // up the install notification by appId. status must not be negative, because it indexes
        // mNotification.
        if (status <= STATUS_FAILED) {
            if (type == 0) {
                if (mNotification[status] != null) {
                    mNotification[status].run();
                }
            } else if (type == 1) {
                if (mNotification[status] != null) {
                    mNotification[status].cancel();
                }
            }
        } else {
            DownloadNotificationManager.DownloadNotification notification = mInstallNotifications.get(appId);
            if (notification != null) {
                if (type == 0) {
                    notification.run();
                } else if (type == 1){
                    notification.cancel();
                }
            }
        }
    }

    protected String getFilenames(int status) {
        // Names follow HashSet iteration order, not the order the downloads started.
        HashSet<Integer> set = mStatusIds[status];
        if (set.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        String seperator = ",";
        for (int id : set) {
            sb.append(mDisplayNameTable.get(id));
            sb.append(seperator);
        }
        // Trims the trailing separator: display names a and b give "a,b".
        sb.setLength(sb.length() - seperator.length());
        return sb.toString();
    }

    protected int getCount(int status) {
        return mStatusIds[status].size();
    }

    protected void releaseStatus(int status, int id) {
        // Only statuses 0 to 2 own a notification slot and table entries. STATUS_INSTALL goes
        // straight to clearing its set.
        if (status < STATUS_FAILED + 1) {
            mNotification[status] = null;
            // ALL_ID removes the entries of every id in the set. Any other id removes only that
            // id's entries, yet the whole set is still cleared below.
            if (id == ALL_ID) {
                for (int idx : mStatusIds[status]) {
                    mDisplayNameTable.remove(idx);
                    mTargetFileTable.remove(idx);
                    mKeys.remove(idx);
                    mCallbackTable.remove(idx);
                }
            } else {
                mDisplayNameTable.remove(id);
                mTargetFileTable.remove(id);
                mKeys.remove(id);
                mCallbackTable.remove(id);
            }
            if (status == STATUS_FAILED) {
                mFailedDownloadList.clear();
            }
        }
        mStatusIds[status].clear();
        // The downloader is released only when every status slot is null and no install
        // notification remains.
        boolean flag = true;
        for (int i = 0; i < STATUS_FAILED + 1; ++i) {
            if (mNotification[i] != null) {
                flag = false;
                break;
            }
        }
        if (!mInstallNotifications.isEmpty()) {
            flag = false;
        }
        if (flag) {
            releaseDownloader();
        }
    }

    protected void releaseStatus(int status) {
        releaseStatus(status, ALL_ID);
    }

    private void releaseDownloader() {
        // Releases through the DownloadManager singleton, keyed by the subclass's downloader type.
        DownloadManager.getInstance().releaseDownloader(getDownloaderType());
    }

    /**
     * Returns null once the id's entries have been released.
     */
    protected File getFile(int id) {
        return mTargetFileTable.get(id);
    }
}

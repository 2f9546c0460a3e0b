/*
 * Process-wide entry point for downloads: init creates the single instance together with the
 * notification manager, and getInstance fails an assertion until then. APK requests go to a lazily
 * created ApkDownloader and other files to a lazily created NonApkDownloader. Cancel, stop,
 * continue, SD-card eject and notification clicks reach only the non-APK downloader. It also keeps
 * a sidecar file beside each download, named after it with ".etag" appended and holding
 * "ETag:length", so the stored ETag and total size can be read back later. destroy cancels the
 * non-APK downloads, removes tracked notifications and clears the instance.
 */
package com.daltedex.net.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.daltedex.utils.debug.TLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import junit.framework.Assert;

public final class DownloadManager {

    private static final int BUFF_SIZE = 1024;
    private static DownloadManager sInstance;
    /**
     * The only value releaseDownloader names, and it is ignored there like any other value.
     */
    public static final int TYPE_NORMAL = 0x2;
    private static String ETAG_EXT = ".etag";
    private NonApkDownloader mNonApkDownloader;
    private ApkDownloader mApkDownloader;
    private Context mContext;

    private DownloadManager(Context ctx) {
        mContext = ctx;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * Runs only while no instance exists. Later calls keep the first context and do not re-create
     * the notification manager.
     */
    public static void init(Context ctx) {
        if (sInstance == null) {
            sInstance = new DownloadManager(ctx);
            DownloadNotificationManager.init(ctx);
        }
    }

    /**
     * Expects init to have run. Afterwards isInitialized is false until init is called again.
     */
    public static void destroy() {
        if (sInstance.mNonApkDownloader != null){
            sInstance.mNonApkDownloader.cancelDownload();
        }
        DownloadNotificationManager.destory();
        sInstance = null;
    }

    public static DownloadManager getInstance() {
        // Fails with an assertion error rather than returning null, so callers that may run before
        // init, such as DownloadReceiver, check isInitialized first.
        Assert.assertNotNull(sInstance);
        return sInstance;
    }

    Context getContext() {
        return mContext;
    }

    public NonApkDownloader getNonApkDownloader() {
        return mNonApkDownloader;
    }

    /**
     * Both APK entry points share one ApkDownloader, created on first use and kept for the life of
     * this instance.
     */
    public void downloadUrlApk(String fileUrl, String destFilePath,
                               String FriendlyName,
                               IInnerDownloadCallback callback) {
        if (mApkDownloader == null) {
            mApkDownloader = new ApkDownloader(mContext);
        }
        File file = new File(destFilePath);
        mApkDownloader.downloadFile(fileUrl, file, FriendlyName, callback);
    }

    public void downloadApk(String appId, String appNameFileSuffix, String url) {
        if (mApkDownloader == null) {
            mApkDownloader = new ApkDownloader(mContext);
        }
        // The callback is null, so the caller gets no progress or result on this path.
        mApkDownloader.download(appId, url, appNameFileSuffix, null);
    }

    public void downloadNonApk(String fileUrl, String destFilePath, String FriendlyName, IInnerDownloadCallback callback) {
        if (mNonApkDownloader == null) {
            mNonApkDownloader = new NonApkDownloader(mContext);
        }
        File file = new File(destFilePath);
        mNonApkDownloader.downloadFile(fileUrl, file, FriendlyName, callback);
    }

    /**
     * Same as downloadNonApk, but hands back downloadFile's result: a pair of an int and the
     * single-file downloader, which downloadNonApk drops.
     */
    public Pair<Integer, SingleFileDownloader> downloadYP(String fileUrl, String destFilePath, String FriendlyName, IInnerDownloadCallback callback) {
        if(mNonApkDownloader == null) {
            mNonApkDownloader = new NonApkDownloader(mContext);
        }
        File file = new File(destFilePath);
         return mNonApkDownloader.downloadFile(fileUrl, file, FriendlyName, callback);
    }

    /**
     * Before any non-APK download has started there is nothing to act on, so this method and the
     * next three return quietly.
     */
    public void cancelDownload(int downloadId) {
        if(mNonApkDownloader == null) {
            return;
        }
        mNonApkDownloader.cancelDownload(downloadId);
    }

    public void stopDownload(int downloadId){
        if (mNonApkDownloader == null) {
            return;
        }
        mNonApkDownloader.stopDownload(downloadId);
    }

    public void continueDownload(int downloadId){
        if (mNonApkDownloader == null) {
            return;
        }
        mNonApkDownloader.continueDownload(downloadId);
    }

    public void onSdcardEject() {
        if (mNonApkDownloader == null) {
            return;
        }
        mNonApkDownloader.onSdcardEject();
    }

    /**
     * The type argument is not used, and only the non-APK downloader receives the action, status
     * and appId.
     */
    public void processPendingIntent(int type, int action, int status, String appId) {
        if (mNonApkDownloader != null) {
            mNonApkDownloader.processPendingIntent(action, status, appId);
        }
    }

    /**
     *
     * @param extType               一个扩展属性，
     **/
    public void releaseDownloader(int extType) {
        // Every value, TYPE_NORMAL included, reaches break, so the method has no effect.
        switch (extType) {
        case TYPE_NORMAL:
        default:
            break;
        }
    }

    /**
     * 获得本地文件的大小
     * @param downloadFile
     * @return
     */
    public int getPartFileSize(File downloadFile) {
        // A missing file counts as zero bytes, as do open or read errors.
        if (!downloadFile.exists()) {
            return 0;
        }
        FileInputStream fiStream = null;
        try {
            fiStream = new FileInputStream(downloadFile);
            // available() on a freshly opened file stream reports the bytes left to read, here the
            // whole file's length as an int.
            return fiStream.available();
        }catch (FileNotFoundException e) {
            if (TLog.DBG)
                e.printStackTrace();
        } catch (IOException e) {
            if (TLog.DBG)
                e.printStackTrace();
        } finally {
            if (fiStream != null) {
                try {
                    fiStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * 创建并写入ETag数据到相应的.etag文件中, 格式  ETag:FileLen
     * @param downloadFile
     * @param ETag
     * @param fileLen
     * @return 是否创建成功
     */
    public boolean createETagFile(File downloadFile, String ETag, int fileLen) {
        // The sidecar sits in the same folder. For /x/a.apk with ETag "abc" and length 2048, it is
        // /x/a.apk.etag containing "abc:2048".
        String eTagFileName = downloadFile.getName() + ETAG_EXT;
        File eTagFile = new File(downloadFile.getParentFile(), eTagFileName);
        FileWriter fw = null;
        try {
            // An old sidecar is removed first so createNewFile can succeed. If it cannot be
            // deleted, the method gives up and returns false.
            if (eTagFile.exists()){
                if (!eTagFile.delete()) {
                    Log.d(this.getClass().getSimpleName(), "delete" + eTagFileName + " file failure.");
                    return false;
                }
            }
            // createNewFile returns false when the file already exists, and that case falls
            // through to the final false.
            if (eTagFile.createNewFile()){
                fw = new FileWriter(eTagFile);
                //写入ETag数据
                String EtagData = ETag + ":" + String.valueOf(fileLen);
                fw.write(EtagData);
                return true;
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (fw != null){
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 删除ETag文件
     * @param downloadFile
     * @return
     */
    public boolean removeETagFile(File downloadFile) {
        // Returns true when no sidecar exists, so false only means a delete that did not succeed.
        String eTagFileName = downloadFile.getName() + ETAG_EXT;
        File eTagFile = new File(downloadFile.getParentFile(), eTagFileName);
        if (eTagFile.exists()) {
            return eTagFile.delete();
        }
        return true;
    }

    /**
     * 获取ETag中的ETag部分
     * @param EtagData
     * @return
     */
    private String getETagPart(String EtagData) {
        if (TextUtils.isEmpty(EtagData)) {
            return null;
        }
        // Splits at the last colon, e.g. "abc:2048" gives "abc".
        int index = EtagData.lastIndexOf(":");
        // Without a colon the data is not in ETag:length form, so no ETag is reported.
        if (index < 0) {
            return null;
        }
        // Because the split is at the last colon, an ETag that itself contains colons survives
        // intact: "a:b:10" gives "a:b".
        return EtagData.substring(0, index);
    }

    /**
     * 获取ETag中的总文件长度部分
     * @param EtagData
     * @return
     */
    private String getFileLenPart(String EtagData) {
        if (TextUtils.isEmpty(EtagData)) {
            return null;
        }
        // Everything after the last colon, e.g. "abc:2048" gives "2048".
        int index = EtagData.lastIndexOf(":");
        // With no colon, index is -1, so the whole string comes back, e.g. "2048" stays "2048".
        return EtagData.substring(index + 1, EtagData.length());
    }
    /**
     * 获取ETag字段， 由于ETag中既包含ETag，也包含总文件大小字段，需要对ETag字段进行分割处理
     * @param downloadFile
     * @return
     */
    public String getETag(File downloadFile) {
        if (TLog.DBG)
            TLog.d("DownloadManager","downloadFileName: " + downloadFile.getName());
        // Returns null when there is no sidecar or on read errors. Only the part before the last
        // colon is returned.
        String eTagFileName = downloadFile.getName() + ETAG_EXT;
        File eTagFile = new File(downloadFile.getParentFile(), eTagFileName);
        FileReader fr = null;
        if (!eTagFile.exists()){
            return null;
        }
        try {
            fr = new FileReader(eTagFile);
            char []buff = new char[BUFF_SIZE];
            StringBuilder stringblder = new StringBuilder();
            int index = 0;
            // Reads the sidecar in 1024-char chunks, so content longer than one buffer is still
            // joined in full before splitting.
            while((index = fr.read(buff, 0, BUFF_SIZE)) != -1){
                stringblder.append(buff, 0, index);
            }
            return getETagPart(stringblder.toString());
        } catch(FileNotFoundException e) {
            if (TLog.DBG)
                e.printStackTrace();
            return null;
        } catch (IOException e) {
            if (TLog.DBG)
                e.printStackTrace();
            return null;
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     *  获取ETag中的整个文件的大小
     * @param downloadFile
     * @return 整个文件的大小， 该文件不存在， 文件格式错误时，返回-1
     */
    public int getWholeFileSize(File downloadFile) {
        String eTagFileName = downloadFile.getName() + ETAG_EXT;
        File eTagFile = new File(downloadFile.getParentFile(), eTagFileName);
        // -1 marks both a missing sidecar and a malformed one, so callers cannot tell the two
        // apart.
        if (!eTagFile.exists()){
            return -1;
        }
        FileReader fr = null;
        try {
            fr = new FileReader(eTagFile);
            char []buff = new char[BUFF_SIZE];
            StringBuilder stringblder = new StringBuilder();
            int index = 0;
            while((index = fr.read(buff, 0, BUFF_SIZE)) != -1){
                stringblder.append(buff, 0, index);
            }
            fr.close();
            String num = getFileLenPart(stringblder.toString());
            if (num == null){
                return -1;
            } else if (TextUtils.isDigitsOnly(num)){
                return Integer.parseInt(num);
            } else {
                return -1;
            }
        }catch (FileNotFoundException e) {
            if (TLog.DBG)
                e.printStackTrace();
            return -1;
        } catch (IOException e) {
            if (TLog.DBG)
                e.printStackTrace();
            return -1;
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

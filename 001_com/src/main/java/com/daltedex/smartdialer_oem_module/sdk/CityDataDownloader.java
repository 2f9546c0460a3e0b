/*
 * Downloads a city data package after checking disk space, unpacks it in place and reloads the
 * yellow-page data. startDownload finds the city in the package list and picks its update or main
 * URL. Packages whose names contain "china", "taiwan" or "hongkong" go to an app-internal
 * directory and all others go to the SD card. The download listener unzips and reloads on a
 * background AsyncTask, then reports the mapped result to the caller's IDownloadCallback on the
 * main thread. The returned id can be passed to cancelDownload.
 */
package com.daltedex.smartdialer_oem_module.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.daltedex.net.android.DownloadListener2;
import com.daltedex.net.android.DownloadManager2;
import com.daltedex.smartdialer.yellowpage.CityPackageInfo;
import com.daltedex.smartdialer.yellowpage.YellowPageManager;
import com.daltedex.smartdialer.yellowpage.YellowPageManager2;
import com.daltedex.utils.FileUtil2;
import com.daltedex.utils.SdCardUtil;
import com.daltedex.utils.ZipCompressor;
import com.daltedex.utils.debug.DebugLog;

import java.io.File;

public class CityDataDownloader {

    private static final String TAG = "CityDataDownloader";
    private static final String CITY_DIR_NAME = "CTassets/city";

    private final Context mContext;
    private static final float RATIO = 2.1f; // estimated ratio of unzipped size to zipped size

    public CityDataDownloader(Context context) {
        this.mContext = context;
    }
    /**
     * start download city package
     * @param city  city id, such as beijng, shanghai
     * @param callback receives download progress and result
     * @param bForce true to download the update package, false for the main package
     * @return download id, or -1 if the download could not be started
     */
    public int startDownload(String city, final IDownloadCallback callback, boolean bForce) {
        if(!YellowPageManager.isInitialized()) {
            Log.e(TAG, "YellowPageManager not initialized");
            return -1;
        }
        YellowPageManager2 manager = YellowPageManager.getInstance().getPackageManager2();
        final CityPackageInfo[] packageList = manager.loadPackageList(false);
        if(packageList == null) {
            Log.e("nick", "no packglist");
            return -1;
        }
        String url = null;
        // Only the first entry whose cityId equals city is used; with no match url stays null and
        // the method returns -1 below.
        for (CityPackageInfo cityPackageInfo : packageList) {
            if(cityPackageInfo.cityId.equals(city)) {
                if(bForce) {
                    url = cityPackageInfo.updateUrl;
                } else {
                    url = cityPackageInfo.mainUrl;
                }
                long freeSize = 0;
                // These city ids select which volume is measured: device data storage for them,
                // external storage for the rest.
                boolean bInternal = city.contains("china") || city.contains("taiwan") || city.contains("hongkong");
                // If the SD card is not mounted for an external city, freeSize stays 0 and the
                // space check below fails for any non-negative size.
                if(bInternal || SdCardUtil.isSdCardMounted()) {
                    File path = bInternal ? Environment.getDataDirectory() : Environment.getExternalStorageDirectory();
                    StatFs stat = new StatFs(path.getPath());
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    // Available blocks times block size, divided by 1024 to give kilobytes; the
                    // long arithmetic keeps large volumes from overflowing.
                    freeSize = availableBlocks * blockSize / 1024; //KB
                }
                long size = cityPackageInfo.mainSize;
                if(DebugLog.enabled) {
                    DebugLog.error("nick", "url: " + url);
                    DebugLog.error("nick","mainsize: " + size + " freesize: " + freeSize);
                }
                // The unpacked package needs about RATIO times the archive size, so for example a
                // mainSize of 10,000 needs 21,000 and free space of 21,000 or less is refused;
                // mainSize is used whether the main or the update URL was chosen.
                if(size * RATIO >= freeSize) {
                    Log.e("nick", "not enough space");
                    String cityDir = null;
                    if(city.contains("china") || city.contains("taiwan") || city.contains("hongkong")) {
                        cityDir = FileUtil2.getInternalDir(mContext, CITY_DIR_NAME).getAbsolutePath();
                    } else {
                        cityDir = SdCardUtil.getOrCreateDir("yellowpage").getAbsolutePath();
                    }
                    if(callback != null) {
                        // The callback gets the directory the package would have gone to, reported
                        // under the city id rather than a download key.
                        callback.onDownloadFinished(city, cityDir, IDownloadCallback.DownloadResult.LimitedSpaceError);
                    }
                    return -1;
                }
                break;
            }
        }
        if(TextUtils.isEmpty(url)) {
            Log.e("nick", "url invalid");
            return -1;
        }
        if(DebugLog.enabled) {
            DebugLog.error("nick", "url: " + url);
        }
        int index = url.lastIndexOf('/');
        // The file name is everything after the last slash, so ".../beijing.zip" gives
        // "beijing.zip"; with no slash the whole URL is used.
        String fileName = url.substring(index + 1, url.length());

        File dir = null;
        // The target directory is chosen from the file name here, while the space check above was
        // chosen from the city id.
        if(fileName.contains("china") || fileName.contains("taiwan") || fileName.contains("hongkong")) {
            dir = FileUtil2.getInternalDir(mContext, CITY_DIR_NAME);
         } else {
            dir = SdCardUtil.getOrCreateDir("yellowpage");
        }
        if(dir == null) {
            Log.e("nick", "dir invalid");
            return -1;
        }
        final File target = new File(dir, fileName);
        if(target.exists()) {
            target.delete();
        }
        if(DebugLog.enabled) {
            DebugLog.error("nick", "target: " + target.getAbsolutePath());
        }
        if(!DownloadManager2.isInitialized()) {
            DownloadManager2.init(mContext);
        }
        // The key is the file name without its last extension, so "beijing.v2.zip" gives
        // "beijing.v2"; a name with no dot is used whole.
        String key = fileName.lastIndexOf('.') >= 0 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        Pair<Integer, String> ret = DownloadManager2.getInstance().resumeDownload(url, target.getAbsolutePath(), key, new DownloadListener2() {
            @Override
            public void onDownloading(int progress) {
                if(callback != null) {
                    callback.onDownloading(progress);
                }
            }

            @Override
            public void onDownloadFinished(final String key, final String filePath, final DownloadResult result) {
                // Unzipping and reloading run off the listener's thread; onPostExecute then
                // reports the result on the main thread.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        if(result == DownloadResult.DownloadSuccess) {
                            Boolean bValid = unZipPkg(target);
                            // reload YellowPageManager
                            if(YellowPageManager.isInitialized()) {
                                // The reload runs after every successful download, even when
                                // extraction failed, so the manager rereads whatever the directory
                                // now holds.
                                YellowPageManager.getInstance().reload();
                            }
                            return bValid;
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result1) {
                        if(result == DownloadResult.DownloadSuccess) {
                            // A download that succeeded but could not be unpacked is reported as
                            // IOError.
                            if(result1) {
                                if(callback != null) {
                                    callback.onDownloadFinished(key, filePath, IDownloadCallback.DownloadResult.DownloadSuccess);
                                }
                            } else {
                                if(callback != null) {
                                    callback.onDownloadFinished(key, filePath, IDownloadCallback.DownloadResult.IOError);
                                }
                            }
                        } else {
                            if(callback != null) {
                                // Maps by ordinal, so the listener's DownloadResult and
                                // IDownloadCallback.DownloadResult must declare matching constants
                                // in the same order.
                                callback.onDownloadFinished(key, filePath, IDownloadCallback.DownloadResult.values()[result.ordinal()]);
                            }
                        }
                    }
                }.execute();
            }
        });
        // A null result means no download was queued; otherwise its first value is the download
        // id.
        if(ret == null) {
            Log.e(TAG, "download id = -1");
            return -1;
        }
        return ret.first;
    }

    public void cancelDownload(int id) {
        // Negative ids, such as the -1 returned on failure, are ignored.
        if(id >= 0) {
            DownloadManager2.getInstance().cancelDownload(id);
        }
    }

    /**
     * Extracts the archive into its own directory and deletes it whether or not extraction
     * succeeded; returns false when the file has no parent directory.
     */
    private Boolean unZipPkg(File target) {
        File parentFile = target.getParentFile();
        if(parentFile == null) {
            return false;
        }
        boolean result = ZipCompressor.extractZip(target, parentFile);
        target.delete();
        return result;
    }
}

/*
 * Downloads and unpacks the yellow-page data package of one city. `startDownload` looks the city
 * up in the package list of `YellowPageManager` and checks free space. It then picks a storage
 * directory from the file name, clears any old file and hands the transfer to `DownloadManager`,
 * returning the download id. When the transfer ends, an `AsyncTask` unzips the archive and reloads
 * all cities in the background. `onPostExecute` then reports a public result to the caller's
 * callback. `cancelDownload` takes the id returned by `startDownload`.
 */
package com.daltedex.smartdialer_oem_module.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.daltedex.net.android.DownloadManager;
import com.daltedex.net.android.IInnerDownloadCallback;
import com.daltedex.net.android.SingleFileDownloader;
import com.daltedex.smartdialer.yellowpage.YellowPageManager;
import com.daltedex.smartdialer.yellowpage.YellowPagePackage;
import com.daltedex.smartdialer.yellowpage.YellowPageUpdate;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.SDCardUtil;
import com.daltedex.utils.ZipCompressor;
import com.daltedex.utils.debug.TLog;

import java.io.File;

public class CityDataDownloader {
    private static final String TAG = "CityDataDownloader";
    private static final String CITY_DIR_NAME = "CTassets/city";
    /**
     * Free space must exceed this multiple of the package's `mainSize`: a 1000-unit package needs
     * more than 2100 free.
     */
    private static final float RATIO = 2.1F;
    private final Context mContext;

    public CityDataDownloader(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the download id, or -1 on any failure; only the space check also tells the callback,
     * through `LimitedSpaceError`.
     */
    public int startDownload(final String cityid, final IDownloadCallback callback, boolean isUpdate) {
        if (!YellowPageManager.isInitialized()) {
            Log.e("CityDataDownloader", "YellowPageManager not initialized");
            return -1;
        }
        String url = null;
        YellowPageUpdate update = YellowPageManager.getInstance().getYellowPageUpdate();
        YellowPagePackage[] packages = update.getYellowPagePackages(false);
        if (packages == null) {
            Log.e("ypdebug", "no packglist");
            return -1;
        }
        for (YellowPagePackage pkg : packages) {
            // If no package matches `cityid`, `url` stays null and the method returns -1 further
            // down; a match with enough space ends the loop.
            if (pkg.cityId.equals(cityid)) {
                if (isUpdate) {
                    url = pkg.updateUrl;
                } else {
                    url = pkg.mainUrl;
                }
                long freeSize = SDCardUtil.getFreeSize();
                // When external storage is not writable and the city is one kept in internal
                // storage, the data partition is measured instead: block size × available blocks /
                // 1024, in kilobytes.
                if (!SDCardUtil.isExternalStorageWritable() && (cityid.contains("china") || cityid.contains("taiwan") || cityid.contains("hongkong"))) {
                    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
                    freeSize = (long) stat.getBlockSize() * stat.getAvailableBlocks() / 1024;
                }
                if (TLog.DBG) {
                    TLog.e("ypdebug", "url: " + url);
                    TLog.e("ypdebug", "mainsize: " + pkg.mainSize + " freesize: " + freeSize);
                }
                // The check always uses `mainSize`, also when `isUpdate` selected `updateUrl`.
                if (pkg.mainSize * RATIO < freeSize) {
                    break;
                } else {
                    Log.e("ypdebug", "not enough space");
                    String limitedSpacePath;
                    // The path reported on the space error mirrors the directory that would be
                    // chosen below for the same name.
                    if (cityid.contains("china") || cityid.contains("taiwan") || cityid.contains("hongkong")) {
                        limitedSpacePath = FileUtil.getInternalDir(mContext, CITY_DIR_NAME).getAbsolutePath();
                    } else {
                        limitedSpacePath = SDCardUtil.getCustomDir("yellowpage").getAbsolutePath();
                    }
                    if (callback != null) callback.onDownloadFinished(cityid, limitedSpacePath, IDownloadCallback.DownloadResult.LimitedSpaceError);
                    return -1;
                }
            }
        }
        if (TextUtils.isEmpty(url)) {
            Log.e("ypdebug", "url invalid");
            return -1;
        }
        if (TLog.DBG) TLog.e("ypdebug", "url: " + url);

        // The file name is everything after the last '/', so ".../pkg.zip" gives "pkg.zip".
        String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
        File dir;
        // The directory is chosen from the downloaded file name rather than from `cityid`.
        if (fileName.contains("china")) {
            dir = FileUtil.getInternalDir(mContext, CITY_DIR_NAME);
        } else {
            if (fileName.contains("taiwan")) {
                dir = FileUtil.getInternalDir(mContext, CITY_DIR_NAME);
            } else {
                if (fileName.contains("hongkong")) {
                    dir = FileUtil.getInternalDir(mContext, CITY_DIR_NAME);
                } else {
                    dir = SDCardUtil.getCustomDir("yellowpage");
                }
            }
        }
        if (dir == null) {
            Log.e("ypdebug", "dir invalid");
            return -1;
        }
        final File target = new File(dir, fileName);
        // Removes a leftover file from an earlier attempt before the new download writes to the
        // same path.
        if (target.exists()) {
            target.delete();
        }
        if (TLog.DBG) TLog.e("ypdebug", "target: " + target.getAbsolutePath());
        if (!DownloadManager.isInitialized()) {
            DownloadManager.init(mContext);
        }
        // The download key is the file name without its extension, so "pkg.zip" gives "pkg"; a
        // name without a dot is used whole.
        Pair<Integer, SingleFileDownloader> downloader = DownloadManager.getInstance().downloadYP(url, target.getAbsolutePath(), fileName.lastIndexOf('.') >= 0 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName, new IInnerDownloadCallback() {
            @Override
            public void onDownloading(int progress) {
                if (callback != null) callback.onDownloading(progress);
            }

            @Override
            public void onDownloadFinished(final String key, final String path, final InnerDownloadResult result) {
                // Extraction and the city reload run off the main thread; `onPostExecute` then
                // reports on the main thread.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        if (result == InnerDownloadResult.DownloadSuccess) {
                            final Boolean zipRes = unZipPkg(target);
                            if (YellowPageManager.isInitialized()) {
                                // Cities are reloaded after every successful download, even when
                                // extraction failed.
                                YellowPageManager.getInstance().initAllCities();
                            }
                            return zipRes;
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean unZipSuccess) {
                        if (result == InnerDownloadResult.DownloadSuccess) {
                            if (unZipSuccess) {
                                if (callback != null) callback.onDownloadFinished(key, path, IDownloadCallback.DownloadResult.DownloadSuccess);
                            } else {
                                if (callback != null) callback.onDownloadFinished(key, path, IDownloadCallback.DownloadResult.IOError);
                            }
                        } else {
                            // Maps the inner result to the public one by ordinal, so both enums
                            // must declare their constants in the same order.
                            if (callback != null) callback.onDownloadFinished(key, path, IDownloadCallback.DownloadResult.values()[result.ordinal()]);
                        }
                    }
                }.execute();
            }
        });
        if (downloader == null) {
            Log.e(TAG, "download id = -1");
            return -1;
        }
        // `first` is the id that `cancelDownload` expects.
        return downloader.first;
    }

    public void cancelDownload(int embeddedId) {
        // Negative ids, such as the -1 failure return, are ignored.
        if (embeddedId >= 0) DownloadManager.getInstance().cancelDownload(embeddedId);
    }

    /**
     * Extracts next to the archive, then deletes the archive whether or not extraction succeeded;
     * returns false if the file has no parent directory.
     */
    private Boolean unZipPkg(File file) {
        File targetDir = file.getParentFile();
        if (targetDir == null) return false;
        boolean ret = ZipCompressor.extract(file, targetDir);
        file.delete();
        return ret;
    }
}

/*
 * Checks on a schedule for a newer web-page bundle; when one is offered it downloads a zip,
 * extracts it into internal storage and records in preferences that a replacement is waiting.
 * update gates the run on preference setup, network permission and the time since the last check,
 * using separate intervals for Wi-Fi and other networks. Unless a replacement is already pending,
 * it builds a query URL from the local version that getVersion reads and calls download. download
 * hands the work to a SingleFileDownloader whose main-looper handler extracts the zip later and
 * stores the extracted folder path for other code to apply.
 */
package com.daltedex.touchlife.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.daltedex.alarm.TimerReceiver;
import com.daltedex.net.android.DownloadManager;
import com.daltedex.net.android.SingleFileDownloader;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.ZipCompressor;
import com.daltedex.utils.debug.TLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class UpdateWebPage {
    private static final String TAG = "UpdateWebPage";
    private static final String DOWNLOAD_DIR = "downloadTmp";
    private static final String DOWNLOAD_FILENAME = "webpage_";
    private static final String URL_PREFFIX = "http://search.oem.updateservice.example/static/yellowpage/zh-cn/update";

    /**
     * Prefers the version.txt of a previously applied bundle in internal storage and falls back to
     * the copy bundled in assets when that file is missing or empty. The last line read wins, so a
     * file holding "3" then "5" gives 5. Any read or parse error, including a blank line that
     * Long.parseLong rejects, ends with 0.
     */
    private static long getVersion(Context context) {
        InputStream is=null;
        BufferedReader reader=null;
        try {
            File dir = FileUtil.getInternalDir(context, "CTassets/yellowpage/webpages_online");
            File file = new File(dir, "version.txt");
            if(file.exists() && file.length()>0)//如果更新包存在则取更新包里的version
                is=new FileInputStream(file);
            if(is==null)
                is = context.getAssets().open("CTassets/yellowpage/webpages_online/version.txt");
            if(is!=null) {
                reader=new BufferedReader(new InputStreamReader(is));
                String v=null;
                long version = 0;
                while ((v = reader.readLine()) != null) {
                    version=Long.parseLong(v);
                }
                return version;
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if(reader!=null){
                    reader.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        // Reached only after an exception, so a broken or unreadable version file reports version
        // 0.
        return 0;
    }

    public static void update(Context context){
        if(TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "start");
        }
        if(!PrefUtil.isInitialized()) {
            Log.e(TAG,"prefutil has not been initialized");
            return;
        }
        if (!NetworkAccessUtil.enableNetworkAccess()) {
            Log.e(TAG,"net access is not qualified");
            return;
        }

        final long currenttime = System.currentTimeMillis();
        long lastCheckTime = PrefUtil.getKeyLong("LAST_SUCCESS_UPDATE_WEBPAGE");
        long checkInterval = PrefUtil.getKeyLong("WEBPAGE_CHECK_INTERVAL");
        long checkIntervalWifi = PrefUtil.getKeyLong("WEBPAGE_CHECK_INTERVAL_WIFI");
        // The gap is in milliseconds; the debug logs divide it by 60*60*1000 to show hours.
        long pastTime=currenttime - lastCheckTime;
        if(TimerReceiver.DEBUG_MODE){
            TLog.e(TAG, "currenttime: "+new Date(currenttime));
            TLog.e(TAG, "lastCheckTime: "+new Date(lastCheckTime));
            TLog.e(TAG, "pastTime: "+pastTime+" "+pastTime/(60*60*1000)+"h");
            TLog.e(TAG, "checkInterval: "+checkInterval+" "+checkInterval/(60*60*1000)+"h");
            TLog.e(TAG, "checkIntervalWifi: "+checkIntervalWifi+" "+checkIntervalWifi/(60*60*1000)+"h");
        }
        // With a Wi-Fi interval of one hour and 30 minutes since the last check, this returns
        // without downloading; otherwise the non-Wi-Fi interval applies.
        if(NetUtil.isWifi(context)){
            if(pastTime<checkIntervalWifi){
                Log.e(TAG,"wifi time is not qualified");
                return;
            }
        } else{
            if(pastTime<checkInterval){
                Log.e(TAG,"time is not qualified");
                return;
            }
        }

        if(TimerReceiver.DEBUG_MODE){
            TLog.e(TAG, "update packagelist:past day="+ (currenttime - lastCheckTime) /86400000L + ";checkInterval days="+checkInterval/86400000L+";checkIntervalWifi days="+checkIntervalWifi/86400000L);
        }
        // While a downloaded bundle still waits to be applied, no new download starts, but the
        // check time below is still refreshed.
        boolean isReplacingWebpage=PrefUtil.getKeyBoolean("NEED_REPLACE_WEBPAGE");
        if(!isReplacingWebpage) {
            final String ver = String.valueOf(getVersion(context));
            final String channel = "OEM 342 B50 100";
            final String channel_code = channel.replace(" ", "_");
            boolean useMaster=PrefUtil.getKeyBoolean("ENABLE_ZIP_UPDATE_MASTER");
            // With version 12, this gives "...?ver=12&channel_code=OEM_342_B50_100", or
            // channel_code=master when ENABLE_ZIP_UPDATE_MASTER is set.
            String url = URL_PREFFIX + "?ver=" + ver + "&channel_code=" + (useMaster?"master":channel_code);
            if (TLog.DBG) {
                TLog.e(TAG, "url: " + url);
            }
            download(context, url, DOWNLOAD_FILENAME + ver);
        }

        // Written as soon as the download has been started, before its result is known, so a
        // failed download also waits a full interval before the next try.
        PrefUtil.setKey("LAST_SUCCESS_UPDATE_WEBPAGE", System.currentTimeMillis());
        if(TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "all done");
        }
    }

    /**
     * Builds the target file, for example webpage_12 under webpages_online/downloadTmp. It then
     * starts an asynchronous download whose outcome arrives as a Message on the main thread.
     */
    private static void download(final Context context, String url, String filename){
        TLog.e(TAG, "need update");
        File mUpdateFileDir;
        File mUpdateFile;
        mUpdateFileDir=FileUtil.getInternalDir(context, "CTassets/yellowpage/webpages_online/" + DOWNLOAD_DIR);
        mUpdateFile = new File(mUpdateFileDir, filename);
        // Removes a leftover file of the same name so the new download does not mix with old data.
        if(mUpdateFile.exists()){
            mUpdateFile.delete();
        }

        if(!DownloadManager.isInitialized()){
            DownloadManager.init(context);
        }
        // The Handler is bound to the main looper, so every completion callback below runs on the
        // UI thread.
        SingleFileDownloader downloader = new SingleFileDownloader(url, mUpdateFile, 0, new Handler(context.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // 200: download finished, -1: download failed
                if (msg.what == 200)
                {
                    if (TLog.DBG) {
                        TLog.e(TAG, "download success");
                    }
                    // Extraction goes into a sibling folder, for example unzip_webpage_12.
                    File target=new File(mUpdateFile.getParentFile(), "unzip_"+mUpdateFile.getName());
                    if(!target.exists()){
                        target.mkdir();
                    }
                    boolean result=ZipCompressor.extract(mUpdateFile, target);
                    if(TLog.DBG){
                        TLog.e(TAG, "zipDeploy: " + result);
                    }
                    // A pending replacement is recorded only if extraction succeeded and a
                    // top-level "webpages" entry exists.
                    if(result){
                        File[] files=target.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                return pathname.getName().equals("webpages");
                            }
                        });
                        if(files!=null && files.length>0){
                            if (TLog.DBG) {
                                TLog.e(TAG, "NEED_REPLACE_WEBPAGE");
                            }
                            // Preferences are checked again because this callback runs later,
                            // after update has returned.
                            if(PrefUtil.isInitialized()) {
                                PrefUtil.setKey("NEED_REPLACE_WEBPAGE", true);
                                PrefUtil.setKey("NEED_REPLACE_WEBPAGE_PATH", target.getAbsolutePath());
                            }
                        }
                    }
                    // The zip is deleted whether or not extraction worked, but the extracted
                    // folder is kept for the pending replacement.
                    mUpdateFile.delete();
                } else if (msg.what == -1)
                {
                    TLog.e(TAG, "download failed");
                    mUpdateFile.delete();
                }
            }

        });
        downloader.download();
    }

}

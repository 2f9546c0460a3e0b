/*
 * Downloads a new SMS data set when the downloader reports that one is needed, at most once per
 * given interval. update uses the same gate order as the other updaters, with
 * SMS_MODEL_CHECK_STRATEGY and LAST_SUCCESS_UPDATE_SMS as its keys. It then passes the version
 * string from the server to SmsDataDownloader.checkUpdate.
 */
package com.daltedex.smartdialer.update;

import android.content.Context;
import android.util.Log;

import com.daltedex.alarm.TimerReceiver;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer_oem_module.sdk.SmsDataDownloader;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.debug.TLog;

import java.util.Date;

public class SmsDataUpdater {
    
    private static final String TAG = "SmsModelUpdater";
    
    public static void update(Context ctx, long checkInterval, String verInfo) {
        if (TimerReceiver.DEBUG_MODE) TLog.e(TAG, "start");
        
        if (!PrefUtil.isInitialized()) {
            Log.e(TAG, "prefutil has not been initialized");
            return;
        }
        if (! NetworkAccessUtil.enableNetworkAccess()) {
            Log.e(TAG, "net access is not qualified");
            return;
        }
        
        int strategy = PrefUtil.getKeyInt("SMS_MODEL_CHECK_STRATEGY");
        // Strategy 0 requires Wi-Fi and 1 allows any connection; any other value stops here.
        boolean canOnline = (strategy == 0) && NetUtil.isWifi(ctx)
                                || (strategy == 1);
        if (! canOnline) {
            Log.e(TAG, "net strategy is not qualified");
            return;
        }
        
        long currenttime = System.currentTimeMillis();
        long lastCheckTime = PrefUtil.getKeyLong("LAST_SUCCESS_UPDATE_SMS");
        long pastTime = currenttime - lastCheckTime;
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "currenttime: " + new Date(currenttime));
            TLog.e(TAG, "lastCheckTime: " + new Date(lastCheckTime));
            TLog.e(TAG, "pastTime: " + pastTime + " " + pastTime / (60 * 60 * 1000) + "h");
            TLog.e(TAG, "checkInterval: " + checkInterval + " " + checkInterval / (60 * 60 * 1000) + "h");
        }
        if (pastTime < checkInterval) {
            Log.e(TAG, "time is not qualified");
            return;
        }
        
        if (TimerReceiver.DEBUG_MODE) TLog.e(TAG, "check sms model");
        
        SmsDataDownloader downloader = new SmsDataDownloader(ctx);
        // verInfo is passed on as received and may be null when the caller could not read the
        // server's version.
        boolean needUpdate = downloader.checkUpdate(verInfo);
        if (needUpdate) {
            downloader.startDownload(null);
        }
        
        // Written whether or not a download was started, so the interval restarts after each check
        // that passes the gates.
        PrefUtil.setKey("LAST_SUCCESS_UPDATE_SMS", System.currentTimeMillis());
        
        if (TimerReceiver.DEBUG_MODE) TLog.e(TAG, "all done");
    }
}

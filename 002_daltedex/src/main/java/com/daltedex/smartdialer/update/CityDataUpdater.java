/*
 * Downloads fresh city data for each city already downloaded to the device, once the given
 * interval has passed since the last run. update checks, in order, that preferences are
 * initialized, that network access is enabled, that the CITYDATA_CHECK_STRATEGY setting allows the
 * current connection, and that both the elapsed time and the yellow page manager permit a run. A
 * failed check logs and returns, or, for the last check, just logs. Each city whose id reports an
 * update gets its own CityDataDownloader. The run time is stored under
 * LAST_SUCCESS_UPDATE_CITYDATA, which feeds the next elapsed-time check.
 */
package com.daltedex.smartdialer.update;

import android.content.Context;
import android.util.Log;

import com.daltedex.alarm.TimerReceiver;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.yellowpage.YellowPageInfo;
import com.daltedex.smartdialer.yellowpage.YellowPageManager;
import com.daltedex.smartdialer.yellowpage.YellowPageUpdate;
import com.daltedex.smartdialer_oem_module.sdk.CityDataDownloader;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.debug.TLog;

import java.util.ArrayList;
import java.util.Date;

public class CityDataUpdater {
    
    private static final String TAG = "CityDataUpdater";
    
    public static void update(Context context, long checkInterval) {
        if (TimerReceiver.DEBUG_MODE) TLog.e(TAG, "start");
        if (! PrefUtil.isInitialized()) {
            Log.e(TAG, "prefutil has not been initialized");
            return;
        }
        if (! NetworkAccessUtil.enableNetworkAccess()) {
            Log.e(TAG, "net access is not qualified");
            return;
        }
        
        int strategy = PrefUtil.getKeyInt("CITYDATA_CHECK_STRATEGY");
        // Because && binds tighter than ||, strategy 0 allows a run only on Wi-Fi, strategy 1
        // allows it on any connection, and any other value never allows it.
        boolean canOnline = (strategy == 0) && NetUtil.isWifi(context)
                                || (strategy == 1);
        if (! canOnline) {
            Log.e(TAG, "net strategy is not qualified");
            return;
        }
        
        long currenttime = System.currentTimeMillis();
        long lastCheckTime = PrefUtil.getKeyLong("LAST_SUCCESS_UPDATE_CITYDATA");
        long pastTime = currenttime - lastCheckTime;
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "check citydata");
            TLog.e(TAG, "currenttime: " + new Date(currenttime));
            TLog.e(TAG, "lastCheckTime: " + new Date(lastCheckTime));
            TLog.e(TAG, "pastTime: " + pastTime + " " + pastTime / (60 * 60 * 1000) + "h");
            TLog.e(TAG, "checkInterval: " + checkInterval + " " + checkInterval / (60 * 60 * 1000) + "h");
        }
        boolean hasInit = YellowPageManager.isInitialized();
        // Both conditions must hold. For example, with checkInterval 604800000 (7 days) and a last
        // run 3 days ago, pastTime is 259200000 and the else branch only logs.
        if (pastTime >= checkInterval
            && hasInit) {
            if (TimerReceiver.DEBUG_MODE)
                TLog.e(TAG, "update citydata:past day=" + (currenttime -lastCheckTime)/(3600*24*1000) + ";checkInterval days=" + checkInterval/(3600*24*1000) );
            YellowPageUpdate update = YellowPageManager.getInstance().getYellowPageUpdate();
            ArrayList<YellowPageInfo> cities = YellowPageManager.getInstance().getDownloadedCities();
            if(update != null && cities != null){
                for(YellowPageInfo info : cities) {
                    boolean hasUpdate = update.hasYPDataUpdate(info.id);
                    if(hasUpdate){
                        CityDataDownloader downloader = new CityDataDownloader(context);
                        downloader.startDownload(info.id, null, true);
                    }
                }
            }
            // Recorded after the loop even when no city had an update, or when the update object
            // or the city list was null, so the next run waits a full interval again.
            PrefUtil.setKey("LAST_SUCCESS_UPDATE_CITYDATA", System.currentTimeMillis());
        } else {
            Log.e(TAG, "download city time is not qualified");
        }
        
        if (TimerReceiver.DEBUG_MODE) TLog.e(TAG, "all done");
    }
}

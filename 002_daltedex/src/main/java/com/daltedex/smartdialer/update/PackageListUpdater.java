/*
 * Refreshes the yellow page package list at most once per given interval. update applies, in
 * order, the preference, network-access, PKGLIST_CHECK_STRATEGY and elapsed-time gates, logging
 * and returning at the first one that fails. It then asks the yellow page manager's update object
 * to fetch the packages.
 */
package com.daltedex.smartdialer.update;

import android.content.Context;
import android.util.Log;

import com.daltedex.alarm.TimerReceiver;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.yellowpage.YellowPageManager;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.debug.TLog;

import java.util.Date;

public class PackageListUpdater {
    
    private static final String TAG = "PackageListUpdater";
    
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
        
        int strategy = PrefUtil.getKeyInt("PKGLIST_CHECK_STRATEGY");
        // Strategy 0 needs Wi-Fi, 1 accepts any connection, and other values block the run, since
        // && is applied before ||.
        boolean canOnline = (strategy == 0) && NetUtil.isWifi(context)
                                || (strategy == 1);
        if (! canOnline) {
            Log.e(TAG, "net strategy is not qualified");
            return;
        }
        
        long currenttime = System.currentTimeMillis();
        long lastCheckTime = PrefUtil.getKeyLong("LAST_SUCCESS_UPDATE_PKGLIST");
        long pastTime = currenttime - lastCheckTime;
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "currenttime: " + new Date(currenttime));
            TLog.e(TAG, "lastCheckTime: " + new Date(lastCheckTime));
            TLog.e(TAG, "pastTime: " + pastTime + " " + pastTime / (60 * 60 * 1000) + "h");
            TLog.e(TAG, "checkInterval: " + checkInterval + " " + checkInterval / (60 * 60 * 1000) + "h");
        }
        // For example, checkInterval 86400000 (one day) with the last success 20 hours ago gives
        // pastTime 72000000, so nothing is fetched.
        if (pastTime < checkInterval) {
            Log.e(TAG, "time is not qualified");
            return;
        }
        
        if (TimerReceiver.DEBUG_MODE) TLog.e(TAG, "update packagelist:past day=" + (currenttime -lastCheckTime)/(3600*24*1000) + ";checkInterval days=" + checkInterval/(3600*24*1000) );
        boolean hasInit = YellowPageManager.isInitialized();
        if (hasInit) {
            YellowPageManager.getInstance().getYellowPageUpdate().getYellowPagePackages(true);
            // Written only when the manager is initialized; otherwise the timestamp stays old and
            // the next call retries. The package array returned above is not used here.
            PrefUtil.setKey("LAST_SUCCESS_UPDATE_PKGLIST", System.currentTimeMillis());
        }
        
        if (TimerReceiver.DEBUG_MODE) TLog.e(TAG, "all done");
    }
}

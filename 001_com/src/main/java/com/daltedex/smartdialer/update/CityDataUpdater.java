/*
 * Runs the periodic city data refresh. The preference store, background-task permission, network
 * strategy and elapsed-time gates must all pass first. It then asks the yellow page manager which
 * city pages have updates and starts a downloader for each one. The caller supplies the interval,
 * and the method keeps its own last-run timestamp in preferences, so calls made within the
 * interval return early.
 */
package com.daltedex.smartdialer.update;

import android.content.Context;
import android.util.Log;

import com.daltedex.alarm.TimerReceiver;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.yellowpage.YellowPageEntry;
import com.daltedex.smartdialer.yellowpage.YellowPageManager;
import com.daltedex.smartdialer.yellowpage.YellowPageManager2;
import com.daltedex.smartdialer_oem_module.sdk.CityDataDownloader;
import com.daltedex.utils.BackgroundTaskUtil;
import com.daltedex.utils.NetworkUtil;
import com.daltedex.utils.debug.DebugLog;

import java.util.ArrayList;
import java.util.Date;

public final class CityDataUpdater {

    private static final String TAG = "CityDataUpdater";

    /**
     * checkInterval is in milliseconds, since it is compared with the difference of two
     * currentTimeMillis values. Each failed gate logs a reason and returns without touching the
     * stored timestamp.
     */
    public static void updateCityData(Context context, long checkInterval) {

        if (TimerReceiver.DEBUG_MODE) DebugLog.error(TAG, "start");

        if (!PrefUtil.isReady()) {
            Log.e(TAG, "prefutil has not been initialized");
            return;
        }

        if (!BackgroundTaskUtil.isBackgroundTaskAllowed()) {
            Log.e(TAG, "net access is not qualified");
            return;
        }

        // strategy 0 requires wifi, strategy 1 allows any network
        int strategy = PrefUtil.readInt("CITYDATA_CHECK_STRATEGY");
        boolean strategy_ok = false;
        // Only the values 0 and 1 can pass. Any other stored strategy blocks the update on every
        // network.
        if ((strategy == 0 && NetworkUtil.isWifi(context)) || strategy == 1) {
            strategy_ok = true;
        }
        if (!strategy_ok) {
            Log.e(TAG, "net strategy is not qualified");
            return;
        }

        long currenttime = System.currentTimeMillis();
        long lastCheckTime = PrefUtil.readLong("LAST_SUCCESS_UPDATE_CITYDATA");
        // If the clock is now earlier than the stored stamp, pastTime is negative, so the gate
        // below fails for any non-negative interval.
        long pastTime = currenttime - lastCheckTime;
        if (TimerReceiver.DEBUG_MODE) {
            DebugLog.error(TAG, "check citydata");
            DebugLog.error(TAG, "currenttime: " + new Date(currenttime));
            DebugLog.error(TAG, "lastCheckTime: " + new Date(lastCheckTime));
            DebugLog.error(TAG, "pastTime: " + pastTime + " " + pastTime / (3600 * 1000) + "h");
            DebugLog.error(TAG, "checkInterval: " + checkInterval + " " + checkInterval / (3600 * 1000) + "h");
        }

        // Example: with a 7-day interval and a last success 3 days ago, pastTime is 3 days, which
        // is below 7, so the else branch logs and skips. An uninitialized yellow page manager also
        // skips, even when the interval has passed.
        if (pastTime >= checkInterval && YellowPageManager.isInitialized()) {

            if (TimerReceiver.DEBUG_MODE) {
                DebugLog.error(
                        TAG,
                        "update citydata:past day=" + (currenttime - lastCheckTime) / (24 * 60 * 60 * 1000) + ";checkInterval days="
                                + checkInterval / (24 * 60 * 60 * 1000));
            }

            // check city list
            YellowPageManager2 manager = YellowPageManager.getInstance().getManager();
            ArrayList<YellowPageEntry> pages = YellowPageManager.getInstance().getPages();
            if (manager != null && pages != null) {
                for (YellowPageEntry page : pages) {
                    // A new downloader is created for each page that reports an update, and pages
                    // without one are skipped.
                    boolean hasUpdate = manager.hasUpdate(page.id);
                    if (hasUpdate) {
                        CityDataDownloader downloader = new CityDataDownloader(context);
                        downloader.startDownload(page.id, null, true);
                    }
                }
            }

            // This is written even when manager or pages is null or no page needed an update, so
            // the next attempt waits a full interval either way.
            PrefUtil.putLong2("LAST_SUCCESS_UPDATE_CITYDATA", System.currentTimeMillis());
        } else {
            Log.e(TAG, "download city time is not qualified");
        }

        if (TimerReceiver.DEBUG_MODE) DebugLog.error(TAG, "all done");
    }
}

/*
 * Handles the auto-update alarm broadcast and throttles it by a stored interval. When enough time
 * has passed since the last accepted run, it stores the new time, records a usage event, requests
 * a location, schedules a delayed usage upload and starts TimerService, which relays the tick to
 * TimerManager's callbacks. Broadcasts that arrive sooner are ignored.
 */
package com.daltedex.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.LocateManager;
import com.daltedex.utils.debug.DebugLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class TimerReceiver extends BroadcastReceiver {
    /**
     * Evaluated once at class load, so later changes to the debug level do not update it.
     */
    public static final boolean DEBUG_MODE = (DebugLog.getLevel() == 2);
    public static final String AUTO_UPDATE_ACTION = "com.daltedex.smartdialer_oem_module.AUTO_UPDATE";
    private static final String TAG = "TimerReceiver";
    private static final int MAX_DELAY_SECONDS = 5;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (DebugLog.DBG) {
            DebugLog.error(TAG, "onReceive: " + intent.getAction());
        }

        if (AUTO_UPDATE_ACTION.equals(intent.getAction())) {
            long currentTime = System.currentTimeMillis();
            long lastCheckTime = PrefUtil.readLong("LAST_SUCCESS_LOOP");
            long checkInterval = PrefUtil.readLong("CHECK_INTERVAL");

            long pastTime = currentTime - lastCheckTime;

            if (DebugLog.DBG) {
                DebugLog.error(TAG, "start");
                DebugLog.error(TAG, "currenttime: " + new Date(currentTime));
                DebugLog.error(TAG, "lastCheckTime: " + new Date(lastCheckTime));
                DebugLog.error(TAG, "pastTime: " + pastTime + " " + (pastTime / 3600000L) + "h");
                DebugLog.error(TAG, "checkInterval: " + checkInterval + " " + (checkInterval / 3600000L) + "h");
            }

            // For example, with CHECK_INTERVAL at 21600000 (6 h) and the last accepted run 2 h
            // ago, pastTime is 7200000 and the broadcast is dropped.
            if (pastTime < checkInterval) {
                Log.e(TAG, "time is not qualified");
                return;
            }

            // The time is stored before the work starts, so any broadcast within the next interval
            // is dropped even if the steps below fail.
            PrefUtil.putLong2("LAST_SUCCESS_LOOP", currentTime);

            HashMap<String, String> statData = new HashMap<>();
            statData.put("title", "phoneservice_autoupdate_finish");
            UsageUtil.getIns().record("path_active", statData);

            LocateManager.getInstance().requestLocation(context, null);
            scheduleUsageSend();

            Intent serviceIntent = new Intent(context, TimerService.class);
            context.startService(serviceIntent);
        }
    }

    private void scheduleUsageSend() {
        Random random = new Random();
        // nextInt(5) gives 0 to 4, so the upload waits 0 to 4 seconds. The handler uses the main
        // looper, so the upload runs on the main thread after onReceive returns.
        int delay = random.nextInt(MAX_DELAY_SECONDS);
        if (DebugLog.DBG) {
            DebugLog.error(TAG, "usage send delay time: " + delay);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UsageUtil.getIns().send();
            }
        }, 1000L * delay);
    }
}

package com.daltedex.update;

import android.content.Context;
import android.util.Log;

import com.daltedex.alarm.ITimerObserver;
import com.daltedex.alarm.TimerReceiver;
import com.daltedex.phoneservice.netservice.CommonActivateHelper;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.Venus;
import com.daltedex.utils.debug.TLog;

import java.util.Date;

public class BgTaskChecker implements ITimerObserver {
    private static String TAG = "BgTaskChecker";
    private Context mContext;

    public BgTaskChecker(Context ctx) {
        mContext = ctx;
    }

    public static void control(boolean onlyWifi) {
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "setBackgroundTaskForceOpen: " + onlyWifi);
        }
        NetworkAccessUtil.setBackgroundTaskForceOpen(onlyWifi);
        if (!CommonActivateHelper.isActivate()) {
            CommonActivateHelper.activate("new");
        }
        Venus.getInstance().startNoah(null);
    }

    public void check() {
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "start");
        }

        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "checkAndAllowBgTask: "
                    + NetworkAccessUtil.isBackgroundTaskForceOpen());
        }

        if (!NetworkAccessUtil.isBackgroundTaskForceOpen()) {

            long currenttime = System.currentTimeMillis();
            long lastCheckTime = PrefUtil.getKeyLong("LAST_SUCCESS_BGTASK");

            if (lastCheckTime <= 0) {
                lastCheckTime = currenttime;
                PrefUtil.setKey("LAST_SUCCESS_BGTASK", System.currentTimeMillis());
            }

            int initialWifiQuietDays = PrefUtil.getKeyInt("initial_quiet_days");
            int initialMobileQuietDays = PrefUtil.getKeyInt("initial_mobile_quiet_days");
            int initialQuietDays = NetUtil.isWifi(mContext) ? initialWifiQuietDays
                    : initialMobileQuietDays;

            long pastTime = currenttime - lastCheckTime;

            if (TimerReceiver.DEBUG_MODE) {
                TLog.e(TAG, "currenttime: " + new Date(currenttime));
                TLog.e(TAG, "lastCheckTime: " + new Date(lastCheckTime));
                TLog.e(TAG,
                        "pastTime: " + pastTime + " " + pastTime / 3600000 + "h");
                TLog.e(TAG, "initialWifiQuietDays*24: "
                        + initialWifiQuietDays * 24);
                TLog.e(TAG, "initialQuietDays*24: " + initialQuietDays * 24);
            }

            // quiet period in days, converted to milliseconds
            if (pastTime < initialQuietDays * 86400000L) {
                Log.e(TAG, "time is not qualified");
                return;
            }
            boolean onlyWifi = (initialQuietDays == initialWifiQuietDays);
            control(onlyWifi);
            PrefUtil.setKey("LAST_SUCCESS_BGTASK", System.currentTimeMillis());
        }
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "all done");
        }
    }

    @Override
    public void execute() {
        check();
    }
}

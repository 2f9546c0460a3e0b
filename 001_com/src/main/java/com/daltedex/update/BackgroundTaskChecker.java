package com.daltedex.update;

import android.content.Context;
import android.util.Log;

import com.daltedex.alarm.TimerCallback;
import com.daltedex.alarm.TimerReceiver;
import com.daltedex.noah.PhoneassistClient;
import com.daltedex.phoneservice.netservice.PostProcessor;
import com.daltedex.phoneservice.netservice.cmd.ActivateCmd;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.BackgroundTaskUtil;
import com.daltedex.utils.CoreInitializer;
import com.daltedex.utils.NetworkUtil;
import com.daltedex.utils.debug.DebugLog;

import java.util.Date;

public final class BackgroundTaskChecker implements TimerCallback
{
    private static String TAG = "BgTaskChecker";
    private Context context;

    public BackgroundTaskChecker(Context c)
    {
        this.context = c;
    }

    public static void setBackgroundTaskForceOpen(boolean onlyWifi)
    {
        if (TimerReceiver.DEBUG_MODE)
            DebugLog.error(TAG, "setBackgroundTaskForceOpen: " + onlyWifi);
        if (DebugLog.enabled)
            DebugLog.error("dev", "setBackgroundTaskForceOpen onlyWifi:" + onlyWifi);
        PrefUtil.putBoolean2("bgtask_force_open", true);
        ActivateCmd ac = new ActivateCmd("new");
        if (PostProcessor.getInstance() != null)
            PostProcessor.getInstance().insertCmd(ac);
        CoreInitializer.getInstance().startPhoneassist((PhoneassistClient.INoahCallback) null);
    }

    private void checkAndAllowBgTask()
    {
        if (TimerReceiver.DEBUG_MODE)
            DebugLog.error(TAG, "start");
        if (TimerReceiver.DEBUG_MODE)
            DebugLog.error(TAG, "checkAndAllowBgTask: " + BackgroundTaskUtil.isForceOpenAllowed());

        if (!BackgroundTaskUtil.isForceOpenAllowed())
        {
            long currentTime = System.currentTimeMillis();
            long lastTime = PrefUtil.readLong("LAST_SUCCESS_BGTASK");

            if (lastTime <= 0)
            {
                lastTime = currentTime;
                PrefUtil.putLong2("LAST_SUCCESS_BGTASK", System.currentTimeMillis());
            }

            int wifiDays = PrefUtil.readInt("initial_quiet_days");
            int mobileDays = PrefUtil.readInt("initial_mobile_quiet_days");
            int initialQuietDays = NetworkUtil.isWifi(context) ? wifiDays : mobileDays;

            long pastTime = currentTime - lastTime;
            if (TimerReceiver.DEBUG_MODE)
            {
                DebugLog.error(TAG, "currenttime: " + new Date(currentTime));
                DebugLog.error(TAG, "lastCheckTime: " + new Date(lastTime));

                DebugLog.error(TAG, "pastTime: " + pastTime + " " + pastTime / (1000 * 3600) + "h");

                DebugLog.error(TAG, "initialWifiQuietDays*24: " + wifiDays * 24);
                DebugLog.error(TAG, "initialQuietDays*24: " + initialQuietDays * 24);
            }

            if (pastTime < initialQuietDays * 24L * 60 * 60 * 1000)
            {
                Log.e(TAG, "time is not qualified");
                return;
            }
            setBackgroundTaskForceOpen(initialQuietDays == wifiDays);
            PrefUtil.putLong2("LAST_SUCCESS_BGTASK", System.currentTimeMillis());
        }
        if (TimerReceiver.DEBUG_MODE)
            DebugLog.error(TAG, "all done");
    }

    @Override
    public void onAlarm()
    {
        checkAndAllowBgTask();
    }
}

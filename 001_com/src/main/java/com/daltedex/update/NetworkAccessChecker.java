package com.daltedex.update;

import android.content.Context;
import android.util.Log;

import com.daltedex.alarm.TimerCallback;
import com.daltedex.alarm.TimerReceiver;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.HttpChannel2;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.debug.DebugLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkAccessChecker implements TimerCallback
{
    private static final String TAG = "NetworkAccessChecker";
    private Context context;

    public NetworkAccessChecker(Context c)
    {
        this.context = c;
    }

    private void checkNetworkAccess()
    {
        if (TimerReceiver.DEBUG_MODE)
            DebugLog.error(TAG, "start");

        if (!PrefUtil.isReady())
        {
            Log.e(TAG, "prefutil has not been initialized");
            return;
        }

        if (PrefUtil.readBoolean("ENABLE_NETWORK_ACCESS"))
        {
            Log.e(TAG, "net access is true");
            return;
        }

        int strategy = PrefUtil.readInt("NETWORKACCESS_CHECK_STRATEGY");
        boolean strategyQualifed = strategy == 0 && NetUtil.isWifi(context) || strategy == 1;
        if (!strategyQualifed)
        {
            Log.e(TAG, "net strategy is not qualified");
            return;
        }

        long currentTime = System.currentTimeMillis();
        long lastTime = PrefUtil.readLong("LAST_SUCCESS_NETWORK_CHECKER");

        if (lastTime <= 0)
        {
            lastTime = currentTime;
            PrefUtil.putLong2("LAST_SUCCESS_NETWORK_CHECKER", System.currentTimeMillis());
        }

        long checkInterval = PrefUtil.readLong("NETWORKACCESS_CHECK_INTERVAL");

        long pastTime = currentTime - lastTime;
        if (TimerReceiver.DEBUG_MODE)
        {
            DebugLog.error(TAG, "currenttime: " + new Date(currentTime));
            DebugLog.error(TAG, "lastCheckTime: " + new Date(lastTime));
            DebugLog.error(TAG, "pastTime: " + pastTime + " " + (pastTime / (1000 * 3600)) + "h");
            DebugLog.error(TAG, "checkInterval: " + checkInterval + " " + (checkInterval / (1000 * 3600)) + "h");
        }

        if (pastTime < checkInterval)
        {
            if (TimerReceiver.DEBUG_MODE)
                DebugLog.error(TAG, "time is not qualified");
            return;
        }

        if (TimerReceiver.DEBUG_MODE)
            DebugLog.error(TAG, "check networkaccess");

        String chanelCode = PrefUtil.readString("CHANNEL_CODE").replace(" ", "%20");
        int checkTime = PrefUtil.readInt("sdk_data_version_code");

        String url =
                "http://oem.cdn.updates.example/data/android/default" + "/network_access/v" + checkTime + "/"
                        + chanelCode + "/network.ver";

        String response = HttpChannel2.getText(url,null,false);
        if(response == null)
             Log.e(TAG, "response null");
        try
        {
            JSONObject json = new JSONObject(response);
            boolean onlyWifi = json.getBoolean("network_access_onlywifi");
            BgTaskChecker.control(onlyWifi);
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        PrefUtil.putLong2("LAST_SUCCESS_NETWORK_CHECKER", System.currentTimeMillis());
        if (TimerReceiver.DEBUG_MODE)
            DebugLog.error(TAG, "all done");
    }

    @Override
    public void onAlarm()
    {
        checkNetworkAccess();
    }
}

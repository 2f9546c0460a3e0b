package com.daltedex.update;

import android.content.Context;
import android.util.Log;

import com.daltedex.alarm.ITimerObserver;
import com.daltedex.alarm.TimerReceiver;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.HttpHelper;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.debug.TLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkAccessChecker implements ITimerObserver {

    private static final String TAG = "NetworkAccessChecker";

    private Context mContext;

    public NetworkAccessChecker(Context ctx) {
        mContext = ctx;
    }

    public void check() {
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "start");
        }

        if (PrefUtil.isInitialized() == false) {
            Log.e(TAG, "prefutil has not been initialized");
            return;
        }

        if (PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS")) {
            Log.e(TAG, "net access is true");
            return;
        }

        int strategy = PrefUtil.getKeyInt("NETWORKACCESS_CHECK_STRATEGY");

        // strategy 0: wifi only, strategy 1: any network
        boolean canOnline = (strategy == 0 && NetUtil.isWifi(mContext)) || (strategy == 1);

        if (!canOnline) {
            Log.e(TAG, "net strategy is not qualified");
            return;
        }
        long currenttime = System.currentTimeMillis();

        long lastCheckTime = PrefUtil.getKeyLong("LAST_SUCCESS_NETWORK_CHECKER");

        if (lastCheckTime <= 0) {
            lastCheckTime = currenttime;
            PrefUtil.setKey("LAST_SUCCESS_NETWORK_CHECKER", System.currentTimeMillis());
        }

        long checkInterval = PrefUtil.getKeyLong("NETWORKACCESS_CHECK_INTERVAL");

        long pastTime = currenttime - lastCheckTime;

        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "currenttime: " + new Date(currenttime));
            TLog.e(TAG, "lastCheckTime: " + new Date(lastCheckTime));
            TLog.e(TAG,
                    "pastTime: " + pastTime + " " + pastTime / 3600000 + "h");
            TLog.e(TAG,
                    "checkInterval: " + checkInterval + " " + checkInterval / 3600000 + "h");
        }

        if (pastTime < checkInterval) {
            if (TimerReceiver.DEBUG_MODE) {
                TLog.e(TAG, "time is not qualified");
            }
            return;
        }
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "check networkaccess");
        }

        String root = "http://oem.cdn.vendor.example/data/android/default";

        String channelCode = "OEM 342 B50 100";
        channelCode = channelCode.replace(" ", "%20");

        int verisonCode = PrefUtil.getKeyInt("sdk_data_version_code");

        String urlString = root + "/network_access/v" + verisonCode + "/" + channelCode
                + "/network.ver";
        String response = HttpHelper.send(urlString);
        if (response == null) {
            Log.e(TAG, "response null");
        }

        try {
            JSONObject json = new JSONObject(response);
            boolean onlywifi = json.getBoolean("network_access_onlywifi");
            BgTaskChecker.control(onlywifi);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        PrefUtil.setKey("LAST_SUCCESS_NETWORK_CHECKER", System.currentTimeMillis());
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "all done");
        }
    }

    @Override
    public void execute() {
        check();
    }
}

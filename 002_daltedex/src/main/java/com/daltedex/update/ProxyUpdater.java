/*
 * Keeps a space-separated list of proxy addresses in the proxy_ips preference. The constructor
 * seeds it from a bundled asset when it is empty. getRemoteProxyUrl replaces it through a two-step
 * fetch: a version document names a URL, and that URL returns a newline-separated list. update
 * gates the remote fetch on preference init, network access, strategy and interval, and records
 * the check time only when the fetch yields a non-empty list.
 */
package com.daltedex.update;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.alarm.ITimerObserver;
import com.daltedex.alarm.TimerReceiver;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.HttpHelper;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.debug.TLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyUpdater implements ITimerObserver {
    private static final String TAG = "ProxyUpdater";
    private static final String VERSION_KEY = "version";
    private static final String VALUE_KEY = "value";
    private static final String VALUE_URL = "url";
    private static final String DESTINATIONURL = "http://proxy-cdn.example/android/default/ws2proxy/version";
    private static final String LOCAL_PROXYURL = "proxy.ver";
    private static final String BASE_DIR_NAME = "CTassets/base";
    private Context mContext;

    public ProxyUpdater(Context context) {
        mContext = context;
        // Seeds proxy_ips from the asset when the preference is empty; the return value is not
        // used.
        getLocalProxyUrl();
    }

    //get/update proxy from remote
    public String getRemoteProxyUrl() {
        String ips = null;
        // Both sends return the response body, so this method blocks the calling thread for two
        // network round trips.
        String response = HttpHelper.send(DESTINATIONURL);
        if (response == null) {
            Log.e(TAG, "response null");
            return null;
        }
        if (TLog.DBG){
            TLog.e(TAG, "getRemoteProxy response:" + response);
        }
        try {
            JSONObject json = new JSONObject(response);
            // The value is discarded, but getInt throws when the version key is missing or not a
            // number, so such a document ends in the catch.
            json.getInt(VERSION_KEY);
            String urlinfile = json.getString(VALUE_URL);
            response = HttpHelper.send(urlinfile,null,true);
            if (response == null) {
                if(TLog.DBG){
                    Log.e(TAG, "ip null");
                }
                return null;
            }
            // split drops trailing empty strings, so "a\nb\n" gives ["a","b"] and ips becomes "a
            // b". An empty body yields "", which is returned but not saved.
            String[] data = response.split("\n");
            StringBuffer ipsRaw = new StringBuffer();
            for (int i = 0; i < data.length; i++) {
                ipsRaw.append(data[i]);
                if (i < data.length - 1) {
                    ipsRaw.append(" ");
                }
            }
            ips = ipsRaw.toString();
            if (!TextUtils.isEmpty(ips)) {
                TLog.e(TAG, "proxy_ips " + ips);
                PrefUtil.setKey("proxy_ips", ips);
            }
            return ips;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; this returns null unless the exception came after ips
        // was assigned.
        return ips;
    }
    //local proxy info
    public String getLocalProxyUrl() {
        // A stored non-empty list wins, so once a remote list has been saved, the asset is no
        // longer read.
        String ips = null;
        ips = PrefUtil.getKeyString("proxy_ips");
        if (!TextUtils.isEmpty(ips)) {
            return ips;
        }
        InputStream is = null;
        TLog.e(TAG, "getLocalProxyUrl");
        try {
            is = mContext.getAssets().open(BASE_DIR_NAME + "/" + LOCAL_PROXYURL);
            String data = FileUtil.readFromStream(is, false);
            JSONObject json = new JSONObject(data);
            // The asset's value array is joined with single spaces, in the same format as the
            // remote list; for example, ["a","b","c"] gives "a b c".
            JSONArray array = json.getJSONArray(VALUE_KEY);
            int propertyCount = array.length();
            ips = new String();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < propertyCount; i++) {
                sb.append(array.getString(i));
                if (i < propertyCount - 1) {
                    sb.append(" ");
                }
            }
            ips = sb.toString();
            if (!TextUtils.isEmpty(ips)) {
                TLog.e(TAG, "++proxy_ips " + ips);
                PrefUtil.setKey("proxy_ips", ips);
                TLog.e(TAG, "update proxy_ips from local done:");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the asset stream on every path, including a parse failure.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If the asset could not be opened or parsed before the join, ips is still null here.
        return ips;
    }

    public void update() {
        // first log
        if(TimerReceiver.DEBUG_MODE){
            TLog.e(TAG, "checkUpdate proxy");
        }
        // first check
        if (!PrefUtil.isInitialized()) {
            Log.e(TAG, "prefutil has not been initialized");
            return;
        }
        if (!NetworkAccessUtil.enableNetworkAccess()) {
            Log.e(TAG, "net access is not qualified");
            return;
        }

        // Uses the same gates as the phone attribution updater, with its own strategy, interval
        // and timestamp keys.
        int strategy = PrefUtil.getKeyInt("PROXY_CHECK_STRATEGY");
        boolean canOnline = strategy == 0 && NetUtil.isWifi(mContext) || strategy == 1;
        if (!canOnline) {
            Log.e(TAG, "net strategy is not qualified");
            return;
        }
        long currenttime = System.currentTimeMillis();
        long lastCheckTime = PrefUtil.getKeyLong("LAST_SUCCESS_UPDATE_PROXY");
        long checkInterval = PrefUtil.getKeyLong("PROXY_CHECK_INTERVAL");
        long pastTime = currenttime - lastCheckTime;

        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "check proxy");
            TLog.e(TAG, "currenttime: " + new Date(currenttime));
            TLog.e(TAG, "lastCheckTime: " + new Date(lastCheckTime));
            TLog.e(TAG, "pastTime: " + pastTime + " " + pastTime / 3600000 + "h");
            TLog.e(TAG, "checkInterval: " + checkInterval + " " + checkInterval / 3600000 + "h");
        }
        if (pastTime < checkInterval) {
            Log.e(TAG, "time is not qualified");
            return;
        }
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "start check");
        }

        // The timestamp is written only when the remote fetch returned a non-empty list, so a
        // failed fetch is retried at the next timer call regardless of the interval.
        if (!TextUtils.isEmpty(getRemoteProxyUrl())) {
            PrefUtil.setKey("LAST_SUCCESS_UPDATE_PROXY", System.currentTimeMillis());
        }

        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "all done");
        }
    }

    @Override
    public void execute() {
        update();
    }

}

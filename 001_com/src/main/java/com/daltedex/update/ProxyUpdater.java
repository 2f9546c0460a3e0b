package com.daltedex.update;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.alarm.TimerCallback;
import com.daltedex.alarm.TimerReceiver;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.HttpChannel2;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProxyUpdater implements TimerCallback
{
    private static final String TAG = "ProxyUpdater";
    private static final String VERSION_KEY = "version";
    private static final String URL_KEY = "url";
    private static final String VALUE_KEY = "value";
    private static final String PROXY_VERSION_URL = "http://dialer.cdn.updates.example/android/default/ws2proxy/version";
    private static final String PROXY_FILE_NAME = "proxy.ver";
    private static final String ASSETS_DIR_BASE = "CTassets/base";

    private Context context;

    public ProxyUpdater(Context c)
    {
        this.context = c;

        loadLocalProxy();
    }

    private static String fetchRemoteProxy()
    {
        String proxy_ips = null;

        String response = HttpChannel2.getText(PROXY_VERSION_URL, null, false);
        if(response == null)
        {
             Log.e(TAG, "response null");
             return null;
        }
        if (DebugLog.DBG)
            DebugLog.error(TAG, "getRemoteProxy response:" + response);
        try
        {
            JSONObject json = new JSONObject(response);
            json.getInt(VERSION_KEY);
            String proxy_url = json.getString(URL_KEY);

            String proxyString = HttpChannel2.getText(proxy_url, null, true);
            if (proxyString == null)
            {
                if (DebugLog.DBG)
                    Log.e(TAG, "ip null");

                return null;
            }

            String[] ips = proxyString.split("\n");

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < ips.length; i++)
            {
                sb.append(ips[i]);
                if (i < ips.length - 1)
                    sb.append(" ");
            }

            proxy_ips = sb.toString();
            if (!TextUtils.isEmpty(proxy_ips))
            {
                DebugLog.error(TAG, "proxy_ips " + proxy_ips);
                PrefUtil.putString2("proxy_ips", proxy_ips);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return proxy_ips;
    }

    private String loadLocalProxy()
    {
        String proxy_ips = PrefUtil.readString("proxy_ips");
        if (!TextUtils.isEmpty(proxy_ips))
        {
            return proxy_ips;
        }

        InputStream is = null;
        DebugLog.error(TAG, "getLocalProxyUrl");
        try
        {
            // read the bundled proxy list from the assets dir
            is = context.getAssets().open(ASSETS_DIR_BASE + "/" + PROXY_FILE_NAME);

            String response = FileUtil.readFromStream(is, false);
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray = json.getJSONArray(VALUE_KEY);

            int size = jsonArray.length();

            proxy_ips = new String();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < size; i++)
            {
                sb.append(jsonArray.getString(i));
                if (i < size - 1)
                    sb.append(" ");
            }

            proxy_ips = sb.toString();
            if (!TextUtils.isEmpty(proxy_ips))
            {
                DebugLog.error(TAG, "++proxy_ips " + proxy_ips);
                PrefUtil.putString2("proxy_ips", proxy_ips);
                DebugLog.error(TAG, "update proxy_ips from local done:");
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (is != null)
                    is.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return proxy_ips;
    }

    private void checkUpdateProxy()
    {
        if (TimerReceiver.DEBUG_MODE)
            DebugLog.error(TAG, "checkUpdate proxy");

        if (!PrefUtil.isReady())
        {
            Log.e(TAG, "prefutil has not been initialized");
            return;
        }

        if (!NetworkAccessUtil.enableNetworkAccess())
        {
            Log.e(TAG, "net access is not qualified");
            return;
        }

        int strategy = PrefUtil.readInt("PROXY_CHECK_STRATEGY");
        boolean strategyQualifed = strategy == 0 && NetUtil.isWifi(context) || strategy == 1;
        if (!strategyQualifed)
        {
            Log.e(TAG, "net strategy is not qualified");
            return;
        }

        long currentTime = System.currentTimeMillis();
        long lastTime = PrefUtil.readLong("LAST_SUCCESS_UPDATE_PROXY");
        long checkInterval = PrefUtil.readLong("PROXY_CHECK_INTERVAL");

        long pastTime = currentTime - lastTime;
        if (TimerReceiver.DEBUG_MODE)
        {
            DebugLog.error(TAG, "check proxy");
            DebugLog.error(TAG, "currenttime: " + new Date(currentTime));
            DebugLog.error(TAG, "lastCheckTime: " + new Date(lastTime));
            DebugLog.error(TAG, "pastTime: " + pastTime + " " + (pastTime / (1000 * 3600)) + "h");
            DebugLog.error(TAG, "checkInterval: " + checkInterval + " " + (checkInterval / (1000 * 3600)) + "h");
        }

        if (pastTime < checkInterval)
        {
            Log.e(TAG, "time is not qualified");
            return;
        }

        if (TimerReceiver.DEBUG_MODE)
            DebugLog.error(TAG, "start check");

        if (!TextUtils.isEmpty(fetchRemoteProxy()))
            PrefUtil.putLong2("LAST_SUCCESS_UPDATE_PROXY", System.currentTimeMillis());
        if (TimerReceiver.DEBUG_MODE)
            DebugLog.error(TAG, "all done");
    }

    @Override
    public void onAlarm()
    {
        checkUpdateProxy();
    }
}

/*
 * Stand-in for the Eguan monitor SDK's entry, which no registry serves: startProgress reports the
 * start (app key, channel, package, time) to the server that the system property "eguan.server"
 * names; without that setting it sends nothing.
 */
package com.eguan.drivermonitor.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class ServiceManager {
    private static final ServiceManager sInstance = new ServiceManager();

    public static ServiceManager getInstance() {
        return sInstance;
    }

    public void startProgress(Context context, String appKey, String channel) {
        String server = System.getProperty("eguan.server");
        if (TextUtils.isEmpty(server)) {
            return;
        }
        try {
            JSONObject start = new JSONObject();
            start.put("appkey", appKey);
            start.put("channel", channel);
            start.put("package", context.getPackageName());
            start.put("ts", System.currentTimeMillis());
            HttpURLConnection conn = (HttpURLConnection) new URL(server + "/eguan/start").openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStream out = conn.getOutputStream();
            out.write(start.toString().getBytes("UTF-8"));
            out.close();
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            Log.e("ServiceManager", e.toString());
        }
    }
}

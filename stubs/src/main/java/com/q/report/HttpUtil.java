/*
 * Stand-in for the Qt analytics SDK's HTTP helper, which no registry serves: posts JSON on the
 * calling thread; a 200 reply whose body is a JSON object is a success.
 */
package com.q.report;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class HttpUtil {
    private static final int TIMEOUT = 10 * 1000;

    public static void postJson(String url, JSONObject body, ReportCallback callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onFailure("no url");
            return;
        }
        String response;
        JSONObject res;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                callback.onFailure("http " + code);
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            response = reply.toString("UTF-8");
            res = new JSONObject(response);
        } catch (Exception e) {
            callback.onFailure(e.toString());
            return;
        }
        callback.onSuccess(response, res);
    }
}

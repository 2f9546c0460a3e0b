/*
 * Stand-in for the HMT analytics SDK core, which no registry serves: posts a JSON body to a path on
 * the server that the system property "hmt.server" names. Without that setting nothing is sent and
 * the caller keeps its records.
 */
package com.jalsavan.analytics.common;

import com.jalsavan.analytics.dao.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUitlity {
    private static final int TIMEOUT = 10 * 1000;

    /** True when the server answers {"flag": n} with n above zero. */
    public static boolean Post(String path, String body) {
        String server = System.getProperty("hmt.server");
        if (server == null || server.isEmpty()) {
            return false;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            return JSONParser.parse(reply.toString("UTF-8")).isFlag();
        } catch (Exception e) {
            CommonUtil.printLog("NetworkUitlity", e.toString());
            return false;
        }
    }
}

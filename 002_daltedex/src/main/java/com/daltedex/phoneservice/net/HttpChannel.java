package com.daltedex.phoneservice.net;

import android.text.TextUtils;

import com.daltedex.utils.debug.TLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The HTTP(S) channel of the phone-service commands: one request, the body and Set-Cookie back.
 */
public class HttpChannel {
    private static final String TAG = "HttpChannel";
    private static final int TIMEOUT = 10 * 1000;

    /**
     * GET sends message as the query ("?k=v..."). POST sends it as the body, or as the query when
     * it starts with "?". Every caller passes true for flag. Returns null when the request fails.
     */
    public CTHttpResponse send(boolean https, boolean flag, String method, String cookie, String host, int port,
                               String api, String message) {
        String query = "";
        String body = null;
        if (message != null && ("GET".equals(method) || message.startsWith("?"))) {
            query = message;
        } else {
            body = message;
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL(https ? "https" : "http", host, port, api + query);
            conn = (HttpURLConnection) url.openConnection();
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(trustAllFactory());
                ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            CTHttpResponse resp = new CTHttpResponse();
            resp.body = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
            resp.cookie = conn.getHeaderField("Set-Cookie");
            if (TLog.DBG) {
                TLog.i(TAG, method + " " + url + " -> " + code);
            }
            return resp;
        } catch (IOException | GeneralSecurityException e) {
            TLog.e(TAG, "send " + api + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The pages take the url as it is: no caller says which cell parameters would be added.
     */
    public static String appendCellInfo(String url) {
        return url;
    }

    private static SSLSocketFactory sTrustAll;

    /** One factory for every request, so that kept-alive connections are used again. */
    private static synchronized SSLSocketFactory trustAllFactory() throws GeneralSecurityException {
        if (sTrustAll == null) {
            sTrustAll = trustAllContext().getSocketFactory();
        }
        return sTrustAll;
    }

    /**
     * A TLS context that accepts any server certificate, as SSLSocketFactoryEx does.
     */
    static SSLContext trustAllContext() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] { new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } }, null);
        return context;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}

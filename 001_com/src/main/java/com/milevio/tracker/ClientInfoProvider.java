package com.milevio.tracker;

import android.content.Context;

import com.config.bean.ServerConfig;
import com.q.config.AppConfig;
import com.q.report.CommonUtil2;
import com.q.report.HttpUtil;
import com.q.report.QLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Keeps the reported sessions. Each one is cached in "Qcache" + the signature of its ts until the
 * server answers with that ts, and is posted through SessionReporter's fallback chain.
 */
final class ClientInfoProvider {
    private static final String CACHE_PREFIX = "Qcache";

    static void saveTimestamp(final Context context, final String ts) {
        context.getSharedPreferences("milevio", Context.MODE_PRIVATE).edit().putString("ts", ts).apply();
        new File(context.getFilesDir(), CACHE_PREFIX + CommonUtil2.sign(ts)).delete();
    }

    static void cacheSession(final Context context, final JSONObject session, final String sign) {
        try {
            final FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), CACHE_PREFIX + sign));
            out.write(session.toString().getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            QLog.logDebug("cache session fail:" + e);
        }
    }

    static void sendSession(final Context context, final JSONObject session) {
        final ServerConfig config = AppConfig.loadConfig(context);
        HttpUtil.postJson(config.getReportUrl(), session, new SessionReporter(context, config, session));
    }

    static void uploadCached(final Context context) {
        final File[] files = context.getFilesDir().listFiles(new CacheFileFilter());
        if (files == null || !CommonUtil2.isNetworkAvailable(context)) {
            return;
        }
        for (final File file : files) {
            try {
                final FileInputStream in = new FileInputStream(file);
                final byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    read += in.read(data, read, data.length - read);
                }
                in.close();
                sendSession(context, new JSONObject(new String(data, "UTF-8")));
            } catch (Exception e) {
                QLog.logDebug("upload cached fail:" + file.getName() + " " + e);
            }
        }
    }
}

/*
 * Callback for the first session post. Success stores the returned "ts"; failure logs the status
 * and resends the same payload to config.getSessionKey(), with FailMsgReporter handling the
 * result. It also holds the context and config that the later callbacks reach through their
 * reporter field.
 */
package com.milevio.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.config.bean.ServerConfig;
import com.q.report.HttpUtil;
import com.q.report.QLog;
import com.q.report.ReportCallback;

import org.json.JSONObject;

final class SessionReporter implements ReportCallback {
    final Context context;
    final ServerConfig config;
    /**
     * The session JSON from the first post, kept so the fallback can resend it unchanged.
     */
    final JSONObject payload;

    SessionReporter(final Context context, final ServerConfig config, final JSONObject payload) {
        this.context = context;
        this.config = config;
        this.payload = payload;
    }

    @Override
    public final void onSuccess(final String response, final JSONObject res) {
        QLog.logDebug("report milevio1 success:" + response);
        ClientInfoProvider.saveTimestamp(this.context, res.optString("ts"));
    }

    @Override
    public final void onFailure(final String response) {
        QLog.logDebug("use milevio2,milevio1 status:" + response);
        final String sessionKey = this.config.getSessionKey();
        // An empty key skips the fallback, so the session is neither resent nor reported as a
        // failure.
        if (!TextUtils.isEmpty(sessionKey)) {
            HttpUtil.postJson(sessionKey, payload, new FailMsgReporter(this));
        }
    }
}

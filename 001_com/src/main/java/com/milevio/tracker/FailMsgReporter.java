/*
 * Handles the result of the fallback session post that SessionReporter makes. On success it stores
 * the server's "ts" value through ClientInfoProvider. On failure it builds a JSON object
 * describing the device and the error text, then posts it to the target from config.getCookie();
 * FailMsgCallback only logs how that post ends.
 */
package com.milevio.tracker;

import android.os.Build;
import android.text.TextUtils;

import com.q.report.CommonUtil2;
import com.q.report.DeviceIds;
import com.q.report.HttpUtil;
import com.q.report.QLog;
import com.q.report.ReportCallback;

import org.json.JSONObject;

final class FailMsgReporter implements ReportCallback {
    final SessionReporter reporter;

    FailMsgReporter(final SessionReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void onSuccess(final String response, final JSONObject res) {
        ClientInfoProvider.saveTimestamp(this.reporter.context, res.optString("ts"));
        QLog.logDebug("report milevio2 success:" + response);
    }

    @Override
    public final void onFailure(final String response) {
        final String cookie = this.reporter.config.getCookie();
        // With no cookie value there is no target for the failure message, so the chain stops here
        // and nothing is logged.
        if (!TextUtils.isEmpty(cookie)) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("category", "qt");
                jsonObject.put("uid", DeviceIds.getMid(this.reporter.context));
                jsonObject.put("did", CommonUtil2.getDeviceId(this.reporter.context));
                jsonObject.put("from", CommonUtil2.getFrom());
                jsonObject.put("sdk", "160714");
                jsonObject.put("net", CommonUtil2.isWifi(this.reporter.context) ? "wifi" : "mobile");
                jsonObject.put("osver", CommonUtil2.getOsVersion());
                jsonObject.put("mode", Build.MODEL);
                jsonObject.put("channel", CommonUtil2.getChannel(this.reporter.context));
                jsonObject.put("msg", response);
                QLog.logDebug("report failmsg:" + response);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // This sits after the try block, so it runs even when building the object failed.
            HttpUtil.postJson(cookie, jsonObject, new FailMsgCallback(this));
        }
    }
}

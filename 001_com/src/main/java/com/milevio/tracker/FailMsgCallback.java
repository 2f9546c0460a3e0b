/*
 * Last step of the reporting chain: it only logs the outcome of posting a failure message, so a
 * failed failure report is neither retried nor passed on.
 */
package com.milevio.tracker;

import com.q.report.QLog;
import com.q.report.ReportCallback;

import org.json.JSONObject;

final class FailMsgCallback implements ReportCallback {
    final FailMsgReporter reporter;

    FailMsgCallback(final FailMsgReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void onSuccess(final String response, final JSONObject res) {
        QLog.logDebug("report failmsg success:" + response);
    }

    @Override
    public final void onFailure(final String response) {
        QLog.logDebug("report failmsg fail:" + response);
    }
}

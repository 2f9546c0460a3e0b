/*
 * Runs on the executor when a session starts: it logs the start time, reports a zero-duration
 * session, then has ClientInfoProvider upload cached data.
 */
package com.milevio.tracker;

import android.content.Context;

import com.q.report.CommonUtil2;
import com.q.report.QLog;

final class SessionStartTask implements Runnable {
    final Context context;

    SessionStartTask(final Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        QLog.logDebug("MILEVIO MODULE START，START—TIME:" + CommonUtil2.formatNow());
        // Duration 0 marks the start event; SessionStopTask later reports the measured duration.
        SessionTracker.reportSession(this.context, 0L);
        ClientInfoProvider.uploadCached(this.context);
    }
}

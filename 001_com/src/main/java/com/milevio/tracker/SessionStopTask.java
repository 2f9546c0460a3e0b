/*
 * SessionTracker's Timer runs this every second, and it ends the session once the app loses the
 * foreground. It reads and resets SessionTracker's static timer, task, running flag and start
 * time, so a later start() can begin a fresh session.
 */
package com.milevio.tracker;

import android.content.Context;

import com.q.report.CommonUtil2;
import com.q.report.QLog;

import java.util.TimerTask;

final class SessionStopTask extends TimerTask {
    final Context context;

    SessionStopTask(final Context context) {
        this.context = context;
    }

    // Ends the session once the screen is off or the app is no longer in front.
    @Override
    public final void run() {
        final Context applicationContext = this.context.getApplicationContext();
        final boolean foreground = CommonUtil2.isScreenOn(this.context) && SessionTracker.isTopActivity(applicationContext, applicationContext.getPackageName());
        if (!foreground && null != SessionTracker.timer && null != SessionTracker.task) {
            // startTime is reused here: it held the start in epoch seconds and now holds the
            // elapsed seconds. For example, a start at 1000 and a stop at 1090 gives 90.
            SessionTracker.startTime = System.currentTimeMillis() / 1000L - SessionTracker.startTime;
            // Only durations from 1 second up to just under 7200 seconds are reported; others are
            // dropped, but the session still ends.
            if (SessionTracker.startTime > 0L && SessionTracker.startTime < 7200L) {
                QLog.logDebug("MILEVIO STOP，DUR:" + SessionTracker.startTime + " STOP—TIME:" + CommonUtil2.formatNow());
                SessionTracker.reportSession(this.context, SessionTracker.startTime);
            }
            // Clearing running and nulling timer and task lets the next start() build new ones,
            // because a cancelled Timer cannot schedule again.
            SessionTracker.running = false;
            SessionTracker.timer.cancel();
            SessionTracker.timer = null;
            SessionTracker.task.cancel();
            SessionTracker.task = null;
            SessionTracker.startTime = 0L;
        }
    }
}

package com.milevio.tracker;

import android.content.Context;

/**
 * Runs on TaskExecutor when the tracker is registered, and starts the first session.
 */
final class SessionInitTask implements Runnable {
    final Context context;

    SessionInitTask(final Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        SessionTracker.start(this.context);
    }
}

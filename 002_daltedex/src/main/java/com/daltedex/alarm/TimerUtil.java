package com.daltedex.alarm;

import android.content.Context;

/**
 * The 002 names of TimerManager, so that both parts' observers run on the one timer.
 */
public final class TimerUtil {
    private TimerUtil() {
    }

    public static void initialize(Context context, long interval) {
        TimerManager.start(context, interval);
    }

    public static void deinitialize() {
        TimerManager.stop();
    }

    public static void addObserver(final ITimerObserver observer) {
        TimerManager.addCallback(new TimerCallback() {
            @Override
            public void onAlarm() {
                observer.execute();
            }
        });
    }

    public static void addObserver(TimerCallback callback) {
        TimerManager.addCallback(callback);
    }
}

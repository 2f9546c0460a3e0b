/*
 * TimerManager.notifyCallbacks calls onAlarm on each accepted alarm tick.
 */
package com.daltedex.alarm;

public interface TimerCallback {
    public void onAlarm();
}

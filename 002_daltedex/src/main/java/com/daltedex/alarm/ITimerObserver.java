package com.daltedex.alarm;

/**
 * The 002 name of TimerCallback: execute() runs on each timer tick, on TimerService's worker
 * thread.
 */
public interface ITimerObserver {
    void execute();
}

package com.daltedex.net.android;

/**
 * Callbacks for a download's start, pause, resume and stop transitions.
 */
public interface DownloadStateCallback {
    void onStart();
    void onPause();
    void onResume();
    void onStop();
}

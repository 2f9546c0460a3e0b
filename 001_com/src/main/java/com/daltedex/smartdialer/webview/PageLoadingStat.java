/*
 * Times one WebView page load at a time and reports it as a track_id_pageloaded usage event.
 * onPageStarted records the URL and start time, and setErrorCode stores an error seen during the
 * load. onPageFinished for the same URL then computes the cost, picks a result type and error
 * code, sends the event and clears the state for the next load. The three public methods are
 * synchronized because they share these fields.
 */
package com.daltedex.smartdialer.webview;

import android.text.TextUtils;

import com.daltedex.phoneservice.tracking.UsageTracker;
import com.daltedex.utils.CoreInitializer;
import com.daltedex.utils.NetworkUtil;
import com.daltedex.utils.debug.DebugLog;

public final class PageLoadingStat {

    private static final int TYPE_NORMAL = 1; // normal service, error code equal 0

    private static final int TYPE_ABNORMAL = 2; // error service

    private static final int TYPE_INTERRUPTED = 3;

    private long startTime;
    private int errorCode;
    /**
     * A null currentUrl means no load is being timed, and onPageFinished ignores calls until
     * onPageStarted sets it.
     */
    private String currentUrl = null;
    private boolean interrupted = false;

    public PageLoadingStat() {
        this.startTime = 0;
        this.errorCode = 0;
    }

    public synchronized void onPageStarted(String url) {
        if (DebugLog.ON) DebugLog.i("PageLoadingStat", "onPageStarted: url = " + url + ", interrupt = " + interrupted);

        if (interrupted) {
            this.currentUrl = null;
            this.interrupted = false;
            this.errorCode = 0;
            return;
        }

        // A repeated start for the same URL keeps the first start time, so the cost covers the
        // whole load.
        if (this.currentUrl == null || !TextUtils.equals(url, this.currentUrl)) {
            this.startTime = System.currentTimeMillis();
            this.currentUrl = url;
            this.errorCode = 0;
        }
    }

    public synchronized void setErrorCode(int error) {
        this.errorCode = error;
    }

    public synchronized void onPageFinished(String url, String keyword, boolean voice, boolean addr, boolean back, int type) {
        if (DebugLog.ON) DebugLog.i("PageLoadingStat", "onPageFinished: url = " + url + ", slotType = " + keyword + ", back = false" + ", interrupt = false" + ", when = 0" + ", start = " + this.currentUrl);

        // A finish for a URL other than the one being timed is ignored and sends no event.
        if ((this.currentUrl == null) || !TextUtils.equals(url, this.currentUrl)) {
            return;
        }

        final long loadTime = System.currentTimeMillis() - this.startTime;
        // Example: a load started at 1000 ms and finished at 22000 ms with no error costs 21000
        // ms, which is over 20000, so the error becomes -8 and the type TYPE_ABNORMAL.
        if (this.errorCode == 0 && loadTime > 20*1000) { // loading took too long
            this.errorCode = -8;
        }
        // This runs after the timeout check, so with no network -2 replaces both -8 and any code
        // from setErrorCode.
        if (!NetworkUtil.isNetworkConnected(CoreInitializer.getInstance().getContext())) { // Special case, phone has been disconnected.
            this.errorCode = -2;
        }
        final int type_code = (this.errorCode == 0) ? TYPE_NORMAL : TYPE_ABNORMAL;
        final int error = this.errorCode;

        UsageTracker tracker = new UsageTracker("track_id_pageloaded");
        tracker.putParam("url", url);
        tracker.putParam("slot_type", keyword);
        tracker.putParam("type", type_code);
        tracker.putParam("error", error);
        tracker.putParam("cost", loadTime);
        tracker.putParam("external", false);
        UsageTracker.recordAction(tracker.build(), 0, true);

        this.currentUrl = null;
        this.errorCode = 0;
        this.interrupted = false;
    }
}

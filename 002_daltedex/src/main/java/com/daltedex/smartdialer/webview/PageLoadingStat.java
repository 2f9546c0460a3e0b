/*
 * Measures page loads for tracking. onPageStarted notes the URL and start time, onReceiveError
 * keeps the last error code, and onPageFinished, for the same URL, sends one track_id_pageloaded
 * event with the outcome and cost and then resets. All three methods are synchronized on the
 * instance, so calls from different threads see consistent state.
 */
package com.daltedex.smartdialer.webview;

import android.text.TextUtils;

import com.daltedex.phoneservice.tracking.Tracking;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.Venus;
import com.daltedex.utils.debug.TLog;

public class PageLoadingStat {

    private static final int PAGE_LOADED_TYPE_SUCCESS = 1;
    private static final int PAGE_LOADED_TYPE_FAILED = 2;
    private static final int PAGE_LOADED_TYPE_INTERRUPT = 3;

    private String mPageStartUrl = null;
    private long mPageStartLoadingTime = 0L;
    private int mErrorCode = 0;
    private boolean mInterrupt = false;

    public synchronized void onPageStarted(String url) {
        if (TLog.DBG) {
            TLog.i("PageLoadingStat", "onPageStarted: url = " + url + ", interrupt = " + mInterrupt);
        }
        // A start right after an interrupted finish is not timed; it only clears the state, so
        // that load's finish is ignored. A repeated start of the URL already being timed keeps its
        // first start time.
        if (mInterrupt) {
            mPageStartUrl = null;
            mInterrupt = false;
            mErrorCode = 0;
        } else if (mPageStartUrl == null || !TextUtils.equals(url, mPageStartUrl)) {
            mPageStartLoadingTime = System.currentTimeMillis();
            mPageStartUrl = url;
            mErrorCode = 0;
        }
    }

    public synchronized void onReceiveError(int errorCode, String failingUrl) {
        this.mErrorCode = errorCode;
    }

    public synchronized void onPageFinished(String url, String slotType, boolean back, boolean interrupt, boolean external, int when) {
        if (TLog.DBG) {
            TLog.i("PageLoadingStat", "onPageFinished: url = " + url + ", slotType = " + slotType + ", back = "
                            + back + ", interrupt = " + interrupt + ", when = " + when + ", start = " + mPageStartUrl);
        }

        // Finishes for another URL, or with nothing started, are ignored without resetting state.
        if (mPageStartUrl == null || !TextUtils.equals(url, mPageStartUrl)) {
            return;
        }

        if (!back) {
            int type = PAGE_LOADED_TYPE_SUCCESS;
            long cost = System.currentTimeMillis() - mPageStartLoadingTime;
            // Example: a load with no error that finishes 25000 ms after its start is reported as
            // error -8 and type failed, and an unavailable network overrides any code with -2.
            if (mErrorCode == 0 && cost > 20000L) {
                // WebViewClient.ERROR_TIMEOUT
                mErrorCode = -8;
            }

            if (!NetUtil.isNetworkAvailable(Venus.getInstance().getContext())) {
                // WebViewClient.ERROR_HOST_LOOKUP
                mErrorCode = -2;
            }

            if (interrupt) {
                type = PAGE_LOADED_TYPE_INTERRUPT;
            } else if (mErrorCode == 0) {
                type = PAGE_LOADED_TYPE_SUCCESS;
            } else {
                type = PAGE_LOADED_TYPE_FAILED;
            }

            Tracking trackingInfo = new Tracking("track_id_pageloaded");
            trackingInfo.addParam("url", url);
            trackingInfo.addParam("slot_type", slotType);
            trackingInfo.addParam("type", type);
            trackingInfo.addParam("error", mErrorCode);
            trackingInfo.addParam("cost", cost);
            trackingInfo.addParam("external", external);
            Tracking.trackUserBehavior(trackingInfo.getTrackingInfo(), when, true);
        }

        // State clears even for back loads, which are not tracked; the interrupt flag is kept for
        // the next onPageStarted.
        mPageStartUrl = null;
        mErrorCode = 0;
        mInterrupt = interrupt;
    }
}

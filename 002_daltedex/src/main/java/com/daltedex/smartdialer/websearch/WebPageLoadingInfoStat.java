/*
 * Measures web page load outcomes. recordPageStartInfo starts timing a URL, and
 * recordErrorLoadingInfo keeps the latest error code. recordPageFinishInfo, called with the same
 * URL, classifies the load as success, failure or interrupt and passes id, url, type, error and
 * elapsed time to WebSearchScenarioCollector. URLs containing '#' are ignored at both the start
 * and the finish. All recording methods are synchronized on the instance.
 */
package com.daltedex.smartdialer.websearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daltedex.utils.debug.TLog;

import java.util.HashMap;
import java.util.Map;

public class WebPageLoadingInfoStat {
    private static final String TAG = "WebSearchPageloadedStat";

    private static final int PAGE_LOADED_TYPE_SUCCESS = 1;
    private static final int PAGE_LOADED_TYPE_FAILED = 2;
    private static final int PAGE_LOADED_TYPE_INTERRUPT = 3;

    private Context mContext;

    private String mPageStartUrl = null;
    private long mPageStartLoadingTime = 0L;
    private int mErrorCode = 0;
    private boolean mInterrupt = false;

    private Handler handler = new Handler(Looper.getMainLooper());

    public WebPageLoadingInfoStat(Context context) {
        mContext = context;
    }

    public synchronized void recordPageStartInfo(String url) {
        if (url != null && url.contains("#")) {
            return;
        }
        // After a load that finished as interrupted, the next start only clears state and does not
        // begin timing, so its finish is dropped because mPageStartUrl is null.
        if (mInterrupt){ // 当前url被打断
            mPageStartUrl = null;
            mInterrupt = false;
            mErrorCode = 0;
        } else if (mPageStartUrl == null || !TextUtils.equals(url, mPageStartUrl)){
            mPageStartLoadingTime = System.currentTimeMillis();
            mPageStartUrl = url;
            mErrorCode = 0;
        }
    }

    public synchronized void recordErrorLoadingInfo(int errorCode){
        mErrorCode = errorCode;
    }

    public synchronized void recordPageFinishInfo(String url, boolean back, boolean interrupt){
        if (mPageStartUrl == null){
            return;
        }

        if (url != null && url.contains("#")) {
            return;
        }

        // A finish for a different URL is ignored and leaves the pending start in place.
        if (!TextUtils.equals(url, mPageStartUrl)){
            return;
        }
        // Back navigation reports nothing, but it still resets state below.
        if (!back){ // 非返回到的页面
            long cost = System.currentTimeMillis() - mPageStartLoadingTime;
            // A load with no error that took over 20000 ms gets code -8; for example, a clean
            // 25-second load is reported as failed unless it was interrupted.
            if (mErrorCode == 0 && cost > 20000){
                mErrorCode = -8;
            }
            if (TLog.DBG) {
                TLog.i(TAG, url + ", " + mErrorCode + ", " + cost + ", " + interrupt);
            }
            int type;
            if (interrupt){
                type = PAGE_LOADED_TYPE_INTERRUPT;
            } else if (mErrorCode == 0){
                type = PAGE_LOADED_TYPE_SUCCESS;
            } else {
                type = PAGE_LOADED_TYPE_FAILED;
            }
            collectLoadedParams(29, "action_page_loaded", url, mErrorCode, cost, type);
        }
        mPageStartUrl = null;
        mErrorCode = 0;
        // The interrupt is carried into the next recordPageStartInfo call.
        mInterrupt = interrupt;
    }

    private void collectLoadedParams(int id, String name, String url, int errorCode, long cost, int type){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("name", name);
        map.put("url", url);
        map.put("type", type);
        map.put("error", errorCode);
        map.put("cost", cost);
        WebSearchScenarioCollector.addWebNode(map);
    }

    private String returnSpaceFromLong(long target) {
        if (String.valueOf(target).length() >= 6){
            return "";
        }
        int length = 6 - String.valueOf(target).length();
        StringBuffer b = new StringBuffer();
        while (length > 0) {
            b.append(" ");
            length--;
        }
        return b.toString();
    }
}

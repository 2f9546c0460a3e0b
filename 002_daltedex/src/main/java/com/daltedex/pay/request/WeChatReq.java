/*
 * Holds the WeChat payment parameters, a callback string and the launching activity.
 */
package com.daltedex.pay.request;

import android.app.Activity;

import java.lang.ref.SoftReference;

public class WeChatReq implements IPayReq {

    /**
     * Held softly, so get() may return null once the activity has been collected.
     */
    private SoftReference<Activity> activity;
    private String params;
    /**
     * WeChatPay.asynPay passes this as the second argument to OemPluginManager.shareWithCallback.
     */
    private String callBack;

    public WeChatReq(Activity activity, String params, String callBack) {
        this.activity = new SoftReference<>(activity);
        this.params = params;
        this.callBack = callBack;
    }

    @Override
    public String getParams() {
        return params;
    }

    public String getCallBack() {
        return callBack;
    }

    public SoftReference<Activity> getActivity() {
        return activity;
    }
}

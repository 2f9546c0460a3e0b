/*
 * Carries the Alipay order string and the activity the SDK's PayTask is built on.
 */
package com.daltedex.pay.request;

import android.app.Activity;

import java.lang.ref.SoftReference;

public class AlipayReq implements IPayReq {

    /**
     * Soft reference, so the activity can be collected; Alipay checks get() for null before using
     * it.
     */
    private SoftReference<Activity> activity;
    private String params;

    public AlipayReq(Activity activity, String params) {
        this.activity = new SoftReference<>(activity);
        this.params = params;
    }

    @Override
    public String getParams() {
        return params;
    }

    public SoftReference<Activity> getActivity() {
        return activity;
    }
}

/*
 * Request that carries a string key and holds its activity only through a soft reference, so the
 * activity can still be collected under memory pressure.
 */
package com.daltedex.pay.request;

import android.app.Activity;

import java.lang.ref.SoftReference;

public final class ActivityRequest implements RequestInfo {
    private SoftReference activityRef;
    private String key;

    public ActivityRequest(Activity activity, String str) {
        this.activityRef = new SoftReference(activity);
        this.key = str;
    }

    /**
     * The referent may already be cleared, so callers must handle get() returning null.
     */
    public final SoftReference getActivityRef() {
        return this.activityRef;
    }

    @Override
    public final String getKey() {
        return this.key;
    }
}

/*
 * Request that carries a key, an extra string and a softly referenced activity; the key is read
 * through RequestInfo and the extra through its own getter.
 */
package com.daltedex.pay.request;

import android.app.Activity;

import java.lang.ref.SoftReference;

public final class ActivityRequestWithExtra implements RequestInfo {
    private SoftReference activityRef;
    private String key;
    private String extra;

    public ActivityRequestWithExtra(Activity activity, String str, String str2) {
        this.activityRef = new SoftReference(activity);
        this.key = str;
        this.extra = str2;
    }

    public final String getExtra() {
        return this.extra;
    }

    @Override
    public final String getKey() {
        return this.key;
    }

    /**
     * Private, so the soft reference is reachable only from inside this class.
     */
    private SoftReference getActivityRef() {
        return this.activityRef;
    }
}

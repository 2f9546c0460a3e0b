/*
 * Stand-in for the HMT analytics SDK's entry point, which no registry serves: Initialize makes the
 * device's OpenUDID and uploads what the cache file holds (GetInfoFromFile, on its own thread).
 */
package com.jalsavan.analytics;

import android.content.Context;

import com.jalsavan.analytics.common.CommonUtil;
import com.jalsavan.analytics.dao.GetInfoFromFile;

public final class HMTAgent {
    /** The app key given to Initialize; CommonUtil.getAppKey falls back to the package name. */
    public static String appKey;

    public static void Initialize(Context context, String appKey) {
        HMTAgent.appKey = appKey;
        CommonUtil.getDeviceID(context);
        new GetInfoFromFile(context).start();
    }
}

/*
 * Stand-in for the Qt analytics SDK's device ids, which no registry serves: uuid is a random id made
 * once and kept in prefs "qt_ids"; mid is the signed ANDROID_ID; nuid signs the two together.
 */
package com.q.report;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceIds {
    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("qt_ids", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public static String getMid(Context context) {
        return CommonUtil2.sign(CommonUtil2.getDeviceId(context));
    }

    public static String getNuid(Context context) {
        return CommonUtil2.sign(getUuid(context) + getMid(context));
    }
}

/*
 * Implements the phone-assist client callback: incoming messages are ignored, and launchYP passes
 * the URL, title and source to PermissionQueryDialog.startUrlWithNetQuery only once the
 * INIT_TOUCHLIFE preference is true.
 */
package com.daltedex.smartdialer.utils;

import android.content.Context;

import com.daltedex.noah.PhoneassistClient;
import com.daltedex.pref.PrefUtil;
import com.daltedex.touchlife.view.PermissionQueryDialog;

public class NoahAssist implements PhoneassistClient.INoahCallback{
    @Override
    public void onMessageReceived(String message) {
    }

    @Override
    public boolean launchYP(Context context, String url, String title, String from) {
        // Stays false when the preference is unset, so nothing is opened and the caller gets
        // false.
        boolean result = false;
        if (PrefUtil.getKeyBoolean("INIT_TOUCHLIFE")) {
            PermissionQueryDialog.startUrlWithNetQuery(context, title, url, from);
            result = true;
        }
        return result;
    }
}

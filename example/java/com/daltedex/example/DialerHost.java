package com.daltedex.example;

import android.content.Context;

import com.daltedex.phoneservice.netservice.CallerIdDetailEntity;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.phoneattr.AttrManager;
import com.daltedex.smartdialer.phoneservice.PhoneService;
import com.daltedex.utils.UtilsHelper;

/**
 * The dialer's part of a host app: it starts the SDK with its application context, then asks it
 * about a number. The SDK's start runs as far as it is built: UtilsHelper (settings and config,
 * usage, timers, the number engine, attribution) and the phone service (activation, caller ID).
 */
public final class DialerHost {
    private DialerHost() {
    }

    public static void start(Context context) {
        UtilsHelper.getInstance().initialize(context);
        new PhoneService().initialize(context);
    }

    public static String describe(String number) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {"CHANNEL_CODE", "OEM_NAME", "DEFAULT_PLMN", "TEST_SERVER"}) {
            text.append(key).append(" = ").append(PrefUtil.getKeyString(key)).append('\n');
        }
        text.append(number).append(" attribution: ").append(AttrManager.getInstance().getPhoneAttribute(number)).append('\n');
        CallerIdDetailEntity[] ids = PhoneService.getInstance().queryCallerId(86, new String[] {number}, false);
        CallerIdDetailEntity id = ids == null || ids.length == 0 ? null : ids[0];
        text.append(number).append(" caller ID: ")
                .append(id == null ? "none" : id.getName() + " (" + id.getClassify() + ")").append('\n');
        return text.toString();
    }
}

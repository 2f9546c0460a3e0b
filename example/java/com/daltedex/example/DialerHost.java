package com.daltedex.example;

import android.content.Context;

import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefConfiguration;
import com.daltedex.pref.PrefUtil;

/**
 * The dialer's part of a host app: it starts the SDK with its application context, then reads
 * what the SDK loaded. The SDK's start runs as far as it is built: the default table, the
 * preference store and the two config files, in the order Venus.initialize runs them.
 */
public final class DialerHost {
    private DialerHost() {
    }

    public static void start(Context context) {
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(context, "core_pref", Context.MODE_PRIVATE);
        PrefConfiguration.initialize();
        if (!PrefConfiguration.parseSystemConfigFile(context) || !PrefConfiguration.parseConfigFile(context)) {
            throw new IllegalStateException("config not loaded");
        }
        PrefUtil.presetKeyMap(PrefConfiguration.getCustomPrefMap());
    }

    public static String describe() {
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {"CHANNEL_CODE", "OEM_NAME", "DEFAULT_PLMN", "COUNTRY_ISO"}) {
            text.append(key).append(" = ").append(PrefUtil.getKeyString(key)).append('\n');
        }
        for (String key : new String[] {"INIT_YELLOWPAGE", "INIT_SMS", "INIT_PHONEATTR", "INIT_VOIP",
                "ENABLE_NETWORK_ACCESS"}) {
            text.append(key).append(" = ").append(PrefUtil.getKeyBoolean(key)).append('\n');
        }
        text.append("CHECK_INTERVAL = ").append(PrefUtil.getKeyLong("CHECK_INTERVAL")).append('\n');
        return text.toString();
    }
}

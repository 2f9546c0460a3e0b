package com.daltedex.example;

import android.content.Context;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerIdDetail;

/**
 * The dialer's part of a host app: it starts the SDK through its facade with its application
 * context and SIM number, then asks it about a number (attribution and caller ID).
 */
public final class DialerHost {
    private DialerHost() {
    }

    public static DalteDexPhoneService start(Context context) {
        return DalteDexPhoneService.initialize(context, "13800138000", null);
    }

    public static String describe(String number) {
        DalteDexPhoneService sdk = DalteDexPhoneService.getInstance();
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {"CHANNEL_CODE", "OEM_NAME", "DEFAULT_PLMN", "TEST_SERVER"}) {
            text.append(key).append(" = ").append(PrefUtil.getKeyString(key)).append('\n');
        }
        text.append(number).append(" attribution: ").append(sdk.getPhoneAttribute(number)).append('\n');
        CallerIdDetail id = sdk.queryCallerIdDetail(number, DalteDexPhoneService.SCENE_INOUT_CALL);
        text.append(number).append(" caller ID: ")
                .append(id == null ? "none" : id.getName() + " (" + id.getClassify() + ")").append('\n');
        return text.toString();
    }
}

package com.daltedex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class TelephonyUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    private void handled(String action, String number) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.dialer";
        ri.activityInfo.name = "com.dialer.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(action, Uri.fromParts("tel", number, null)), ri);
    }

    @Test
    public void emergencyNumbersOpenTheDialerAndOthersCall() {
        handled(Intent.ACTION_DIAL, "110");
        handled(Intent.ACTION_CALL, "13800000000");
        TelephonyUtil.callPhone(app, "110");
        assertEquals(Intent.ACTION_DIAL, shadowApp.getNextStartedActivity().getAction());
        TelephonyUtil.callPhone(app, "13800000000");
        Intent call = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
    }

    @Test
    public void ownNumberIsFoundByReflectionOnTheTelephonyService() {
        shadowApp.grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("13912345678");
        assertEquals("13912345678", TelephonyUtil.getAvailablePhoneNumber(app));
    }
}

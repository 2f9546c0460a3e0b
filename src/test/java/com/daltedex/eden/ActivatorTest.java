package com.daltedex.eden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivatorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(context, "core_pref", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        PrefUtil.deinitialize();
        DefaultValue.deinitDefaultValueMap();
    }

    @Test
    public void activationInfoCarriesTheAppAndAStableIdentifier() throws Exception {
        PrefUtil.setKey("CHANNEL_CODE", "OEM 342 B50 100");
        JSONObject info = Activator.getActivationInfo(context, "voip.app");
        assertEquals("voip.app", info.getString("app_name"));
        assertEquals("OEM 342 B50 100", info.getString("channel_code"));
        assertEquals(context.getPackageName(), info.getString("package_name"));
        assertFalse(info.getBoolean("sys_app"));
        String id = info.getString("identifier");
        assertFalse(id.isEmpty());
        // stored on first use, so the next activation sends the same identifier
        assertEquals(id, Activator.buildActivationInfo(context).getString("identifier"));
        assertEquals("daltedex.contactplus.android.oem", Activator.buildActivationInfo(context).getString("app_name"));
    }

    @Test
    public void tokenComesFromTheStoredCookie() {
        assertEquals("", Activator.getToken());
        PrefUtil.setKey("phone_service_cookie", "uid=7; auth_token=ab12; path=/");
        assertEquals("ab12", Activator.getToken());
    }
}

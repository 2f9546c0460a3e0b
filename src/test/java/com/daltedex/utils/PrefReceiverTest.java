package com.daltedex.utils;

import static org.junit.Assert.assertEquals;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefReceiverTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(ctx, "core_pref", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        PrefUtil.deinitialize();
        DefaultValue.deinitDefaultValueMap();
    }

    /** Delivers to the receivers the manifest declares for the action, as the system does. */
    private void send(String sender, String key, String type, Intent values) throws Exception {
        Intent it = new Intent("com.daltedex.action.setKey").putExtras(values)
                .putExtra("package_name", sender).putExtra("key", key).putExtra("type", type);
        List<ResolveInfo> receivers = ctx.getPackageManager().queryBroadcastReceivers(it, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance())
                .onReceive(ctx, it);
    }

    @Test
    public void setKeyBroadcastWritesTypedValuesUnlessSentByThisApp() throws Exception {
        send("com.other.app", "CHECK_INTERVAL", "long", new Intent().putExtra("value", 5L));
        send("com.other.app", "OEM_NAME", "string", new Intent().putExtra("value", "x"));
        send("com.other.app", "initial_quiet_days", "integer", new Intent().putExtra("value", 7));
        assertEquals(5L, PrefUtil.getKeyLong("CHECK_INTERVAL"));
        assertEquals("x", PrefUtil.getKeyString("OEM_NAME"));
        assertEquals(7, PrefUtil.getKeyInt("initial_quiet_days"));

        send(ctx.getPackageName(), "initial_quiet_days", "integer", new Intent().putExtra("value", 9));
        assertEquals(7, PrefUtil.getKeyInt("initial_quiet_days"));
    }
}

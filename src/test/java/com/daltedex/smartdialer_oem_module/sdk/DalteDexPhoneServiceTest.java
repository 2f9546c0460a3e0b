package com.daltedex.smartdialer_oem_module.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.daltedex.noah.PhoneassistClient;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.utils.VoipActionReceiver;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.utils.Venus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DalteDexPhoneServiceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DalteDexPhoneService service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Venus.getInstance().initialize(ctx);
        PrefUtil.setKey("ENABLE_DEBUG_SERVER", true);
        PrefUtil.setKey("TEST_SERVER", "127.0.0.1");
        PrefUtil.setKey("TEST_SERVER_PORT", server.port());
        service = DalteDexPhoneService.initialize(ctx, "13800138000", null);
        assertNotNull(service);
        await(() -> server.phone.activations.size() == 2 && PrefUtil.getToken().equals(server.phone.lastToken));
    }

    @After
    public void tearDown() {
        service.deinitialize();
        server.stop();
    }

    @Test
    public void voipQueryIsAnsweredWithCallerNameAndClassify() {
        final List<String[]> replies = new ArrayList<String[]>();
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent.getStringArrayExtra("distinguishMes"));
            }
        }, new IntentFilter(VoipActionReceiver.DISTINGUISH_RECEIVE));

        ctx.sendBroadcast(new Intent(VoipActionReceiver.DISTINGUISH_QUERY).putExtra("number", "10086"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, replies.size());
        assertArrayEquals(new String[] {"Mobile Service Hotline", "service"}, replies.get(0));
    }

    @Test
    public void connectivityChangeActivatesAgainWhenTheCookieIsGone() throws Exception {
        int before = server.phone.activations.size();
        PrefUtil.setKey("phone_service_cookie", "");

        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        await(() -> server.phone.activations.size() > before && !PrefUtil.getKeyString("phone_service_cookie").isEmpty());
    }

    @Test
    public void noahOpensYellowPagesOnlyWithTouchLife() {
        PhoneassistClient.INoahCallback noah = PhoneassistClient.getInstance().getNoahCallback();
        PrefUtil.setKey("ENABLE_NETWORK_ACCESS", true);

        assertTrue(noah.launchYP(ctx, "http://127.0.0.1/shop", "Shop", "noah"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TouchLifePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/shop", page.getStringExtra("EXTRA_URL_STRING"));
        assertEquals("noah", page.getStringExtra("EXTRA_FROM"));

        PrefUtil.setKey("INIT_TOUCHLIFE", false);
        assertFalse(noah.launchYP(ctx, "http://127.0.0.1/shop", "Shop", "noah"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void await(Condition c) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !c.holds(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }
}

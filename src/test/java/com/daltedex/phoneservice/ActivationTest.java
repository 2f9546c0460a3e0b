package com.daltedex.phoneservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daltedex.phoneservice.netservice.CommonActivateHelper;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.phoneservice.PhoneService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        new PhoneService().deinitialize();
        Backend.stop(server);
    }

    @Test
    public void firstStartActivatesAndError1001RenewsTheCookie() throws Exception {
        new PhoneService().initialize(RuntimeEnvironment.getApplication());
        Backend.await(() -> server.phone.activations.size() == 2 && PrefUtil.getToken().equals(server.phone.lastToken));
        assertTrue(CommonActivateHelper.isActivate());
        assertEquals("new", server.phone.activations.get(1).getString("activate_type"));
        assertEquals("55621", PrefUtil.getKeyString("phone_service_version"));

        // The server drops the session: the next command meets error 1001 and stays queued.
        server.phone.tokens.clear();
        PhoneService.getInstance().markCallerName("+8613800000001", "Li");
        Backend.await(() -> server.phone.activations.size() == 4 && PrefUtil.getToken().equals(server.phone.lastToken));
        assertEquals("renew", server.phone.activations.get(3).getString("activate_type"));

        PhoneService.getInstance().markCallerName("+8613800000002", "Wang");
        Backend.await(() -> server.phone.marks.size() == 2);
        assertEquals("[+8613800000001, +8613800000002]", server.phone.marks.keySet().toString());
    }
}

package com.daltedex.test;

import static com.daltedex.test.LoopServer.await;
import static org.junit.Assert.assertNotNull;

import com.daltedex.phoneservice.netservice.CommonActivateHelper;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.utils.Venus;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The SDK under test against the backend stand-in, set up as a host's debug build would. */
public final class Sdk {
    private Sdk() {
    }

    /**
     * Points the SDK's settings at server: HTTP commands there, no UDP caller ID. An activation an
     * earlier test left waiting on its stopped server would keep the one-at-a-time flag set through
     * this test, so the flag starts clear, as in a new process.
     */
    public static void pointAt(StubServer server) throws Exception {
        java.lang.reflect.Field activating = CommonActivateHelper.class.getDeclaredField("activating");
        activating.setAccessible(true);
        activating.setBoolean(null, false);
        Venus.getInstance().initialize(RuntimeEnvironment.getApplication());
        PrefUtil.setKey("ENABLE_DEBUG_SERVER", true);
        PrefUtil.setKey("TEST_SERVER", "127.0.0.1");
        PrefUtil.setKey("TEST_SERVER_PORT", server.port());
        PrefUtil.setKey("ENABLE_UDP", false);
    }

    /** Starts the SDK through its facade and waits until both activations stored server's cookie. */
    public static DalteDexPhoneService start(StubServer server, String number) throws InterruptedException {
        DalteDexPhoneService service = DalteDexPhoneService.initialize(RuntimeEnvironment.getApplication(), number, null);
        assertNotNull(service);
        await(() -> server.phone.activations.size() == 2 && PrefUtil.getToken().equals(server.phone.lastToken));
        return service;
    }
}

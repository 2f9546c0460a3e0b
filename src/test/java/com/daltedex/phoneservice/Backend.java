package com.daltedex.phoneservice;

import android.content.Context;

import com.daltedex.phoneservice.netservice.CommonActivateHelper;
import com.daltedex.phoneservice.netservice.PostProcesser;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.Venus;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts the backend stand-in and points the SDK's settings at it, as a host's debug setup would. */
final class Backend {
    static final String QUEUE_DIR = "phoneservice";

    static StubServer start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Venus.getInstance().initialize(ctx);
        StubServer server = StubServer.start(0);
        PrefUtil.setKey("ENABLE_DEBUG_SERVER", true);
        PrefUtil.setKey("TEST_SERVER", "127.0.0.1");
        PrefUtil.setKey("TEST_SERVER_PORT", server.port());
        PostProcesser.initialize(ctx, queueDir());
        return server;
    }

    static String queueDir() {
        return RuntimeEnvironment.getApplication().getFilesDir() + "/" + QUEUE_DIR;
    }

    /** Activates as the SDK does when it has no cookie, and waits until both activations stored their cookie. */
    static void activate(StubServer server) throws Exception {
        CommonActivateHelper.activate("new");
        await(() -> server.phone.activations.size() == 2 && PrefUtil.getToken().equals(server.phone.lastToken));
    }

    static void stop(StubServer server) {
        PostProcesser.deinitialize();
        server.stop();
        Venus.getInstance().deinitialize();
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

package com.daltedex.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefUtil;
import com.daltedex.test.LoopServer;
import com.daltedex.utils.Venus;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Usage recording, upload and server time calibration, started by Venus as the SDK starts them. */
@RunWith(RobolectricTestRunner.class)
public class UsageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(app, "core_pref", Context.MODE_PRIVATE);
        PrefUtil.setKey("ENABLE_DEBUG_SERVER", true);
        PrefUtil.setKey("TEST_SERVER", "127.0.0.1");
        PrefUtil.setKey("TEST_SERVER_PORT", server.port());
        Venus.getInstance().initialize(app);
    }

    @After
    public void tearDown() {
        Venus.getInstance().deinitialize();
        server.stop();
    }

    private static boolean stored(String path) {
        for (JSONObject rec : UsageRecorder.getProcessor().all()) {
            if (rec.optString("path").equals(path)) {
                return true;
            }
        }
        return false;
    }

    private boolean uploaded(String path) {
        synchronized (server.host.usageUploads) {
            for (JSONObject upload : server.host.usageUploads) {
                JSONArray records = upload.optJSONArray("records");
                for (int i = 0; records != null && i < records.length(); i++) {
                    if (records.optJSONObject(i).optString("path").equals(path)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void recordsAreKeptThenUploadedAndNotKeptWithoutNetworkAccess() throws Exception {
        assertTrue(UsageUtil.getIns().record("path_test", Collections.singletonMap("title", "hello")));
        assertTrue(stored("path_test"));
        UsageUtil.getIns().send();
        LoopServer.await(() -> uploaded("path_test") && !stored("path_test"));
        // Venus recorded the start as well
        assertTrue(uploaded("path_touchlife_usage"));

        PrefUtil.setKey("ENABLE_NETWORK_ACCESS", false);
        assertFalse(UsageUtil.getIns().record("path_off", Collections.singletonMap("title", "x")));
        assertFalse(stored("path_off"));
    }

    @Test
    public void aCrashIsRecordedThenHandedToThePreviousHandler() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        try {
            Venus.getInstance().deinitialize();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
            Venus.getInstance().initialize(app);
            IllegalStateException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertTrue(stored("path_crash_collect"));
            assertEquals(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void serverTimeOffsetIsKeptUntilTheClockChanges() throws Exception {
        // calibrated from the stand-in's Date header as the usage library starts
        LoopServer.await(() -> Settings.getInst().getHasTimeCalibration("correct") == 1);
        assertTrue(Math.abs(Settings.getInst().getCorrectTime("correcttime")) < 2000);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        LoopServer.await(() -> Settings.getInst().getHasTimeCalibration("correct") == 0);

        // the network-change receiver is registered at run time and records the change
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        LoopServer.await(() -> stored("path_network_status"));
        assertEquals(1, Settings.getInst().getTimeCalibration("timecalibration"));
    }
}

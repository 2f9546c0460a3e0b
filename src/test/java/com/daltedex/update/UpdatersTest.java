package com.daltedex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daltedex.phoneservice.net.UDPListItem;
import com.daltedex.phoneservice.netservice.PostProcesser;
import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefUtil;
import com.daltedex.test.LoopServer;
import com.daltedex.utils.Venus;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * The timer's updaters, each fetching from the backend stand-in. The hosts they name resolve to this
 * machine through the tests' JVM host table (src/test/resources/hosts), so the stand-in listens on
 * their port, 80.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(80);
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(app, "core_pref", Context.MODE_PRIVATE);
        PrefUtil.setKey("ENABLE_DEBUG_SERVER", true);
        PrefUtil.setKey("TEST_SERVER", "127.0.0.1");
        PrefUtil.setKey("TEST_SERVER_PORT", server.port());
        Venus.getInstance().initialize(app);
        PostProcesser.initialize(app, app.getFilesDir() + "/phoneservice");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        PostProcesser.deinitialize();
        Venus.getInstance().deinitialize();
        server.stop();
    }

    @Test
    public void networkAccessCheckOpensTheBackgroundTasksOnceItsIntervalPassed() throws Exception {
        PrefUtil.setKey("ENABLE_NETWORK_ACCESS", false);
        NetworkAccessChecker checker = new NetworkAccessChecker(app);
        checker.onAlarm();
        // the first alarm only starts the interval
        assertFalse(PrefUtil.getKeyBoolean("bgtask_force_open"));

        PrefUtil.setKey("LAST_SUCCESS_NETWORK_CHECKER",
                System.currentTimeMillis() - PrefUtil.getKeyLong("NETWORKACCESS_CHECK_INTERVAL") - 1);
        checker.onAlarm();
        assertTrue(PrefUtil.getKeyBoolean("bgtask_force_open"));
        // and the SDK activates with the server
        LoopServer.await(() -> !server.phone.activations.isEmpty());
    }

    @Test
    public void proxyListComesFromTheAssetThenFromTheServer() {
        ProxyUpdater updater = new ProxyUpdater(app);
        assertEquals("127.0.0.1", PrefUtil.getKeyString("proxy_ips"));
        updater.onAlarm();
        assertEquals("127.0.0.1 127.0.0.2", PrefUtil.getKeyString("proxy_ips"));
    }

    @Test
    public void udpListComesFromTheAssetThenANewerOneFromTheServer() {
        UdpListUpdater updater = new UdpListUpdater(app);
        assertEquals(1, PrefUtil.getKeyInt("udp_list_version_version"));
        updater.update();
        assertTrue(PrefUtil.getKeyInt("udp_list_version_version") > 1);
        Vector list = UDPListItem.restoreUDPList();
        assertEquals(1, list.size());
        assertEquals("127.0.0.1", ((UDPListItem) list.get(0)).getIp());
        assertEquals(server.port(), ((UDPListItem) list.get(0)).getPort());
    }

    @Test
    public void phoneAttributeDataIsReplacedByANewerVersion() throws Exception {
        new PhoneAttrUpdater(app).onAlarm();
        File img = new File(app.getFilesDir(), "CTassets/phoneAttr/PhoneNumberAttr.img");
        LoopServer.await(() -> PrefUtil.getKeyInt("phone_attr_version_code") == 5300);
        assertTrue(new String(Files.readAllBytes(img.toPath()), "UTF-8").contains("1990000"));
    }

    @Test
    public void aDownloadThatDoesNotUnzipKeepsTheCurrentData() throws Exception {
        File img = new File(app.getFilesDir(), "CTassets/phoneAttr/PhoneNumberAttr.img");
        img.getParentFile().mkdirs();
        Files.write(img.toPath(), "current".getBytes("UTF-8"));
        server.on("/data/android/default/phoneattr/v5200/zip/PhoneNumberAttr.zip", call -> {
            StubServer.Reply reply = new StubServer.Reply();
            reply.raw = "not a zip".getBytes("UTF-8");
            return reply;
        });
        new PhoneAttrUpdater(app).onAlarm();
        File download = new File(app.getFilesDir(), "CTassets/phoneAttr/phoneAttrUpdate");
        LoopServer.await(() -> !download.exists());
        assertEquals("current", new String(Files.readAllBytes(img.toPath()), "UTF-8"));
        assertEquals(5214, PrefUtil.getKeyInt("phone_attr_version_code"));
    }

    @Test
    public void backgroundTasksOpenOnlyAfterTheQuietDays() {
        BgTaskChecker checker = new BgTaskChecker(app);
        long day = 24 * 3600 * 1000L;
        PrefUtil.setKey("LAST_SUCCESS_BGTASK", System.currentTimeMillis() - day);
        checker.execute();
        assertFalse(PrefUtil.getKeyBoolean("bgtask_force_open"));
        PrefUtil.setKey("LAST_SUCCESS_BGTASK",
                System.currentTimeMillis() - (PrefUtil.getKeyInt("initial_quiet_days") + 1) * day);
        checker.execute();
        assertTrue(PrefUtil.getKeyBoolean("bgtask_force_open"));
    }
}

package com.daltedex.smartdialer.update;

import static com.daltedex.test.LoopServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.sms.SmsManager;
import com.daltedex.smartdialer.yellowpage.YellowPageManager;
import com.daltedex.smartdialer.yellowpage.YellowPagePackage;
import com.daltedex.smartdialer.yellowpage.YellowPageUpdate;
import com.daltedex.smartdialer_oem_module.sdk.CityDataDownloader;
import com.daltedex.smartdialer_oem_module.sdk.IDownloadCallback;
import com.daltedex.smartdialer_oem_module.sdk.SmsDataDownloader;
import com.daltedex.utils.UtilsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

/**
 * The city package list and the timer's data update, from the backend stand-in. The data host that
 * the code names resolves to this machine through the tests' JVM host table, so the stand-in listens
 * on its port, 80; the downloads go through the proxy that the shipped proxy list names (this machine), at
 * the downloader's port 8080, where a second stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {
    private static final String PACKAGE_LIST = "GET /data/android/default/yellowpage/v5200/default/test/packagelist";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private StubServer proxy;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(80);
        // the downloads go through the shipped proxy list's host, on the downloader's proxy port
        proxy = StubServer.start(8080);
        UtilsHelper.getInstance().initialize(app);
        PrefUtil.setKey("ENABLE_DEBUG_SERVER", true);
        PrefUtil.setKey("ENABLE_NETWORK_ACCESS", true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        YellowPageManager.getInstance().init(app);
        SmsManager.getInstance().init(app);
    }

    @After
    public void tearDown() {
        SmsManager.getInstance().deinit();
        YellowPageManager.getInstance().deinit();
        UtilsHelper.getInstance().deinitialize();
        server.stop();
        proxy.stop();
    }

    @Test
    public void cityPackageListIsFetchedOnceThenReadFromItsCache() {
        YellowPageUpdate update = YellowPageManager.getInstance().getYellowPageUpdate();
        YellowPagePackage[] pkgs = update.getYellowPagePackages(false);
        assertEquals("china", pkgs[0].cityId);
        assertEquals(6, pkgs[0].updateVersion);
        // the shipped china data is base 3, version 5: the incremental package applies
        assertTrue(update.hasYPDataUpdate("china"));
        assertEquals(1, update.getYellowPagePackages(false).length);
        assertEquals(1, server.requests.stream().filter(PACKAGE_LIST::equals).count());
        update.getYellowPagePackages(true);
        assertEquals(2, server.requests.stream().filter(PACKAGE_LIST::equals).count());
    }

    @Test
    public void timerCheckDownloadsTheChangedCityDataAndSmsModel() throws Exception {
        assertNull(TEngine.getInst().getCallerIdResult("+862088886666"));
        assertEquals(TEngine.NORMAL, TEngine.getInst().shouldBlockSMS("刷单返利，日结"));

        new DataUpdateChecker(app).execute();

        await(() -> TEngine.getInst().getCallerIdResult("+862088886666") != null);
        assertEquals("广州图书馆", TEngine.getInst().getCallerIdResult("+862088886666").name);
        assertEquals(6, YellowPageManager.getInstance().getDownloadedCities().get(0).curVersion);
        await(() -> PrefUtil.getKeyInt("sms_model_version_code") == 5212);
        assertEquals(TEngine.FRAUD, TEngine.getInst().shouldBlockSMS("刷单返利，日结"));
        assertTrue(PrefUtil.getKeyLong("LAST_SUCCESS_CHECK_ALLDATA") > 0);
    }

    /** Downloads the "china" city package and returns how it ended. */
    private IDownloadCallback.DownloadResult downloadChina() throws Exception {
        IDownloadCallback.DownloadResult[] result = new IDownloadCallback.DownloadResult[1];
        new CityDataDownloader(app).startDownload("china", new IDownloadCallback() {
            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFinished(String key, String path, IDownloadCallback.DownloadResult r) {
                result[0] = r;
            }
        }, false);

        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void theListsFullCityPackageDownloadsAndReplacesTheCityData() throws Exception {
        assertEquals(IDownloadCallback.DownloadResult.DownloadSuccess, downloadChina());
        assertTrue(proxy.requests.contains("GET /data/android/default/yellowpage/city/china_main_3.zip"));
        assertEquals(3, YellowPageManager.getInstance().getDownloadedCities().get(0).curVersion);
        assertEquals("快递配送", TEngine.getInst().getCallerIdResult("+8613800138000").name);
    }

    @Test
    public void aCityKeptInInternalStorageDownloadsWithoutAnSdCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        assertEquals(IDownloadCallback.DownloadResult.DownloadSuccess, downloadChina());
        assertEquals(3, YellowPageManager.getInstance().getDownloadedCities().get(0).curVersion);
    }

    @Test
    public void downloadsWaitForTheirIntervalAndNeedANewerVersionAndRoom() {
        PrefUtil.setKey("LAST_SUCCESS_CHECK_ALLDATA", System.currentTimeMillis());
        new DataUpdateChecker(app).execute();
        assertTrue(server.requests.stream().noneMatch(r -> r.endsWith("/data.ver")));

        assertFalse(new SmsDataDownloader(app).checkUpdate(
                "{\"version\":5211,\"url\":\"http://oem.cdn.data-service.example/sms.zip\"}"));

        // 4 KB free, the package needs 2.1 times its 2 KB
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        IDownloadCallback.DownloadResult[] result = new IDownloadCallback.DownloadResult[1];
        int id = new CityDataDownloader(app).startDownload("china", new IDownloadCallback() {
            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFinished(String key, String path, IDownloadCallback.DownloadResult r) {
                result[0] = r;
            }
        }, true);
        assertEquals(-1, id);
        assertEquals(IDownloadCallback.DownloadResult.LimitedSpaceError, result[0]);
    }
}

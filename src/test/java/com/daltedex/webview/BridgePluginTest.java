package com.daltedex.webview;

import static com.daltedex.test.LoopServer.await;
import static com.daltedex.test.LoopServer.awaitPagesCopied;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.share_aidl.OemAIDLService;
import com.daltedex.smartdialer.websearch.WebSearchJavascriptInterface;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.test.Sdk;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.touchlife.utils.DownloadAssistUtil;
import com.daltedex.utils.ResUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The page bridge of the yellow-page screen: file download, and sharing and paying through the OEM plug-in app. */
@RunWith(RobolectricTestRunner.class)
public class BridgePluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DalteDexPhoneService service;
    private WebView web;
    /** The bridge object as the page sees it (window.CTKJavaScriptHandler). */
    private WebSearchJavascriptInterface page;

    @Before
    public void setUp() throws Exception {
        PackageInfo plugIn = new PackageInfo();
        plugIn.packageName = "com.daltedex.smartdialer_oem";
        plugIn.applicationInfo = new ApplicationInfo();
        plugIn.applicationInfo.packageName = plugIn.packageName;
        shadowOf(app.getPackageManager()).installPackage(plugIn);
        Intent bind = new Intent().setClassName(plugIn.packageName, OemAIDLService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(OemAIDLService.class).onBind(bind));

        server = StubServer.start(0);
        Sdk.pointAt(server);
        service = Sdk.start(server, "13800138000");
        awaitPagesCopied(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        service.launchYellowPage(app);
        TouchLifePageActivity screen = Robolectric.buildActivity(TouchLifePageActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        web = screen.findViewById(ResUtil.getTypeId(screen, "websearch_webview"));
        page = (WebSearchJavascriptInterface) shadowOf(web).getJavascriptInterface("CTKJavaScriptHandler");
    }

    @After
    public void tearDown() {
        service.deinitialize();
        server.stop();
    }

    @Test
    public void pageDownloadsAFileUnderAProgressNotificationThenOpensIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = "/data/android/default/sms/v5212/sms_model.zip";
        page.downloadFile("http://127.0.0.1:" + server.port() + path, "default", "sms_model");

        assertEquals(ResUtil.getString(app, "jssdk_start_download"), ShadowToast.getTextOfLatestToast());
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ShadowNotification progress =
                shadowOf(notifications.getNotification(DownloadAssistUtil.TOUCHPAL_NOTIFICATION_ID));
        assertEquals("sms_model.zip", progress.getContentTitle());
        assertEquals(ResUtil.getString(app, "jssdk_notification_downloading"), progress.getContentText());
        assertTrue(progress.isOngoing() && progress.isIndeterminate());

        await(() -> notifications.size() == 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files" + path).toPath()),
                Files.readAllBytes(new File(open.getData().getPath()).toPath()));
    }

    @Test
    public void pageSharesThroughTheOemPlugIn() throws Exception {
        assertTrue(page.isWXPaySupported());
        String message = new JSONObject().put("type", "wechat_moment").put("title", "invite").toString();
        page.shareMessage(message);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(message, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void weixinPayThroughTheOemPlugInAnswersThePageNotPaid() {
        assertTrue(page.isWXAppInstalled());
        page.weixinpay("{\"order_id\":\"1\"}", "payDone");
        assertEquals("javascript:payDone('" + OemAIDLService.NOT_PAID + "')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void alipayAnswersThePageNotPaid() throws Exception {
        page.alipay("partner=1&out_trade_no=1", "payDone");
        await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:payDone"));
        assertEquals("javascript:payDone('resultStatus={6001};memo={not paid};result={}')",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageShowsItsDialogTextAndTheButtonCallsThePageBack() {
        page.showDialog("{\"message\":\"Delete it?\",\"positive_text\":\"OK\",\"positive_cb\":\"onOk()\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("Delete it?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onOk()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageLaunchingAnAppThatIsNotInstalledStartsNothing() {
        page.launchLocalApp("com.not.installed", "", "", "", false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pageOpensTheMapAtTheWholeAddress() {
        page.openMap("5# Main Street");
        assertEquals("0,0?q=5# Main Street", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());
    }
}

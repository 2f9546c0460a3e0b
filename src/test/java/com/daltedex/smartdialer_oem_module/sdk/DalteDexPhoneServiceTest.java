package com.daltedex.smartdialer_oem_module.sdk;

import static com.daltedex.test.LoopServer.await;
import static com.daltedex.test.LoopServer.awaitPagesCopied;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.webkit.WebView;

import com.daltedex.noah.PhoneassistClient;
import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.ICTWebViewListener;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.provider.YellowPageResult;
import com.daltedex.smartdialer.utils.VoipActionReceiver;
import com.daltedex.smartdialer.voip.aidl.VoipAIDL;
import com.daltedex.smartdialer.voip.aidl.VoipModuleAIDLService;
import com.daltedex.smartdialer.websearch.TabbarRedPointManager;
import com.daltedex.smartdialer.websearch.WebSearchUrlString;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerIdDetail;
import com.daltedex.smartdialer_oem_module.sdk.element.Comment;
import com.daltedex.smartdialer_oem_module.sdk.element.ExtraService;
import com.daltedex.smartdialer_oem_module.sdk.element.Grade;
import com.daltedex.smartdialer_oem_module.sdk.element.SMSCallerIdDetail;
import com.daltedex.smartdialer_oem_module.sdk.element.SearchResult;
import com.daltedex.smartdialer_oem_module.sdk.element.SmsInfo;
import com.daltedex.test.Sdk;
import com.daltedex.touchlife.ITouchLifeMessage;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.touchlife.VoipRequestReceiver;
import com.daltedex.touchlife.view.PermissionQueryDialog;
import com.daltedex.utils.LoginUtil;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DalteDexPhoneServiceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DalteDexPhoneService service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Sdk.pointAt(server);
        service = Sdk.start(server, "13800138000");
    }

    @After
    public void tearDown() {
        service.deinitialize();
        server.stop();
    }

    @Test
    public void initializeKeepsOneInstanceUntilDeinitialize() {
        assertSame(service, DalteDexPhoneService.initialize(ctx, null, null));
        assertNotNull(service.getSettingsManager());
        service.deinitialize();
        assertNull(DalteDexPhoneService.getInstance());
        assertNull(service.getSettingsManager());
        assertNull(service.queryCallerIdDetail("10086", 0));
    }

    @Test
    public void callerIdComesOnlineThenFromTheCacheAndOfflineFromTheEngine() {
        CallerIdDetail online = service.queryCallerIdDetail("+8610086", 0, 1);
        assertEquals("Mobile Service Hotline", online.getName());
        assertTrue(new File(online.getLogoPath()).isFile());
        int asked = server.requests.size();
        assertEquals("Mobile Service Hotline", service.queryCallerIdDetail("10086", 0).getName());
        assertEquals(asked, server.requests.size());

        assertEquals("快递配送", service.queryCallerIdDetail("13800138000", 0, 2).getName());
        assertEquals("北京 移动", service.getPhoneAttribute("+8613800138000"));
        assertEquals(1, service.queryCallerIdDetailEx("10086").getPromotionInfos().length);
        PrefUtil.setKey("ENABLE_CALLERID_LRU", false);
        assertEquals(Color.parseColor("#3366cc"), service.queryCallerIdDetailEx("10086", 2).getPromotionInfos()[0].preferredColor());
    }

    @Test
    public void otherAppsReadAttributionsThroughTheProvider() {
        try (Cursor c = ctx.getContentResolver().query(PhoneAttrProvider.PHONEATTR_URI, null, null,
                new String[] {"+8613800138000", "10086"}, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("北京 移动", c.getString(c.getColumnIndex("phone_attr")));
        }
    }

    @Test
    public void theProviderAnswersAQueryWithoutNumbers() {
        try (Cursor c = ctx.getContentResolver().query(PhoneAttrProvider.PHONEATTR_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void smsSenderAndExpressMessageOpenTheTrackingService() {
        SMSCallerIdDetail sender = service.querySMSCallerId("10690000");
        assertEquals("顺丰速运", sender.getName());
        assertTrue(sender.getLogoPath().endsWith("YELLOWPAGE_1003.jpg"));
        assertEquals("快递查询", sender.getTouchLifeServices()[0].getTitle());

        SmsInfo info = service.parseSMS("您的快递已到，运单号123456789，请取件", "10690000", null);
        assertEquals(SmsInfo.CLASSIFY_EXPRESS, info.getClassify());
        info.getTouchLifeServices()[0].doAction(ctx, ctx.getPackageName());
        Intent gate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://service.example/express?from=sms&postid=123456789&auth_token=" + PrefUtil.getToken(),
                gate.getStringExtra("EXTRA_URL_STRING"));
    }

    private static ExtraService serviceOf(CallerIdDetail caller, String type) {
        ExtraService service = null;
        for (ExtraService e : caller.getStaticServices()) {
            if (type.equals(e.getType())) {
                service = e;
            }
        }
        return service;
    }

    @Test
    public void aWebsiteServiceOfACallerOpensItsPage() {
        PrefUtil.setKey("ENABLE_NETWORK_ACCESS", true);
        serviceOf(service.queryCallerIdDetail("10086", 0), ExtraService.SLOT_TYPE_OFFICIALSITE).doAction(0);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TouchLifePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/hotline", page.getStringExtra("EXTRA_URL_STRING"));
        assertEquals("callerid", page.getStringExtra("EXTRA_FROM"));
    }

    @Test
    public void aCallerHandedOnInAParcelStillOpensItsWebsite() {
        PrefUtil.setKey("ENABLE_NETWORK_ACCESS", true);
        Parcel parcel = Parcel.obtain();
        service.queryCallerIdDetail("10086", 0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        serviceOf(CallerIdDetail.CREATOR.createFromParcel(parcel), ExtraService.SLOT_TYPE_OFFICIALSITE).doAction(0);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1/hotline", page.getStringExtra("EXTRA_URL_STRING"));
    }

    @Test
    public void aSearchResultHandedOnInAParcelKeepsItsChildren() {
        YellowPageResult bank = new YellowPageResult(7, "银行", "95588", null, null, null, true, 0, 2, 0, null);
        bank.addChild(8);
        bank.addChild(9);
        Parcel parcel = Parcel.obtain();
        new SearchResult(bank).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(Arrays.asList(8L, 9L), SearchResult.CREATOR.createFromParcel(parcel).getChildrenIds());
    }

    /** Installs an app whose screen handles the intent, as a phone's dialer or messages app. */
    private void handledBy(String app, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app;
        info.activityInfo.name = app + ".Main";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void anSmsServiceOfACachedCallerWritesToThatCaller() {
        handledBy("com.messages", new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+8610086")));
        service.queryCallerIdDetail("10086", 0);
        PrefUtil.setKey("ENABLE_CALLERID_LRU", false);
        serviceOf(service.queryCallerIdDetail("10086", 0), ExtraService.SLOT_TYPE_SMS).doAction(0);
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("smsto:+8610086", sms.getDataString());
        assertEquals("Balance", sms.getStringExtra("sms_body"));
    }

    @Test
    public void aPhoneServiceOfACallerDialsItsNumber() {
        handledBy("com.dialer", new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "+8695566", null)));
        ExtraService phone = service.queryCallerIdDetail("95555", 0).getStaticServices()[0];
        assertEquals(ExtraService.SLOT_TYPE_PHONE, phone.getType());
        phone.doAction(0);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+8695566", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void theNetworkGateAsksFirstAndStartsTheSdkForOtherApps() {
        PrefUtil.setKey("ENABLE_NETWORK_ACCESS", false);
        service.deinitialize();
        Intent gate = new Intent(ctx, PermissionQueryDialog.class)
                .putExtra("com.daltedex.smartdialer.websearch.query_retryurl", "http://127.0.0.1/shop")
                .putExtra("called_from_other", true);
        Robolectric.buildActivity(PermissionQueryDialog.class, gate).setup();
        service = DalteDexPhoneService.getInstance();
        assertNotNull(service);

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TouchLifePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/shop", page.getStringExtra("EXTRA_URL_STRING"));
    }

    @Test
    public void commentsAndMarksGoThroughTheBackend() throws Exception {
        List<Comment> comments = service.queryComment(
                new Grade("review", 4.5f, new JSONObject().put("business_id", "b10086"), null));
        assertFalse(comments.isEmpty());

        assertTrue(service.markCallerName("13912345678", "Alice"));
        assertEquals("Alice", service.queryCallerIdDetail("13912345678", 0).getName());
        await(() -> server.requests.contains("POST /ugc/survey"));
        service.unMarkCaller("13912345678");
        assertFalse("Alice".equals(service.queryCallerIdDetail("13912345678", 0, 2).getName()));
    }

    @Test
    public void allowingNetworkAccessActivatesAndAsksForAConfigUpdate() throws Exception {
        final List<Intent> updates = new ArrayList<Intent>();
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("com.daltedex.presentation.action.CONFIG_UPDATE"));
        SettingsManager settings = service.getSettingsManager();
        settings.setNetworkAccessible(false);
        assertFalse(settings.isNetworkAccessible());

        int before = server.phone.activations.size();
        PrefUtil.setKey("phone_service_cookie", "");
        settings.setNetworkAccessible(true);
        assertTrue(settings.isNetworkAccessible());
        await(() -> server.phone.activations.size() > before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, updates.size());
        assertTrue(updates.get(0).getBooleanExtra("DIRECT_UPDATE", false));
    }

    @Test
    public void yellowPageOpensTheHomePageAfterApplyingStagedPages() throws Exception {
        awaitPagesCopied(ctx);
        File staged = new File(ctx.getCacheDir(), "webpage_35/webpages");
        staged.mkdirs();
        Files.write(new File(staged, "index.html").toPath(), "new home".getBytes("UTF-8"));
        PrefUtil.setKey("NEED_REPLACE_WEBPAGE", true);
        PrefUtil.setKey("NEED_REPLACE_WEBPAGE_PATH", staged.getParent());

        service.launchYellowPage(ctx);

        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TouchLifePageActivity.class.getName(), page.getComponent().getClassName());
        Uri home = Uri.parse(page.getStringExtra("EXTRA_URL_STRING"));
        assertEquals("content", home.getScheme());
        try (Scanner in = new Scanner(ctx.getContentResolver().openInputStream(home), "UTF-8")) {
            assertEquals("new home", in.nextLine());
        }
        assertEquals(35, PrefUtil.getKeyInt("webpage_version_code"));
        assertFalse(staged.exists());
    }

    @Test
    public void categoriesOpenTheirSectionPageOrTheirIndexLink() throws Exception {
        awaitPagesCopied(ctx);
        service.launchYellowPageCategory(ctx, "fujin");
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("附近", page.getStringExtra("EXTRA_TITLE"));
        assertTrue(page.getStringExtra("EXTRA_URL_STRING").endsWith("/index_section.html"));
        assertTrue(PrefUtil.getKeyString("index_section_item").contains("\"categoryId\":\"fujin\""));

        service.launchYellowPageCategory(ctx, "express");
        page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(page.getStringExtra("EXTRA_URL_STRING").startsWith("http://service.example/express?from=index"));
    }

    @Test
    public void tabViewAsksForPermissionsThenLoadsTheHomePageAndPassesRedPoints() throws Exception {
        awaitPagesCopied(ctx);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<ITouchLifeMessage> messages = new ArrayList<ITouchLifeMessage>();
        ICTWebViewListener listener = (ICTWebViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ICTWebViewListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMessageReceived")) {
                        messages.add((ITouchLifeMessage) args[0]);
                    }
                    return null;
                });
        CTWebView tab = service.createCTWebViewForTab(host, listener);
        tab.loadUrl(service.createCTUrl(WebSearchUrlString.getHomePageUrl()));
        assertEquals("content://local.file.provider_online/permission.html", shadowOf(tab).getLastLoadedUrl());
        grantPagePermissions();
        tab.onResume();
        assertEquals("content://local.file.provider_online/index.html", shadowOf(tab).getLastLoadedUrl());
        tab.loadUrl("javascript:loadRedPoint('express')");
        tab.onResume();
        assertEquals("javascript:loadRedPoint('express')", shadowOf(tab).getLastLoadedUrl());

        TabbarRedPointManager.setFlagAndContent(true, new JSONArray().put("express.1"));
        assertEquals(1, messages.size());
        assertEquals(1, messages.get(0).getType());
        service.destroyCTWebViewForTab(tab);
        assertNotNull(service.createCTIndexViewForTab(host));
    }

    @Test
    public void tabViewResumedBeforeItsFirstPageLoadsItOncePermissionsAreGranted() throws Exception {
        awaitPagesCopied(ctx);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CTWebView tab = service.createCTWebViewForTab(host, null);
        tab.onResume();
        assertEquals("content://local.file.provider_online/permission.html", shadowOf(tab).getLastLoadedUrl());
        grantPagePermissions();
        tab.onResume();
        tab.loadUrl(service.createCTUrl(WebSearchUrlString.getHomePageUrl()));
        assertEquals("content://local.file.provider_online/index.html", shadowOf(tab).getLastLoadedUrl());
        service.destroyCTWebViewForTab(tab);
    }

    @Test
    public void yellowPageScreenShowsTheRequestedPage() throws Exception {
        awaitPagesCopied(ctx);
        grantPagePermissions();
        service.launchYellowPage(ctx);
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        TouchLifePageActivity page = Robolectric.buildActivity(TouchLifePageActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WebView web = page.findViewById(page.getResources().getIdentifier("websearch_webview", "id", ctx.getPackageName()));
        assertEquals("content://local.file.provider_online/index.html", shadowOf(web).getLastLoadedUrl());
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
    public void theVoipHostsBroadcastsBindItsPlugInOpenPagesAndLogOut() {
        String plugIn = "com.daltedex.smartdialer.voip.aidl.VoipModuleAIDLService";
        Intent bind = new Intent().setClassName(ctx.getPackageName(), plugIn);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(ctx.getPackageName(), plugIn),
                Robolectric.setupService(VoipModuleAIDLService.class).onBind(bind));
        VoipAIDL.unbindAIDLService(ctx);
        ctx.sendBroadcast(new Intent(VoipRequestReceiver.VOIP_INIT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VoipAIDL.isVoipFullVersion());

        ctx.sendBroadcast(new Intent(VoipRequestReceiver.ACTION_LAUNCH_URL)
                .putExtra("url", "http://127.0.0.1/voip").putExtra("title", "VoIP"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1/voip", page.getStringExtra(TouchLifePageActivity.EXTRA_URL_STRING));

        LoginUtil.setPhoneNumber("13912345678");
        ctx.sendBroadcast(new Intent(VoipRequestReceiver.ACTION_LOGOUT));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginUtil.isLogged());
        VoipAIDL.unbindAIDLService(ctx);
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

    /** The permissions the web views ask for before they show a page. */
    private static void grantPagePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}

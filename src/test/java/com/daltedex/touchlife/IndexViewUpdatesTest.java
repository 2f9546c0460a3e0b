package com.daltedex.touchlife;

import static com.daltedex.test.LoopServer.await;
import static com.daltedex.test.LoopServer.awaitPagesCopied;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.daltedex.phoneservice.CTIndexView;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.test.Sdk;
import com.daltedex.touchlife.utils.DataProvider;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The index tab view, the launcher shortcut and the index/web-page updates, through the facade.
 * The web-page package comes from the update host that the code names; downloads go through the
 * shipped proxy list's host (this machine) at the downloader's port 8080, where the stand-in listens,
 * so the stand-in serves the debug server's requests on that port too.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexViewUpdatesTest {
    private static final String ZIP_UPDATE = "/static/yellowpage/zh-cn/update";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DalteDexPhoneService service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(8080);
        Sdk.pointAt(server);
        service = DalteDexPhoneService.initialize(ctx, "13800138000", null);
        assertNotNull(service);
        awaitPagesCopied(ctx);
    }

    @After
    public void tearDown() {
        service.deinitialize();
        server.stop();
    }

    @Test
    public void indexViewCoversItsGridUntilNetworkAndPermissionsThenOpensACategory() throws Exception {
        PrefUtil.setKey("ENABLE_NETWORK_ACCESS", false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CTIndexView index = service.createCTIndexViewForTab(host);
        index.loadUI();
        host.setContentView(index);
        index.onResume();
        View net = view(index, "network_enable_layout");
        View permission = view(index, "permission_layout");
        assertEquals(View.VISIBLE, net.getVisibility());
        assertEquals(View.VISIBLE, permission.getVisibility());

        view(index, "network_button").performClick();
        assertEquals(View.INVISIBLE, net.getVisibility());
        assertTrue(PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        index.onResume();
        assertEquals(View.INVISIBLE, permission.getVisibility());

        GridView top = (GridView) view(index, "topFourGrid");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, top.getAdapter().getCount());
        assertEquals(12, ((GridView) view(index, "othersGrid")).getAdapter().getCount());
        View bank = top.getChildAt(0);
        assertEquals("银行", ((TextView) bank.findViewById(id("item_text"))).getText().toString());
        top.performItemClick(bank, 0, 0);

        Intent launch = shadowOf(host).getNextStartedActivity();
        assertEquals(TouchLifePageActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("{\"classify\":\"银行\"}", PrefUtil.getKeyString("navigate_info"));
        TouchLifePageActivity page = Robolectric.buildActivity(TouchLifePageActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WebView web = page.findViewById(id("websearch_webview"));
        assertEquals("content://local.file.provider_online/navigate.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void tabViewsAskTheLauncherForTheShortcutWhenEnabled() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        service.createCTIndexViewForTab(host);
        assertTrue(shortcuts().isEmpty());

        PrefUtil.setKey("ENABLE_CREATE_SHORTCUT", true);
        service.createCTIndexViewForTab(host);
        service.createCTWebViewForTab(host, null);
        List<Intent> made = shortcuts();
        assertEquals(2, made.size());
        Intent target = made.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(TouchLifePageActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("shortcut", target.getStringExtra("EXTRA_FROM"));
        Intent.ShortcutIconResource icon = made.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(ctx.getPackageName() + ":drawable/daltedex_shortcut_icon", icon.resourceName);
    }

    @Test
    public void indexAndWebPagesFromTheBackendApplyOnTheNextLaunch() throws Exception {
        service.launchYellowPage(ctx);
        await(() -> PrefUtil.getKeyBoolean("need_replace_index_json") && PrefUtil.getKeyBoolean("NEED_REPLACE_WEBPAGE"));
        assertTrue(server.requests.contains("HEAD /res/index.v2.json"));
        assertNull(DataProvider.getInst().getIndexItem("movie"));
        assertEquals("1", page("version.txt"));

        service.launchYellowPage(ctx);
        assertEquals("电影票", DataProvider.getInst().getIndexItem("movie").mTitle);
        assertEquals("2", page("version.txt"));
        assertTrue(page("index.html").contains("<p>2</p>"));
        assertFalse(PrefUtil.getKeyBoolean("NEED_REPLACE_WEBPAGE"));
    }

    @Test
    public void aCorruptWebPagePackageKeepsTheOldPages() throws Exception {
        server.on(ZIP_UPDATE, call -> {
            StubServer.Reply r = new StubServer.Reply();
            r.raw = "PK\u0003\u0004 cut short".getBytes("UTF-8");
            return r;
        });
        service.launchYellowPage(ctx);
        File unzipped = new File(new File(pages(), "downloadTmp"), "unzip_webpage_1");
        await(unzipped::exists);

        service.launchYellowPage(ctx);
        assertFalse(PrefUtil.getKeyBoolean("NEED_REPLACE_WEBPAGE"));
        assertEquals("1", page("version.txt"));
        assertFalse(page("index.html").contains("<p>2</p>"));
    }

    private List<Intent> shortcuts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
                .collect(Collectors.toList());
    }

    private File pages() {
        return new File(ctx.getFilesDir(), "CTassets/yellowpage/webpages_online");
    }

    private String page(String name) throws Exception {
        return new String(Files.readAllBytes(new File(pages(), name).toPath()), "UTF-8").trim();
    }

    private int id(String name) {
        return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
    }

    private View view(View root, String name) {
        return root.findViewById(id(name));
    }
}

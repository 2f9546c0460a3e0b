package com.daltedex.presentation.service;

import static com.daltedex.test.LoopServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import com.daltedex.noah.PhoneassistClient;
import com.daltedex.noah.ararat.AraratDatabase;
import com.daltedex.pref.PrefUtil;
import com.daltedex.presentation.Engine;
import com.daltedex.presentation.sdk.PresentationManager;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PresentationEngineTest {
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        engine = new Engine("engine");
    }

    @After
    public void tearDown() {
        engine.close();
    }

    private List<Intent> broadcasts(String action) {
        return shadowOf(engine.ctx).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void engineStartsWithTheSdkFetchesItsRulesAndStopsWithIt() throws Exception {
        engine.startSdk();
        engine.awaitRules("yp");
        assertTrue(engine.fetches() >= 1);
        // the rules are kept under their data name, after the shipped default
        Cursor c = AraratDatabase.getInstance().getReadableDatabase()
                .rawQuery("SELECT json FROM Presentation ORDER BY id", null);
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertTrue(c.getString(0).contains("fid=\"yp\""));
        c.close();
        // the conf comes from the shipped tp_config, in its own table
        assertTrue(AraratDatabase.getInstance().getVersionValue("PresentationConf").contains("notification_center"));

        engine.stopSdk();
        assertFalse(PresentationManager.isWorking());
        assertFalse(PhoneassistClient.isInitialized());

        // the start checked the integration; without the engine's service in the manifest it throws
        shadowOf(engine.ctx.getPackageManager()).removeService(
                new ComponentName(engine.ctx, PresentationService.class));
        try {
            PhoneassistClient.initialize(engine.ctx, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(PhoneassistClient.isInitialized());
        }
    }

    @Test
    public void configUpdateForcesAFetchAndStartWorkWakesTheEngine() throws Exception {
        engine.startSdk();
        engine.awaitRules("yp");
        long before = engine.fetches();
        // SettingsManager asks for the update a second after the network is allowed
        engine.service.getSettingsManager().setNetworkAccessible(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        engine.runServices();
        await(() -> engine.fetches() > before);

        // a reply the rules parser refuses is not kept: the rules in force stay
        java.nio.file.Files.write(new java.io.File(engine.server.host.araratDir, "Presentation").toPath(),
                "<promoApp fid=\"broken\">".getBytes("UTF-8"));
        long fetched = engine.fetches();
        engine.ctx.sendBroadcast(new Intent(PresentationService.ACTION_CONFIG_UPDATE).setPackage(engine.ctx.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        engine.runServices();
        await(() -> engine.fetches() > fetched);
        Thread.sleep(500);
        assertTrue(AraratDatabase.getInstance().getVersionValue("Presentation").contains("fid=\"yp\""));
        assertTrue(PresentationSystem.getInstance().getCurrentConfig().contains("fid=\"yp\""));


        PresentationManager.stopWork();
        assertFalse(PresentationManager.isWorking());
        Intent wake = new Intent(PresentationService.ACTION_START_WORK).setPackage(engine.ctx.getPackageName());
        engine.ctx.sendBroadcast(wake);
        shadowOf(Looper.getMainLooper()).idle();
        engine.runServices();
        assertTrue(PresentationManager.isWorking());
    }

    @Test
    public void theEnginesCallbacksReachTheHost() throws Exception {
        engine.startSdk();
        // NEED_TOKEN: the host hands its auth token, with which the rules are fetched
        assertFalse(broadcasts(PresentationSystem.ACTION_NEED_TOKEN).isEmpty());
        engine.awaitRules("yp");
        assertEquals(PrefUtil.getToken(), PresentationSystem.getInstance().getHistoryManager().getLocalUserToken());
        // CHECK_DUMMY_TOAST: the dummy toast's action runs at once
        await(() -> !broadcasts("com.example.PROMO_READY").isEmpty());

        // CHECK_STATUS_TOAST: the status-bar toast as a notification
        NotificationManager nm = (NotificationManager) engine.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Yellow pages", shadowOf(n).getContentTitle().toString());
        assertEquals("Shops near you", shadowOf(n).getContentText().toString());
        // CHECK_DESKTOP_SHORTCUT_TOAST: the launcher is asked for a shortcut opening ShortcutActionHandler
        List<Intent> shortcut = broadcasts("com.android.launcher.action.INSTALL_SHORTCUT");
        assertEquals(1, shortcut.size());
        assertEquals("Nearby", shortcut.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent open = shortcut.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ShortcutActionHandler.class.getName(), open.getComponent().getClassName());
        assertEquals("yp_desktopShortcutToast", open.getStringExtra("present_id"));
        assertNotNull(PresentationSystem.getInstance().getToast("yp_desktopShortcutToast"));
    }

    @Test
    public void aFailedFetchBacksOffTheNextCheck() throws Exception {
        engine.startSdk();
        engine.awaitRules("yp");
        // the data channel's replies are no JSON now; a forced fetch resets the last update to 0
        engine.server.on("/notification_center/*", call -> {
            StubServer.Reply r = new StubServer.Reply();
            r.body = "not json";
            return r;
        });
        long fetched = engine.fetches();
        engine.ctx.sendBroadcast(new Intent(PresentationService.ACTION_CONFIG_UPDATE).setPackage(engine.ctx.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        engine.runServices();
        await(() -> engine.fetches() > fetched);
        // the failure stores a last update that keeps the next check back for the delay
        SharedPreferences ararat = engine.ctx.getSharedPreferences("ararat", Context.MODE_MULTI_PROCESS);
        await(() -> ararat.getLong("lastupdate_Presentation", 0) > 0);
        assertTrue(System.currentTimeMillis() - ararat.getLong("lastupdate_Presentation", 0) < 3600 * 1000L);
    }
}

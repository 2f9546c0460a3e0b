package com.daltedex.presentation.service;

import static com.daltedex.test.LoopServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.daltedex.noah.NotificationActionReceiver;
import com.daltedex.noah.PhoneassistClient;
import com.daltedex.pref.PrefUtil;
import com.daltedex.presentation.Engine;
import com.daltedex.presentation.service.history.PresentHistoryManager;
import com.daltedex.touchlife.TouchLifePageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer.Reply;

/** Clicked toasts run their actions through the host (rules: src/test/resources/presentation/actions). */
@RunWith(RobolectricTestRunner.class)
public class PresentationActionsTest {
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        engine = new Engine("actions");
        engine.server.on("/pages.zip", c -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("yellowpage/index.html"));
                zip.write("pages".getBytes("UTF-8"));
            }
            Reply r = new Reply();
            r.raw = bytes.toByteArray();
            r.contentType = "application/zip";
            return r;
        });
        engine.startSdk();
        engine.awaitRules("broadcast");
    }

    @After
    public void tearDown() {
        engine.close();
    }

    /** The user clicks toast id (its notification's click intent). */
    private void click(String id) {
        engine.ctx.sendBroadcast(new Intent("com.daltedex.sdk.presentation.ACTION_CLICK_NOTIFICATION")
                .setClass(engine.ctx, NotificationActionReceiver.class)
                .putExtra("com.daltedex.sdk.presentation.EXTRA_TOAST_ID", id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An app of the device that handles intent. */
    private void handles(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "com.example.handler.Main";
        info.isDefault = true;
        shadowOf(engine.ctx.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private Intent nextActivity() {
        return shadowOf(engine.ctx).getNextStartedActivity();
    }

    private DownloadManager downloads() {
        return (DownloadManager) engine.ctx.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void aClickedToastRunsItsActionThroughTheHost() throws Exception {
        handles(new Intent("com.example.OPEN", Uri.parse("yp://home")));
        click("app_statusbarToast");
        assertEquals("yp://home", nextActivity().getDataString());

        click("web_statusbarToast");
        Intent page = nextActivity();
        assertEquals(TouchLifePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://yp.example/web", page.getStringExtra("EXTRA_URL_STRING"));

        click("settings_statusbarToast");
        assertTrue(PrefUtil.getKeyBoolean("PROMO_ON"));
        assertEquals("spring", PrefUtil.getKeyString("PROMO_NAME"));

        handles(new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.example.old")));
        click("uninstall_statusbarToast");
        assertEquals("package:com.example.old", nextActivity().getDataString());

        handles(new Intent(Intent.ACTION_WEB_SEARCH));
        click("search_statusbarToast");
        assertEquals("taxi", nextActivity().getStringExtra(SearchManager.QUERY));

        click("broadcast_statusbarToast");
        Intent told = shadowOf(engine.ctx).getBroadcastIntents().stream()
                .filter(i -> "com.example.TOLD".equals(i.getAction())).findFirst().get();
        assertEquals("yp", told.getStringExtra("who"));

        // in the background: the file goes to the handler processMoudle names (zipToAnyDir unpacks it)
        click("background_statusbarToast");
        await(() -> PrefUtil.getKeyBoolean("NEED_COPY_ZIP_TO_ANY_DIR")
                && !PrefUtil.getKeyString("NEED_COPY_ZIP_TO_ANY_DIR_PATH").isEmpty());
        File pages = new File(PrefUtil.getKeyString("NEED_COPY_ZIP_TO_ANY_DIR_PATH"), "yellowpage/index.html");
        assertEquals("pages", new String(Files.readAllBytes(pages.toPath()), "UTF-8"));
    }

    @Test
    public void aConfirmFirstActionAsksThenRunsOnConfirm() {
        click("status_statusbarToast");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download now?", shadowOf(dialog).getMessage().toString());
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        assertEquals("http://dl.example/app.apk", shadowOf(shadowOf(downloads()).getRequest(0)).getUri().toString());
    }

    @Test
    public void anActionWaitingForAHostEventRunsWhenItMatches() throws Exception {
        // the installer waits for its download; the host reports downloads and installs
        File apk = new File(engine.ctx.getFilesDir(), "tool.apk");
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        handles(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive"));
        click("installer_statusbarToast");
        assertEquals("http://dl.example/tool.apk", shadowOf(shadowOf(downloads()).getRequest(0)).getUri().toString());
        PhoneassistClient.getInstance().downloadFinished("http://dl.example/other.apk", apk.getPath());
        assertNull(nextActivity());
        PhoneassistClient.getInstance().downloadFinished("http://dl.example/tool.apk", apk.getPath());
        assertEquals(Uri.fromFile(apk), nextActivity().getData());

        // the shown web toast is done once its page has loaded in the host's web view
        NotificationManager nm = (NotificationManager) engine.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        PresentHistoryManager history = PresentationSystem.getInstance().getHistoryManager();
        await(() -> history.getFeatureSettingLong("web", PresentHistoryManager.SHOWN_COUNT) == 1);
        int shown = shadowOf(nm).getAllNotifications().size();
        PhoneassistClient.getInstance().webPageLoaded("http://yp.example/other");
        assertEquals(shown, shadowOf(nm).getAllNotifications().size());
        PhoneassistClient.getInstance().webPageLoaded("http://yp.example/web");
        assertEquals(shown - 1, shadowOf(nm).getAllNotifications().size());
        assertEquals(1, history.getFeatureSettingLong("web", PresentHistoryManager.CLOSED_COUNT));
    }
}


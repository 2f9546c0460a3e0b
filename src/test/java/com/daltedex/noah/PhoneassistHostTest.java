package com.daltedex.noah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.daltedex.presentation.Engine;
import com.daltedex.presentation.sdk.IDownloadHandler;
import com.daltedex.presentation.sdk.PresentationManager;
import com.daltedex.presentation.service.ShortcutActionHandler;
import com.daltedex.presentation.service.history.PresentHistoryManager;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.touchlife.TouchLifePageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The host's side of the engine: desktop-shortcut clicks, package reports, the downloaded-file handlers. */
@RunWith(RobolectricTestRunner.class)
public class PhoneassistHostTest {
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        engine = new Engine("engine").startSdk();
        engine.awaitRules("yp");
    }

    @After
    public void tearDown() {
        engine.close();
    }

    private void openShortcut(String id) {
        Robolectric.buildActivity(ShortcutActionHandler.class,
                new Intent(engine.ctx, ShortcutActionHandler.class).putExtra("present_id", id)).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDesktopShortcutClickRunsItsToastWakingTheEngineFirst() {
        openShortcut("yp_desktopShortcutToast");
        Intent page = shadowOf(engine.ctx).getNextStartedActivity();
        assertEquals(TouchLifePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://yp.example/nearby", page.getStringExtra("EXTRA_URL_STRING"));

        openShortcut("gone_desktopShortcutToast");
        assertEquals("No action, remove me!", ShadowToast.getTextOfLatestToast());

        // the engine asleep: the click wakes it and runs 3 s later
        PresentationManager.stopWork();
        openShortcut("yp_desktopShortcutToast");
        assertFalse(PresentationManager.isWorking());
        engine.runServices();
        assertTrue(PresentationManager.isWorking());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("http://yp.example/nearby", shadowOf(engine.ctx).getNextStartedActivity().getStringExtra("EXTRA_URL_STRING"));
    }

    @Test
    public void anInstalledPackageClearsTheToastWaitingForIt() throws Exception {
        NotificationManager nm = (NotificationManager) engine.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        com.daltedex.test.LoopServer.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        // the system's report, addressed to the receiver (Robolectric leaves the filter's data scheme out)
        engine.ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")).setClass(engine.ctx, PackageActionReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        engine.ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.yellowpages")).setClass(engine.ctx, PackageActionReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(1, PresentationSystem.getInstance().getHistoryManager()
                .getFeatureSettingLong("yp", PresentHistoryManager.CLOSED_COUNT));
    }

    @Test
    public void downloadedFilesGoToTheirHandlers() throws Exception {
        File apk = new File(engine.ctx.getFilesDir(), "tool.apk");
        java.nio.file.Files.write(apk.toPath(), new byte[] {1, 2, 3});
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.packageinstaller";
        info.activityInfo.name = "com.android.packageinstaller.InstallStart";
        info.isDefault = true;
        shadowOf(engine.ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive"), info);

        for (String id : new String[] {"apkInstall", "xstil"}) {
            assertTrue(id, PresentationManager.getDownloadHandler(id).handleDownloadedFile(apk, null));
            assertEquals(Uri.fromFile(apk), shadowOf(engine.ctx).getNextStartedActivity().getData());
        }

        // secure_xstil: an APK whose signature file does not verify is refused, not installed
        File zip = new File(engine.ctx.getFilesDir(), "tool.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("tool.apk"));
            out.write(new byte[] {1, 2, 3});
            out.putNextEntry(new ZipEntry("tool.csr"));
            out.write("bm90IGEgc2lnbmF0dXJl".getBytes("UTF-8"));
        }
        IDownloadHandler secure = PresentationManager.getDownloadHandler("secure_xstil");
        assertFalse(secure.handleDownloadedFile(zip, null));
        assertEquals(null, shadowOf(engine.ctx).getNextStartedActivity());
    }
}

package com.daltedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class IntentAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    private void handled(Intent it) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.handler";
        ri.activityInfo.name = "com.handler.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(it, ri);
    }

    private void install(String pkg, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    @Test
    public void intentsStartOnlyWhenSomethingHandlesThemAndBroadcastsAlwaysGo() {
        Intent it = new Intent("com.daltedex.SHOW");
        assertFalse(IntentUtil.launchIntent(app, it, IntentUtil.TYPE_ACTIVITY));
        assertNull(shadowApp.getNextStartedActivity());

        handled(it);
        assertTrue(IntentUtil.launchIntent(app, it, IntentUtil.TYPE_ACTIVITY));
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals("com.daltedex.SHOW", started.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        assertTrue(IntentUtil.startIntent(app, new Intent("com.daltedex.PING"), IntentUtil.TYPE_BROADCAST));
        assertEquals("com.daltedex.PING", shadowApp.getBroadcastIntents().get(0).getAction());
        assertFalse(IntentUtil.startIntent(app, it, 7));
    }

    @Test
    public void opensMapSmsSettingsAndAppInfo() {
        handled(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Main Street")));
        handled(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10086")));
        handled(new Intent(Settings.ACTION_SETTINGS));
        handled(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.x")));

        IntentUtil.openMap(app, "Main Street");
        assertEquals("geo:0,0?q=Main Street", shadowApp.getNextStartedActivity().getDataString());
        IntentUtil.sendSms(app, "10086", "hello");
        Intent sms = shadowApp.getNextStartedActivity();
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));
        IntentUtil.openSettings(app);
        assertEquals(Settings.ACTION_SETTINGS, shadowApp.getNextStartedActivity().getAction());
        IntentUtil.openAppInfo(app, "com.x");
        assertEquals("package:com.x", shadowApp.getNextStartedActivity().getDataString());
    }

    @Test
    public void installsUninstallsAndLaunchesPackages() throws Exception {
        File apk = new File(app.getCacheDir(), "a.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(1);
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        handled(view);
        handled(new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.x")));

        assertFalse(AppUtil.installApk(app, new File(app.getCacheDir(), "missing.apk").getPath()));
        assertTrue(AppUtil.installApk(app, apk.getPath()));
        assertEquals(Uri.fromFile(apk), shadowApp.getNextStartedActivity().getData());
        assertTrue(AppUtil.uninstallApp(app, "com.x"));
        assertEquals(Intent.ACTION_DELETE, shadowApp.getNextStartedActivity().getAction());

        ComponentName main = new ComponentName("com.x", "com.x.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(AppUtil.openAppByPackageName(app, "com.x", null));
        assertEquals(main, shadowApp.getNextStartedActivity().getComponent());
    }

    @Test
    public void anotherAppsClassIsLaunchedInThatApp() {
        Intent it = IntentUtil.getLaunchLocalAppIntent(app, "com.x", null, "com.x.Main", null, null, null, null);
        assertEquals(new ComponentName("com.x", "com.x.Main"), it.getComponent());
    }

    @Test
    public void tellsSystemAppsAndReadsMetaData() {
        install("com.sys", ApplicationInfo.FLAG_SYSTEM);
        install("com.user", 0);
        assertTrue(AppUtil.isSystemApp(app, "com.sys"));
        assertFalse(AppUtil.isSystemApp(app, "com.user"));
        assertFalse(AppUtil.isSystemApp(app, "com.absent"));
        assertTrue(AppUtil.isPackageInstalled(app, "com.user"));
        assertEquals("f62b258c", AppUtil.getMetaData(app, "OEM_ID"));
    }

    @Test
    public void xstilInstallsThroughItsOwnIntentUtil() throws Exception {
        File apk = new File(app.getCacheDir(), "b.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(1);
        }
        assertFalse(com.daltedex.xstil.AppUtil.installApp(app, apk.getPath()));
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        handled(view);
        assertTrue(com.daltedex.xstil.AppUtil.installApp(app, apk.getPath()));
        assertEquals(Uri.fromFile(apk), shadowApp.getNextStartedActivity().getData());
        assertTrue(com.daltedex.xstil.AppUtil.isSysApp(app, app.getPackageName()) == false);
    }
}

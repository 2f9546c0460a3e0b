package com.daltedex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.daltedex.phoneservice.netservice.CommonActivateHelper;
import com.daltedex.presentation.sdk.PresentationManager;
import com.daltedex.presentation.service.PresentationService;
import com.daltedex.smartdialer.share_aidl.OemAIDLService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Runs the example host under Robolectric, the Android host, with the backend stand-in on this
 * machine (port 8080, where the shipped UDP list points): mvn test -Dtest=ExampleMain. The SDK finds
 * the stand-in through the device's vendor config file, as an OEM's debug build would set it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(8080);
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "VendorFiles");
            dir.mkdirs();
            try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(dir, "config")))) {
                out.write(("{\"debug_server\": true, \"test_server\": \"127.0.0.1\", \"test_server_port\": "
                        + server.port() + "}").getBytes("UTF-8"));
            }
            Context context = RuntimeEnvironment.getApplication();
            installOemPlugIn(RuntimeEnvironment.getApplication());
            DialerHost.start(context);
            // the SDK activates in the background; caller ID needs the activation cookie
            for (long end = System.currentTimeMillis() + 10000;
                    !CommonActivateHelper.isActivate() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            System.out.print(DialerHost.describe("+8610086"));
            // the system's part: start the service the SDK asked for (the promotion engine's)
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (PresentationService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(PresentationService.class, started).create().startCommand(0, 1);
                }
            }
            System.out.println("presentation engine working: " + PresentationManager.isWorking());
            // its rules come over the data channel; the host shows their status-bar toast
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (long end = System.currentTimeMillis() + 10000;
                    shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                System.out.println("notification: " + shadowOf(n).getContentTitle() + " - " + shadowOf(n).getContentText());
            }
        } finally {
            server.stop();
        }
    }

    /** The device has the OEM plug-in app (its stand-in service), which the SDK binds for sharing and WeChat pay. */
    private static void installOemPlugIn(Application app) {
        PackageInfo plugIn = new PackageInfo();
        plugIn.packageName = "com.daltedex.smartdialer_oem";
        plugIn.applicationInfo = new ApplicationInfo();
        plugIn.applicationInfo.packageName = plugIn.packageName;
        shadowOf(app.getPackageManager()).installPackage(plugIn);
        Intent bind = new Intent().setClassName(plugIn.packageName, OemAIDLService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(OemAIDLService.class).onBind(bind));
    }
}

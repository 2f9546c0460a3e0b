package com.daltedex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.daltedex.phoneservice.netservice.CommonActivateHelper;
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

package com.milevio.tracker;

import static com.daltedex.test.LoopServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;
import android.util.Base64;

import com.daltedex.test.LoopServer;
import com.q.Qt;

import java.io.OutputStream;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {
    private static String field(LoopServer.Request r, String name) throws Exception {
        return new String(Base64.decode(new JSONObject(r.body).getString(name), Base64.URL_SAFE), "UTF-8");
    }

    @Test
    public void sessionStartAndStopAreReportedWithTheirDuration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.GET_TASKS");
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app.getPackageName(), "Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(true);

        try (LoopServer server = new LoopServer()) {
            server.handle("/qt/", ex -> {
                String sent = server.requests.get(server.requests.size() - 1).body;
                byte[] ack = sent.replaceAll(".*(\"ts\":\"[^\"]*\").*", "{$1}").getBytes("UTF-8");
                ex.sendResponseHeaders(200, ack.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(ack);
                }
            });
            System.setProperty("qt.server", server.url(""));
            Qt.init(app, "10001");
            await(() -> server.requests.size() == 1);
            SessionTracker.startTime -= 125;
            shadowOf(power).setIsInteractive(false);
            await(() -> server.requests.size() == 2);

            assertEquals("0", field(server.requests.get(0), "dur"));
            long dur = Long.parseLong(field(server.requests.get(1), "dur"));
            assertTrue(dur >= 125 && dur < 135);
            assertEquals("10001", field(server.requests.get(1), "appkey"));
            await(() -> app.getFilesDir().list((dir, name) -> name.startsWith("Qcache")).length == 0);
        } finally {
            System.clearProperty("qt.server");
        }
    }
}

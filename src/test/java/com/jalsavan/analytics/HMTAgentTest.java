package com.jalsavan.analytics;

import static com.daltedex.test.LoopServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;

import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefUtil;
import com.daltedex.statistic.ThirdPartyStat;
import com.daltedex.test.LoopServer;
import com.jalsavan.analytics.objects.TagController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HMTAgentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty("hmt.server");
        PrefUtil.deinitialize();
        DefaultValue.deinitDefaultValueMap();
    }

    private static String text(char c, int kb) {
        char[] chars = new char[kb * 1024];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void unsentTagsAreCachedThenUploadedInBatchesOfUnder32K() throws Exception {
        TagController.PostTag(app, text('x', 40), null);
        for (int n = 0; n < 4; n++) {
            TagController.PostTag(app, text('y', 10), null);
        }
        File cache = new File(app.getFilesDir(), "hmt_agent_cached_" + app.getPackageName());
        assertTrue(cache.exists());

        try (LoopServer server = new LoopServer()) {
            server.reply("/hmt/", 200, "{\"flag\":\"1\",\"msg\":\"ok\"}");
            System.setProperty("hmt.server", server.url(""));
            DefaultValue.initDefaultValueMap();
            PrefUtil.initialize(app, "core_pref", Context.MODE_PRIVATE);
            PrefUtil.setKey("ENABLE_EGUAN", false);
            PrefUtil.setKey("ENABLE_QT", false);
            new ThirdPartyStat(app).onAction();
            await(() -> !cache.exists());

            List<Integer> batches = new ArrayList<>();
            for (LoopServer.Request r : server.requests) {
                if (r.path.equals("/hmt/post")) {
                    batches.add(new JSONObject(r.body).getJSONArray("tag_list").length());
                }
            }
            assertEquals(Arrays.asList(1, 3, 1), batches);
        }
    }

    @Test
    public void openUdidServicesAreDeclaredAndAnswerWithTheDeviceId() throws Exception {
        HMTAgent.Initialize(app, null);
        String id = app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null);
        Intent intent = new Intent("org.OpenUDID.GETUDID");
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        assertEquals(2, services.size());

        for (ResolveInfo service : services) {
            Class<? extends Service> cls = Class.forName(service.serviceInfo.name).asSubclass(Service.class);
            IBinder binder = Robolectric.setupService(cls).onBind(intent);
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInt(42);
            binder.transact(1, data, reply, 0);
            assertEquals(42, reply.readInt());
            assertEquals(id, reply.readString());
        }
    }
}

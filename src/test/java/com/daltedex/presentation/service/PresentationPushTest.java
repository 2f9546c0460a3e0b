package com.daltedex.presentation.service;

import static com.daltedex.test.LoopServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.daltedex.noah.PhoneassistClient;
import com.daltedex.pref.PrefUtil;
import com.daltedex.presentation.Engine;
import com.daltedex.utils.Venus;
import com.google.android.gms.iid.InstanceID;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push: the tokens the engine binds with the backend, and the messages it hands the host. */
@RunWith(RobolectricTestRunner.class)
public class PresentationPushTest {
    private Engine engine;
    private final List<String> messages = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        engine = new Engine("engine");
        // the host's push ids, as its manifest names them
        Bundle meta = new Bundle();
        meta.putString("XG_V2_ACCESS_ID", "2100000001");
        meta.putString("GCM_SENDER_ID", "4242");
        shadowOf(engine.ctx.getPackageManager()).getInternalMutablePackageInfo(engine.ctx.getPackageName())
                .applicationInfo.metaData = meta;
        InstanceID.setToken("4242", "GCM", "gcm-token-1");
        // a host whose callback takes the engine's messages starts the engine first
        Venus.getInstance().startNoah(new PhoneassistClient.INoahCallback() {
            @Override
            public void onMessageReceived(String message) {
                messages.add(message);
            }

            @Override
            public boolean launchYP(Context context, String url, String title, String from) {
                return false;
            }
        });
        engine.startSdk();
        engine.awaitRules("yp");
        engine.runServices();
    }

    @After
    public void tearDown() {
        engine.close();
    }

    private void xg(Intent intent) {
        engine.ctx.sendBroadcast(intent.setPackage(engine.ctx.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void xgRegistered(String account) {
        xg(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER)
                .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0).putExtra(XGPushBaseReceiver.EXTRA_ACCOUNT, account));
    }

    private String bound(String platform) {
        return engine.server.host.pushTokens.get(PrefUtil.getToken() + "/" + platform);
    }

    @Test
    public void pushTokensAreBoundWithTheBackendAndAnOldOneUnbound() throws Exception {
        // GCM: registered once the user's token is known
        await(() -> "gcm-token-1".equals(bound("GCM")));
        JSONObject gcm = engine.server.host.pushTokenUploads.get(engine.server.host.pushTokenUploads.size() - 1);
        assertEquals("4242", gcm.getJSONObject("body").getString("access_id"));

        xgRegistered("xg-1");
        await(() -> "xg-1".equals(bound("XINGE")));
        // a new XG account: the old one is unbound, the new one bound
        xgRegistered("xg-2");
        await(() -> "xg-2".equals(bound("XINGE")));
        assertTrue(engine.server.host.pushTokenUploads.stream().anyMatch(u -> "unbind".equals(u.optString("type"))
                && "xg-1".equals(u.optJSONObject("body").optString("thirdparty_token"))));
    }

    @Test
    public void aPushMessageReachesTheHostAndANewRuleIdForcesAFetch() throws Exception {
        String message = new JSONObject().put("push_feedback", new JSONObject().put("service_id", engine.ctx.getPackageName())
                .put("message_id", "m1").put("version", 1).toString()).toString();
        xg(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra(XGPushBaseReceiver.EXTRA_CONTENT, message));
        assertEquals(1, messages.size());
        assertEquals(message, messages.get(0));

        long before = engine.fetches();
        String silent = new JSONObject().put("push_message_trigger", "{\"fid\":[\"new1\"]}").toString();
        xg(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra(XGPushBaseReceiver.EXTRA_CONTENT, silent));
        await(() -> engine.fetches() > before);
        assertTrue(PresentationSystem.getInstance().getHistoryManager().getReceivedNewFids().contains("new1"));
        assertEquals(1, messages.size());
    }

    @Test
    public void aPushEventRuleShowsOnceAPushNamedItsFid() throws Exception {
        // the rules gain two pushEvent rules; a push names only "tea", which "idle" outranks
        File rules = new File(engine.server.host.araratDir, "Presentation");
        Files.write(rules.toPath(), (new String(Files.readAllBytes(rules.toPath()), "UTF-8")
                + "<pushEvent fid=\"idle\" priority=\"9\"><statusbarToast display=\"Idle\"/></pushEvent>"
                + "<pushEvent fid=\"tea\" priority=\"7\"><statusbarToast display=\"Tea time\" description=\"Half price until 5\">"
                + "<action action=\"launchWebView\" url=\"http://yp.example/tea\"/></statusbarToast></pushEvent>").getBytes("UTF-8"));
        String silent = new JSONObject().put("push_message_trigger", "{\"fid\":[\"tea\"]}").toString();
        xg(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra(XGPushBaseReceiver.EXTRA_CONTENT, silent));
        NotificationManager nm = (NotificationManager) engine.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> titles(nm).contains("Tea time"));
        assertTrue(PresentationSystem.getInstance().getHistoryManager().getReceivedNewFids().isEmpty());
        assertFalse(titles(nm).contains("Idle"));
    }

    private static List<String> titles(NotificationManager nm) {
        return shadowOf(nm).getAllNotifications().stream()
                .map(n -> String.valueOf(shadowOf(n).getContentTitle())).collect(Collectors.toList());
    }
}

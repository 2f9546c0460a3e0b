package com.daltedex.touchlife.activity;

import static com.daltedex.test.LoopServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daltedex.phoneservice.netservice.cmd.HttpCmdLogin;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdVerification;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.test.Sdk;
import com.daltedex.utils.LoginUtil;
import com.daltedex.utils.RewardUtil;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The wallet screens, opened as the personal center's wallet row opens them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletCenterTest {
    private static final String PHONE = "13800001111";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DalteDexPhoneService service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Sdk.pointAt(server);
        PrefUtil.setKey("TEST_TL_SERVER", "127.0.0.1");
        PrefUtil.setKey("TEST_TL_SERVER_PORT", server.port());
        service = Sdk.start(server, "13800138000");
        // logged in as the login screen does it
        new HttpCmdVerification(ctx, PHONE).execute();
        new HttpCmdLogin(ctx, PHONE, server.phone.sentCodes.get(PHONE)).execute();
        LoginUtil.setPhoneNumber(PHONE);
        server.host.balances.put(PHONE, new JSONObject().put("saved", 1234).put("coins", 250).put("bytes", 2048).put("cards", 3));
        RewardUtil.giveReward(ctx, "168"); // 30 bonus minutes
    }

    @After
    public void tearDown() {
        service.deinitialize();
        server.stop();
    }

    /** Opened from the personal center's wallet row. */
    private WalletCenter openWallet() throws Exception {
        PersonalCenterActivity center = Robolectric.setupActivity(PersonalCenterActivity.class);
        center.findViewById(center.getResources().getIdentifier("wallet_item", "id", center.getPackageName())).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WalletCenter.class.getName(), intent.getComponent().getClassName());
        WalletCenter wallet = Robolectric.buildActivity(WalletCenter.class, intent).setup().get();
        await(() -> text(wallet, "account").equals("12.34"));
        return wallet;
    }

    private static String text(Activity a, String id) {
        return ((TextView) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).getText().toString();
    }

    private static void click(Activity a, String id) {
        a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).performClick();
    }

    @Test
    public void walletShowsAndCachesTheAccountFromTheBackend() throws Exception {
        WalletCenter wallet = openWallet();
        assertEquals("Cash: 2.50 yuan", text(wallet, "cash_info"));
        assertEquals("Coupons: 3", text(wallet, "coupon_info"));
        assertEquals("Free calls: 30 min", text(wallet, "dial_info"));
        assertEquals("Mobile data: 2048", text(wallet, "flow_info"));
        assertEquals(1234, PrefUtil.getLong("SAVED_ACCOUNT_BALANCE", 0));
        assertEquals(250, PrefUtil.getLong("CASH_ACCOUNT_BALANCE", 0));
        assertEquals(3, PrefUtil.getLong("CARD_ACCOUNT_COUNT", 0));
        assertEquals(2048, PrefUtil.getLong("voip_traffic_account_balance", 0));
    }

    @Test
    public void eachRowOpensItsScreenWithItsValue() throws Exception {
        WalletCenter wallet = openWallet();
        click(wallet, "cash");
        Activity cash = Robolectric.buildActivity(CashCenter.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        assertEquals("2.50", text(cash, "account"));
        click(wallet, "flow");
        Activity traffic = Robolectric.buildActivity(TrafficCenter.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        assertEquals("2048", text(traffic, "account"));
        click(wallet, "dial");
        Activity dial = Robolectric.buildActivity(C2CCenter.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        assertEquals("30", text(dial, "permanent_account"));
        assertEquals("Your minutes do not expire", text(dial, "temporary_account"));
    }

    @Test
    public void aRedeemCodeCreditsTheAccountOnceAndABadOneIsRefused() throws Exception {
        server.host.redeemCodes.put("20180501", new JSONObject().put("coins", 500));
        WalletCenter wallet = openWallet();
        click(wallet, "reward");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView input = (TextView) dialog.findViewById(ctx.getResources().getIdentifier("invite", "id", ctx.getPackageName()));
        TextView tips = (TextView) dialog.findViewById(ctx.getResources().getIdentifier("tips", "id", ctx.getPackageName()));
        int send = ctx.getResources().getIdentifier("send", "id", ctx.getPackageName());

        input.setText("20180501");
        dialog.findViewById(send).performClick();
        await(() -> text(wallet, "cash_info").equals("Cash: 7.50 yuan"));
        assertEquals("你已成功兑换", tips.getText().toString());
        assertEquals(750, PrefUtil.getLong("CASH_ACCOUNT_BALANCE", 0));

        dialog.findViewById(send).performClick();
        await(() -> tips.getText().toString().equals("该兑换码已经用过了"));
        input.setText("999");
        dialog.findViewById(send).performClick();
        await(() -> tips.getText().toString().equals("该兑换码不存在"));
        assertEquals("Cash: 7.50 yuan", text(wallet, "cash_info"));
    }

    @Test
    public void aRedeemThatGetsNoAnswerShowsTheServerErrorAndFreesTheSendButton() throws Exception {
        WalletCenter wallet = openWallet();
        click(wallet, "reward");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tips = (TextView) dialog.findViewById(ctx.getResources().getIdentifier("tips", "id", ctx.getPackageName()));
        View send = dialog.findViewById(ctx.getResources().getIdentifier("send", "id", ctx.getPackageName()));
        try (ServerSocket closed = new ServerSocket(0)) {
            PrefUtil.setKey("TEST_TL_SERVER_PORT", closed.getLocalPort());
        }
        ((TextView) dialog.findViewById(ctx.getResources().getIdentifier("invite", "id", ctx.getPackageName()))).setText("20180501");
        send.performClick();
        await(() -> tips.getText().toString().equals("服务器凌乱了"));
        assertTrue(send.isEnabled());
    }
}

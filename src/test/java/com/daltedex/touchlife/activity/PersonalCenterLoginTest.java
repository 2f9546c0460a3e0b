package com.daltedex.touchlife.activity;

import static com.daltedex.test.LoopServer.await;
import static com.daltedex.test.LoopServer.awaitPagesCopied;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.smartdialer_oem_all_module.R;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdBase;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdLogin;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdVerification;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.voip.aidl.VoipAIDL;
import com.daltedex.smartdialer.voip.aidl.VoipModuleAIDLService;
import com.daltedex.smartdialer.websearch.WebSearchJavascriptInterface;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.test.Sdk;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.touchlife.VoipRequestReceiver;
import com.daltedex.utils.LoginUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The personal center and the login screens, opened from the calls that open them. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterLoginTest {
    private static final String PHONE = "13800138000";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DalteDexPhoneService service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Sdk.pointAt(server);
        service = Sdk.start(server, PHONE);
    }

    @After
    public void tearDown() {
        VoipAIDL.unbindAIDLService(ctx);
        service.deinitialize();
        server.stop();
    }

    @Test
    public void personalCenterOpensFromTheVoipHostAndThePageShowsTheLoginAndLogsOut() throws Exception {
        ctx.sendBroadcast(new Intent(VoipRequestReceiver.ACTION_LAUNCH_PERSONAL_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        PersonalCenterActivity center = open(PersonalCenterActivity.class, nextStarted());
        assertEquals(View.VISIBLE, center.findViewById(R.id.header_default).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.logout_item).getVisibility());

        assertEquals(2000, result(new HttpCmdVerification(ctx, PHONE)));
        assertEquals(2000, result(new HttpCmdLogin(ctx, PHONE, server.phone.sentCodes.get(PHONE))));
        LoginUtil.setPhoneNumber(PHONE);
        PrefUtil.setKey("AVATAR_ID", 1);
        bridge(openPage()).launchYellowPageIndividual();
        center = open(PersonalCenterActivity.class, nextStarted());
        assertEquals(View.VISIBLE, center.findViewById(R.id.header_logged).getVisibility());
        assertEquals(PHONE, ((TextView) center.findViewById(R.id.titlebar_phonenumber)).getText().toString());
        ImageView avatar = center.findViewById(R.id.header_logo);
        assertEquals(R.drawable.daltedex_header_woman, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        center.findViewById(R.id.logout_item).performClick();
        await(() -> !LoginUtil.isLogged());
        assertTrue(server.phone.secrets.isEmpty());
        assertEquals(View.VISIBLE, center.findViewById(R.id.header_default).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.logout_item).getVisibility());
    }

    @Test
    public void phoneLoginFromThePageRefusesBadInputAndTellsThePage() throws Exception {
        PrefUtil.setKey("AUTHORIZE_LOGIN_ACTIVITY", "");
        TouchLifePageActivity page = openPage();
        Intent request = loginRequest(page, "1380013800");
        YPLoginActivity login = open(YPLoginActivity.class, request);

        login.findViewById(R.id.daltedex_query).performClick();
        assertEquals(ctx.getString(R.string.daltedex_number_invalid_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(server.phone.sentCodes.isEmpty());

        ((EditText) login.findViewById(R.id.daltedex_phone_number)).setText(PHONE);
        login.findViewById(R.id.daltedex_query).performClick();
        await(() -> ctx.getString(R.string.daltedex_verification_send_ok).equals(ShadowToast.getTextOfLatestToast()));
        String code = server.phone.sentCodes.get(PHONE);

        EditText codeInput = login.findViewById(R.id.daltedex_validation_code);
        codeInput.setText(code + "0");
        login.findViewById(R.id.daltedex_login_btn).performClick();
        assertEquals(ctx.getString(R.string.daltedex_login_authorize_fail), ShadowToast.getTextOfLatestToast());

        codeInput.setText(code);
        login.findViewById(R.id.daltedex_login_btn).performClick();
        await(login::isFinishing);
        assertEquals(PHONE, LoginUtil.getPhoneNumber());
        assertEquals("javascript:cb(true)", deliverResult(page, request, login));
    }

    @Test
    public void voipLoginFromThePageGoesThroughThePlugIn() throws Exception {
        PrefUtil.setKey("AUTHORIZE_LOGIN_ACTIVITY", "");
        bindVoipPlugIn();
        TouchLifePageActivity page = openPage();
        Intent request = loginRequest(page, PHONE);
        VoipLoginAIDLActivity login = open(VoipLoginAIDLActivity.class, request);

        login.findViewById(R.id.daltedex_query).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ctx.getString(R.string.daltedex_verification_send_ok), ShadowToast.getTextOfLatestToast());
        String sent = ShadowLog.getLogsForTag("VoipModuleAIDLService").get(0).msg;
        ((EditText) login.findViewById(R.id.daltedex_validation_code)).setText(sent.substring(sent.length() - 4));
        login.findViewById(R.id.daltedex_login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(PHONE, LoginUtil.getPhoneNumber());
        assertEquals("javascript:cb(true)", deliverResult(page, request, login));
    }

    @Test
    public void theVoipHostsAuthorizeScreenLogsInForThePage() throws Exception {
        bindVoipPlugIn();
        TouchLifePageActivity page = openPage();
        Intent request = loginRequest(page, PHONE);
        VoipLoginAIDLActivity login = open(VoipLoginAIDLActivity.class, request);

        ShadowActivity.IntentForResult authorize = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(new ComponentName(ctx.getPackageName(), PrefUtil.getKeyString("AUTHORIZE_LOGIN_ACTIVITY")),
                authorize.intent.getComponent());
        shadowOf(login).receiveResult(authorize.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals("javascript:cb(true)", deliverResult(page, request, login));
    }

    private static int result(HttpCmdBase cmd) throws Exception {
        cmd.execute();
        return ((JSONObject) cmd.getResult()).getInt("result_code");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The yellow-page screen as the facade opens it. */
    private TouchLifePageActivity openPage() throws Exception {
        awaitPagesCopied(ctx);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        service.launchYellowPage(ctx);
        TouchLifePageActivity page = open(TouchLifePageActivity.class, nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return page;
    }

    private static WebView web(Activity page) {
        return page.findViewById(R.id.websearch_webview);
    }

    /** The page's JavaScript bridge. */
    private static WebSearchJavascriptInterface bridge(Activity page) {
        return (WebSearchJavascriptInterface) shadowOf(web(page)).getJavascriptInterface("CTKJavaScriptHandler");
    }

    /** The page asks for a login through its bridge; returns the screen it started for the result. */
    private static Intent loginRequest(TouchLifePageActivity page, String phone) {
        bridge(page).login("Login", phone, "cb");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    /** Hands the login screen's result to the page and returns the script the page runs. */
    private static String deliverResult(Activity page, Intent request, Activity login) {
        shadowOf(page).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    private void bindVoipPlugIn() {
        String plugIn = "com.daltedex.smartdialer.voip.aidl.VoipModuleAIDLService";
        Intent bind = new Intent().setClassName(ctx.getPackageName(), plugIn);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(ctx.getPackageName(), plugIn),
                Robolectric.setupService(VoipModuleAIDLService.class).onBind(bind));
        VoipAIDL.unbindAIDLService(ctx);
        VoipAIDL.bindAIDLService(ctx);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VoipAIDL.isVoipFullVersion());
    }
}

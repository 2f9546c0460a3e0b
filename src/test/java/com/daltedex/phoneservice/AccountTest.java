package com.daltedex.phoneservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.daltedex.phoneservice.netservice.cmd.HttpCmdLogin;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdLogout;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdVerification;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.LoginUtil;
import com.daltedex.utils.RewardUtil;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The account calls the login and personal-center screens make, and the task bonus. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PHONE = "13800001111";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.activate(server);
    }

    @After
    public void tearDown() {
        Backend.stop(server);
    }

    /** What YPLoginActivity's callbacks return to the login screen. */
    private static int resultCode(com.daltedex.phoneservice.netservice.cmd.HttpCmdBase cmd) throws Exception {
        cmd.execute();
        return ((JSONObject) cmd.getResult()).getInt("result_code");
    }

    @Test
    public void loginNeedsTheSentCodeAndLogoutIsSigned() throws Exception {
        assertEquals(2000, resultCode(new HttpCmdVerification(ctx, PHONE)));
        String code = server.phone.sentCodes.get(PHONE);
        assertEquals(4104, resultCode(new HttpCmdLogin(ctx, PHONE, code.equals("000000") ? "111111" : "000000")));
        assertEquals("", LoginUtil.getSecret());

        assertEquals(2000, resultCode(new HttpCmdLogin(ctx, PHONE, code)));
        assertEquals(server.phone.secrets.get(PrefUtil.getToken()), LoginUtil.getSecret());
        assertFalse(PrefUtil.getKeyString("access_token").isEmpty());

        assertEquals(2000, resultCode(new HttpCmdLogout()));
        assertTrue(server.phone.secrets.isEmpty());
    }

    @Test
    public void taskBonusIsGivenOncePerEvent() {
        assertTrue(RewardUtil.giveReward(ctx, "168"));
        assertTrue(RewardUtil.giveReward(ctx, "168"));
        assertEquals(1, server.phone.bonusGiven.size());
        assertFalse(RewardUtil.giveReward(ctx, "170"));
    }

    @Test
    public void rewardsAreBookedPerPhoneAndARefusedOneKeepsTheCount() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginUtil.setPhoneNumber(PHONE);
        RewardUtil.doActivity(ctx, "169");
        assertEquals(1, RewardUtil.activityFinishedTimes("169"));
        LoginUtil.setPhoneNumber("13800002222");
        RewardUtil.setCurmonthGived(ctx, "168", false);
        LoginUtil.setPhoneNumber(PHONE);
        RewardUtil.setCurmonthGived(ctx, "168", true);
        assertTrue(RewardUtil.isCurmonthGived("168"));

        File count = new File(Environment.getExternalStorageDirectory(), "DalteDex/voipreward/" + PHONE + "_170.txt");
        Files.write(count.toPath(), "5".getBytes("UTF-8"));
        RewardUtil.doActivity(ctx, "170");
        assertEquals(5, RewardUtil.activityFinishedTimes("170"));
        LoginUtil.setPhoneNumber("13800002222");
        assertFalse(RewardUtil.isCurmonthGived("168"));
    }
}

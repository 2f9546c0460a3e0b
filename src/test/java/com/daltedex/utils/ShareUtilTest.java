package com.daltedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(activity.getApplicationContext(), "core_pref", Context.MODE_PRIVATE);
        PrefUtil.setKey("SHARE_SMS_SHORT_URL", "http://s.example/i");
        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = new ActivityInfo();
        sms.activityInfo.packageName = "sms.app";
        sms.activityInfo.name = "Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), sms);
    }

    @After
    public void tearDown() {
        PrefUtil.deinitialize();
        DefaultValue.deinitDefaultValueMap();
    }

    private void assertSmsInvite() {
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals(ResUtil.getString(activity, "daltedex_individual_invitation_text") + "http://s.example/i",
                sent.getStringExtra("sms_body"));
    }

    @Test
    public void withoutShareSdkTheSmsComposerOpensAtOnce() {
        PrefUtil.setKey("ENABLE_SHARESDK", false);
        String lastInvite = PrefUtil.getKeyString("VOIP_LAST_INVITE_TIME");
        ShareUtil.showShareDialog(activity);
        assertSmsInvite();
        assertEquals(lastInvite, PrefUtil.getKeyString("VOIP_LAST_INVITE_TIME"));
    }

    @Test
    public void invitationDialogSendsTheSmsAndRecordsTheMonth() {
        PrefUtil.setKey("ENABLE_SHARESDK", true);
        ShareUtil.showShareDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        window.findViewById(ResUtil.getTypeId(activity, "invite_sms")).performClick();
        assertSmsInvite();
        assertEquals(new SimpleDateFormat("yyyyMM").format(new Date()), PrefUtil.getKeyString("VOIP_LAST_INVITE_TIME"));
        assertTrue(window.findViewById(ResUtil.getTypeId(activity, "invite_wechat")).isEnabled());
        window.findViewById(ResUtil.getTypeId(activity, "cancel")).performClick();
        assertFalse(dialog.isShowing());
    }
}

package com.daltedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Title bar, avatar and notice dialogs, inflated from the layouts they name. */
@RunWith(RobolectricTestRunner.class)
public class UIUtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(activity.getApplicationContext(), "core_pref", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        PrefUtil.deinitialize();
        DefaultValue.deinitDefaultValueMap();
    }

    private View find(View root, String id) {
        return root.findViewById(ResUtil.getTypeId(activity, id));
    }

    @Test
    public void customTitleBarShowsTheTitleAndTakesTheBackClick() {
        PrefUtil.setKey("ENABLE_ACTIONBAR", false);
        final int[] backs = {0};
        UIUtil.initTopBar(activity, "Wallet", new View.OnClickListener() {
            public void onClick(View v) {
                backs[0]++;
            }
        });
        View bar = activity.getActionBar().getCustomView();
        assertEquals("Wallet", ((TextView) find(bar, "titlebar_text")).getText().toString());
        find(bar, "titlebar_back").performClick();
        assertEquals(1, backs[0]);

        UIUtil.initTopBar(activity, "Center", null, "Edit", "daltedex_header_man", null);
        bar = activity.getActionBar().getCustomView();
        assertEquals("Edit", ((TextView) find(bar, "titlebar_menu_text")).getText().toString());
        assertEquals(View.GONE, find(bar, "titlebar_menu_icon").getVisibility());
    }

    @Test
    public void menuTextShowsWhenAnIconIsGivenToo() {
        PrefUtil.setKey("ENABLE_ACTIONBAR", false);
        UIUtil.initTopBar(activity, "Center", null, "Edit", "daltedex_header_man", null);
        View bar = activity.getActionBar().getCustomView();
        assertEquals(View.VISIBLE, find(bar, "titlebar_menu_text").getVisibility());
    }

    @Test
    public void chosenAvatarIsStoredAndTheTaskMarkedDoneOnce() {
        ImageView avatar = new ImageView(activity);
        View root = new View(activity);
        PrefUtil.setKey("task_done_list", "[5]");
        UIUtil.showChooseAvatarDialog(activity, avatar, root, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), "avatar_woman2").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, PrefUtil.getKeyInt("AVATAR_ID"));

        UiHelper.showAvatarDialog(activity, avatar, root, null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "avatar_man").performClick();
        assertEquals(0, PrefUtil.getKeyInt("AVATAR_ID"));
        assertEquals("[5,101]", PrefUtil.getKeyString("task_done_list"));
    }

    @Test
    public void noticeDialogReportsTheButtonsAndTheNeverNotifyBox() {
        final StringBuilder calls = new StringBuilder();
        AlertDialog dialog = UIUtil.showNotiDialog(activity, "Log in first", true, new UIUtil.DialogCallback() {
            public void positiveAction() {
                calls.append("positive ");
            }

            public void negativeAction() {
                calls.append("negative ");
            }

            public void neverNotiAction(boolean neverNoti) {
                calls.append("never=" + neverNoti + " ");
            }
        });
        View content = dialog.getWindow().getDecorView();
        assertEquals("Log in first", ((TextView) find(content, "dialog_message")).getText().toString());
        ((CheckBox) find(content, "dialog_neverNotify")).setChecked(true);
        find(content, "btn_positive").performClick();
        find(content, "btn_negative").performClick();
        assertEquals("positive never=true negative ", calls.toString());
    }
}

/*
 * Invites contacts by SMS or by a WeChat moments share, and logs each choice through UsageUtil.
 * showInvitationDialog reads ENABLE_SHARESDK: when it is off, the SMS is sent straight away; when
 * it is on, a bottom dialog appears whose SMS, WeChat and cancel entries each act and record a
 * usage event. shareVoipInvite passes JSON share content to OemPluginManager and stores the
 * current year and month on success, or shows a toast on failure. The invitation text comes from
 * resources, with an alternate string used when the OEM_NAME preference is "zhuoyi".
 */
package com.daltedex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.plugin.OemPluginManager;
import com.daltedex.pref.PrefUtil;
import com.daltedex.usage.UsageUtil;
import com.daltedex.view.BottomAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public final class InvitationUtil {

    /**
     * Within this method, VOIP_LAST_INVITE_TIME is updated only after a successful share; a
     * failure leaves the stored month as it was.
     */
    public static void shareVoipInvite(Context context, String shareContent) {
        boolean success = OemPluginManager.getInstance().shareContent(shareContent);
        if (success) {
            // Formats the year followed by a two-digit month with no separator, in the default
            // locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
            PrefUtil.putString2("VOIP_LAST_INVITE_TIME", sdf.format(new Date()));
        } else {
            Toast.makeText(context, ResourceIdUtil.getStringText(context,
                    "daltedex_voip_share_failed"), Toast.LENGTH_SHORT).show();
        }
    }

    public static void showInvitationDialog(final Context context) {
        final boolean shareSdk = PrefUtil.readBoolean("ENABLE_SHARESDK");
        HashMap<String, String> shareUsageMap = new HashMap<String, String>();
        // Without ShareSDK the dialog is skipped and the SMS composer opens at once, with an empty
        // recipient and the text followed by the short URL.
        if (!shareSdk) {
            String value = ResourceIdUtil.getStringText(context, "daltedex_individual_invitation_text");
            if ("zhuoyi".equals(PrefUtil.readString("OEM_NAME"))) {
                value = ResourceIdUtil.getStringText(context, "daltedex_individual_invitation_text_zhuoyi");
            }
            String shortUrl = PrefUtil.readString("SHARE_SMS_SHORT_URL");
            IntentUtil.sendSms(context, "", value + shortUrl);
            shareUsageMap.put("title", "action_choose_invitation_sms");
            // record returns false and stores nothing when UsageUtil is not initialized or the
            // network switch is off; the result is ignored here.
            UsageUtil.getIns().record("phone_service_usage", "path_touchlife_usage", shareUsageMap);
            return;
        }
        BottomAlertDialog builder = new BottomAlertDialog(context);
        // The dialog is shown before the custom view and the button are attached to it.
        builder.show();
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the attachToRoot argument has no effect and the inflated view is
        // returned on its own.
        View v = inflater.inflate(ResourceIdUtil.getResourceId(context,
                "daltedex_dialog_invitation", "layout"), null, true);
        builder.addCustomView(v);
        builder.setButton(context.getResources().getString(ResourceIdUtil.getResourceId(context,
                "daltedex_individual_cancel", "string")), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                HashMap<String, String> shareUsageMap = new HashMap<String, String>();
                shareUsageMap.put("title", "action_choose_invitation_cancel");
                UsageUtil.getIns().record("phone_service_usage", "path_touchlife_usage", shareUsageMap);
            }
        });
        TextView mTextView = (TextView) v.findViewById(ResourceIdUtil.getResourceId(context,
                "msg", "id"));
        String msg = mTextView.getText().toString();
        SpannableString ss = new SpannableString(msg);
        int color = context.getResources().getColor(ResourceIdUtil.getResourceId(context,
                "daltedex_individual_share_textcolor2", "color"));
        // Colors characters 4 to 7 and 13 to 22 of the layout's message text, since span ends are
        // exclusive; a text shorter than 23 characters makes setSpan throw
        // IndexOutOfBoundsException.
        ss.setSpan(new ForegroundColorSpan(color), 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(color), 13, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(ss);
        View smsLl = (View) v.findViewById(ResourceIdUtil.getResourceId(context, "invite_sms", "id"));
        smsLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = ResourceIdUtil.getStringText(context, "daltedex_individual_invitation_text");
                if ("zhuoyi".equals(PrefUtil.readString("OEM_NAME"))) {
                    value = ResourceIdUtil.getStringText(context, "daltedex_individual_invitation_text_zhuoyi");
                }
                String shortUrl = PrefUtil.readString("SHARE_SMS_SHORT_URL");
                IntentUtil.sendSms(context, "", value + shortUrl);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
                // Unlike the direct SMS path earlier, this SMS entry also stores the invite month.
                PrefUtil.putString2("VOIP_LAST_INVITE_TIME", sdf.format(new Date()));
                HashMap<String, String> shareUsageMap = new HashMap<String, String>();
                shareUsageMap.put("title", "action_choose_invitation_sms");
                UsageUtil.getIns().record("phone_service_usage", "path_touchlife_usage", shareUsageMap);
            }
        });
        View wechatLl = (View) v.findViewById(ResourceIdUtil.getResourceId(context, "invite_wechat", "id"));
        // Re-reads the flag that led here, so the entry stays enabled unless the preference
        // changed in the meantime.
        wechatLl.setEnabled(PrefUtil.readBoolean("ENABLE_SHARESDK"));
        wechatLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareText = ResourceIdUtil.getStringText(context, "daltedex_individual_invitation_text");
                if ("zhuoyi".equals(PrefUtil.readString("OEM_NAME"))) {
                    shareText = ResourceIdUtil.getStringText(context, "daltedex_individual_invitation_text_zhuoyi");
                }
                // WeChat uses its own short-URL preference rather than the SMS one.
                String shortUrl = PrefUtil.readString("SHARE_WEIXIN_SHORT_URL");
                JSONObject shareContentJson = new JSONObject();
                try {
                    shareContentJson.put("type", "wechat_moment");
                    shareContentJson.put("url", shortUrl);
                    shareContentJson.put("title", shareText);
                    shareContentJson.put("wechat_share_image_kind", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String shareContent = shareContentJson.toString();
                // shareVoipInvite stores the invite month only when the plugin reports success,
                // while the usage event below is logged either way.
                shareVoipInvite(context, shareContent);
                HashMap<String, String> shareUsageMap = new HashMap<String, String>();
                shareUsageMap.put("title", "action_choose_invitation_wechat");
                UsageUtil.getIns().record("phone_service_usage", "path_touchlife_usage", shareUsageMap);
            }
        });
    }
}

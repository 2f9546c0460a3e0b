/*
 * Sends invitation messages by SMS or through a plugin-provided WeChat Moments share, and records
 * each choice with UsageUtil. showShareDialog picks the route from the ENABLE_SHARESDK preference:
 * when it is false an SMS is composed at once; otherwise a bottom dialog offers SMS, WeChat and
 * cancel. The invitation text comes from string resources, with an alternate text for one OEM
 * name, followed by a short URL read from preferences. The dialog's SMS button and a successful
 * plugin share store the current yyyyMM month under VOIP_LAST_INVITE_TIME.
 */
package com.daltedex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ShareUtil {
    /**
     * params is the JSON string built by the WeChat button. On success the month is stored; on
     * failure a short toast is shown and nothing is stored.
     */
    public static void shareMessage(Context context, String params) {
        boolean result = OemPluginManager.getInstance().shareContent(params);
        if(result)
        {
            PrefUtil.setKey("VOIP_LAST_INVITE_TIME", new SimpleDateFormat("yyyyMM",
                    Locale.CHINA).format(new Date()));
        }
        else
        {
            Toast.makeText(context, ResUtil.getString(context, "daltedex_voip_share_failed"), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public static void showShareDialog(final Context context) {
        // Without the share SDK the dialog is skipped; unlike the dialog's SMS button, this path
        // does not store VOIP_LAST_INVITE_TIME.
        if (!PrefUtil.getKeyBoolean("ENABLE_SHARESDK")) {
            String content = ResUtil.getString(context, "daltedex_individual_invitation_text");
            String OEM = PrefUtil.getKeyString("OEM_NAME");
            if ("zhuoyi".equals(OEM)) {
                content = ResUtil.getString(context, "daltedex_individual_invitation_text_zhuoyi");
            }
            String smsShareString = PrefUtil.getKeyString("SHARE_SMS_SHORT_URL");
            // The recipient is empty, and the message is the invitation text with the SMS short
            // URL appended directly, with no separator.
            IntentUtil.sendMessage(context, "", content + smsShareString);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", "action_choose_invitation_sms");
            UsageUtil.getIns().record("phone_service_usage",
                    "path_touchlife_usage", map);
            return;
        }
        BottomAlertDialog dlg = new BottomAlertDialog(context);
        dlg.show();
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = ResUtil.getLayoutId(context, "daltedex_dialog_invitation");
        // The custom view is inflated after show() and then attached. Its ids below are looked up
        // by resource name through ResUtil, and findViewById returns null if the layout lacks one.
        View dlg_content = inflater.inflate(layoutId, null, true);
        dlg.setCustomView(dlg_content);
        int resCanncelText = ResUtil.getStringId(context, "daltedex_individual_cancel");
        String cancelText = context.getResources().getString(resCanncelText);
        // Cancel only dismisses the dialog and records the choice.
        dlg.setButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", "action_choose_invitation_cancel");
                UsageUtil.getIns().record("phone_service_usage",
                        "path_touchlife_usage", map);
            }
        });
        int resText = ResUtil.getTypeId(context,"msg");
        TextView text = (TextView) dlg_content.findViewById(resText);
        String _string = text.getText().toString();
        SpannableString ss = new SpannableString(_string);

        int resID = ResUtil.getColorId(context, "daltedex_individual_share_textcolor2");
        int color = context.getResources().getColor(resID);
        // These fixed offsets colour characters 4–7 and 13–22 of the layout's text, so that text
        // must be at least 23 characters long or setSpan throws.
        ss.setSpan(new ForegroundColorSpan(color), 4, 8, 33);
        ss.setSpan(new ForegroundColorSpan(color), 13, 23, 33);
        text.setText(ss);

        int invite_sms = ResUtil.getTypeId(context, "invite_sms");
        View sms = dlg_content.findViewById(invite_sms);
        // Sends the same message as the direct SMS path, but this button also stores the invite
        // month.
        sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = ResUtil.getString(context, "daltedex_individual_invitation_text");
                String OEM = PrefUtil.getKeyString("OEM_NAME");
                if ("zhuoyi".equals(OEM)) {
                    content = ResUtil.getString(context, "daltedex_individual_invitation_text_zhuoyi");
                }
                String smsShareString = PrefUtil.getKeyString("SHARE_SMS_SHORT_URL");

                IntentUtil.sendMessage(context, "", content + smsShareString);
                PrefUtil.setKey("VOIP_LAST_INVITE_TIME", new SimpleDateFormat("yyyyMM",
                        Locale.CHINA).format(new Date()));
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", "action_choose_invitation_sms");
                UsageUtil.getIns().record("phone_service_usage",
                        "path_touchlife_usage", map);
            }
        });

        int invite_wechat = ResUtil.getTypeId(context, "invite_wechat");
        View wechat = dlg_content.findViewById(invite_wechat);
        // The earlier return means the preference was true when first read, so this normally
        // leaves the button enabled.
        wechat.setEnabled(PrefUtil.getKeyBoolean("ENABLE_SHARESDK"));
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = ResUtil.getString(context, "daltedex_individual_invitation_text");
                String OEM = PrefUtil.getKeyString("OEM_NAME");
                if ("zhuoyi".equals(OEM)) {
                    content = ResUtil.getString(context, "daltedex_individual_invitation_text_zhuoyi");
                }
                String wechatShareString = PrefUtil.getKeyString("SHARE_WEIXIN_SHORT_URL");
                // Builds the payload for OemPluginManager: the share type, the WeChat short URL,
                // the invitation text as title, and an image kind passed through as 2.
                JSONObject params = new JSONObject();
                try {
                    params.put("type", "wechat_moment");
                    params.put("url", wechatShareString);
                    params.put("title", content);
                    params.put("wechat_share_image_kind", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String sParams = params.toString();
                // shareMessage stores the month or shows the toast depending on the plugin's
                // result; the usage record below is written either way.
                shareMessage(context, sParams);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", "action_choose_invitation_wechat");
                UsageUtil.getIns().record("phone_service_usage",
                        "path_touchlife_usage", map);
            }
        });
    }
}

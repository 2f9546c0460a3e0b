/*
 * Provides three reward helpers: posting an account-info request, opening the profit center page
 * with token and location, and showing a bottom dialog where a user submits an exchange code. The
 * dialog wires a CompRewardInput to cancel and tip views. Sending disables cancel, and a result
 * re-enables it and shows a coloured message chosen from the result code. Success also notifies
 * the caller's ExchangeCallback. All dialog resources are resolved by name through ResourceIdUtil
 * at runtime.
 */
package com.daltedex.touchlife.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.eden.Activator;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.touchlife.net.NetUrls;
import com.daltedex.touchlife.view.CompRewardInput;
import com.daltedex.utils.HttpChannel2;
import com.daltedex.utils.LocateManager;
import com.daltedex.utils.ResourceIdUtil;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.DeviceInfoUtil;

import java.util.TreeMap;

import org.json.JSONObject;

public final class RewardDialogHelper
{
    /**
     * Result codes matched in onSendResult; any other value falls through to the generic
     * server-error message.
     */
    public static final int RESULT_ALREADY_USED = 4101;
    public static final int RESULT_EXPIRED = 4102;
    public static final int RESULT_NOT_EXIST = 4103;
    public static final int RESULT_SUCCESS = 2000;
    public static final int RESULT_USED_BEFORE = 4100;
    private static final String PROFIT_CENTER_URL = "http://search.oem.service.example/page_v3/profit_center.html";

    public static String fetchAccountInfo()
    {
        if (PrefUtil.readBoolean("ENABLE_DEBUG_SERVER")) {
            String url = String.format("http://%s:%s%s", new Object[]{ PrefUtil.readString("TEST_TL_SERVER"), Integer.valueOf(PrefUtil.readInt("TEST_TL_SERVER_PORT")), "/account/info" });
            String str_url = NetUrls.appendSignParams(url, true, true, true);
            return HttpChannel2.postJson(str_url, new JSONObject());
        } else {
            String url = "http://oem.life.service.example";
            String uri = "/account/info";
            // Empty parameter map, so buildUrl adds nothing beyond what its three true flags
            // request, matching the flags the debug branch passes to appendSignParams.
            TreeMap params = new TreeMap();

            String str_url = NetUrls.buildUrl(url, uri, params, true, true, true);
            return HttpChannel2.postJson(str_url, new JSONObject());
        }
    }

    /**
     * Builds the profit center URL with the auth token and current location, then opens it in
     * TouchLifePageActivity with a back button and no tab bar.
     */
    public static void openProfitCenter(final Context context)
    {
        String url = "http://search.oem.service.example/page_v3/profit_center.html";
        url = url + "?_token=" + Activator.getAuthToken();

        // the locator instance is fetched before each location value is read
        LocateManager.getInstance();
        String addr = LocateManager.getAddress();
        LocateManager.getInstance();
        String lat = LocateManager.getLatitude();
        LocateManager.getInstance();
        String lng = LocateManager.getLongitude();
        LocateManager.getInstance();
        String city = LocateManager.getCity();

        // Only the address is URI-encoded; latitude and longitude fall back to 0 when unknown,
        // e.g. a null latitude yields &_lat=0.
        url += "&_addr=" + Uri.encode(addr);
        url += "&_lat=" + (lat != null ? lat : 0);
        url += "&_lng=" + (lng != null ? lng : 0);
        url += "&_city=" + city;


        Intent intent = new Intent(context, TouchLifePageActivity.class);
        intent.putExtra("EXTRA_URL_STRING", url);
        intent.putExtra("EXTRA_SHOW_BACK_ON_MAIN_PAGE", true);
        intent.putExtra("EXTRA_SHOW_TAB_BAR", false);
        // Starting an activity from a non-Activity context such as an application context requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds, sizes and shows the exchange-code dialog; callback may be null and is invoked only
     * for RESULT_SUCCESS.
     */
    public static void showRewardDialog(final Context context, final ExchangeCallback callback) {
        String styleName = "CTWebDialogStyle2";
        int ctWebDialogStyle = ResourceIdUtil.getResourceId(context, styleName, "style");
        final Dialog dialog = new Dialog(context, ctWebDialogStyle);
        String compC2cRewardSection = "comp_c2c_reward_section";
        int compC2cRewardSectionId = ResourceIdUtil.getResourceId(context, compC2cRewardSection, "layout");
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final RelativeLayout mainView = (RelativeLayout) layoutInflater.inflate(compC2cRewardSectionId, null, false);
        dialog.setContentView(mainView);

        String cancel = "cancel";
        int cancelId = ResourceIdUtil.getResourceId(context, cancel, "id");
        final View cancelView = mainView.findViewById(cancelId);
        cancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        String inviteInput = "invite_input";
        int inviteInputId = ResourceIdUtil.getResourceId(context, inviteInput, "id");
        final CompRewardInput vInput = (CompRewardInput) mainView.findViewById(inviteInputId);
        String sendCodeHint = "输入您已获得的兑换码";
        vInput.setInputHint(sendCodeHint);

        String tips = "tips";
        int tipsId = ResourceIdUtil.getResourceId(context, tips, "id");
        final TextView vTips = (TextView) mainView.findViewById(tipsId);
        vInput.setRewardSendListenner(new CompRewardInput.RewardSendListener() {
            @Override
            public void onSendStarted() {
                // Cancel stays disabled while a send is in flight until onSendResult re-enables
                // it; touching outside still closes the dialog.
                cancelView.setEnabled(false);
            }

            @Override
            public void onInputEdited() {
                // Editing the code clears any earlier result message.
                vTips.setText("");
            }

            @Override
            public void onSendFinished() {
            }

            @Override
            public void onSendResult(int result) {
                cancelView.setEnabled(true);

                // Every case of the switch assigns a resolved colour: success uses voip_color and
                // every rejection or unknown code uses wallet_color.
                int color = 0;
                String tips = "";
                switch (result) {
                    case RESULT_SUCCESS:
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        color = context.getResources().getColor(ResourceIdUtil.getResourceId(context, "voip_color", "color"));
                        tips = "你已成功兑换";
                        break;
                    case RESULT_USED_BEFORE:
                        color = context.getResources().getColor(ResourceIdUtil.getResourceId(context, "wallet_color", "color"));
                        tips = "你已经使用过同类兑换码了";
                        break;
                    case RESULT_ALREADY_USED:
                        color = context.getResources().getColor(ResourceIdUtil.getResourceId(context, "wallet_color", "color"));
                        tips = "该兑换码已经用过了";
                        break;
                    case RESULT_EXPIRED:
                        color = context.getResources().getColor(ResourceIdUtil.getResourceId(context, "wallet_color", "color"));
                        tips = "该兑换码已经过期了";
                        break;
                    case RESULT_NOT_EXIST:
                        color = context.getResources().getColor(ResourceIdUtil.getResourceId(context, "wallet_color", "color"));
                        tips = "该兑换码不存在";
                        break;
                    default:
                        color = context.getResources().getColor(ResourceIdUtil.getResourceId(context, "wallet_color", "color"));
                        tips = "服务器凌乱了";
                }


                // The message is shown only when the resolved colour value is non-zero.
                if (color != 0) {
                    vTips.setText(tips);
                    vTips.setTextColor(color);
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        // Measuring with UNSPECIFIED in both directions gives the layout's natural height, which
        // becomes the window height, while the width spans the screen and the gravity pins the
        // dialog to the bottom.
        int widthHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mainView.measure(widthHeight, widthHeight);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DeviceInfoUtil.getScreenWidth(context);
        lp.height = mainView.getMeasuredHeight();

        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Receives onSuccess only for RESULT_SUCCESS, just before the success message is set.
     */
    public static abstract interface ExchangeCallback
    {
        public abstract void onSuccess();
    }
}

/*
 * Shows the user's wallet balances (saved account, cash, coupon cards, call minutes and traffic)
 * and refreshes them from the network on every resume. onCreate inflates the layout, sets icon
 * letters in a shared typeface, and hides the minutes and coupon rows unless the full VoIP version
 * is present. It also wires the back, setting and five row views to one WalletCenterClickListener.
 * onResume first fills the text views from values stored in PrefUtil, then fetchAccountInfo reads
 * the account JSON on a background thread and passes five numbers to a main-looper Handler. That
 * handler updates the fields, the views and the stored values, which the listener later reads when
 * it opens the detail pages.
 */
package com.daltedex.touchlife.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.voip.aidl.VoipAIDL;
import com.daltedex.touchlife.utils.RewardDialogHelper;
import com.daltedex.utils.TypefaceHelper;
import com.daltedex.utils.ResourceIdUtil;

import java.util.Locale;

import org.json.JSONObject;

public class WalletCenter extends Activity {

    /**
     * Name of the string intent extra that onCreate reads into needRefreshData.
     */
    public static final String needRefreshDataKey = "need_refresh_data";

    /**
     * Page URL that WalletCenterClickListener passes as EXTRA_URL_STRING when the title-bar
     * setting view is tapped.
     */
    public static final String ACCOUNT_DETAILS_URL = "http://account-service.example/voip/user_account_details_view";

    /**
     * A single listener instance, built in the constructor so it already exists when onCreate
     * attaches it to each view; it tells the tapped views apart by id.
     */
    private View.OnClickListener clickListener;

    private RelativeLayout rootLayout;
    private TextView accountView, cashView, couponView, dialView, flowView;
    /**
     * Both start from the launching intent and are -1 when the extra is absent. remainMinutes is
     * later replaced by the fetched minutes rounded up, while effectiveMinutes is only ever read
     * from the intent; WalletCenterClickListener forwards both to C2CCenter.
     */
    int remainMinutes, effectiveMinutes;
    /**
     * The handler sets these on the main thread from the values that the fetch thread sends in
     * its message.
     */
    long savedBalance, coinsBalance, trafficBytes, minutesBalance, cardsCount;

    private String needRefreshData;

    public WalletCenter() {
        clickListener = new WalletCenterClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout is looked up by resource name at runtime and inflated without a parent, so
        // rootLayout becomes the whole content view. Lookups through rootLayout or through the
        // activity's findViewById therefore reach the same views.
        rootLayout = (RelativeLayout) ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                ResourceIdUtil.getResourceId(this, "daltedex_activity_tl_wallet_center", "layout"), null, false);
        setContentView(rootLayout);

        (findViewById(ResourceIdUtil.getResourceId(this, "titlebar", "id")))
                .setBackgroundColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "wallet_color", "color")));
        ((TextView) findViewById(ResourceIdUtil.getResourceId(this, "titlebar_text", "id")))
                .setText(ResourceIdUtil.getStringText(this, "personal_center_wallet_header"));

        int backButton = ResourceIdUtil.getResourceId(this, "titlebar_back", "id");
        int settingButton = ResourceIdUtil.getResourceId(this, "titlebar_setting", "id");
        int cashIcon = ResourceIdUtil.getResourceId(this, "cash_icon", "id");
        int couponIcon = ResourceIdUtil.getResourceId(this, "coupon_icon", "id");
        int dialIcon = ResourceIdUtil.getResourceId(this, "dial_icon", "id");
        int flowIcon = ResourceIdUtil.getResourceId(this, "flow_icon", "id");
        int rewardIcon = ResourceIdUtil.getResourceId(this, "reward_icon", "id");

        // Each icon view shows a single letter drawn with TypefaceHelper.touchlifeTypeface, so
        // what appears depends on that typeface as well as on the letter.
        TextView backIconView = (TextView) findViewById(backButton);
        backIconView.setTypeface(TypefaceHelper.touchlifeTypeface);
        backIconView.setText("F");
        backIconView.setOnClickListener(clickListener);
        TextView settingIconView = (TextView) findViewById(settingButton);
        settingIconView.setTypeface(TypefaceHelper.touchlifeTypeface);
        settingIconView.setText("t");
        settingIconView.setOnClickListener(clickListener);
        TextView cashIconView = (TextView) rootLayout.findViewById(cashIcon);
        cashIconView.setText("g");
        cashIconView.setTypeface(TypefaceHelper.touchlifeTypeface);
        TextView couponIconView = (TextView) rootLayout.findViewById(couponIcon);
        couponIconView.setText("k");
        couponIconView.setTypeface(TypefaceHelper.touchlifeTypeface);
        TextView dialIconView = (TextView) rootLayout.findViewById(dialIcon);
        dialIconView.setText("f");
        dialIconView.setTypeface(TypefaceHelper.touchlifeTypeface);
        TextView flowIconView = (TextView) rootLayout.findViewById(flowIcon);
        flowIconView.setText("h");
        flowIconView.setTypeface(TypefaceHelper.touchlifeTypeface);
        TextView rewardIconView = (TextView) rootLayout.findViewById(rewardIcon);
        rewardIconView.setText("m");
        rewardIconView.setTypeface(TypefaceHelper.touchlifeTypeface);

        int account = ResourceIdUtil.getResourceId(this, "account", "id");
        int cash = ResourceIdUtil.getResourceId(this, "cash_info", "id");
        int coupon = ResourceIdUtil.getResourceId(this, "coupon_info", "id");
        int dial = ResourceIdUtil.getResourceId(this, "dial_info", "id");
        int flow = ResourceIdUtil.getResourceId(this, "flow_info", "id");

        accountView = (TextView) rootLayout.findViewById(account);
        cashView = (TextView) rootLayout.findViewById(cash);
        couponView = (TextView) rootLayout.findViewById(coupon);
        dialView = (TextView) rootLayout.findViewById(dial);
        flowView = (TextView) rootLayout.findViewById(flow);
        // Without the full VoIP version the dial and coupon text rows are hidden, but the dial and
        // coupon button views still get the listener below.
        if (VoipAIDL.isVoipFullVersion()) {
            dialView.setVisibility(View.VISIBLE);
            couponView.setVisibility(View.VISIBLE);
        } else {
            dialView.setVisibility(View.GONE);
            couponView.setVisibility(View.GONE);
        }

        int cashButton = ResourceIdUtil.getResourceId(this, "cash", "id");
        int couponButton = ResourceIdUtil.getResourceId(this, "coupon", "id");
        int dialButton = ResourceIdUtil.getResourceId(this, "dial", "id");
        int flowButton = ResourceIdUtil.getResourceId(this, "flow", "id");
        int rewardButton = ResourceIdUtil.getResourceId(this, "reward", "id");

        // All five row views share clickListener, which maps each id to its own destination.
        rootLayout.findViewById(cashButton).setOnClickListener(clickListener);
        rootLayout.findViewById(couponButton).setOnClickListener(clickListener);
        rootLayout.findViewById(dialButton).setOnClickListener(clickListener);
        rootLayout.findViewById(flowButton).setOnClickListener(clickListener);
        rootLayout.findViewById(rewardButton).setOnClickListener(clickListener);

        Intent intent = getIntent();
        // remain_minutes defaults to -1, and onResume shows that -1 in the dial row until the
        // first successful fetch replaces it.
        needRefreshData = intent.getStringExtra(needRefreshDataKey);
        remainMinutes = intent.getIntExtra("remain_minutes", -1);
        effectiveMinutes = intent.getIntExtra("effective_minutes", -1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Balances are stored in hundredths and divided by 100 here, so String.valueOf gives 12.34
        // for 1234 and 12.0 for 1200. Before any successful fetch the stored values default to 0,
        // which shows as 0.0.
        accountView.setText(String.valueOf((double) PrefUtil.getLong("SAVED_ACCOUNT_BALANCE", 0L) / 100));
        // The cash balance uses %.2f with Locale.US, so 1200 becomes 12.00 with a dot separator
        // under any device locale, and that text fills the unit string's placeholder.
        cashView.setText(getString(ResourceIdUtil.getResourceId(
                this, "personal_center_wallet_cash_unit", "string"),
                String.format(Locale.US, "%.2f", (double) PrefUtil.getLong("CASH_ACCOUNT_BALANCE", 0L) / 100)));
        couponView.setText(getString(ResourceIdUtil.getResourceId(
                this, "personal_center_wallet_coupon_unit", "string"), PrefUtil.getLong("CARD_ACCOUNT_COUNT", 0L)));
        // Unlike the other rows, minutes come from the field rather than from prefs, because the
        // handler never stores them.
        dialView.setText(getString(ResourceIdUtil.getResourceId(
                this, "personal_center_wallet_dial_unit", "string"), remainMinutes));
        flowView.setText(getString(ResourceIdUtil.getResourceId(
                this, "personal_center_wallet_flow_unit", "string"), PrefUtil.getLong("voip_traffic_account_balance", 0L)));

        // Runs after the stored values are on screen, so the page shows the last known balances
        // while the network read is pending. It repeats on every resume, including when returning
        // from a detail page.
        fetchAccountInfo();
    }

    private void initViews() {
        (findViewById(ResourceIdUtil.getResourceId(this, "titlebar", "id")))
                .setBackgroundColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "wallet_color", "color")));
        ((TextView) findViewById(ResourceIdUtil.getResourceId(this, "titlebar_text", "id")))
                .setText(ResourceIdUtil.getStringText(this, "personal_center_wallet_header"));

        int backButton = ResourceIdUtil.getResourceId(this, "titlebar_back", "id");
        int settingButton = ResourceIdUtil.getResourceId(this, "titlebar_setting", "id");
        int cashIcon = ResourceIdUtil.getResourceId(this, "cash_icon", "id");
        int couponIcon = ResourceIdUtil.getResourceId(this, "coupon_icon", "id");
        int dialIcon = ResourceIdUtil.getResourceId(this, "dial_icon", "id");
        int flowIcon = ResourceIdUtil.getResourceId(this, "flow_icon", "id");
        int rewardIcon = ResourceIdUtil.getResourceId(this, "reward_icon", "id");

        TextView backIconView = (TextView) findViewById(backButton);
        backIconView.setTypeface(TypefaceHelper.touchlifeTypeface);
        backIconView.setText("F");
        backIconView.setOnClickListener(clickListener);
        TextView settingIconView = (TextView) findViewById(settingButton);
        settingIconView.setTypeface(TypefaceHelper.touchlifeTypeface);
        settingIconView.setText("t");
        settingIconView.setOnClickListener(clickListener);
        TextView cashIconView = (TextView) rootLayout.findViewById(cashIcon);
        cashIconView.setText("g");
        cashIconView.setTypeface(TypefaceHelper.touchlifeTypeface);
        TextView couponIconView = (TextView) rootLayout.findViewById(couponIcon);
        couponIconView.setText("k");
        couponIconView.setTypeface(TypefaceHelper.touchlifeTypeface);
        TextView dialIconView = (TextView) rootLayout.findViewById(dialIcon);
        dialIconView.setText("f");
        dialIconView.setTypeface(TypefaceHelper.touchlifeTypeface);
        TextView flowIconView = (TextView) rootLayout.findViewById(flowIcon);
        flowIconView.setText("h");
        flowIconView.setTypeface(TypefaceHelper.touchlifeTypeface);
        TextView rewardIconView = (TextView) rootLayout.findViewById(rewardIcon);
        rewardIconView.setText("m");
        rewardIconView.setTypeface(TypefaceHelper.touchlifeTypeface);

        int account = ResourceIdUtil.getResourceId(this, "account", "id");
        int cash = ResourceIdUtil.getResourceId(this, "cash_info", "id");
        int coupon = ResourceIdUtil.getResourceId(this, "coupon_info", "id");
        int dial = ResourceIdUtil.getResourceId(this, "dial_info", "id");
        int flow = ResourceIdUtil.getResourceId(this, "flow_info", "id");

        accountView = (TextView) rootLayout.findViewById(account);
        cashView = (TextView) rootLayout.findViewById(cash);
        couponView = (TextView) rootLayout.findViewById(coupon);
        dialView = (TextView) rootLayout.findViewById(dial);
        flowView = (TextView) rootLayout.findViewById(flow);
        if (VoipAIDL.isVoipFullVersion()) {
            dialView.setVisibility(View.VISIBLE);
            couponView.setVisibility(View.VISIBLE);
        } else {
            dialView.setVisibility(View.GONE);
            couponView.setVisibility(View.GONE);
        }

        int cashButton = ResourceIdUtil.getResourceId(this, "cash", "id");
        int couponButton = ResourceIdUtil.getResourceId(this, "coupon", "id");
        int dialButton = ResourceIdUtil.getResourceId(this, "dial", "id");
        int flowButton = ResourceIdUtil.getResourceId(this, "flow", "id");
        int rewardButton = ResourceIdUtil.getResourceId(this, "reward", "id");

        rootLayout.findViewById(cashButton).setOnClickListener(clickListener);
        rootLayout.findViewById(couponButton).setOnClickListener(clickListener);
        rootLayout.findViewById(dialButton).setOnClickListener(clickListener);
        rootLayout.findViewById(flowButton).setOnClickListener(clickListener);
        rootLayout.findViewById(rewardButton).setOnClickListener(clickListener);
    }

    private void updateBalances() {
        accountView.setText(String.valueOf((double) PrefUtil.getLong("SAVED_ACCOUNT_BALANCE", 0L) / 100));
        cashView.setText(getString(ResourceIdUtil.getResourceId(
                this, "personal_center_wallet_cash_unit", "string"),
                String.format(Locale.US, "%.2f", (double) PrefUtil.getLong("CASH_ACCOUNT_BALANCE", 0L) / 100)));
        couponView.setText(getString(ResourceIdUtil.getResourceId(
                this, "personal_center_wallet_coupon_unit", "string"), PrefUtil.getLong("CARD_ACCOUNT_COUNT", 0L)));
        dialView.setText(getString(ResourceIdUtil.getResourceId(
                this, "personal_center_wallet_dial_unit", "string"), remainMinutes));
        flowView.setText(getString(ResourceIdUtil.getResourceId(
                this, "personal_center_wallet_flow_unit", "string"), PrefUtil.getLong("voip_traffic_account_balance", 0L)));
    }

    // Loads the account balances in the background, then shows and caches them on the main thread.
    final void fetchAccountInfo() {
        // Bound to the main looper so the view updates run on the UI thread. The message carries
        // the fetched values, which are copied into the fields here.
        final Handler updaterHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(final Message message) {
                super.handleMessage(message);
                // The array order (saved, coins, bytes, minutes, cards) must match the array built
                // in the thread below; changing one without the other puts values in the wrong
                // rows and pref keys.
                long[] values = (long[]) message.obj;
                savedBalance = values[0];
                coinsBalance = values[1];
                trafficBytes = values[2];
                minutesBalance = values[3];
                cardsCount = values[4];
                // The minutes value is divided by 60 and rounded up, so 125 becomes 3, 120 stays 2
                // and 0 stays 0.
                remainMinutes = (int) Math.ceil(minutesBalance / 60.0);
                // Same formatting as in onResume, now using the fetched values instead of the
                // stored ones.
                accountView.setText(String.valueOf((double) savedBalance / 100));
                cashView.setText(getString(ResourceIdUtil.getResourceId(
                        WalletCenter.this, "personal_center_wallet_cash_unit", "string"),
                        String.format(Locale.US, "%.2f", (double) coinsBalance / 100)));
                couponView.setText(getString(ResourceIdUtil.getResourceId(
                        WalletCenter.this, "personal_center_wallet_coupon_unit", "string"), cardsCount));
                dialView.setText(getString(ResourceIdUtil.getResourceId(
                        WalletCenter.this, "personal_center_wallet_dial_unit", "string"), remainMinutes));
                flowView.setText(getString(ResourceIdUtil.getResourceId(
                        WalletCenter.this, "personal_center_wallet_flow_unit", "string"), trafficBytes));
                // Stores the fetched values under the keys that onResume and the click listener
                // read, so the next visit starts from them. minutesBalance is not stored, so after
                // the activity is recreated remainMinutes starts again from the intent value.
                PrefUtil.putLong2("SAVED_ACCOUNT_BALANCE", savedBalance);
                PrefUtil.putLong2("CASH_ACCOUNT_BALANCE", coinsBalance);
                PrefUtil.putLong2("CARD_ACCOUNT_COUNT", cardsCount);
                PrefUtil.putLong2("voip_traffic_account_balance", trafficBytes);
            }
        };

        // The network read runs off the main thread. Each call starts a new thread, so a resume
        // followed by a reward exchange can have two fetches in flight, and the message handled
        // last decides what is shown.
        Thread thread = new Thread() {
            @Override
            public final void run() {
                String json = RewardDialogHelper.fetchAccountInfo();
                // A null response only logs; views, fields and prefs keep their current values.
                if (json == null) {
                    Log.e("WallCenter", "response null");
                    return;
                }
                try {
                    JSONObject response = new JSONObject(json);
                    // optJSONObject yields null when "result" is absent, and getLong throws on a
                    // missing key. Either way the catch skips the message, so the views, prefs
                    // and fields keep their old values.
                    JSONObject result = response.optJSONObject("result");
                    long[] values = new long[] {result.getLong("saved"), result.getLong("coins"),
                            result.getLong("bytes"), result.getLong("minutes"), result.getLong("cards")};
                    // Sent only after all five values are read.
                    updaterHandler.obtainMessage(0, values).sendToTarget();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Dispatches taps on WalletCenter's title bar and rows by comparing the tapped view's id with ids
 * looked up by resource name. Most branches start another activity, passing either values stored
 * in PrefUtil or fields read from the WalletCenter it holds. The reward branch shows a dialog
 * whose success callback reruns fetchAccountInfo so the shown balances update.
 */
package com.daltedex.touchlife.activity;

import android.content.Intent;
import android.view.View;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.websearch.WebSearchUrlString;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.touchlife.utils.RewardDialogHelper;
import com.daltedex.utils.ResourceIdUtil;

final class WalletCenterClickListener implements View.OnClickListener
{
	/**
	 * Used as the Context for id lookups and intents, and as the source of remainMinutes and
	 * effectiveMinutes.
	 */
	final WalletCenter	walletCenter;
	
	WalletCenterClickListener(WalletCenter mainActivity) { walletCenter = mainActivity; }
	
	@Override
	public final void onClick(final View v) {
		// Ids are resolved on every tap. A view whose id matches none of the seven falls through
		// every branch and nothing happens.
		final int backButton =	ResourceIdUtil.getResourceId(walletCenter, "titlebar_back", "id"),
				setting = ResourceIdUtil.getResourceId(walletCenter, "titlebar_setting", "id"),
				cash = ResourceIdUtil.getResourceId(walletCenter, "cash", "id"),
				coupon = ResourceIdUtil.getResourceId(walletCenter, "coupon", "id"),
				dial = ResourceIdUtil.getResourceId(walletCenter, "dial", "id"),
				flow = ResourceIdUtil.getResourceId(walletCenter, "flow", "id"),
				reward = ResourceIdUtil.getResourceId(walletCenter, "reward", "id");
		final int id = v.getId();
		
		if (id == backButton) { walletCenter.onBackPressed(); }
		else if (id == setting) {
            Intent intent = new Intent(walletCenter, TouchLifePageActivity.class);
            intent.putExtra("EXTRA_URL_STRING", WalletCenter.ACCOUNT_DETAILS_URL);
            intent.putExtra("EXTRA_SHOW_BACK_ON_MAIN_PAGE", true);
            intent.putExtra("EXTRA_SHOW_TAB_BAR", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            walletCenter.startActivity(intent);
        }
		else if (id == cash) {
			Intent intent = new Intent(walletCenter, CashCenter.class);
			// Passes the stored cash balance in hundredths, which is the last fetched or cached
			// value, not a fresh read.
			intent.putExtra("CASH", PrefUtil.getLong("CASH_ACCOUNT_BALANCE", 0L));
			walletCenter.startActivity(intent);
		}
		else if (id == coupon) {
			Intent intent = new Intent(walletCenter, TouchLifePageActivity.class);
			intent.putExtra("EXTRA_URL_STRING", WebSearchUrlString.getCouponUrl());
			intent.putExtra("EXTRA_SHOW_BACK_ON_MAIN_PAGE", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			walletCenter.startActivity(intent); }
		else if (id == dial) {
            Intent intent = new Intent(walletCenter, C2CCenter.class);
            // Either value can be -1 when the extra never came with WalletCenter's intent; for
            // remainMinutes this also requires that no fetch has succeeded yet.
            intent.putExtra("remain_minutes", walletCenter.remainMinutes);
            intent.putExtra("effective_minutes", walletCenter.effectiveMinutes);
            walletCenter.startActivity(intent);
		}
		else if (id == flow) {
			Intent intent = new Intent(walletCenter, TrafficCenter.class);
			intent.putExtra("traffic", PrefUtil.getLong("voip_traffic_account_balance", 0L));
			walletCenter.startActivity(intent); }
		else if (id == reward) {
            RewardDialogHelper.showRewardDialog(walletCenter, new RewardDialogHelper.ExchangeCallback() {
                @Override
                public void onSuccess() {
                    // Reruns the fetch after a successful exchange so the rows and stored values
                    // show the new balances.
                    walletCenter.fetchAccountInfo();
                }
            });
        }
	}
}

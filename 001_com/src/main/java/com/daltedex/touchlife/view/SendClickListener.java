/*
 * Handles taps on send. With no network it shows a short toast and stops, and with no listener it
 * stops silently. Otherwise it calls onSendStarted, disables send so repeat taps are ignored until
 * RedeemResultHandler re-enables it, and starts a RedeemRequestThread bound to a main-looper
 * handler.
 */
package com.daltedex.touchlife.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.daltedex.utils.NetUtil;

final class SendClickListener implements View.OnClickListener {
	final CompRewardInput outer;

	SendClickListener(CompRewardInput compReward) {
		outer = compReward;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public final void onClick(View v) {
		if (!NetUtil.isNetworkAvailable(outer.context)) {
			Toast.makeText(outer.context, "当前网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if (outer.listener == null) return;
		outer.listener.onSendStarted();
		outer.sendButton.setEnabled(false);
		Handler handler = new RedeemResultHandler(this, Looper.getMainLooper());
		Thread sendThread = new RedeemRequestThread(this, handler);
		sendThread.start();
	}
}

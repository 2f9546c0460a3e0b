/*
 * Delivers the redeem outcome on the looper it is given, the main looper when created by
 * SendClickListener. Each message re-enables send and passes msg.what, a server result code or -1,
 * to the listener's onSendResult.
 */
package com.daltedex.touchlife.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class RedeemResultHandler extends Handler {
	final SendClickListener owner;

	RedeemResultHandler(SendClickListener compRewardInput, Looper looper) {
		super(looper);
		owner = compRewardInput;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		owner.outer.sendButton.setEnabled(true);
		owner.outer.listener.onSendResult(msg.what);
	}
}

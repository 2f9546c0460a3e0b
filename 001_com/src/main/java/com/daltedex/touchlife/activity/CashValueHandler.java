/*
 * Runs on the looper it is given and, for any message, shows the activity's coinCount as
 * hundredths with two decimals, for example 250 as 2.50.
 */
package com.daltedex.touchlife.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Locale;

final class CashValueHandler extends Handler {
	final CashCenter activity;
	CashValueHandler(CashCenter parent, Looper looper) {
		super(looper);
		activity = parent;
	}
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.cashView.setText(String.format(Locale.US, "%.2f", activity.coinCount/100.0));
	}
}

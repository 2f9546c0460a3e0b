/*
 * Fetches account info off the main thread and parses its result object into five counters on the
 * CashCenter. It then sends an empty message so the handler can update the screen. A null
 * response, a missing result object, or a missing or non-numeric key ends the run before the
 * message is sent, so the display stays as it was.
 */
package com.daltedex.touchlife.activity;

import android.os.Handler;
import android.util.Log;

import com.daltedex.touchlife.utils.RewardDialogHelper;

import org.json.JSONObject;

final class CashFetchThread extends Thread {
	final CashCenter activity;
	final Handler handler;
	CashFetchThread(CashCenter activity, Handler handler) {
		super();
		this.activity = activity;
		this.handler = handler;
	}
	@Override
	public final void run() {
		String response = RewardDialogHelper.fetchAccountInfo();
		if (response == null) {
			Log.e("WallCenter","response null");
			return;
		}
		JSONObject json= null;
		try {
			json = new JSONObject(response);
			JSONObject result = json.optJSONObject("result");
			String userId = result.optString("");
			activity.savedAmount = result.getLong("saved");
			activity.coinCount = result.getLong("coins");
			activity.bytesCount = result.getLong("bytes");
			activity.minutesCount = result.getLong("minutes");
			activity.cardCount = result.getLong("cards");
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

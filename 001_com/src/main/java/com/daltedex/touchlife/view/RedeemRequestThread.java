/*
 * Runs the redeem request off the main thread. It builds a signed URL carrying the input text in
 * upper case, posts an empty JSON object to it, and sends the integer result_code to the handler
 * as a message's what value. It sends -1 instead when there is no response or the body cannot be
 * parsed. The debug server from preferences replaces OEM_TOUCHLIFE_URL when ENABLE_DEBUG_SERVER is
 * set.
 */
package com.daltedex.touchlife.view;

import android.os.Handler;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.touchlife.net.NetUrls;
import com.daltedex.touchlife.utils.TouchLifeConstants;
import com.daltedex.utils.HttpChannel2;

import java.util.TreeMap;

import org.json.JSONObject;

final class RedeemRequestThread extends Thread {
	final Handler handler;
	final SendClickListener owner;

	RedeemRequestThread(SendClickListener compRewardInput, Handler handler) {
		owner = compRewardInput;
		this.handler = handler;
	}

	@Override
	public final void run() {
		String url;
		if (PrefUtil.getKeyBoolean("ENABLE_DEBUG_SERVER")) {
			String debugServer = PrefUtil.getKeyString("TEST_TL_SERVER");
			int debugServerPort = PrefUtil.getKeyInt("TEST_TL_SERVER_PORT");
			url = String.format("http://%s:%s%s?redeem_code=%s", debugServer, debugServerPort,
					"/redeem/exchange", owner.outer.inputField.getText().toString().toUpperCase());
			url = NetUrls.appendSignParams(url, true, true, true);
		} else {
			// The parameters go into a key-sorted TreeMap, and buildUrl joins them to the OEM base
			// address and the path.
			TreeMap<String, Object> params = new TreeMap<String, Object>();

			params.put("redeem_code", owner.outer.inputField.getText()
					.toString().toUpperCase());
			url = NetUrls.buildUrl(TouchLifeConstants.OEM_TOUCHLIFE_URL,
					"/redeem/exchange", params, true, true, true);
		}
		String jsonStr = HttpChannel2.postJson(url, new JSONObject());
		// A code that is none of the server's result codes shows the server-error tip and frees the
		// send button again.
		if (jsonStr == null) {
			Log.e("WallCenter", "response null");
			handler.sendEmptyMessage(-1);
			return;
		}
		// A body with no integer result_code makes getInt throw, which also ends as -1.
		try {
			final JSONObject jsonResponse = new JSONObject(jsonStr);
			int resultCode = jsonResponse
					.getInt(TouchLifeConstants.RESULT_CODE_KEY);
			handler.sendEmptyMessage(resultCode);
		} catch (final Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
	}
}

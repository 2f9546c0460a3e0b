/*
 * Receives a payment result string and passes it back to the page: it logs in debug builds, then
 * posts to the host activity's UI thread a load of javascript:callback('result') into the owner's
 * WebView.
 */
package com.daltedex.webview;

import android.app.Activity;
import android.util.Log;

import com.daltedex.pay.helper.StringCallback;
import com.daltedex.utils.debug.DebugLog;

final class PhoneServiceJsInterface$14 implements StringCallback
{

    final String callbackName;
    final PhoneServiceJsInterface owner;

    @Override
    public final void onResult(final String result)
    {
        if(DebugLog.DBG)
        {
            Log.e("dev", (new StringBuilder("weixinpay onFinished: ")).append(callbackName).append(" ").append(result).toString());
        }
        Activity activity = owner.host.getActivity();
        // result is final so the posted Runnable can read it after onResult returns.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                owner.webView.loadUrl((new StringBuilder("javascript:")).append(callbackName).append("('").append(result).append("')").toString());
            }
        });
    }

    PhoneServiceJsInterface$14(PhoneServiceJsInterface owner, String callbackName)
    {
        this.owner = owner;
        this.callbackName = callbackName;
    }
}

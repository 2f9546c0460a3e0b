/*
 * Starts an AliPay payment from the page: it first disables the proxy for the host activity, then
 * dispatches payInfo through PayDispatcher with an ActivityRequest. The payment result arrives in
 * a StringCallback, which calls the named page function with the result string wrapped in single
 * quotes.
 */
package com.daltedex.webview;

import com.daltedex.pay.PayChannel;
import com.daltedex.pay.PayDispatcher;
import com.daltedex.pay.helper.StringCallback;
import com.daltedex.pay.request.ActivityRequest;
import com.daltedex.utils.debug.DebugLog;

final class PhoneServiceJsInterface$13 implements Runnable
{

    final String payInfo;
    final String callbackName;
    final PhoneServiceJsInterface owner;

    @Override
    public void run()
    {
        DebugLog.debug("WebViewClient", "proxy reset");
        ProxyUtil.disableProxy(owner.host.getActivity(), owner.host.getActivity().getApplicationInfo().className);
        PayDispatcher.pay(PayChannel.AliPay, new ActivityRequest(owner.host.getActivity(), payInfo), new StringCallback() {

            @Override
            public final void onResult(String result)
            {
                if(DebugLog.DBG)
                {
                    DebugLog.infoClass(getClass(), (new StringBuilder("javascript:")).append(callbackName).append("('").append(result).append("')").toString());
                }
                // For callback 'onPay' and result 'ok' this loads javascript:onPay('ok'); the
                // debug log above prints the same string.
                owner.webView.loadUrl((new StringBuilder("javascript:")).append(callbackName).append("('").append(result).append("')").toString());
            }
        });
    }

    PhoneServiceJsInterface$13(PhoneServiceJsInterface owner, String payInfo, String callbackName)
    {
        this.owner = owner;
        this.payInfo = payInfo;
        this.callbackName = callbackName;
    }
}

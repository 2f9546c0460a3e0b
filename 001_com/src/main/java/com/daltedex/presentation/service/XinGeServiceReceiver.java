/*
 * Handles two XG push callbacks. A text message's content is wrapped in XingePigeonData and handed
 * to the system's pigeon delivery. A successful registration compares the account token with the
 * stored "XINGE" token. If it changed, the sent-to-server flag is cleared. Unless that flag is
 * still set, the receiver runs an unbind request, stores the token, and runs a bind request. This
 * matches the GCM service's flow under the "GCM" key. Every other callback does nothing.
 */
package com.daltedex.presentation.service;

import android.content.Context;

import com.daltedex.noah.presentation.pigeon.PigeonRegistration;
import com.daltedex.noah.presentation.pigeon.XingePigeonData;
import com.daltedex.noah.presentation.pigeon.XingePigeonRequest;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class XinGeServiceReceiver extends XGPushBaseReceiver {

    public static final String PRESENTATION_PUSH_MESSAGE = "push_message_trigger";
    public static final String UPDATE_PUSH_MESSAGE = "update_push_message";

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Null context or message means the message is dropped without logging.
        if (context == null || message == null)
            return;

        String temp = message.getContent();
        if (PresentationSystem.DUMPINFO)
            android.util.Log.i("scyuan", "msg" + temp);
        // The raw content string is passed on unparsed, so any format checks happen in
        // XingePigeonData.
        XingePigeonData pigeonData = new XingePigeonData(temp);
        PresentationSystem.getInstance().getPigeonDelivery().onMessageReceived(pigeonData);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        // Only error code 0 is handled. A failed registration is ignored and not retried.
        if (errorCode == 0) {
            if (PresentationSystem.DUMPINFO)
                android.util.Log.i("scyuan", "on Register Xinge account token: " + message.getAccount());

            String accountTokenString = message.getAccount();
            String history = PresentationSystem.getInstance().getHistoryManager().getThirdpartyToken("XINGE");
            // Example: stored token "a" and new token "b" clear the flag, so the check below fails
            // and the receiver registers again. If the stored token is also "b" and the flag is
            // true, it returns early.
            if (!accountTokenString.equals(history)) {
                if (PresentationSystem.DUMPINFO)
                    android.util.Log.i("scyuan", "account token has been changed");
                // Clearing the flag before the check forces a fresh unbind and bind even if the
                // old token had been sent.
                PresentationSystem.getInstance().getHistoryManager().setSendToServerResult("XINGE", false);
            }
            if (PresentationSystem.getInstance().getHistoryManager().getSendToServerResult("XINGE")) {
                if (PresentationSystem.DUMPINFO)
                    android.util.Log.i("scyuan", "has send to server");
                return;
            }
            // The new token is saved after the unbind and before the bind. This method never sets
            // the sent flag to true.
            XingePigeonRequest unbindRequest = new XingePigeonRequest("unbind");
            PigeonRegistration.getInstance().runRegistration(unbindRequest);

            PresentationSystem.getInstance().getHistoryManager().setThirdpartyToken("XINGE", accountTokenString);

            XingePigeonRequest bindRequest = new XingePigeonRequest("bind");
            PigeonRegistration.getInstance().runRegistration(bindRequest);

            return;

        }
    }

    /**
     * Unregister, tag and notification callbacks are required by the base receiver but have no
     * effect here.
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onNotifactionClickedResult(Context context,
            XGPushClickedResult message) {
    }

    @Override
    public void onNotifactionShowedResult(Context context,
            XGPushShowedResult notifiShowedRlt) {
    }

}

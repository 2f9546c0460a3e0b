/*
 * Receives XG push SDK callbacks. Text messages are wrapped as XingePigeonData and handed to the
 * presentation system's pigeon delivery, and successful registrations sync the XINGE account with
 * the pigeon server. The history manager keeps both the stored token and a sent-to-server flag
 * under the XINGE key, which this receiver reads and resets. The notification, unregister and tag
 * callbacks do nothing.
 */
package com.daltedex.presentation.service;

import android.content.Context;
import android.util.Log;

import com.daltedex.noah.presentation.pigeon.PigeonRegistration;
import com.daltedex.noah.presentation.pigeon.XingePigeonData;
import com.daltedex.noah.presentation.pigeon.XingePigeonRequest;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class XinGeServiceReceiver extends XGPushBaseReceiver {
	
	public final static String UPDATE_PUSH_MESSAGE = "update_push_message";
	public final static String PRESENTATION_PUSH_MESSAGE = "push_message_trigger";
	
    @Override
    public void onNotifactionClickedResult(Context arg0,
            XGPushClickedResult arg1) {
    }

    @Override
    public void onNotifactionShowedResult(Context arg0, XGPushShowedResult arg1) {
    }

    @Override
    public void onUnregisterResult(Context arg0, int arg1) {
    }

    @Override
    public void onSetTagResult(Context arg0, int arg1, String arg2) {
    }

    @Override
    public void onDeleteTagResult(Context arg0, int arg1, String arg2) {
    }

    @Override
    public void onTextMessage(final Context context, final XGPushTextMessage message) {
        // A null context or message ends the callback without delivering anything.
        if (context == null || message == null) {
            return;
        }
        String msg = message.getContent();
		if(PresentationSystem.DUMPINFO ) Log.i("scyuan", "msg" + msg);
        // The content string is passed to XingePigeonData as received, with no parsing here.
        XingePigeonData xingeData = new XingePigeonData(msg);
        PresentationSystem.getInstance().getPigeonDelivery().onMessageReceived(xingeData);
    }
    
    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        // A nonzero error code is ignored, leaving the stored token and flag unchanged.
        if (errorCode == 0) {
        	if(PresentationSystem.DUMPINFO ) Log.i("scyuan", "on Register Xinge account token received");

            String account = message.getAccount();

            String old = PresentationSystem.getInstance().getHistoryManager().getThirdpartyToken("XINGE");
            // If no token is stored and old is null, equals returns false, so a first registration
            // is treated like a changed account and the sent flag is cleared.
            if (!account.equals(old)) {
                //token has been changed
				if(PresentationSystem.DUMPINFO ) Log.i("scyuan", "account token has been changed");
                PresentationSystem.getInstance().getHistoryManager().setSendToServerResult("XINGE", false);
            }

            // For example, an account equal to the stored one with the flag true returns here. A
            // new account had its flag just cleared, so it goes on to register.
            if (PresentationSystem.getInstance().getHistoryManager().getSendToServerResult("XINGE")) {
				if(PresentationSystem.DUMPINFO ) Log.i("scyuan", "has send to server");
                return;
            }

            // send to server
            XingePigeonRequest xingePigeonRequest = new XingePigeonRequest("unbind");
            PigeonRegistration.getInstance().runRegistration(xingePigeonRequest);
            PresentationSystem.getInstance().getHistoryManager().setThirdpartyToken("XINGE", account);
            XingePigeonRequest xingePigeonRequest2 = new XingePigeonRequest("bind");
            PigeonRegistration.getInstance().runRegistration(xingePigeonRequest2);
        }
    }
}

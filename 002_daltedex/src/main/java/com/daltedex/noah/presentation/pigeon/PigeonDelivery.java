/*
 * Routes each received PigeonData in two independent steps. Its silent trigger is parsed first, so
 * the fids in it are recorded with the history manager and a forced update follows even when the
 * rest of the message is unusable. The visible message is forwarded only if its service id,
 * message id and data are all non-empty and the service id is among the registered ones. It is
 * then counted by the statistic uploader and handed to the message driver.
 */
package com.daltedex.noah.presentation.pigeon;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.history.PresentHistoryManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class PigeonDelivery {

    public void onMessageReceived(PigeonData data) {

        processSilentMessage(data.getSilentPushMessage());

        if (TextUtils.isEmpty(data.getServiceId()) || TextUtils.isEmpty(data.getMessageId())
                || TextUtils.isEmpty(data.getData())) {
            return;
        }
        if (!PresentationSystem.getInstance().getRegisterServiceIds().contains(data.serviceId)) {
            return;
        }
        // Statistics are recorded before delivery, so a RemoteException from the driver still
        // leaves the item counted.
        PresentationSystem.getInstance().getPresentStatisticUploader().addNotificationItem(
                data.getServiceId(), data.getMessageId(), data.getVersion());
        try {
            PresentationSystem.getInstance().getMessageDriver().onMessageReceived(
                    data.getServiceId(), data.getMessageId(), data.getData());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Process silent push message: records the fids it carries and, if any fids are pending,
     * forces a presentation update.
     */
    private void processSilentMessage(String silentMessage) {
        PresentHistoryManager phm = PresentationSystem.getInstance().getHistoryManager();

        if (PresentationSystem.DUMPINFO) {
            Log.i("pushdebug", "silent Message: " + silentMessage);
        }
        if (TextUtils.isEmpty(silentMessage)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(silentMessage);
            // A missing "fid" array or malformed JSON throws and is caught below; fids added
            // before the failure stay recorded.
            JSONArray fidArray = obj.getJSONArray("fid");
            for (int i = 0; i < fidArray.length(); i++) {
                Object fid = fidArray.get(i);
                // Non-string entries, such as numbers, are skipped.
                if (fid instanceof String) {
                    if (PresentationSystem.DUMPINFO) {
                        Log.i("pushdebug", "fid: " + (String) fid);
                    }
                    phm.setReceivedNewFids((String) fid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Checks the whole pending set, so fids left over from earlier messages also trigger the
        // update even when this message added none.
        if (!phm.getReceivedNewFids().isEmpty()) {
            PresentationSystem.getInstance().forceUpdate(0);
        }
    }

}

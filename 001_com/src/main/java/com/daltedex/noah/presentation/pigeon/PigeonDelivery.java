/*
 * Handles an incoming push message from any platform. The silent trigger is processed first: fids
 * listed in its JSON are recorded with the history manager, and if any fids are pending an
 * immediate forced update follows. A regular message with service id, message id and data is then
 * counted for statistics and passed to the message driver, but only when its service id is
 * registered.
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
        if (!TextUtils.isEmpty(data.getServiceId()) &&
                !TextUtils.isEmpty(data.getMessageId()) &&
                !TextUtils.isEmpty(data.getData())) {
            // Messages for unregistered services are dropped before any statistics are recorded.
            if (!PresentationSystem.getInstance().getRegisterServiceIds().contains(data.serviceId)) {
                return;
            }
            PresentationSystem.getInstance().getPresentStatisticUploader().
                    addNotificationItem(data.getServiceId(), data.getMessageId(), data.getVersion());
            try {
                PresentationSystem.getInstance().getMessageDriver().onMessageReceived(data.getServiceId(), data.getMessageId(),
                        data.getData());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void processSilentMessage(String data) {
        PresentHistoryManager manager = PresentationSystem.getInstance().getHistoryManager();
        if (PresentationSystem.DUMPINFO) {
            Log.i("noah_debug", "silent Message: " + data);
        }
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            JSONArray fids = json.getJSONArray("fid");
            for (int i = 0; i < fids.length(); i++) {
                Object obj = fids.get(i);
                // Only string entries are recorded; numbers or objects in the fid array are
                // skipped.
                if (obj instanceof String) {
                    if (PresentationSystem.DUMPINFO) {
                        Log.i("noah_debug", "fid: " + (String) obj);
                    }
                    manager.setReceivedNewFids((String) obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The check covers the whole pending set, so fids recorded before this message also force
        // an update.
        if (!manager.getReceivedNewFids().isEmpty()) {
            PresentationSystem.getInstance().forceUpdate(0);
        }
    }
}

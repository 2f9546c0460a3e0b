/*
 * Ties the "Presentation" data item to the update framework it extends and turns update outcomes
 * into calls on PresentationSystem. A successful update reloads the local config, while no update
 * or a failed one triggers a broadcast. When push data is matched, fids announced by silent pushes
 * are compared against the current config text. Fids found there are cleared from the history
 * manager, and the rest stay pending. The average check count of the pending fids then picks a
 * wait for the next forced update, so retries are driven by the history manager's shared fid
 * state.
 */
package com.daltedex.noah.presentation.ararat;

import android.util.Log;

import com.daltedex.noah.ararat.AraratData;
import com.daltedex.noah.ararat.DataVersionManager;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.history.PresentHistoryManager;

import java.util.Iterator;
import java.util.Set;

public class PresentationAraratData extends AraratData {

    /**
     * Shared with the request and result classes in this package, so all three name the same data
     * item.
     */
    static final String PRESENT_DATANAME = "Presentation";

    private static final int BACKCUP_NUM = 10;

    private static final String TAG = "PresentationAraratData";

    /**
     * Waits handed to forceUpdate, chosen by the average check count: the wait shrinks from 70 000
     * to 10 000 as fids are checked more often.
     */
    private static final int FIRST_WAIT_TIME = 70 * 1000;
    private static final int SECOND_WAIT_TIME = 20 * 1000;
    private static final int THIRD_WAIT_TIME = 10 * 1000;

    public PresentationAraratData() {
        super(PRESENT_DATANAME);
        conf = new PresentationDataConf();
        // The request is built from the same conf object created on the line above, so it reads
        // its parameters from that conf.
        request = new PresentationDataRequest(conf);
        result = new PresentationDataResult();
        versionManager = new DataVersionManager(PRESENT_DATANAME, BACKCUP_NUM);
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        PresentationSystem.getInstance().loadlocalConfig();
    }

    @Override
    protected void onNoUpdate() {
        super.onNoUpdate();
        if (PresentationSystem.DUMPINFO) {
            Log.d(TAG, "no update");
        }
        PresentationSystem.getInstance().broadcast();
    }

    @Override
    protected void onUpdateFailed() {
        super.onUpdateFailed();
        if (PresentationSystem.DUMPINFO) {
            Log.d(TAG, "update failed");
        }
        PresentationSystem.getInstance().broadcast();
    }

    @Override
    protected void matchPushData() {
        super.matchPushData();
        // Nothing is matched unless at least one push service flag is on.
        if (!PresentationSystem.getGCMServiceOn() && !PresentationSystem.getXingeServiceOn()) {
            return;
        }

        String config = PresentationSystem.getInstance().getCurrentConfig();
        PresentHistoryManager phm = PresentationSystem.getInstance().getHistoryManager();

        Set<String> fidSet = phm.getReceivedNewFids();
        Iterator<String> iterator = fidSet.iterator();
        while (iterator.hasNext()) {
            String fid = iterator.next();
            // A plain substring test on the whole config text: a fid that appears anywhere in it
            // counts as delivered and is cleared.
            if (config.contains(fid)) {
                phm.removeFidChecked(fid);
                if (PresentationSystem.DUMPINFO) {
                    Log.i("pushdebug", "remove fid = " + fid);
                }
            } else {
                // A fid not yet in the config is recorded again and stays pending for the
                // scheduling step below.
                phm.setReceivedNewFids(fid);
            }
        }

        fetchNewPresentations();
    }

    private void fetchNewPresentations() {
        PresentHistoryManager phm = PresentationSystem.getInstance().getHistoryManager();
        Set<String> fidSet = phm.getReceivedNewFids();
        int count = fidSet.size();
        // With no pending fid, no update is scheduled and the division below is never reached.
        if (count == 0) {
            return;
        }
        int sumTimes = 0;
        Iterator<String> iterator = fidSet.iterator();
        while (iterator.hasNext()) {
            String fid = iterator.next();
            sumTimes += phm.getFidCheckTimes(fid);
        }

        // Average check times over all pending fids
        int checkTimes = Math.round((float) sumTimes / (float) count);
        // Example: check counts 2 and 3 sum to 5 over 2 fids; 2.5 rounds to 3, which selects the
        // 10 000 wait.
        checkRepeatTimes(checkTimes);
    }

    private void checkRepeatTimes(int times) {
        if (PresentationSystem.DUMPINFO) {
            Log.i("pushdebug", "check times = " + String.valueOf(times));
        }
        // Only averages of 1, 2 and 3 schedule an update; an average of 0 or anything above 3
        // schedules none.
        if (times == 1) {
            PresentationSystem.getInstance().forceUpdate(FIRST_WAIT_TIME);
        } else if (times == 2) {
            PresentationSystem.getInstance().forceUpdate(SECOND_WAIT_TIME);
        } else if (times == 3) {
            // Limit most check with 3 times
            PresentationSystem.getInstance().forceUpdate(THIRD_WAIT_TIME);
        }
    }
}

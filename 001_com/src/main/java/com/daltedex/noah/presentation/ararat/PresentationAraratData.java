/*
 * Connects the Presentation data source to its configuration, request, result and version-history
 * objects, and reacts to how an update cycle ends. A successful update reloads the local config,
 * while no update or a failed update only broadcasts. When push data is matched and either push
 * service is on, fids already found in the current config are dropped from the history manager and
 * the rest are recorded again. The average check count of the pending fids then picks the delay
 * for a forced update.
 */
package com.daltedex.noah.presentation.ararat;

import android.util.Log;

import com.daltedex.noah.ararat.AraratData;
import com.daltedex.noah.ararat.DataVersionManager;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.history.PresentHistoryManager;

import java.util.Set;

public class PresentationAraratData extends AraratData {

	private static final String TAG = "PresentationAraratData";
	private static final String tag = "PresentationAraratData";
	static final String PRESENT_DATANAME = "Presentation";
	private static final int BACKCUP_NUM = 10;

	/**
	 * Forced-update delays in milliseconds: 70 s, 20 s and 10 s for average check counts of 1, 2
	 * and 3.
	 */
	private static final int FIRST_WAIT_TIME = 1000 * 70;
	private static final int SECOND_WAIT_TIME = 1000 * 20;
	private static final int THIRD_WAIT_TIME = 1000 * 10;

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

	public PresentationAraratData() {
		super(PRESENT_DATANAME);
		conf = new PresentationDataConf();
		// The request is built on the same conf instance that this object holds, so both read one
		// configuration.
		request = new PresentationDataRequest(conf);
		result = new PresentationDataResult();
		versionManager = new DataVersionManager(PRESENT_DATANAME, BACKCUP_NUM);
	}

	@Override
	protected void matchPushData() {
		super.matchPushData();
		if (PresentationSystem.getGCMServiceOn()
				|| PresentationSystem.getXingeServiceOn()) {
			String configData = PresentationSystem.getInstance()
					.getCurrentConfig();
			PresentHistoryManager manager = PresentationSystem.getInstance()
					.getHistoryManager();
			Set<String> fids = manager.getReceivedNewFids();
			for (String fid : fids) {
				// This is a plain substring test on the config text, so a fid that appears
				// anywhere in it counts as delivered.
				if (configData.contains(fid)) {
					manager.removeFidChecked(fid);
					if (PresentationSystem.DUMPINFO) {
						Log.i("noah_debug", "remove fid = " + fid);
					}
					continue;
				}
				manager.setReceivedNewFids(fid);
			}
			fetchNewPresentations();
		}
	}

	private void fetchNewPresentations() {
		PresentHistoryManager manager = PresentationSystem.getInstance()
				.getHistoryManager();
		Set<String> fids = manager.getReceivedNewFids();
		int fidNum = fids.size();
		// With no pending fids nothing is scheduled, and the average below never divides by zero.
		if (fidNum == 0) {
			return;
		}
		int times = 0;
		for (String fid : fids) {
			times += manager.getFidCheckTimes(fid);
		}
		// the average check count decides how soon the next forced update runs
		int avgCheckTimes = Math.round((float) times / (float) fidNum);
		checkRepeatTimes(avgCheckTimes);
	}

	private void checkRepeatTimes(int times) {
		if (PresentationSystem.DUMPINFO) {
			Log.i("noah_debug", "check times = " + String.valueOf(times));
		}
		// Averages outside 1 to 3, including 0, schedule no forced update.
		if (times == 1) {
			PresentationSystem.getInstance().forceUpdate(FIRST_WAIT_TIME);
		} else if (times == 2) {
			PresentationSystem.getInstance().forceUpdate(SECOND_WAIT_TIME);
		} else if (times == 3) {
			PresentationSystem.getInstance().forceUpdate(THIRD_WAIT_TIME);
		}
	}
}

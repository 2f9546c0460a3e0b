/*
 * Keeps each data item's last-update time, in epoch milliseconds, in the shared preferences file
 * "ararat", reached through a lazily created singleton.
 */
package com.daltedex.noah.ararat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

class Setting {
	private static final String PREF_NAME = "ararat";
	private SharedPreferences mPref = null;
	
	/**
	 * volatile lets the double-checked creation in getInst publish a fully built instance to other
	 * threads.
	 */
	private static volatile Setting mInstance = null;

	static Setting getInst() {
		// Double-check idiom
		if (mInstance == null) { // 1st check (no locking)
			synchronized (Setting.class) {
				if (mInstance == null) // 2nd check
					mInstance = new Setting();
			}
		}
		return mInstance;
	}

	@SuppressLint("InlinedApi")
	private Setting() {
		// Requires DataChannel.initialize to have run, since the context comes from its assist.
		mPref = DataChannel.getInstance().getAssist().getContext()
				.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
	}

	private static final String KEY_LAST_UPDATE = "lastupdate_";

	long getLastUpdate(String dataName) {
		// Returns 0 when nothing is stored, so a first interval check sees the whole epoch time as
		// elapsed.
		return mPref.getLong(KEY_LAST_UPDATE + dataName, 0);
	}
	
	void setLastUpdate(String dataName, long lastUpdate){
		// commit writes synchronously, so the value is on disk before the handler goes on.
		mPref.edit().putLong(KEY_LAST_UPDATE + dataName, lastUpdate).commit();
	}
}

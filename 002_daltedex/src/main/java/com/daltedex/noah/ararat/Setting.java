/*
 * Keeps one last-update time per data name in the shared preferences file named ararat; the file
 * is opened lazily from the channel's context.
 */
package com.daltedex.noah.ararat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

class Setting {
	private static volatile Setting mInstance;
	
	static Setting getInst() {
		if (mInstance == null) {
			synchronized (Setting.class) {
				if (mInstance == null) {
					mInstance = new Setting();
				}
			}
		}
		return mInstance;
	}
	
	private static final String PREF_NAME = "ararat";
	private static final String KEY_LAST_UPDATE = "lastupdate_";
	
	private SharedPreferences mPref;
	
	@SuppressLint("InlinedApi")
	private Setting() {
		mPref = DataChannel.getInstance().getAssist().getContext()
				.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
	}
	
	// return last time update completed
	long getLastUpdate(String dataname) {
		// Returns 0 when no time has been saved, so canUpdate sees a huge delta and allows a
		// refresh.
		return mPref.getLong(KEY_LAST_UPDATE + dataname, 0);
	}
	
	void setLastUpdate(String dataname, long time) {
		// commit writes the value to storage before returning.
		mPref.edit().putLong(KEY_LAST_UPDATE + dataname, time).commit();
	}

}

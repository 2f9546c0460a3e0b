/*
 * Manages the stored versions of one data name in AraratDatabase. rollBack deletes the entry at
 * the highest index, and clearBackup passes the index getMinIndex reports for the backup count to
 * clearOutdatedValue. clearAllData removes every value for the name. Each method returns true.
 */
package com.daltedex.noah.ararat;

import android.util.Log;

public class DataVersionManager {
	private final static String TAG = "DataVersionManager";
	private String mDataname;
	private int mBackupNum;

	public DataVersionManager(String dataname, int backupNum) {
		mDataname = dataname;
		// A negative or zero backup count is stored as 0.
		mBackupNum = backupNum > 0 ? backupNum : 0;
	}

	public boolean rollBack() {
		final long errorIndex = AraratDatabase.getInstance()
				.getMaxIndex(mDataname);
		AraratDatabase.getInstance().deleteVersionValue(mDataname, errorIndex);
		// Log it
		if (DataChannel.getInstance().getAssist().enableDebug()) {
			Log.w(TAG, "rool back error index: " + errorIndex);
		}
		return true;
	}

	public boolean clearBackup() {
		final long delta = AraratDatabase.getInstance().getMinIndex(mDataname,
				mBackupNum);
		AraratDatabase.getInstance().clearOutdatedValue(mDataname, delta);
		return true;
	}
	
	public boolean clearAllData(){
		AraratDatabase.getInstance().clearAllValue(mDataname);
		return true;
	}
}

/*
 * Wraps database calls for one data name: deleting the newest stored version, pruning versions
 * below an index the database derives from the backup count, or clearing them all.
 */
package com.daltedex.noah.ararat;

import android.util.Log;

public class DataVersionManager {
	private static final String TAG = "DataVersionManager";
	
	private String mDataname;
	private int mBackupNum;
	
	public DataVersionManager(String dataname, int backupNum) {
		mDataname = dataname;
		// A negative backup count becomes 0; every method here returns true whatever the database
		// does.
		mBackupNum = backupNum > 0 ? backupNum : 0;
	}
	
	public boolean rollBack() {
		long maxIndex = AraratDatabase.getInstance().getMaxIndex(mDataname);
		AraratDatabase.getInstance().deleteVersionValue(mDataname, maxIndex);
		if (DataChannel.getInstance().getAssist().enableDebug()) {
			Log.w(TAG, "rool back error index: " + maxIndex);
		}
		return true;
	}
	
	public boolean clearBackup() {
		long minIndex = AraratDatabase.getInstance().getMinIndex(mDataname, mBackupNum);
		AraratDatabase.getInstance().clearOutdatedValue(mDataname, minIndex);
		return true;
	}
	
	public boolean clearAllData() {
		AraratDatabase.getInstance().clearAllValue(mDataname);
		return true;
	}
}

/*
 * Holds the content fragments gathered during one fetch, which subclasses validate and combine;
 * getResult serves the stored version, or the subclass default when none is stored.
 */
package com.daltedex.noah.ararat;

import java.util.ArrayList;

public abstract class DataResult {
	protected final String mDataname;
	protected final ArrayList<String> mResult;
	
	public DataResult(String dataname) {
		mDataname = dataname;
		mResult = new ArrayList<String>();
	}

	protected abstract boolean checkData();

	protected abstract boolean checkFormat();

	final void clearResult() {
		mResult.clear();
	}
	
	protected final void appendResult(String content) {
		mResult.add(content);
	}
	
	protected abstract String getCurrentResult();
	
	public String getResult() {
		String result = AraratDatabase.getInstance().getVersionValue(mDataname);
		// null means no version has been stored for this name yet.
		if (result == null) {
			result = getDefaultResult();
		}
		return result;
	}
	
	protected abstract String getDefaultResult();
}

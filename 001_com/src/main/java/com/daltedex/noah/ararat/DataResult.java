/*
 * Holds the text chunks collected for one data item during a channel run and exposes the stored
 * version. Subclasses decide how the chunks combine in getCurrentResult and whether that passes
 * checkFormat and checkData.
 */
package com.daltedex.noah.ararat;

import java.util.ArrayList;

public abstract class DataResult {
	protected final String mDataname;
	protected final ArrayList<String> mResult;
	
	public DataResult(String dataname){
		mDataname = dataname;
		mResult = new ArrayList<String>();
	}
	
	protected abstract String getDefaultResult();
	
	/**
	 * Falls back to getDefaultResult when no version is stored yet.
	 */
	public String getResult(){
		String curValue = AraratDatabase.getInstance().getVersionValue(mDataname);
		if(curValue == null){
			curValue = getDefaultResult();
		} 
		return curValue;
	}
	
	final void clearResult(){
		mResult.clear();
	}
	
	protected final void appendResult(String newValue){
		mResult.add(newValue);
	}
	
	protected abstract String getCurrentResult();
	
	protected abstract boolean checkFormat();

	protected abstract boolean checkData();
}

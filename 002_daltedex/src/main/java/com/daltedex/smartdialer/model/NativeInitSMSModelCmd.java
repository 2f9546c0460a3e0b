/*
 * Hands one file description to TEngine.nativeInitSMSModel on execute; getResult reports its
 * boolean, false before execute runs.
 */
package com.daltedex.smartdialer.model;

public class NativeInitSMSModelCmd extends Cmd {

	private FileInfo mFile;
	private boolean mResult;
	
	public NativeInitSMSModelCmd(FileInfo file) {
		mFile = file;
	}
	
	@Override
	public String getId() {
		return "NativeInitSMSModelCmd";
	}

	@Override
	public void execute() {
		mResult = TEngine.nativeInitSMSModel(mFile);	
	}
	
	public boolean getResult() {
		return mResult;
	}
	
}

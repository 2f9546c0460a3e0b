/*
 * Passes an array of file descriptions and a type to TEngine.createYellowPageFile on execute and
 * keeps the int it returns; getResult is 0 until then.
 */
package com.daltedex.smartdialer.model;

public class NativeCreateYellowPageFileCmd extends Cmd {
	
	private FileInfo[] mFiles;
	private int mType;
	private int mResult;
	
	public NativeCreateYellowPageFileCmd(FileInfo[] files, int type) {
		mFiles = files;
		mType = type;
	}
	
	@Override
	public String getId() {
		return "NativeCreateYellowPageFileCmd";
	}

	@Override
	public void execute() {
		mResult = TEngine.createYellowPageFile(mFiles, mType);
	}
	
	public int getResult() {
		return mResult;
	}

}

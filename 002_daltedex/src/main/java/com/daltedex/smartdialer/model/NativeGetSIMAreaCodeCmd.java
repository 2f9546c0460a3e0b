/*
 * Reads an option string from TEngine with the first flag true; getResult is null until execute
 * runs.
 */
package com.daltedex.smartdialer.model;

public class NativeGetSIMAreaCodeCmd extends Cmd {

	private String mResult;

	@Override
	public String getId() {
		return "NativeGetSIMAreaCodeCmd";
	}

	@Override
	public void execute() {
		mResult = TEngine.nativeGetOption(true, 0, 0x1);
	}

	public String getResult() {
		return mResult;
	}
}

/*
 * Gets a caller-ID string for a number through TEngine. It uses the same length guard as the call
 * caller-ID command.
 */
package com.daltedex.smartdialer.model;

public class NativeGetSMSCallerIdResultCmd extends Cmd{

	private final int MAX_LENGTH = 30;
	private String mNumber;
	private String mResult;

	public NativeGetSMSCallerIdResultCmd(String number) {
		mNumber = number;
	}
	
	@Override
	public String getId() {
		return "NativeGetSMSCallerIdResultCmd";
	}

	@Override
	public void execute() {
		// Null or 30-plus-character numbers never reach TEngine, so the result stays null.
		if(mNumber == null || mNumber.length() >= MAX_LENGTH) {
			return;
		}
		mResult = TEngine.nativeGetSMSCallerIdResult(mNumber);
	}
	
	public String getResult() {
		return mResult;
	}

}

/*
 * Looks up a caller-ID result object for a number through TEngine when executed.
 */
package com.daltedex.smartdialer.model;

import com.daltedex.smartdialer.yellowpage.callerid.YellowPageCallerIdResult;

public class NativeGetCallerIdResultCmd extends Cmd {

	private final int MAX_LENGTH = 30;
	private String mNumber;
	private YellowPageCallerIdResult mResult;
	
	public NativeGetCallerIdResultCmd(String number) {
		mNumber = number;
	}
	
	@Override
	public String getId() {
		return "NativeGetCallerIdResultCmd";
	}

	@Override
	public void execute() {
		// A null number, or one of 30 or more characters, is skipped and getResult stays null; a
		// 29-character number is passed on.
		if(mNumber == null || mNumber.length() >= MAX_LENGTH) {
			return;
		}
		mResult = TEngine.nativeGetCallerIdResult(mNumber);
	}
	
	public YellowPageCallerIdResult getResult() {
		return mResult;
	}
}

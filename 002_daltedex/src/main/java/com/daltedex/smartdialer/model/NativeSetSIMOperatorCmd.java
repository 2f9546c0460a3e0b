/*
 * Sets the SIM operator in TEngine, keeping the current SIM area code. It clears the engine cache
 * afterwards, and reports the set call's boolean.
 */
package com.daltedex.smartdialer.model;

public class NativeSetSIMOperatorCmd extends Cmd {

	private String operator;
	private boolean mResult;

	public NativeSetSIMOperatorCmd(String operator) {
		this.operator = operator;
	}

	@Override
	public String getId() {
		return "NativeSetSIMOperatorCmd";
	}

	@Override
	public void execute() {
		mResult = TEngine.nativeSetOption(true, "", TEngine.getInst()
				.getSIMAreaCode(), operator, "", 0);
		// The cache is cleared whatever the set call returned.
		TEngine.nativeClearCache();
	}

	public boolean getResult() {
		return mResult;
	}
}

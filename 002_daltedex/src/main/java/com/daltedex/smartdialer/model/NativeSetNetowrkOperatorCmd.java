/*
 * Sets the network operator in TEngine, keeping the current network area code. It then clears the
 * engine cache, and reports the set call's boolean.
 */
package com.daltedex.smartdialer.model;

public class NativeSetNetowrkOperatorCmd extends Cmd {

	private String operator;
	private boolean mResult;

	public NativeSetNetowrkOperatorCmd(String operator) {
		this.operator = operator;
	}

	@Override
	public String getId() {
		return "NativeSetNetowrkOperatorCmd";
	}

	@Override
	public void execute() {
		mResult = TEngine.nativeSetOption(false, "", TEngine.getInst().getNetworkAreaCode(), operator, "", 0);
		// The cache is cleared after every set, whether or not it succeeded.
		TEngine.nativeClearCache();
	}

	public boolean getResult() {
		return mResult;
	}
}

/*
 * Reads an option string from TEngine with the first flag false; the SIM variant makes the same
 * call with true.
 */
package com.daltedex.smartdialer.model;

public class NativeGetNetworkAreaCodeCmd extends Cmd {

	private String mResult;

	@Override
	public String getId() {
		return "NativeGetNetworkAreaCodeCmd";
	}

	@Override
	public void execute() {
		mResult = TEngine.nativeGetOption(false, 0, 0x1);
	}

	public String getResult() {
		return mResult;
	}
}

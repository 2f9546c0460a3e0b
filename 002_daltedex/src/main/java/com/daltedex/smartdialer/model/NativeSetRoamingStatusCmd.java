/*
 * Passes a roaming flag to TEngine.nativeSetRoamingStatus, with a fixed second argument of 0, and
 * keeps the boolean it returns.
 */
package com.daltedex.smartdialer.model;

public class NativeSetRoamingStatusCmd extends Cmd {

	private boolean mResult;
	private boolean isRoaming;

	public NativeSetRoamingStatusCmd(boolean isRoaming) {
		this.isRoaming = isRoaming;
	}

	@Override
	public String getId() {
		return "NativeSetRoamingStatusCmd";
	}

	@Override
	public void execute() {
		mResult = TEngine.nativeSetRoamingStatus(isRoaming, 0);
	}

	public boolean getResult() {
		return mResult;
	}
}

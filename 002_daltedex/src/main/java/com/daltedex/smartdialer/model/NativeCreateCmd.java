/*
 * Runs one TEngine create call for a raw number and a roaming flag, picking the 64-bit or int call
 * by CPU architecture. Call execute before reading either getter.
 */
package com.daltedex.smartdialer.model;

import com.daltedex.utils.HardwareUtil;

public class NativeCreateCmd extends Cmd {

	private String mRaw;
	private boolean mIsRoaming;
	private int mResult;
	private long mResultX64;

	public NativeCreateCmd(String raw, boolean isRoaming) {
		mRaw = raw;
		mIsRoaming = isRoaming;
	}

	@Override
	public String getId() {
		return "NativeCreateCmd";
	}

	@Override
	public void execute() {
		// Only the field matching the architecture is set; the other stays 0.
		if (HardwareUtil.getCpuArchitecture().equals("x64")) {
			mResultX64 = TEngine.nativeCreateX64(mRaw, mIsRoaming);
		} else {
			mResult = TEngine.nativeCreate(mRaw, mIsRoaming);
		}		
	}
	
	public int getResult() {
		return mResult;
	}
	
	public long getResultX64() {
		return mResultX64;
	}
}

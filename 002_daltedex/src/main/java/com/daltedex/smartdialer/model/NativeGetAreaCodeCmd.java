/*
 * Asks TEngine for the area code of a native number handle, using the long or int variant by CPU
 * architecture; the result stays null until execute runs.
 */
package com.daltedex.smartdialer.model;

import com.daltedex.utils.HardwareUtil;

public class NativeGetAreaCodeCmd extends Cmd {

	private int mObj;	
	private long mObjX64;
	private String mResult;

	public NativeGetAreaCodeCmd(int object) {
		mObj = object;
	}
	
	public NativeGetAreaCodeCmd(long object) {
		mObjX64 = object;
	}
	
	@Override
	public String getId() {
		return "NativeGetAreaCodeCmd";
	}

	@Override
	public void execute() {
		// Each constructor fills only one handle field, so the one used must match the
		// architecture, or the call gets 0.
		if (HardwareUtil.getCpuArchitecture().equals("x64")) {
			mResult = TEngine.nativeGetAreaCodeX64(mObjX64);
		} else {
			mResult = TEngine.nativeGetAreaCode(mObj);
		}		
	}
	
	public String getResult() {
		return mResult;
	}
}

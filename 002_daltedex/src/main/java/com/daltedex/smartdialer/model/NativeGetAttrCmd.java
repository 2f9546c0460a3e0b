package com.daltedex.smartdialer.model;

import com.daltedex.utils.HardwareUtil;

/**
 * Fetches an attribute string of a given type for a native number handle through TEngine. The long
 * or int call is picked by CPU architecture at execute time.
 */
public class NativeGetAttrCmd extends Cmd {

	private int mObj;	
	private long mObjX64;
	private int mType;
	private String mResult;

	public NativeGetAttrCmd(int object, int type) {
		mObj = object;
		mType = type;
	}
	
	public NativeGetAttrCmd(long object, int type) {
		mObjX64 = object;
		mType = type;
	}
	
	@Override
	public String getId() {
		return "NativeGetAttrCmd";
	}

	@Override
	public void execute() {
		// Only one handle field was set by the constructor; it must match this architecture check,
		// or the call receives 0.
		if (HardwareUtil.getCpuArchitecture().equals("x64")) {
			mResult = TEngine.nativeGetAttrX64(mObjX64, mType);
		} else {
			mResult = TEngine.nativeGetAttr(mObj, mType);
		}		
	}
	
	public String getResult() {
		return mResult;
	}
}

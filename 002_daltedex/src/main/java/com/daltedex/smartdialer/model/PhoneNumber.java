/*
 * Wraps a raw phone number and a native handle that TEngine creates once, in the constructor.
 * Every getter first checks the CPU architecture to choose the long or int handle and the matching
 * engine call. A zero handle, left when TEngine was not initialized, makes each getter log under
 * TLog.DBG and return the empty string. The two attribute getters turn four English engine texts
 * into the label constants.
 */
package com.daltedex.smartdialer.model;

import com.daltedex.utils.HardwareUtil;
import com.daltedex.utils.debug.TLog;

public class PhoneNumber {
	public static final String EMPTY_STR = "";
	
	/**
	 * Labels returned in place of the engine's matching attribute texts in getAttr and
	 * getAttrAbbrev.
	 */
	public static final String LOCAL_NUMBER = "本地电话";
	public static final String SERVICE_NUMBER = "热线电话";
	public static final String VOIP_NUMBER = "网络电话";
	public static final String TAIWAN_NUMBER = "台湾长途电话";
	
	/**
	 * Format types for getFormatted; values from 0 to 9 are passed on, and anything outside that
	 * is treated as 0.
	 */
	public static final int FORMAT_NORMALIZED = 0;
	public static final int FORMAT_LOCAL = 1;
	public static final int FORMAT_NATIONAL = 2;
	public static final int FORMAT_INTERNATIONAL = 3;
	public static final int FORMAT_LOCAL_NOAREA = 4;
	public static final int FORMAT_DOMESTIC_TRUNK = 5;
	public static final int FORMAT_DOMESTIC_NOTRUNK = 6;
	public static final int FORMAT_INTERNATIONAL_NOPREFIX = 7;
	public static final int FORMAT_INTERNATIONAL_PLUS = 8;
	public static final int FORMAT_INTERNATIONAL_PREFIX = 9;
	public static final int FORMAT_INVALID = 10;
	/**
	 * Attribute types; getAttr uses ATTR_FORMAT_FULL and getAttrAbbrev uses ATTR_FORMAT_ABRREV.
	 */
	public static final int ATTR_FORMAT_BASE = 0;
	public static final int ATTR_FORMAT_FULL = 1;
	public static final int ATTR_FORMAT_AREAMAPPING = 2;
	public static final int ATTR_FORMAT_ABRREV = 3;
	public static final int ATTR_FORMAT_INVALID = 4;
	
	public static final String UNKNOWN_NUMBER = "-1";
	public static final String PRIVATE_NUMBER = "-2";
	public static final String PAYPHONE_NUMBER = "-3";
	
	/**
	 * At most one handle is nonzero, the one matching the architecture; both are 0 when TEngine
	 * was not initialized at construction.
	 */
	private final int nativeObject;	
	private final long nativeObjectX64;
	private final String mRaw;
	
	public PhoneNumber(String raw) {
		this(raw, false);
	}
	
	/**
	 * The flag is passed on to the engine create call as its second argument.
	 */
	public PhoneNumber(String raw, boolean useNetworkAreaCode) {
		mRaw = raw;
		// The handle is created only here, so an instance built before TEngine is initialized
		// never gets one.
		if (TEngine.isInitialized()) {
			if (HardwareUtil.getCpuArchitecture().equals("x64")) {
				nativeObjectX64 = TEngine.getInst().createX64(raw, useNetworkAreaCode);
				nativeObject = 0;
			} else {
				nativeObjectX64 = 0;
				nativeObject = TEngine.getInst().create(raw, useNetworkAreaCode);
			}			
		} else {
			nativeObjectX64 = 0;
			nativeObject = 0;
		}
	}
	
	public String getRaw() {
		return mRaw;
	}
	
	public String getNormalized() {
		// This is the FORMAT_NORMALIZED path of getFormatted, without the range check.
		if (HardwareUtil.getCpuArchitecture().equals("x64")) {
			if (nativeObjectX64 == 0) {
				if (TLog.DBG) {
					TLog.e("dev", "TEngine is not initialized!");
				}
				return EMPTY_STR;
			}
			
			return TEngine.getInst().getFormattedX64(nativeObjectX64, FORMAT_NORMALIZED);
		} else {
			if (nativeObject == 0) {
				if (TLog.DBG) {
					TLog.e("dev", "TEngine is not initialized!");
				}
				return EMPTY_STR;
			}
			
			return TEngine.getInst().getFormatted(nativeObject, FORMAT_NORMALIZED);
		}		
	}
	
	public String getFormatted(int type) {
		// Out-of-range types fall back to FORMAT_NORMALIZED: 10 or -1 both give the normalized
		// form, while 9 is kept.
		if(type >= FORMAT_INVALID || type < FORMAT_NORMALIZED) {
			type = FORMAT_NORMALIZED;
		}
		
		if (HardwareUtil.getCpuArchitecture().equals("x64")) {
			if (nativeObjectX64 == 0) {
				if (TLog.DBG) {
					TLog.e("dev", "TEngine is not initialized!");
				}
				return EMPTY_STR;
			}		
			
			return TEngine.getInst().getFormattedX64(nativeObjectX64, type);
		} else {
			if (nativeObject == 0) {
				if (TLog.DBG) {
					TLog.e("dev", "TEngine is not initialized!");
				}
				return EMPTY_STR;
			}		
			
			return TEngine.getInst().getFormatted(nativeObject, type);
		}
	}
	
	/**
	 * Returns the abbreviated attribute, mapping known engine texts to labels.
	 */
	public String getAttrAbbrev() {
		String attr = null;
		if (HardwareUtil.getCpuArchitecture().equals("x64")) {
			if (nativeObjectX64 == 0) {
				if (TLog.DBG) {
					TLog.e("dev", "TEngine is not initialized!");
				}
				return EMPTY_STR;
			}
			
			attr = TEngine.getInst().getAttrX64(nativeObjectX64, ATTR_FORMAT_ABRREV);
		} else {
			if (nativeObject == 0) {
				if (TLog.DBG) {
					TLog.e("dev", "TEngine is not initialized!");
				}
				return EMPTY_STR;
			}
			
			attr = TEngine.getInst().getAttr(nativeObject, ATTR_FORMAT_ABRREV);
		}	

		// Relies on the engine returning a non-null string, since it is trimmed directly.
		String attrtrim = attr.trim();
		// Matching ignores case; for these four texts a raw number shorter than 3 characters gives
		// "". For example, raw "12" with "Local" yields "", and raw "123" yields LOCAL_NUMBER.
		if (attrtrim.equalsIgnoreCase("Local")) {
			if (mRaw.length() < 3) {
				return "";
			}
			return LOCAL_NUMBER;
		} else if (attrtrim.equalsIgnoreCase("Local Service")) {
			if (mRaw.length() < 3) {
				return "";
			}
			return SERVICE_NUMBER;
		} else if (attrtrim.equalsIgnoreCase("VoIP call")) {
			if (mRaw.length() < 3) {
				return "";
			}
			return VOIP_NUMBER;
		} else if (attrtrim.equalsIgnoreCase("Taiwan long-distance call")) {
			if (mRaw.length() < 3) {
				return "";
			}
			return TAIWAN_NUMBER;
		}		
		
		// Any other text is returned trimmed but otherwise unchanged.
		return attrtrim;
	}
	
	/**
	 * Same steps as getAttrAbbrev, but it asks the engine for the full attribute.
	 */
	public String getAttr() {
		String attr = null;		
		if (HardwareUtil.getCpuArchitecture().equals("x64")) {
			if (nativeObjectX64 == 0) {
				if (TLog.DBG) {
					TLog.e("dev", "TEngine is not initialized!");
				}
				return EMPTY_STR;
			}
		
			attr = TEngine.getInst().getAttrX64(nativeObjectX64, ATTR_FORMAT_FULL);
		} else {
			if (nativeObject == 0) {
				if (TLog.DBG) {
					TLog.e("dev", "TEngine is not initialized!");
				}
				return EMPTY_STR;
			}
		
			attr = TEngine.getInst().getAttr(nativeObject, ATTR_FORMAT_FULL);
		}
		
		// The same four texts and the same 3-character rule as getAttrAbbrev apply here.
		String attrtrim = attr.trim();
		if (attrtrim.equalsIgnoreCase("Local")) {			
			if (mRaw.length() < 3) {
				return "";
			}
			
			return LOCAL_NUMBER;
		} else if (attrtrim.equalsIgnoreCase("Local Service")) {
			if (mRaw.length() < 3) {
				return "";
			}
			
			return SERVICE_NUMBER;
		} else if (attrtrim.equalsIgnoreCase("VoIP call")) {
			if (mRaw.length() < 3) {
				return "";
			}
			
			return VOIP_NUMBER;
		} else if (attrtrim.equalsIgnoreCase("Taiwan long-distance call")) {
			if (mRaw.length() < 3) {
				return "";
			}
			
			return TAIWAN_NUMBER;
		}
		
		return attrtrim;
	}
}

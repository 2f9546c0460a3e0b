/*
 * Resolves the CPU architecture: the PLATFORM preference wins when set, otherwise DeviceInfoUtil's
 * detection is used. The result is cached in sCpu, and an empty result is looked up again on the
 * next call.
 */
package com.daltedex.utils;

import android.text.TextUtils;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.TLog;

public class HardwareUtil {
	private static String sCpu = "";

	public static String getCpuArchitecture() {

		if (!TextUtils.isEmpty(sCpu)) {
			return sCpu;
		}

		// Prefer the platform stored in preferences over the detected one.
		String platform = PrefUtil.getKeyString("PLATFORM");
		if (! TextUtils.isEmpty(platform)) {
			TLog.e("HardwareUtils", "platform: " + platform);
			sCpu = platform ;
		}
		else {
			sCpu = DeviceInfoUtil.getCpuArch();
		}

		return sCpu;
	}
}

/*
 * Stand-in for the silent-install SDK's entry point (com.daltedex.xstil.XStilUtil), which no
 * registry serves. Without the system rights a silent install needs, it hands the APK to the
 * platform installer through the SDK's own AppUtil, with the context the SDK was started with.
 */
package com.daltedex.xstil;

import com.daltedex.utils.Venus;

public final class XStilUtil {
    private XStilUtil() {
    }

    public static boolean installApp(String apkPath) {
        return AppUtil.installApp(Venus.getInstance().getContext(), apkPath);
    }
}

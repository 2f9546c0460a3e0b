/*
 * Reads device facts. Screen size and density come from WindowManager display metrics, a screen
 * diagonal is computed from them, and dp values are converted to pixels. A 32/64-bit guess comes
 * from the os.arch property. The root check looks for an su binary in two system directories and
 * reads its 'ls -l' permission string. Methods that take a Context log an error and return 0 when
 * it is null, and the class keeps no state.
 */
package com.daltedex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.daltedex.utils.debug.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public final class DeviceInfoUtil {
    public static final String ARCH_X32 = "x32";
    public static final String ARCH_X64 = "x64";
    private static final String TAG = "DeviceUtil";
    private static final float DENSITY_OFFSET = 0.5F;
    private static final int MAX_ATTEMPTS = 4;
    private static final int MIN_ATTEMPTS = 3;

    private DeviceInfoUtil() {
    }

    public static int getScreenWidth(Context context) {
        if (null == context) {
            Log.e(TAG, "context null");
            return 0;
        }
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        if (null == context) {
            Log.e(TAG, "context null");
            return 0;
        }
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenDensityDpi(Context context) {
        if (null == context) {
            Log.e(TAG, "context null");
            return 0;
        }
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }

    /**
     * Diagonal in inches from pixel size divided by densityDpi. For example, 1080x1920 at 480 dpi
     * gives 2.25 by 4 inches, and sqrt(2.25² + 4²) ≈ 4.59. The sizes come from WindowManager while
     * the dpi comes from the resources' metrics.
     */
    public static double getScreenDiagonalInches(Context context) {
        if (null == context) {
            Log.e(TAG, "context null");
            return 0;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        double x = (double) getScreenHeight(context) / dm.densityDpi;
        double y = (double) getScreenWidth(context) / dm.densityDpi;
        return Math.sqrt(x * x + y * y);
    }

    private static int dpToPx(Context context, int valueDp) {
        if (null == context) {
            Log.e(TAG, "context null");
            return 0;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
        // 0.5 = 5.0, giving 5 where truncation would give 4.
        return (int) (valueDp * metrics.density + DENSITY_OFFSET);
    }

    public static String getCpuArch() {
        String os_arch = System.getProperty("os.arch");
        if (TextUtils.isEmpty(os_arch)) {
            Log.e(TAG, "arch null");
            return ARCH_X32;
        } else {
            DebugLog.error(TAG, os_arch);
            // Any os.arch containing '64', such as aarch64 or x86_64, counts as 64-bit; a missing
            // or empty property falls back to 32-bit.
            if (os_arch.contains("64")) {
                return ARCH_X64;
            } else {
                return ARCH_X32;
            }
        }
    }

    /**
     * True when /system/bin/su or /system/xbin/su exists and hasSetuidBit accepts it. The second
     * path is checked only when the first does not qualify.
     */
    private static boolean hasSuBinary() {
        String filename1 = "/system/bin/su";
        String filename2 = "/system/xbin/su";
        boolean result = false;
        boolean exists = new File(filename1).exists();
        if (exists && hasSetuidBit(filename1)) {
            return true;
        }
        exists = new File(filename2).exists();
        if (exists && hasSetuidBit(filename2)) {
            result = true;
        }
        return result;
    }

    private static boolean hasSetuidBit(String filename) {
        Process process = null;
        boolean result = false;
        try {
            // Only the first line of the ls output is read, and the process is destroyed in
            // finally whether or not reading succeeded.
            process = Runtime.getRuntime().exec("ls -l " + filename);
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String output = br.readLine();
            if (DebugLog.DBG) {
                DebugLog.info(TAG, TextUtils.isEmpty(output) ? "null" : output);
            }
            // the fourth character of the mode string is the owner execute / setuid flag
            if (output == null || output.length() < 4) {
                result = false;
            } else {
                // For '-rwsr-xr-x' charAt(3) is 's'; for '-rwxr-xr-x' it is 'x', which is accepted
                // as well, so a plain executable also counts.
                char c = output.charAt(3);
                result = (c == 's' || c == 'x');
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (null != process) {
                process.destroy();
            }
        }
        return result;
    }

}

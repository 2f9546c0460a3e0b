/*
 * Builds the device and app description used for activation and reads an auth token back from a
 * stored cookie. getActivationInfo puts build, telephony, locale and screen values into a flat
 * JSONObject, and its telephony fields stay empty unless READ_PHONE_STATE is granted. The
 * identifier field comes from getUniqueIdentifier, which works out a value once and saves it in
 * preferences under ACTIVATE_IDENTIFIER_KEY, so later calls get the same string. getAuthToken
 * parses the cookie saved under SERVICE_COOKIE_KEY, while buildActivationInfo and getToken are
 * fixed-argument or alias entry points.
 */
package com.daltedex.eden;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.AppUtil;
import com.daltedex.utils.DeviceInfoUtil;
import com.daltedex.xstil.PermissionUtil;
import com.daltedex.utils.WifiUtil;
import com.daltedex.utils.debug.DebugLog;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Activator {
    private static final String TAG = "Activator";

    private static final String ACTIVATE_SERVICE_CLASS = "com.daltedex.eden.EdenActivateService";
    public static final String SERVICE_COOKIE_KEY = "phone_service_cookie";
    public static final String ACTIVATE_IDENTIFIER_KEY = "unique_activate_identifier";

    /**
     * Number of seed slots that are checked; at most two of them end up in the identifier.
     */
    private static final int MAX_IDENTIFIER_PARTS = 3;

    private Activator() {
    }

    /**
     * Takes the value after "auth_token=" up to the next ';' or the end of the cookie, so "sid=1;
     * auth_token=abc; x=2" gives "abc". A missing cookie or a missing key gives an empty string,
     * not null.
     */
    public static String getAuthToken() {
        final String authTokenKey = "auth_token=";
        final String authEndKey = ";";

        String cookie = PrefUtil.readString(SERVICE_COOKIE_KEY);
        if (cookie == null) {
            return "";
        }
        int startIndex = cookie.indexOf(authTokenKey);
        if (startIndex < 0) {
            return "";
        }
        startIndex += authTokenKey.length();
        int endIndex = cookie.indexOf(authEndKey, startIndex);
        if (endIndex < 0) {
            endIndex = cookie.length();
        }
        String authToken = cookie.substring(startIndex, endIndex);
        return authToken;
    }

    public static String getToken() {
        return getAuthToken();
    }

    public static JSONObject buildActivationInfo(final Context context) {
        return getActivationInfo(context, "daltedex.contactplus.android.oem");
    }

    public static JSONObject getActivationInfo(final Context context, final String appName) {
        // Checked once and reused, so IMEI, SIM serial and operator code become empty strings when
        // the permission is not granted.
        boolean hasReadPhoneStatePermission = PermissionUtil.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Version and release are fixed literals and are not read from the installed package.
        final String appVersion = String.valueOf("55304");
        final String release = String.valueOf("1499243446653");
        final String channelCode = PrefUtil.readString("CHANNEL_CODE");
        final String recommendChannel = PrefUtil.readString("CHANNEL_CODE");
        final String osName = "Android";
        final String osVersion = Build.VERSION.RELEASE;
        final String deviceInfo = Build.MODEL;
        final String imei = hasReadPhoneStatePermission ? tm.getDeviceId() : "";
        final String simid = hasReadPhoneStatePermission ? tm.getSimSerialNumber() : "";
        final Locale locale = context.getResources().getConfiguration().locale;
        // Language plus the country in lower case; for example, en and US give "en-us".
        final String l10n = locale.getLanguage() + "-" + locale.getCountry().toLowerCase(Locale.ENGLISH);
        final String mnc = hasReadPhoneStatePermission ? tm.getSimOperator() : "";
        final String manufacturer = Build.MANUFACTURER;
        final String apiLevel = String.valueOf(Build.VERSION.SDK_INT);
        // Height comes first, so a screen 1080 pixels wide and 1920 tall reports "1920*1080".
        final String resolution = String.format("%d*%d",
                DeviceInfoUtil.getScreenHeight(context),
                DeviceInfoUtil.getScreenWidth(context));
        int screenDpi;
        if (context == null) {
            Log.e("DeviceUtil", "context null");
            screenDpi = 0;
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            screenDpi = metrics.densityDpi;
        }
        final String dpi = String.valueOf(screenDpi);
        final String uniqueIdentifier = getUniqueIdentifier(context);
        // Screen diagonal in inches
        double diagonalInches;
        if (context == null) {
            Log.e("DeviceUtil", "context null");
            diagonalInches = 0.0;
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Pixels divided by density give inches. 1080 by 1920 at 480 dpi gives 2.25 and 4.0
            // inches, a diagonal of about 4.589, which is formatted as "4.59".
            double heightInches = (double) DeviceInfoUtil.getScreenHeight(context) / displayMetrics.densityDpi;
            double widthInches = (double) DeviceInfoUtil.getScreenWidth(context) / displayMetrics.densityDpi;
            diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        }
        final String physicalSize = String.format("%.2f", diagonalInches);
        final String packageName = context.getPackageName();

        JSONObject json = new JSONObject();
        try {
            json.put("app_name", appName);
            json.put("app_version", appVersion);
            json.put("package_name", packageName);
            json.put("os_name", osName);
            json.put("os_version", osVersion);
            json.put("device_info", deviceInfo);
            json.put("channel_code", channelCode);
            json.put("imei", imei);
            json.put("simid", simid);
            json.put("locale", l10n);
            json.put("mnc", mnc);
            json.put("manufacturer", manufacturer);
            json.put("api_level", apiLevel);
            json.put("resolution", resolution);
            json.put("dpi", dpi);
            json.put("physical_size", physicalSize);
            json.put("recommend_channel", recommendChannel);
            json.put("identifier", uniqueIdentifier);
            json.put("sys_app", AppUtil.isSystemApp(context, packageName));
            json.put("release", release);
        } catch (JSONException e) {
            if (DebugLog.DBG) {
                e.printStackTrace();
            }
        }
        return json;
    }

    // Builds a stored identifier from up to two of IMEI, MAC address and Android ID
    private static String getUniqueIdentifier(Context context) {
        // A saved identifier is returned first, so the value stays the same across calls once it
        // has been stored.
        String identifier = PrefUtil.getString(ACTIVATE_IDENTIFIER_KEY, "");
        if (identifier.length() > 0) {
            return identifier;
        }

        if (context == null) {
            Log.e(TAG, "context is null");
            return "";
        }

        boolean hasReadPhoneStatePermission = PermissionUtil.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String imei = hasReadPhoneStatePermission ? tm.getDeviceId() : "";

        // The order sets the priority: IMEI, then MAC address, then Android ID. Null or empty
        // entries are skipped.
        String[] seed = new String[MAX_IDENTIFIER_PARTS];
        seed[0] = imei;
        seed[1] = WifiUtil.getMacAddress(context);
        seed[2] = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        int counter = 0;
        // The first usable part starts the string, the second is appended after "##", and then the
        // loop stops. With an empty IMEI, MAC "aa:bb" and Android ID "123" the result is
        // "aa:bb##123".
        for (int i = 0; i < MAX_IDENTIFIER_PARTS; ++i) {
            if (seed[i] != null && seed[i].length() > 0) {
                if (counter > 0) {
                    identifier += "##" + seed[i].trim();
                } else {
                    identifier = seed[i].trim();
                }
                ++counter;
            }
            if (counter >= 2) {
                break;
            }
        }
        // When every source is empty a random UUID is used instead, and it is saved below so it is
        // not generated again on the next call.
        if (identifier.length() == 0) {
            identifier = UUID.randomUUID().toString();
        }

        PrefUtil.putString2(ACTIVATE_IDENTIFIER_KEY, identifier);
        return identifier;
    }
}

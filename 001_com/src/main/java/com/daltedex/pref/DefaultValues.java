/*
 * Keeps one process-wide map from setting key to default value, mixing Boolean, Long, Integer and
 * String values. init() fills the map once, get() reads an entry, set() overrides or adds one, and
 * release() clears and drops the map. get() and set() work only between init() and release();
 * outside that window get() logs an error and returns null, and set() logs and does nothing. After
 * release(), a later init() rebuilds the map with the built-in defaults, discarding earlier set()
 * calls.
 */
package com.daltedex.pref;

import android.util.Log;

import java.util.HashMap;

public final class DefaultValues {
    /**
     * The map is raw and holds values of several boxed types. Callers must cast each get() result
     * to the type stored for that key, or a ClassCastException follows.
     */
    private static HashMap DEFAULT_VALUE_MAP = null;
    private static final String TAG = "DefaltValue";

    /**
     * The private constructor keeps the class from being instantiated; all access goes through the
     * static methods.
     */
    private DefaultValues() {
    }

    /**
     * The method is synchronized, so concurrent first calls build the map only once. Because it
     * returns early when the map already exists, calling it again keeps any values changed through
     * set().
     */
    public static synchronized void init() {
        if (DEFAULT_VALUE_MAP != null) {
            return;
        }
        DEFAULT_VALUE_MAP = new HashMap();
        DEFAULT_VALUE_MAP.put("ENABLE_DEBUG_LOG", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_DEBUG_LOG_ALL", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_DEBUG_SERVER", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_DEBUG_PROXY", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_DEBUG_QUIETDAYS", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_DEBUG_UPDATE_JSON", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_LOGO_DOWNLOAD", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_SHARESDK", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_WEIXINPAY", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_QUERY_YP", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_CREATE_SHORTCUT", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_SERVICE_MAP", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_XINGE_PUSH", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_PLUGINAPK_CRASH", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_PERMISSION_CRASH", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_XSTIL_SERVICE_CRASH", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("NEED_CHECK_ROOT", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_LOCATION", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_ON_SELECT_TAB", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_ON_RESUME", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_PKGLIST_UPDATE", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_CITYDATA_UPDATE", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_SMS_UPDATE", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_PHONE_ATTR_UPDATE", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_PROXY_UPDATE", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_WEBPAGE_UPDATE", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_ZIP_UPDATE_MASTER", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_INDEXJSON_UPDATE_MASTER", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_UDP", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_NETWORK_ACCESS", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_ACTIONBAR", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_CALLERID_LRU", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_CALLERID_DB", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_PERMISSION_QUERY", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_NETWORKACCESS_CHECK", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_BGTASK_CHECK", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_SMS_YP", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_WEBPAGE_BRAND", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_HARDWARE_ACCELERATE", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_GOOGLE_LOCATION", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("INIT_YELLOWPAGE", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("INIT_SMS", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("INIT_TOUCHLIFE", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("INIT_VOIP", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("INIT_PHONEATTR", Boolean.valueOf(true));
        // The interval defaults are stored as Long, so callers must read them as long values, not
        // int.
        DEFAULT_VALUE_MAP.put("CHECK_INTERVAL", Long.valueOf(14400000L));
        DEFAULT_VALUE_MAP.put("WEBPAGE_CHECK_INTERVAL", Long.valueOf(172800000L));
        DEFAULT_VALUE_MAP.put("WEBPAGE_CHECK_INTERVAL_WIFI", Long.valueOf(86400000L));
        DEFAULT_VALUE_MAP.put("PKGLIST_CHECK_INTERVAL", Long.valueOf(604800000L));
        DEFAULT_VALUE_MAP.put("UDPLIST_CHECK_INTERVAL", Long.valueOf(1296000000L));
        DEFAULT_VALUE_MAP.put("CITYDATA_CHECK_INTERVAL", Long.valueOf(604800000L));
        DEFAULT_VALUE_MAP.put("CITYDATA_LOC_CHECK_INTERVAL", Long.valueOf(604800000L));
        DEFAULT_VALUE_MAP.put("SMS_MODEL_CHECK_INTERVAL", Long.valueOf(604800000L));
        DEFAULT_VALUE_MAP.put("PHONE_ATTR_CHECK_INTERVAL", Long.valueOf(604800000L));
        DEFAULT_VALUE_MAP.put("PROXY_CHECK_INTERVAL", Long.valueOf(604800000L));
        DEFAULT_VALUE_MAP.put("NETWORKACCESS_CHECK_INTERVAL", Long.valueOf(604800000L));
        DEFAULT_VALUE_MAP.put("ALLDATA_CHECK_INTERVAL", Long.valueOf(604800000L));
        // The check-strategy defaults are Integer values. Among the *_CHECK_STRATEGY keys,
        // including ONLINEPKG_CHECK_STRATEGY further down, only NETWORKACCESS_CHECK_STRATEGY
        // starts at 1; all the others start at 0.
        DEFAULT_VALUE_MAP.put("PKGLIST_CHECK_STRATEGY", Integer.valueOf(0));
        DEFAULT_VALUE_MAP.put("UDPLIST_CHECK_STRATEGY", Integer.valueOf(0));
        DEFAULT_VALUE_MAP.put("CITYDATA_CHECK_STRATEGY", Integer.valueOf(0));
        DEFAULT_VALUE_MAP.put("SMS_MODEL_CHECK_STRATEGY", Integer.valueOf(0));
        DEFAULT_VALUE_MAP.put("PHONE_ATTR_CHECK_STRATEGY", Integer.valueOf(0));
        DEFAULT_VALUE_MAP.put("PROXY_CHECK_STRATEGY", Integer.valueOf(0));
        DEFAULT_VALUE_MAP.put("NETWORKACCESS_CHECK_STRATEGY", Integer.valueOf(1));
        DEFAULT_VALUE_MAP.put("ALLDATA_CHECK_STRATEGY", Integer.valueOf(0));
        DEFAULT_VALUE_MAP.put("CHANNEL_CODE", "OEM 000 000 000");
        // The version-code defaults are Integer, unlike the Long interval and timestamp values.
        // Code that compares them must unbox them as int.
        DEFAULT_VALUE_MAP.put("webpage_version_code", Integer.valueOf(220));
        DEFAULT_VALUE_MAP.put("sdk_data_version_code", Integer.valueOf(5200));
        DEFAULT_VALUE_MAP.put("sms_model_version_code", Integer.valueOf(5208));
        DEFAULT_VALUE_MAP.put("phone_google_attr_version_code", Integer.valueOf(5202));
        DEFAULT_VALUE_MAP.put("phone_attr_version_code", Integer.valueOf(5210));
        DEFAULT_VALUE_MAP.put("proxy_version_code", Integer.valueOf(5200));
        DEFAULT_VALUE_MAP.put("NEED_REPLACE_WEBPAGE", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("NEED_REPLACE_WEBPAGE_PATH", "");
        // Every LAST_SUCCESS_* key starts at 0L. A caller that subtracts this from a current time
        // therefore sees the largest possible gap until a real value is stored with set().
        DEFAULT_VALUE_MAP.put("LAST_SUCCESS_LOOP", Long.valueOf(0L));
        DEFAULT_VALUE_MAP.put("LAST_SUCCESS_BGTASK", Long.valueOf(0L));
        DEFAULT_VALUE_MAP.put("LAST_SUCCESS_NETWORK_CHECKER", Long.valueOf(0L));
        DEFAULT_VALUE_MAP.put("LAST_SUCCESS_UPDATE_WEBPAGE", Long.valueOf(0L));
        DEFAULT_VALUE_MAP.put("LAST_SUCCESS_UPDATE_SMS", Long.valueOf(0L));
        DEFAULT_VALUE_MAP.put("LAST_SUCCESS_UPDATE_PKGLIST", Long.valueOf(0L));
        DEFAULT_VALUE_MAP.put("LAST_SUCCESS_UPDATE_CITYDATA", Long.valueOf(0L));
        DEFAULT_VALUE_MAP.put("LAST_SUCCESS_UPDATE_PHONE_ATTR", Long.valueOf(0L));
        DEFAULT_VALUE_MAP.put("LAST_SUCCESS_UPDATE_PROXY", Long.valueOf(0L));
        DEFAULT_VALUE_MAP.put("LAST_SUCCESS_UPDATE_UDPLIST", Long.valueOf(0L));
        DEFAULT_VALUE_MAP.put("LAST_SUCCESS_UPDATE_CALLBACKNUMBER", Long.valueOf(0L));
        DEFAULT_VALUE_MAP.put("LAST_SUCCESS_CHECK_ALLDATA", Long.valueOf(0L));
        DEFAULT_VALUE_MAP.put("phone_service_cookie", "");
        DEFAULT_VALUE_MAP.put("DEFAULT_PLMN", "46000");
        DEFAULT_VALUE_MAP.put("GET_ATTR_BY_GOOGLE", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_PRESENTATION", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("expired_time_calling", Long.valueOf(604800000L));
        // The literal 0xffffffffffffffffL has every bit set, which as a signed long is -1L. The
        // other expired_time_* defaults are positive.
        DEFAULT_VALUE_MAP.put("expired_time_calllog", Long.valueOf(0xffffffffffffffffL));
        // The value needs the L suffix because it exceeds the int range.
        DEFAULT_VALUE_MAP.put("expired_time_logo", Long.valueOf(7257600000L));
        DEFAULT_VALUE_MAP.put("bgtask_force_open", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("initial_quiet_days", Integer.valueOf(30));
        DEFAULT_VALUE_MAP.put("initial_mobile_quiet_days", Integer.valueOf(60));
        DEFAULT_VALUE_MAP.put("enable_udplist_update", Boolean.valueOf(true));
        // Test server hosts are Strings and their ports are Integers, so a host and its port must
        // be read with different casts.
        DEFAULT_VALUE_MAP.put("TEST_SERVER", "203.0.113.10");
        DEFAULT_VALUE_MAP.put("TEST_SERVER_PORT", Integer.valueOf(80));
        DEFAULT_VALUE_MAP.put("TEST_TL_SERVER", "203.0.113.10");
        DEFAULT_VALUE_MAP.put("TEST_TL_SERVER_PORT", Integer.valueOf(80));
        DEFAULT_VALUE_MAP.put("WEBPAGES_NAME", "webpages_online");
        DEFAULT_VALUE_MAP.put("PROVIDER_NAME", "provider_online");
        DEFAULT_VALUE_MAP.put("COUNTRY_ISO", "CN");
        DEFAULT_VALUE_MAP.put("OEM_NAME", "OEM");
        DEFAULT_VALUE_MAP.put("PLATFORM", "");
        DEFAULT_VALUE_MAP.put("APP_KEY", "YOUR_APP_KEY");
        DEFAULT_VALUE_MAP.put("APP_SECRET", "YOUR_APP_SECRET");
        DEFAULT_VALUE_MAP.put("ENABLE_EGUAN", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_HMT", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_QT", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ATTR_USE_ENGLISH", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_VOIP_SILENT", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_VOIP_SILENT_RECEIVE_VOIP", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_VOIP", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_VOIP_TESTYP", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_VOIP_COEXIST_WITH_ONLINE", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("VOIP_YP_TESTNUMBER", "");
        DEFAULT_VALUE_MAP.put("VOIP_MODEL", "");
        DEFAULT_VALUE_MAP.put("ENABLE_ONLINEPKG_UPDATE", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ONLINEPKG_CHECK_STRATEGY", Integer.valueOf(0));
        DEFAULT_VALUE_MAP.put("ENABLE_VOIP_LIBUPDATE_TEST", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_VOIP_IGNORE_SILENT", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_VOIP_COMMERCIAL", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("ENABLE_VOIP_COMMERCIAL_SWITCH", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_VOIP_HANGUP_COMMERCIAL", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("VOIP_COMMERCIAL_SILENT_DAYS", Integer.valueOf(0));
        DEFAULT_VALUE_MAP.put("ENABLE_VOIP_DEBUG", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_VOIP_CONTROL_NETWORK", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("VOIP_COMMECIAL_REMAIN_MINUTES", Integer.valueOf(30));
        DEFAULT_VALUE_MAP.put("VOIP_COMMECIAL_DAILY_TIMES", Integer.valueOf(2));
        DEFAULT_VALUE_MAP.put("ENABLE_VOIP_AUTO_CALLBACK", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("ENABLE_VOIP_C2C_CALLBACK", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("index_json_last_copy", Boolean.valueOf(true));
        DEFAULT_VALUE_MAP.put("commecial_pull_again", Boolean.valueOf(false));
        DEFAULT_VALUE_MAP.put("VOIP_LAST_INVITE_TIME", "197001");
        DEFAULT_VALUE_MAP.put("VOIP_FIRST_CALL", Boolean.valueOf(true));
        // The value packs eight fields into one string, separated by '|', with the sixth field a
        // path. A reader must split on the literal pipe, which is a special character in
        // regex-based splitting and has to be escaped.
        DEFAULT_VALUE_MAP.put("SHORT_LOGIN_CONFIGS", "false|1|5|5|10|/auth/send_shortnumber|5|20");
    }

    /**
     * The method is a no-op when the map is already null. Otherwise it clears the map and then
     * nulls the reference, so get() and set() fail softly until init() runs again.
     */
    public static void release() {
        if (DEFAULT_VALUE_MAP != null) {
            DEFAULT_VALUE_MAP.clear();
            DEFAULT_VALUE_MAP = null;
        }
    }

    /**
     * The method checks containsKey before get, so a key stored with a null value returns null
     * without logging, while a key that is absent logs an error and also returns null. Callers
     * cannot tell those two cases apart from the return value alone.
     */
    public static Object get(String str) {
        if (DEFAULT_VALUE_MAP != null) {
            if (DEFAULT_VALUE_MAP.containsKey(str)) {
                return DEFAULT_VALUE_MAP.get(str);
            }
            Log.e(TAG, "sDefaultValueMap has no such key: " + str);
            return null;
        }
        Log.e(TAG, "sDefaultValueMap is null");
        return null;
    }

    /**
     * Any key is accepted, including one init() never defines, and it replaces the existing value.
     * The type of the new value is not checked against the old one, so storing, say, an Integer
     * under "CHECK_INTERVAL" breaks callers that cast that key to Long.
     */
    public static void set(String str, Object obj) {
        if (DEFAULT_VALUE_MAP != null) {
            DEFAULT_VALUE_MAP.put(str, obj);
        } else {
            Log.e(TAG, "sDefaultValueMap is null");
        }
    }
}

/*
 * Holds a process-wide table of built-in default values for preference keys, mixing Boolean,
 * Integer, Long and String values under string names. initDefaultValueMap must run first. Until
 * then, and after deinitDefaultValueMap, getDefaultValue returns null and setDefaultValue drops
 * its value with only a log line. PrefUtil's one-argument getters read this table for the fallback
 * they pass to SharedPreferences, casting each value to the getter's type. So the boxed type of a
 * key here must match the getter used to read it.
 */
package com.daltedex.pref;

import android.util.Log;

import java.util.HashMap;

public final class DefaultValue {
    private static final String TAG = "DefaltValue";
    /**
     * Null means the table is not built. Only initDefaultValueMap sets it and only
     * deinitDefaultValueMap clears it. Only the init method is synchronized, so lookups and writes
     * to this HashMap take no lock.
     */
    private static HashMap<String, Object> sDefaultValueMap = null;

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private DefaultValue() {
    }

    /**
     * Builds the table once; a repeat call returns at once, so overrides made with setDefaultValue
     * survive it. A call after deinitDefaultValueMap rebuilds every entry from the literals below
     * and drops those overrides.
     */
    public static synchronized void initDefaultValueMap() {
        if (sDefaultValueMap != null) {
            return;
        }
        sDefaultValueMap = new HashMap<String, Object>();

        // Flags are stored as Boolean because getKeyBoolean casts its default to Boolean; any
        // other boxed type here would make that cast throw ClassCastException.
        sDefaultValueMap.put("ENABLE_DEBUG_LOG", false);
        sDefaultValueMap.put("ENABLE_DEBUG_LOG_ALL", false);
        sDefaultValueMap.put("ENABLE_DEBUG_SERVER", false);
        sDefaultValueMap.put("ENABLE_DEBUG_PROXY", false);
        sDefaultValueMap.put("ENABLE_DEBUG_QUIETDAYS", false);
        sDefaultValueMap.put("ENABLE_DEBUG_UPDATE_JSON", false);
        sDefaultValueMap.put("ENABLE_LOGO_DOWNLOAD", false);
        sDefaultValueMap.put("ENABLE_SHARESDK", false);
        sDefaultValueMap.put("ENABLE_WEIXINPAY", false);
        sDefaultValueMap.put("ENABLE_QUERY_YP", false);
        sDefaultValueMap.put("ENABLE_CREATE_SHORTCUT", false);

        sDefaultValueMap.put("ENABLE_SERVICE_MAP", true);
        sDefaultValueMap.put("ENABLE_XINGE_PUSH", true);
        sDefaultValueMap.put("ENABLE_PLUGINAPK_CRASH", true);
        sDefaultValueMap.put("ENABLE_PERMISSION_CRASH", true);
        sDefaultValueMap.put("ENABLE_XSTIL_SERVICE_CRASH", true);
        sDefaultValueMap.put("NEED_CHECK_ROOT", true);
        sDefaultValueMap.put("ENABLE_LOCATION", true);
        sDefaultValueMap.put("ENABLE_ON_SELECT_TAB", true);
        sDefaultValueMap.put("ENABLE_ON_RESUME", true);
        sDefaultValueMap.put("ENABLE_PKGLIST_UPDATE", true);
        sDefaultValueMap.put("ENABLE_CITYDATA_UPDATE", true);
        sDefaultValueMap.put("ENABLE_SMS_UPDATE", true);
        sDefaultValueMap.put("ENABLE_PHONE_ATTR_UPDATE", true);
        sDefaultValueMap.put("ENABLE_PROXY_UPDATE", true);
        sDefaultValueMap.put("ENABLE_WEBPAGE_UPDATE", true);
        sDefaultValueMap.put("ENABLE_ZIP_UPDATE_MASTER", true);
        sDefaultValueMap.put("ENABLE_INDEXJSON_UPDATE_MASTER", true);

        sDefaultValueMap.put("ENABLE_UDP", true);
        sDefaultValueMap.put("ENABLE_NETWORK_ACCESS", true);
        sDefaultValueMap.put("ENABLE_ACTIONBAR", false);

        sDefaultValueMap.put("ENABLE_CALLERID_LRU", true);
        sDefaultValueMap.put("ENABLE_CALLERID_DB", true);
        sDefaultValueMap.put("ENABLE_PERMISSION_QUERY", true);
        sDefaultValueMap.put("ENABLE_NETWORKACCESS_CHECK", true);
        sDefaultValueMap.put("ENABLE_BGTASK_CHECK", true);
        sDefaultValueMap.put("ENABLE_SMS_YP", true);
        sDefaultValueMap.put("ENABLE_WEBPAGE_BRAND", true);
        sDefaultValueMap.put("ENABLE_HARDWARE_ACCELERATE", true);
        sDefaultValueMap.put("ENABLE_GOOGLE_LOCATION", false);

        sDefaultValueMap.put("ENABLE_EXPD", true);
        sDefaultValueMap.put("ENABLE_CHARGING_EXPD", false);
        sDefaultValueMap.put("INIT_YELLOWPAGE", true);
        sDefaultValueMap.put("INIT_SMS", true);
        sDefaultValueMap.put("INIT_TOUCHLIFE", true);
        sDefaultValueMap.put("INIT_VOIP", true);

        sDefaultValueMap.put("INIT_PHONEATTR", true);
        sDefaultValueMap.put("INIT_CURVE", true);
        sDefaultValueMap.put("INIT_EXPD", false);

        // Intervals are milliseconds and must be Long, since getKeyLong unboxes through a cast to
        // long that throws on an Integer. Each product is computed in int and then widened: 4 * 60
        // * 60 * 1000 is 14,400,000, or 4 hours. The largest here, 15 days, is 1,296,000,000,
        // below the int limit of 2,147,483,647, but 25 days would wrap before the cast.
        sDefaultValueMap.put("CHECK_INTERVAL", (long) (4 * 60 * 60 * 1000));
        sDefaultValueMap.put("WEBPAGE_CHECK_INTERVAL", (long) (2 * 24 * 3600 * 1000));
        sDefaultValueMap.put("WEBPAGE_CHECK_INTERVAL_WIFI", (long) (1 * 24 * 3600 * 1000));
        sDefaultValueMap.put("PKGLIST_CHECK_INTERVAL", (long) (7 * 24 * 3600 * 1000));
        sDefaultValueMap.put("UDPLIST_CHECK_INTERVAL", (long) (15 * 24 * 3600 * 1000));
        sDefaultValueMap.put("CITYDATA_CHECK_INTERVAL", (long) (7 * 24 * 3600 * 1000));
        sDefaultValueMap.put("CITYDATA_LOC_CHECK_INTERVAL", (long) (7 * 24 * 3600 * 1000));
        sDefaultValueMap.put("SMS_MODEL_CHECK_INTERVAL", (long) (7 * 24 * 3600 * 1000));
        sDefaultValueMap.put("PHONE_ATTR_CHECK_INTERVAL", (long) (7 * 24 * 3600 * 1000));
        sDefaultValueMap.put("PROXY_CHECK_INTERVAL", (long) (7 * 24 * 3600 * 1000));
        sDefaultValueMap.put("NETWORKACCESS_CHECK_INTERVAL", (long) (7 * 24 * 3600 * 1000));
        sDefaultValueMap.put("ALLDATA_CHECK_INTERVAL", (long) (7 * 24 * 3600 * 1000));

        // Strategies are autoboxed Integer to match the Integer cast in getKeyInt; all are 0
        // except NETWORKACCESS_CHECK_STRATEGY, which is 1.
        sDefaultValueMap.put("PKGLIST_CHECK_STRATEGY", 0);
        sDefaultValueMap.put("UDPLIST_CHECK_STRATEGY", 0);
        sDefaultValueMap.put("CITYDATA_CHECK_STRATEGY", 0);
        sDefaultValueMap.put("SMS_MODEL_CHECK_STRATEGY", 0);
        sDefaultValueMap.put("PHONE_ATTR_CHECK_STRATEGY", 0);
        sDefaultValueMap.put("PROXY_CHECK_STRATEGY", 0);
        sDefaultValueMap.put("NETWORKACCESS_CHECK_STRATEGY", 1);
        sDefaultValueMap.put("ALLDATA_CHECK_STRATEGY", 0);
        sDefaultValueMap.put("CHANNEL_CODE", "OEM 000 000 000");
        //for updating
        {
            // Version codes are Integer, so they must be read with getKeyInt; getKeyLong would
            // throw when it casts them to long.
            sDefaultValueMap.put("webpage_version_code", 220);
            sDefaultValueMap.put("sdk_data_version_code", 5200);
            sDefaultValueMap.put("sms_model_version_code", 5211);
            sDefaultValueMap.put("phone_google_attr_version_code", 5202);
            sDefaultValueMap.put("phone_attr_version_code", 5214);
            sDefaultValueMap.put("proxy_version_code", 5200);
            sDefaultValueMap.put("NEED_REPLACE_WEBPAGE", false);
            sDefaultValueMap.put("NEED_REPLACE_WEBPAGE_PATH", "");
        }
        // The (long) cast makes the boxed zero a Long rather than an Integer, which getKeyLong and
        // a later SharedPreferences getLong need.
        sDefaultValueMap.put("LAST_SUCCESS_LOOP", (long) 0);
        sDefaultValueMap.put("LAST_SUCCESS_BGTASK", (long) 0);
        sDefaultValueMap.put("LAST_SUCCESS_NETWORK_CHECKER", (long) 0);
        sDefaultValueMap.put("LAST_SUCCESS_UPDATE_WEBPAGE", (long) 0);
        sDefaultValueMap.put("LAST_SUCCESS_UPDATE_SMS", (long) 0);
        sDefaultValueMap.put("LAST_SUCCESS_UPDATE_PKGLIST", (long) 0);
        sDefaultValueMap.put("LAST_SUCCESS_UPDATE_CITYDATA", (long) 0);
        sDefaultValueMap.put("LAST_SUCCESS_UPDATE_PHONE_ATTR", (long) 0);
        sDefaultValueMap.put("LAST_SUCCESS_UPDATE_PROXY", (long) 0);
        sDefaultValueMap.put("LAST_SUCCESS_UPDATE_UDPLIST", (long) 0);
        sDefaultValueMap.put("LAST_SUCCESS_UPDATE_CALLBACKNUMBER", (long) 0);
        sDefaultValueMap.put("LAST_SUCCESS_CHECK_ALLDATA", (long) 0);

        // An empty cookie holds no auth_token= part, so PrefUtil.getToken returns an empty string
        // for it.
        sDefaultValueMap.put("phone_service_cookie", "");
        sDefaultValueMap.put("DEFAULT_PLMN", "46000");
        sDefaultValueMap.put("GET_ATTR_BY_GOOGLE", false);
        sDefaultValueMap.put("ENABLE_PRESENTATION", true);

        // 604800000 is 7 * 24 * 3600 * 1000, so seven days; the L suffix keeps it a Long.
        sDefaultValueMap.put("expired_time_calling", 604800000L);//millisecond
        // -1L is also what getKeyLong returns when a key is absent from this table or preferences
        // are not initialized, so this value alone cannot tell those cases apart.
        sDefaultValueMap.put("expired_time_calllog", -1L);//millisecond
        sDefaultValueMap.put("expired_time_logo", 7257600000L);//millisecond, 84 days

        sDefaultValueMap.put("bgtask_force_open", false);


        // Day counts are Integer and are read with getKeyInt.
        sDefaultValueMap.put("initial_quiet_days", 30);
        sDefaultValueMap.put("initial_mobile_quiet_days", 60);

        sDefaultValueMap.put("enable_udplist_update", true);

        sDefaultValueMap.put("TEST_SERVER", "203.0.113.10");
        sDefaultValueMap.put("TEST_SERVER_PORT", 80);
        sDefaultValueMap.put("TEST_TL_SERVER", "203.0.113.10");
        sDefaultValueMap.put("TEST_TL_SERVER_PORT", 80);

        sDefaultValueMap.put("WEBPAGES_NAME", "webpages_online");
        sDefaultValueMap.put("PROVIDER_NAME", "provider_online");
        sDefaultValueMap.put("COUNTRY_ISO", "CN");
        sDefaultValueMap.put("OEM_NAME", "OEM");
        sDefaultValueMap.put("PLATFORM", "");
        sDefaultValueMap.put("APP_KEY", "YOUR_APP_KEY");
        sDefaultValueMap.put("APP_SECRET", "YOUR_APP_SECRET");

        sDefaultValueMap.put("ENABLE_EGUAN", true);
        sDefaultValueMap.put("ENABLE_HMT", true);
        sDefaultValueMap.put("ENABLE_QT", true);

        sDefaultValueMap.put("ENABLE_EXPD_MANIFEST_CHECK", true);
        sDefaultValueMap.put("ATTR_USE_ENGLISH", false);

        sDefaultValueMap.put("ENABLE_VOIP_SILENT", true);
        sDefaultValueMap.put("ENABLE_VOIP_SILENT_RECEIVE_VOIP", false);
        sDefaultValueMap.put("ENABLE_VOIP", false);
        sDefaultValueMap.put("ENABLE_VOIP_TESTYP", false);
        sDefaultValueMap.put("ENABLE_VOIP_COEXIST_WITH_ONLINE", true);
        sDefaultValueMap.put("VOIP_YP_TESTNUMBER", "");
        sDefaultValueMap.put("VOIP_MODEL", "");

        sDefaultValueMap.put("ENABLE_ONLINEPKG_UPDATE", true);
        sDefaultValueMap.put("ONLINEPKG_CHECK_STRATEGY", 0);
        sDefaultValueMap.put("ENABLE_VOIP_LIBUPDATE_TEST", false);
        sDefaultValueMap.put("ENABLE_VOIP_IGNORE_SILENT", false);
        sDefaultValueMap.put("ENABLE_VOIP_COMMERCIAL", true);
        sDefaultValueMap.put("ENABLE_VOIP_COMMERCIAL_SWITCH", false);
        sDefaultValueMap.put("ENABLE_VOIP_HANGUP_COMMERCIAL", true);
        sDefaultValueMap.put("VOIP_COMMERCIAL_SILENT_DAYS", 0);
        sDefaultValueMap.put("ENABLE_VOIP_DEBUG", false);

        sDefaultValueMap.put("ENABLE_VOIP_CONTROL_NETWORK", true);

        sDefaultValueMap.put("VOIP_COMMECIAL_REMAIN_MINUTES", 30);
        sDefaultValueMap.put("VOIP_COMMECIAL_DAILY_TIMES", 2);

        sDefaultValueMap.put("ENABLE_VOIP_AUTO_CALLBACK", false);

        sDefaultValueMap.put("ENABLE_VOIP_C2C_CALLBACK", false);
        sDefaultValueMap.put("index_json_last_copy", true);
        sDefaultValueMap.put("commecial_pull_again", false);

        sDefaultValueMap.put("VOIP_LAST_INVITE_TIME", "197001");
        sDefaultValueMap.put("VOIP_FIRST_CALL", true);

        // Stored as a single String; this class never splits or parses it.
        sDefaultValueMap.put("SHORT_LOGIN_CONFIGS", "false|1|5|5|10|/auth/send_shortnumber|5|20");

        sDefaultValueMap.put("AUTHORIZE_LOGIN_ACTIVITY", "com.daltedex.smartdialer.voip.activity.AccountLoginActivity");
        sDefaultValueMap.put("AUTHORIZE_OUTGOING_ACTIVITY", "com.daltedex.smartdialer.voip.activity.OutgoingActivity");
        sDefaultValueMap.put("AUTHORIZE_CONFIG_ACTIVITY", "com.daltedex.smartdialer.voip.activity.VoIPConfigActivity");
        sDefaultValueMap.put("AUTHORIZE_WEBVIEW_ACTIVITY", "com.daltedex.smartdialer.voip.activity.VoipWebViewActivity");

        sDefaultValueMap.put("voip_mode_on", true);
        sDefaultValueMap.put("voip_3g4g_on", true);
        sDefaultValueMap.put("voip_area_china_only", true);

        sDefaultValueMap.put("VOIP_APP_NAME", "daltedex.contactplus.android.oem.voip_inner");

        sDefaultValueMap.put("ENABLE_YP_ACTIVATE", true);
        sDefaultValueMap.put("ENABLE_VOIP_ACTIVATE", true);

        sDefaultValueMap.put("ENABLE_LOG_WRITE_FILE", true);
        sDefaultValueMap.put("ENABLE_LOG_AUTO_UPLOAD", false);

        sDefaultValueMap.put("charge_type", "Braintree");
    }

    /**
     * Empties and drops the table. Afterwards getDefaultValue returns null for every key, so
     * PrefUtil's one-argument getters fall back to -1, false or an empty string until
     * initDefaultValueMap runs again.
     */
    public static void deinitDefaultValueMap() {
        if (sDefaultValueMap != null) {
            sDefaultValueMap.clear();
            sDefaultValueMap = null;
        }
    }

    /**
     * Returns null both for an unknown key and for an unbuilt table; only the log line differs. A
     * key set to null through setDefaultValue also yields null, but logs nothing.
     */
    public static Object getDefaultValue(String key) {
        if (sDefaultValueMap != null) {
            if(sDefaultValueMap.containsKey(key)) {
                return sDefaultValueMap.get(key);
            }else{
                Log.e(TAG, "sDefaultValueMap has no such key: " + key);
                return null;
            }
        } else {
            Log.e(TAG, "sDefaultValueMap is null");
            return null;
        }
    }

    /**
     * Adds or replaces one default in memory only: it is not written to SharedPreferences and is
     * lost on deinitDefaultValueMap. Before initialization the value is dropped. Callers must pass
     * the boxed type the matching PrefUtil getter casts to.
     */
    public static void setDefaultValue(String key, Object value) {
        if (sDefaultValueMap != null) {
            sDefaultValueMap.put(key, value);
        } else {
            Log.e(TAG, "sDefaultValueMap is null");
        }
    }
}

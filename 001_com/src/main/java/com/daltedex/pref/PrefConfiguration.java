/*
 * Loads JSON feature and server settings into one static map that other code reads through
 * getCustomValues. loadConfigFile reads a config file from a Vendor folder on external storage or,
 * failing that, from the app assets. loadSystemConfigFile reads a fixed asset path, and
 * parseExtraSysConfig takes a JSON string. All three hand the parsed object to applyConfigObject,
 * which copies each recognized field into the map under its own key, turns check intervals from
 * seconds into milliseconds and can switch DebugLog.enabled. The map must be created with
 * resetCustomValues before any load, and since every put overwrites, the source applied last wins
 * for keys present in more than one.
 */
package com.daltedex.pref;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.daltedex.utils.FileUtil2;
import com.daltedex.utils.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrefConfiguration {

    /**
     * Log tag for the error-level messages written by parseExtraSysConfig and applyConfigObject.
     */
    private static final String TAG = "PrefConfiguration";

    /**
     * Asset folder that loadSystemConfigFile joins with SYSTEM_CONFIG_FILE_NAME, giving the asset
     * path CTassets/base/system_config.
     */
    private static final String ASSET_BASE_DIR = "CTassets/base";

    /**
     * Multiplier that turns the *_check_interval fields, given in seconds, into the millisecond
     * Long values stored in the map.
     */
    private static final int MILLIS_PER_SECOND = 1000;

    private static final String CONFIG_FILE_NAME = "config";

    /**
     * JSON field names read by applyConfigObject. The map key a value is stored under usually
     * differs from the field name (debug_log is stored as ENABLE_DEBUG_LOG), so readers of
     * getCustomValues must use the map key and not these constants.
     */
    private static final String KEY_DEBUG_LOG = "debug_log";
    /**
     * Public field names can be referenced by other classes; the match against the JSON text is
     * exact and case-sensitive, so the spellings here must stay identical to the config files.
     */
    public static final String KEY_VOIP_YP_TESTNUMBER = "voip_yp_testnumber";
    public static final String KEY_VOIP_MODEL = "voip_model";
    public static final String KEY_VOIP_SILENT = "voip_silent";
    public static final String KEY_VOIP_SILENT_RECEIVE_VOIP = "voip_silent_receive_voip";
    public static final String KEY_VOIP = "voip";
    public static final String KEY_VOIP_TEST_YP = "voip_test_yp";
    public static final String KEY_VOIP_COEXIST_ONLINE = "voip_coexist_online";
    public static final String KEY_VOIP_LIBUPDATE_TEST = "voip_libupdate_test";
    public static final String KEY_VOIP_IGNORE_SILENT = "voip_ignore_silent";
    public static final String KEY_VOIP_COMMERCIAL = "voip_commercial";
    public static final String KEY_VOIP_COMMERCIAL_SWITCH = "voip_commercial_switch";
    public static final String KEY_VOIP_HANGUP_COMMERCIAL = "voip_hangup_commercial";
    public static final String KEY_VOIP_COMMERCIAL_SILENT_DAYS = "voip_commercial_silent_days";
    public static final String KEY_VOIP_DEBUG = "voip_debug";
    public static final String KEY_CREATE_SHORTCUT = "create_shortcut";
    public static final String KEY_SERVICE_MAP = "service_map";
    public static final String KEY_VOIP_C2P = "voip_c2p";
    public static final String KEY_XINGE_CAN_OPEN = "xinge_can_open";

    /**
     * Private field names used inside applyConfigObject; several map to keys that are not simply
     * the upper-cased name, as noted at each block below.
     */
    private static final String KEY_DEBUG_LOG_ALL = "debug_log_all";
    private static final String KEY_DEBUG_SERVER = "debug_server";
    private static final String KEY_DEBUG_PROXY = "debug_proxy";
    private static final String KEY_DEBUG_QUIETDAYS = "debug_quietdays";
    private static final String KEY_QUERY_YP = "query_yp";
    /**
     * The three crash flags are stored with an ENABLE_ prefix, while need_check_root is stored as
     * NEED_CHECK_ROOT without one.
     */
    public static final String KEY_PLUGINAPK_CRASH = "pluginapk_crash";
    public static final String KEY_PERMISSION_CRASH = "permission_crash";
    public static final String KEY_XSTIL_SERVICE_CRASH = "xstil_service_crash";
    public static final String KEY_NEED_CHECK_ROOT = "need_check_root";
    private static final String KEY_PKGLIST_UPDATE = "pkglist_update";
    private static final String KEY_UDPLIST_UPDATE = "udplist_update";
    private static final String KEY_CITYDATA_UPDATE = "citydata_update";
    private static final String KEY_SMS_UPDATE = "sms_update";
    private static final String KEY_PROXY_UPDATE = "proxy_update";
    private static final String KEY_PHONE_ATTR_UPDATE = "phone_attr_update";
    private static final String KEY_WEBPAGE_UPDATE = "webpage_update";
    private static final String KEY_UDP = "udp";
    private static final String KEY_SHARESDK = "sharesdk";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_ACTIONBAR = "actionbar";
    private static final String KEY_ON_RESUME = "on_resume";
    private static final String KEY_ON_SELECT_TAB = "on_select_tab";
    private static final String KEY_LOGO_DOWNLOAD = "logo_download";
    private static final String KEY_PRESENTATION = "presentation";
    private static final String KEY_NETWORK_ACCESS = "network_access";
    private static final String KEY_CHECK_INTERVAL = "check_interval";
    private static final String KEY_PKGLIST_CHECK_INTERVAL = "pkglist_check_interval";
    private static final String KEY_UDPLIST_CHECK_INTERVAL = "udplist_check_interval";
    private static final String KEY_CITYDATA_CHECK_INTERVAL = "citydata_check_interval";
    private static final String KEY_SMS_MODEL_CHECK_INTERVAL = "sms_model_check_interval";
    private static final String KEY_PHONE_ATTR_CHECK_INTERVAL = "phone_attr_check_interval";
    private static final String KEY_PKGLIST_CHECK_STRATEGY = "pkglist_check_strategy";
    private static final String KEY_UDPLIST_CHECK_STRATEGY = "udplist_check_strategy";
    private static final String KEY_CITYDATA_CHECK_STRATEGY = "citydata_check_strategy";
    private static final String KEY_SMS_MODEL_CHECK_STRATEGY = "sms_model_check_strategy";
    private static final String KEY_PHONE_ATTR_CHECK_STRATEGY = "phone_attr_check_strategy";
    private static final String KEY_ALLDATA_CHECK_STRATEGY = "alldata_check_strategy";
    private static final String KEY_WEBPAGE_VERSION_CODE = "webpage_version_code";
    private static final String KEY_SMS_MODEL_VERSION_CODE = "sms_model_version_code";
    private static final String KEY_PHONE_ATTR_VERSION_CODE = "phone_attr_version_code";
    private static final String KEY_PHONE_GOOGLE_ATTR_VERSION_CODE = "phone_google_attr_version_code";
    private static final String KEY_TEST_SERVER = "test_server";
    private static final String KEY_TEST_SERVER_PORT = "test_server_port";
    private static final String KEY_TEST_SERVER_PORT_HTTPS = "test_server_port_https";
    private static final String KEY_TEST_TL_SERVER = "test_tl_server";
    private static final String KEY_TEST_TL_SERVER_PORT = "test_tl_server_port";
    private static final String KEY_CALLERID_LRU = "callerid_lru";
    private static final String KEY_CALLERID_DB = "callerid_db";
    private static final String KEY_COUNTRY_ISO = "country_iso";
    private static final String KEY_OEM_NAME = "oem_name";
    private static final String KEY_PERMISSION_QUERY = "permission_query";
    private static final String KEY_NETWORKACCESS_CHECK = "networkaccess_check";
    private static final String KEY_WEBPAGE_NAME = "webpage_name";
    private static final String KEY_WEBPAGE_BRAND = "webpage_brand";

    private static final String KEY_SMS_YP = "sms_yp";

    private static final String KEY_HARDWARE_ACCELERATE = "hardware_accelerate";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_APP_SECRET = "app_secret";
    private static final String KEY_VOIP_VIP = "voip_vip";
    private static final String KEY_DISABLE_NOAH_RANDOM_DELAY = "disable_noah_random_delay";

    private static final String KEY_SHORTNUM_CONFIGS = "shortnum_configs";

    private static final String KEY_GOOGLE_LOCATION = "google_location";

    public static final String KEY_VOIP_CONTROL_NETWORK_ENABLE = "voip_control_network_enable";
    public static final String KEY_VOIP_KEEP_FUNCTION = "voip_keep_function";
    public static final String KEY_COMMECIAL_VOIP_REWORD = "commecial_voip_reword";
    public static final String KEY_COMMECIAL_REMAIN_MINUTES = "commecial_remain_minutes";
    public static final String KEY_COMMECIAL_DAILY_TIMES = "commecial_daily_times";
    public static final String KEY_ZIP_UPDATE_MASTER = "zip_update_master";
    public static final String KEY_INDEXJSON_UPDATE_MASTER = "indexjson_update_master";
    public static final String KEY_VOIP_AUTO_CALLBACK = "voip_auto_callback";
    public static final String KEY_VOIP_C2C_CALLBACK = "voip_c2c_callback";
    public static final String KEY_VOIP_CALLBACK_NO_PERCEPTION = "voip_callback_no_perception";
    public static final String KEY_PROVIDER_NAME = "provider_name";

    public static final String KEY_AUTHORIZE_OUTGOING_ACTIVITY = "authorize_outgoing_activity";
    public static final String KEY_AUTHORIZE_LOGIN_ACTIVITY = "authorize_login_activity";
    public static final String KEY_AUTHORIZE_CONFIG_ACTIVITY = "authorize_config_activity";

    public static final String KEY_NOTIFICATION_FREETIME = "notification_freetime";
    public static final String KEY_NOTIFICATION_BONUS = "notification_bonus";

    public static final String KEY_COMMECIAL_PULL_AGAIN = "commecial_pull_again";
    public static final String KEY_FILEMISS_CHECK = "filemiss_check";

    public static final String KEY_VOIP_TIMECHARGE = "voip_timecharge";

    /**
     * Shared store of parsed settings. It is null until resetCustomValues creates it and is set
     * back to null by clearCustomValues. As a raw HashMap it holds boxed Boolean, Integer, Long or
     * String values, so callers must cast by the type applyConfigObject wrote for each key.
     */
    private static HashMap sCustomValues;

    private static final String SYSTEM_CONFIG_FILE_NAME = "system_config";

    /**
     * Keeps other classes from creating instances; every member is static.
     */
    private PrefConfiguration() {

    }//end-PrefConfiguration

    /**
     * Starts a fresh, empty store before loading. The old map is cleared first, so a reference
     * handed out earlier by getCustomValues also ends up empty instead of keeping stale values,
     * while later loads fill only the new map.
     */
    public static void resetCustomValues() {
        if (sCustomValues != null)
            sCustomValues.clear();
        sCustomValues = new HashMap();
    }//end-resetCustomValues

    /**
     * Drops the store entirely. Afterwards getCustomValues returns null, putCustomValue ignores
     * writes, and applyConfigObject throws NullPointerException at its first put, so
     * resetCustomValues must run again before any load that contains a recognized field.
     */
    public static void clearCustomValues() {
        if (sCustomValues != null)
            sCustomValues.clear();
        sCustomValues = null;
    }//end-clearCustomValues

    /**
     * Reads the main config and applies it to the store. Returns true on success or when a
     * FileNotFoundException occurs, and false when the text is not a JSON object, a field has the
     * wrong type, or reading fails. A null store makes applyConfigObject throw
     * NullPointerException, which is not caught here, so resetCustomValues must come first.
     */
    public static boolean loadConfigFile(final Context context) {
        boolean result = false;

        // Stays null unless the external file is opened; the asset fallback below runs only in
        // that case.
        InputStream is = null;
        // Passed to FileUtil2.readStream to tell it which source the stream came from: true only
        // for the external-storage file.
        boolean inSdcard = false;
        try {

            //load the config file from the vendor folder on external storage
            File sdcard = Environment.getExternalStorageDirectory();
            // Both the Vendor directory and the config file inside it must exist, or the asset
            // copy is used. If the file exists but cannot be opened, FileInputStream throws
            // FileNotFoundException, which jumps to the catch below and returns true without
            // trying the asset.
            File dir = new File(sdcard, "Vendor");
            if (dir.exists()) {
                File file = new File(dir, "config");
                if (file.exists()) {
                    is = new FileInputStream(file);
                    inSdcard = true;
                }
            }

            //fall back to assets/config
            if (is == null) {
                is = context.getAssets().open("config");
            }

            String data = FileUtil2.readStream(is, inSdcard);

            // Throws JSONException when the text is not a JSON object, before anything is written,
            // so the store is unchanged in that case.
            JSONObject obj = new JSONObject(data);

            // Fields are applied one by one. If a value has the wrong type, a typed getter throws
            // partway through, so fields handled before it stay in the store, later ones are
            // skipped, and this method returns false.
            applyConfigObject(obj);

            // Checked after applyConfigObject, so a debug_log or debug_log_all field in this same
            // file already decides whether this message is written.
            if (DebugLog.enabled)
                DebugLog.debug("tester", "parseConfigFile success");

            result = true;

        } catch (FileNotFoundException e) {
            //a missing config file is not treated as a failure
            result = true;

        } catch (JSONException e) {
            // Parse and type errors leave result false; the stack trace is the only report.
            e.printStackTrace();

        } catch (IOException e) {
            // Reached for read errors other than FileNotFoundException, which is an IOException
            // subclass and is caught by the earlier clause; result stays false.
            e.printStackTrace();

        } finally {
            // The stream is closed whether parsing succeeded or failed; a failure to close is only
            // printed and does not change the returned result.
            try {
                if (is != null)
                    is.close();

            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        return result;
    }//end-loadConfigFile

    /**
     * Applies the system config bundled in the assets. Unlike loadConfigFile, a missing asset does
     * not count as success: FileNotFoundException falls into the IOException catch and the method
     * returns false. The same store precondition and partial-apply behavior hold as in
     * loadConfigFile.
     */
    public static boolean loadSystemConfigFile(final Context context) {
        boolean result = false;

        InputStream is = null;

        try {

            is = context.getAssets().open(ASSET_BASE_DIR + "/" + SYSTEM_CONFIG_FILE_NAME);
            // Passes true for the flag that loadConfigFile sets only when reading the
            // external-storage file.
            String data = FileUtil2.readStream(is, true);

            JSONObject obj = new JSONObject(data);

            applyConfigObject(obj);

            // Logged through android.util.Log directly, so it appears even when DebugLog.enabled
            // is false.
            Log.d("tester", "parseSystemConfigFile success");

            result = true;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path; a close error is printed and leaves the result
            // as it was.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;

    }

    /**
     * Applies settings given as a JSON string instead of a file, using the same field mapping, and
     * returns whether parsing and applying completed. Only JSONException is caught, so a
     * NullPointerException from a null store reaches the caller.
     */
    private static boolean parseExtraSysConfig(String str) {
        boolean result = false;

        try {

            JSONObject obj = new JSONObject(str);
            applyConfigObject(obj);
            result = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The outcome is logged at error level whether it is true or false.
        Log.e(TAG, "parse extra sysconfig: " + result);

        return result;
    }

    /**
     * Copies recognized fields from obj into sCustomValues. Unknown fields are ignored and absent
     * fields leave existing entries untouched, so repeated calls layer on top of each other. Each
     * present field is read with a typed getter that throws JSONException on a value of the wrong
     * type, which stops the method at that field. Where two blocks write the same map key, the
     * later block wins.
     */
    private static void applyConfigObject(final JSONObject obj) throws JSONException {

        // Only logs a null store and does not return, so the first present field below then throws
        // NullPointerException on put.
        if (sCustomValues == null) {
            Log.e(TAG, "sCustomValueMap null");
        }

        // CHANNEL_CODE set here can be replaced later in this same call by the voip_model block.
        if (obj.has("channel_code")) {

            String value = obj.getString("channel_code");
            sCustomValues.put("CHANNEL_CODE", value);
        }

        // The init_ fields are stored as Boolean under the field name upper-cased, for example
        // init_sms as INIT_SMS.
        if (obj.has("init_yellowpage")) {
            boolean value = obj.getBoolean("init_yellowpage");
            sCustomValues.put("INIT_YELLOWPAGE", value);
        }

        if (obj.has("init_sms")) {
            boolean value = obj.getBoolean("init_sms");
            sCustomValues.put("INIT_SMS", value);
        }

        // Only false forces ENABLE_XINGE_PUSH; true leaves it as it was. The xinge_can_open block
        // runs later, so for {"init_touchlife": false, "xinge_can_open": true} the map ends with
        // ENABLE_XINGE_PUSH true.
        if (obj.has("init_touchlife")) {
            boolean value = obj.getBoolean("init_touchlife");
            sCustomValues.put("INIT_TOUCHLIFE", value);

            if (!value) {//如果没有Touchlife则不开信鸽推送
                sCustomValues.put("ENABLE_XINGE_PUSH", false);
            }

        }//end-if

        if (obj.has("init_phoneattr")) {
            boolean value = obj.getBoolean("init_phoneattr");
            sCustomValues.put("INIT_PHONEATTR", value);
        }//end-if

        if (obj.has("default_plmn")) {

            String value = obj.getString("default_plmn");
            sCustomValues.put("DEFAULT_PLMN", value);
        }

        // These two are stored under names unlike their fields: google_attr as GET_ATTR_BY_GOOGLE
        // and google_attr_english as ATTR_USE_ENGLISH.
        if (obj.has("google_attr")) {

            boolean value = obj.getBoolean("google_attr");
            sCustomValues.put("GET_ATTR_BY_GOOGLE", value);
        }

        if (obj.has("google_attr_english")) {

            boolean value = obj.getBoolean("google_attr_english");
            sCustomValues.put("ATTR_USE_ENGLISH", value);
        }

        if (obj.has("init_voip")) {

            boolean value = obj.getBoolean("init_voip");
            sCustomValues.put("INIT_VOIP", value);
        }

        if (obj.has("enable_eguan")) {

            boolean value = obj.getBoolean("enable_eguan");
            sCustomValues.put("ENABLE_EGUAN", value);
        }

        if (obj.has("enable_hmt")) {

            boolean value = obj.getBoolean("enable_hmt");
            sCustomValues.put("ENABLE_HMT", value);
        }

        if (obj.has("enable_qt")) {

            boolean value = obj.getBoolean("enable_qt");
            sCustomValues.put("ENABLE_QT", value);
        }

        // Besides storing the flag, this switches DebugLog.enabled at once, which affects every
        // later DebugLog check, including the success message in loadConfigFile.
        if (obj.has(KEY_DEBUG_LOG)) {
            boolean value = obj.getBoolean(KEY_DEBUG_LOG);
            sCustomValues.put("ENABLE_DEBUG_LOG", value);
            DebugLog.enabled = value;
        }//end-if

        // Also writes DebugLog.enabled and runs after debug_log, so it wins: {"debug_log": true,
        // "debug_log_all": false} leaves DebugLog.enabled false while ENABLE_DEBUG_LOG stays true
        // in the map.
        if (obj.has(KEY_DEBUG_LOG_ALL)) {

            boolean value = obj.getBoolean(KEY_DEBUG_LOG_ALL);
            sCustomValues.put("ENABLE_DEBUG_LOG_ALL", value);
            DebugLog.enabled = value;
        }

        if (obj.has(KEY_DEBUG_SERVER)) {
            boolean value = obj.getBoolean(KEY_DEBUG_SERVER);
            sCustomValues.put("ENABLE_DEBUG_SERVER", value);
        }//end-if

        if (obj.has(KEY_DEBUG_PROXY)) {
            boolean value = obj.getBoolean(KEY_DEBUG_PROXY);
            sCustomValues.put("ENABLE_DEBUG_PROXY", value);
        }//end-if

        if (obj.has(KEY_DEBUG_QUIETDAYS)) {
            boolean value = obj.getBoolean(KEY_DEBUG_QUIETDAYS);
            sCustomValues.put("ENABLE_DEBUG_QUIETDAYS", value);
        }//end-if

        if (obj.has(KEY_QUERY_YP)) {
            boolean value = obj.getBoolean(KEY_QUERY_YP);
            sCustomValues.put("ENABLE_QUERY_YP", value);
        }//end-if

        if (obj.has(KEY_PLUGINAPK_CRASH)) {
            boolean value = obj.getBoolean(KEY_PLUGINAPK_CRASH);
            sCustomValues.put("ENABLE_PLUGINAPK_CRASH", value);
        }//end-if

        if (obj.has(KEY_PERMISSION_CRASH)) {
            boolean value = obj.getBoolean(KEY_PERMISSION_CRASH);
            sCustomValues.put("ENABLE_PERMISSION_CRASH", value);
        }//end-if

        if (obj.has(KEY_XSTIL_SERVICE_CRASH)) {
            boolean value = obj.getBoolean(KEY_XSTIL_SERVICE_CRASH);
            sCustomValues.put("ENABLE_XSTIL_SERVICE_CRASH", value);
        }//end-if

        if (obj.has(KEY_NEED_CHECK_ROOT)) {
            boolean value = obj.getBoolean(KEY_NEED_CHECK_ROOT);
            sCustomValues.put("NEED_CHECK_ROOT", value);
        }//end-if

        if (obj.has(KEY_PKGLIST_UPDATE)) {
            boolean value = obj.getBoolean(KEY_PKGLIST_UPDATE);
            sCustomValues.put("ENABLE_PKGLIST_UPDATE", value);
        }//end-if

        // Stored under the lower-case key enable_udplist_update, unlike its neighbours; readers
        // must use that exact spelling.
        if (obj.has(KEY_UDPLIST_UPDATE)) {
            boolean value = obj.getBoolean(KEY_UDPLIST_UPDATE);
            sCustomValues.put("enable_udplist_update", value);
        }//end-if

        if (obj.has(KEY_CITYDATA_UPDATE)) {
            boolean value = obj.getBoolean(KEY_CITYDATA_UPDATE);
            sCustomValues.put("ENABLE_CITYDATA_UPDATE", value);
        }//end-if

        if (obj.has(KEY_SMS_UPDATE)) {
            boolean value = obj.getBoolean(KEY_SMS_UPDATE);
            sCustomValues.put("ENABLE_SMS_UPDATE", value);
        }//end-if

        if (obj.has(KEY_PROXY_UPDATE)) {
            boolean value = obj.getBoolean(KEY_PROXY_UPDATE);
            sCustomValues.put("ENABLE_PROXY_UPDATE", value);
        }//end-if

        if (obj.has(KEY_PHONE_ATTR_UPDATE)) {
            boolean value = obj.getBoolean(KEY_PHONE_ATTR_UPDATE);
            sCustomValues.put("ENABLE_PHONE_ATTR_UPDATE", value);
        }//end-if

        if (obj.has(KEY_WEBPAGE_UPDATE)) {
            boolean value = obj.getBoolean(KEY_WEBPAGE_UPDATE);
            sCustomValues.put("ENABLE_WEBPAGE_UPDATE", value);
        }//end-if

        // From here through network_access, each field is an on/off flag stored as Boolean under
        // its name upper-cased with an ENABLE_ prefix, for example udp as ENABLE_UDP.
        if (obj.has(KEY_UDP)) {

            boolean value = obj.getBoolean(KEY_UDP);
            sCustomValues.put("ENABLE_UDP", value);
        }

        if (obj.has(KEY_SHARESDK)) {

            boolean value = obj.getBoolean(KEY_SHARESDK);
            sCustomValues.put("ENABLE_SHARESDK", value);
        }

        if (obj.has(KEY_LOCATION)) {

            boolean value = obj.getBoolean(KEY_LOCATION);
            sCustomValues.put("ENABLE_LOCATION", value);
        }

        if (obj.has(KEY_ON_RESUME)) {

            boolean value = obj.getBoolean(KEY_ON_RESUME);
            sCustomValues.put("ENABLE_ON_RESUME", value);
        }

        if (obj.has(KEY_ON_SELECT_TAB)) {

            boolean value = obj.getBoolean(KEY_ON_SELECT_TAB);
            sCustomValues.put("ENABLE_ON_SELECT_TAB", value);
        }

        if (obj.has(KEY_LOGO_DOWNLOAD)) {

            boolean value = obj.getBoolean(KEY_LOGO_DOWNLOAD);
            sCustomValues.put("ENABLE_LOGO_DOWNLOAD", value);
        }

        if (obj.has(KEY_ACTIONBAR)) {
            boolean value = obj.getBoolean(KEY_ACTIONBAR);
            sCustomValues.put("ENABLE_ACTIONBAR", value);
        }

        if (obj.has(KEY_PRESENTATION)) {
            boolean value = obj.getBoolean(KEY_PRESENTATION);
            sCustomValues.put("ENABLE_PRESENTATION", value);
        }

        if (obj.has(KEY_HARDWARE_ACCELERATE)) {
            boolean value = obj.getBoolean(KEY_HARDWARE_ACCELERATE);
            sCustomValues.put("ENABLE_HARDWARE_ACCELERATE", value);
        }

        if (obj.has(KEY_CALLERID_LRU)) {

            boolean value = obj.getBoolean(KEY_CALLERID_LRU);
            sCustomValues.put("ENABLE_CALLERID_LRU", value);
        }

        if (obj.has(KEY_CALLERID_DB)) {
            boolean value = obj.getBoolean(KEY_CALLERID_DB);
            sCustomValues.put("ENABLE_CALLERID_DB", value);
        }

        if (obj.has(KEY_NETWORK_ACCESS)) {
            boolean value = obj.getBoolean(KEY_NETWORK_ACCESS);
            sCustomValues.put("ENABLE_NETWORK_ACCESS", value);
        }//end-if

        // Seconds in the JSON become milliseconds held as a Long. The cast to long happens before
        // multiplying, so large values do not wrap in int arithmetic: 3600 gives 3,600,000, and
        // 3,000,000 gives 3,000,000,000, past the int limit of 2,147,483,647.
        if (obj.has(KEY_CHECK_INTERVAL)) {
            long interval = (long) obj.getInt(KEY_CHECK_INTERVAL) * MILLIS_PER_SECOND;
            sCustomValues.put("CHECK_INTERVAL", interval);
        }//end-if

        if (obj.has(KEY_PKGLIST_CHECK_INTERVAL)) {
            long interval = (long) obj.getInt(KEY_PKGLIST_CHECK_INTERVAL) * MILLIS_PER_SECOND;
            sCustomValues.put("PKGLIST_CHECK_INTERVAL", interval);
        }//end-if

        if (obj.has(KEY_UDPLIST_CHECK_INTERVAL)) {
            long interval = (long) obj.getInt(KEY_UDPLIST_CHECK_INTERVAL) * MILLIS_PER_SECOND;
            sCustomValues.put("UDPLIST_CHECK_INTERVAL", interval);
        }//end-if

        if (obj.has(KEY_CITYDATA_CHECK_INTERVAL)) {
            long interval = (long) obj.getInt(KEY_CITYDATA_CHECK_INTERVAL) * MILLIS_PER_SECOND;
            sCustomValues.put("CITYDATA_CHECK_INTERVAL", interval);
        }//end-if

        if (obj.has(KEY_SMS_MODEL_CHECK_INTERVAL)) {
            long interval = (long) obj.getInt(KEY_SMS_MODEL_CHECK_INTERVAL) * MILLIS_PER_SECOND;
            sCustomValues.put("SMS_MODEL_CHECK_INTERVAL", interval);
        }//end-if

        if (obj.has(KEY_PHONE_ATTR_CHECK_INTERVAL)) {
            long interval = (long) obj.getInt(KEY_PHONE_ATTR_CHECK_INTERVAL) * MILLIS_PER_SECOND;
            sCustomValues.put("PHONE_ATTR_CHECK_INTERVAL", interval);
        }//end-if

        // Strategy numbers are stored as read, as Integer, with no range check; what each value
        // selects is up to the code that reads the map.
        if (obj.has(KEY_PKGLIST_CHECK_STRATEGY)) {
            int strategy = obj.getInt(KEY_PKGLIST_CHECK_STRATEGY);
            sCustomValues.put("PKGLIST_CHECK_STRATEGY", strategy);
        }//end-if

        if (obj.has(KEY_UDPLIST_CHECK_STRATEGY)) {
            int strategy = obj.getInt(KEY_UDPLIST_CHECK_STRATEGY);
            sCustomValues.put("UDPLIST_CHECK_STRATEGY", strategy);
        }//end-if

        if (obj.has(KEY_CITYDATA_CHECK_STRATEGY)) {
            int strategy = obj.getInt(KEY_CITYDATA_CHECK_STRATEGY);
            sCustomValues.put("CITYDATA_CHECK_STRATEGY", strategy);
        }//end-if

        if (obj.has(KEY_SMS_MODEL_CHECK_STRATEGY)) {
            int strategy = obj.getInt(KEY_SMS_MODEL_CHECK_STRATEGY);
            sCustomValues.put("SMS_MODEL_CHECK_STRATEGY", strategy);
        }//end-if

        if (obj.has(KEY_PHONE_ATTR_CHECK_STRATEGY)) {
            int strategy = obj.getInt(KEY_PHONE_ATTR_CHECK_STRATEGY);
            sCustomValues.put("PHONE_ATTR_CHECK_STRATEGY", strategy);
        }//end-if

        if (obj.has(KEY_ALLDATA_CHECK_STRATEGY)) {
            int strategy = obj.getInt(KEY_ALLDATA_CHECK_STRATEGY);
            sCustomValues.put("ALLDATA_CHECK_STRATEGY", strategy);
        }//end-if

        // Version codes are stored as Integer under lower-case keys equal to their JSON field
        // names.
        if (obj.has(KEY_WEBPAGE_VERSION_CODE)) {
            int code = obj.getInt(KEY_WEBPAGE_VERSION_CODE);
            sCustomValues.put("webpage_version_code", code);
        }//end-if

        if (obj.has(KEY_SMS_MODEL_VERSION_CODE)) {
            int code = obj.getInt(KEY_SMS_MODEL_VERSION_CODE);
            sCustomValues.put("sms_model_version_code", code);
        }//end-if

        if (obj.has(KEY_PHONE_ATTR_VERSION_CODE)) {
            int code = obj.getInt(KEY_PHONE_ATTR_VERSION_CODE);
            sCustomValues.put("phone_attr_version_code", code);
        }//end-if

        if (obj.has(KEY_PHONE_GOOGLE_ATTR_VERSION_CODE)) {
            int code = obj.getInt(KEY_PHONE_GOOGLE_ATTR_VERSION_CODE);
            sCustomValues.put("phone_google_attr_version_code", code);
        }//end-if

        // Test server host is kept as a String and its ports as Integer, with no validation of
        // either.
        if (obj.has(KEY_TEST_SERVER)) {
            String server = obj.getString(KEY_TEST_SERVER);
            sCustomValues.put("TEST_SERVER", server);
        }//end-if

        if (obj.has(KEY_TEST_SERVER_PORT)) {
            int port = obj.getInt(KEY_TEST_SERVER_PORT);
            sCustomValues.put("TEST_SERVER_PORT", port);
        }//end-if

        if (obj.has(KEY_TEST_SERVER_PORT_HTTPS)) {
            int port = obj.getInt(KEY_TEST_SERVER_PORT_HTTPS);
            sCustomValues.put("TEST_SERVER_PORT_HTTPS", port);
        }//end-if

        if (obj.has(KEY_TEST_TL_SERVER)) {
            String server = obj.getString(KEY_TEST_TL_SERVER);
            sCustomValues.put("TEST_TL_SERVER", server);
        }//end-if

        if (obj.has(KEY_TEST_TL_SERVER_PORT)) {
            int port = obj.getInt(KEY_TEST_TL_SERVER_PORT);
            sCustomValues.put("TEST_TL_SERVER_PORT", port);
        }//end-if

        // Stored under WEBPAGES_NAME, with an S, not WEBPAGE_NAME.
        if (obj.has(KEY_WEBPAGE_NAME)) {
            String value = obj.getString(KEY_WEBPAGE_NAME);
            sCustomValues.put("WEBPAGES_NAME", value);
        }//end-if

        if (obj.has(KEY_COUNTRY_ISO)) {

            String value = obj.getString(KEY_COUNTRY_ISO);
            sCustomValues.put("COUNTRY_ISO", value);
        }

        if (obj.has(KEY_OEM_NAME)) {
            String value = obj.getString(KEY_OEM_NAME);
            sCustomValues.put("OEM_NAME", value);
        }//end-if

        if (obj.has(KEY_PLATFORM)) {
            String value = obj.getString(KEY_PLATFORM);
            sCustomValues.put("PLATFORM", value);
        }//end-if

        if (obj.has(KEY_APP_KEY)) {
            String value = obj.getString(KEY_APP_KEY);
            sCustomValues.put("APP_KEY", value);
        }//end-if

        if (obj.has(KEY_APP_SECRET)) {
            String value = obj.getString(KEY_APP_SECRET);
            sCustomValues.put("APP_SECRET", value);
        }//end-if

        // These flags are stored as Boolean under their names upper-cased with an ENABLE_ prefix.
        if (obj.has(KEY_PERMISSION_QUERY)) {
            boolean value = obj.getBoolean(KEY_PERMISSION_QUERY);
            sCustomValues.put("ENABLE_PERMISSION_QUERY", value);
        }//end-if

        if (obj.has(KEY_NETWORKACCESS_CHECK)) {
            boolean value = obj.getBoolean(KEY_NETWORKACCESS_CHECK);
            sCustomValues.put("ENABLE_NETWORKACCESS_CHECK", value);
        }//end-if

        if (obj.has(KEY_WEBPAGE_BRAND)) {
            boolean value = obj.getBoolean(KEY_WEBPAGE_BRAND);
            sCustomValues.put("ENABLE_WEBPAGE_BRAND", value);
        }//end-if

        if (obj.has(KEY_SMS_YP)) {
            boolean value = obj.getBoolean(KEY_SMS_YP);
            sCustomValues.put("ENABLE_SMS_YP", value);
        }//end-if

        if (obj.has(KEY_CREATE_SHORTCUT)) {
            boolean value = obj.getBoolean(KEY_CREATE_SHORTCUT);
            sCustomValues.put("ENABLE_CREATE_SHORTCUT", value);
        }//end-if

        // Writes ENABLE_XINGE_PUSH, the key init_touchlife may have set to false earlier in this
        // call; since this block is later, its value replaces that one.
        if (obj.has(KEY_XINGE_CAN_OPEN)) {
            boolean value = obj.getBoolean(KEY_XINGE_CAN_OPEN);
            sCustomValues.put("ENABLE_XINGE_PUSH", value);
        }//end-if

        if (obj.has(KEY_SERVICE_MAP)) {
            boolean value = obj.getBoolean(KEY_SERVICE_MAP);
            sCustomValues.put("ENABLE_SERVICE_MAP", value);
        }//end-if

        if (obj.has(KEY_PROVIDER_NAME)) {
            String value = obj.getString(KEY_PROVIDER_NAME);
            sCustomValues.put("PROVIDER_NAME", value);
        }//end-if

        if (obj.has(KEY_GOOGLE_LOCATION)) {
            boolean value = obj.getBoolean(KEY_GOOGLE_LOCATION);
            sCustomValues.put("ENABLE_GOOGLE_LOCATION", value);
        }

        if (obj.has(KEY_VOIP_SILENT)) {
            boolean value = obj.getBoolean(KEY_VOIP_SILENT);
            sCustomValues.put("ENABLE_VOIP_SILENT", value);
        }

        if (obj.has(KEY_VOIP_SILENT_RECEIVE_VOIP)) {
            boolean value = obj.getBoolean(KEY_VOIP_SILENT_RECEIVE_VOIP);
            sCustomValues.put("ENABLE_VOIP_SILENT_RECEIVE_VOIP", value);
        }

        if (obj.has(KEY_VOIP)) {
            boolean value = obj.getBoolean(KEY_VOIP);
            sCustomValues.put("ENABLE_VOIP", value);
        }

        if (obj.has(KEY_VOIP_DEBUG)) {
            boolean value = obj.getBoolean(KEY_VOIP_DEBUG);
            sCustomValues.put("ENABLE_VOIP_DEBUG", value);
        }

        // Map keys here differ from the field spellings: voip_test_yp becomes ENABLE_VOIP_TESTYP
        // and voip_coexist_online becomes ENABLE_VOIP_COEXIST_WITH_ONLINE.
        if (obj.has(KEY_VOIP_TEST_YP)) {
            boolean value = obj.getBoolean(KEY_VOIP_TEST_YP);
            sCustomValues.put("ENABLE_VOIP_TESTYP", value);
        }

        if (obj.has(KEY_VOIP_COEXIST_ONLINE)) {
            boolean value = obj.getBoolean(KEY_VOIP_COEXIST_ONLINE);
            sCustomValues.put("ENABLE_VOIP_COEXIST_WITH_ONLINE", value);
        }

        if (obj.has(KEY_VOIP_YP_TESTNUMBER)) {
            String value = obj.getString(KEY_VOIP_YP_TESTNUMBER);
            sCustomValues.put("VOIP_YP_TESTNUMBER", value);
        }

        // voip_model is stored as given and, for c2c, c2p or slt, also replaces CHANNEL_CODE.
        // Because this block follows channel_code, {"channel_code": "X", "voip_model": "c2p"} ends
        // with the c2p channel string; any other model leaves CHANNEL_CODE as it was. equals is
        // case-sensitive, so "C2C" changes nothing.
        if (obj.has(KEY_VOIP_MODEL)) {
            String value = obj.getString(KEY_VOIP_MODEL);
            sCustomValues.put("VOIP_MODEL", value);
            if (value.equals("c2c")) {
                sCustomValues.put("CHANNEL_CODE", "OEM VVV VVV C2C");
            } else if (value.equals("c2p")) {
                sCustomValues.put("CHANNEL_CODE", "OEM VVV VVV C2P");
            } else if (value.equals("slt")) {
                sCustomValues.put("CHANNEL_CODE", "OEM VVV VVV SLT");
            }
        }

        if (obj.has(KEY_VOIP_LIBUPDATE_TEST)) {
            boolean value = obj.getBoolean(KEY_VOIP_LIBUPDATE_TEST);
            sCustomValues.put("ENABLE_VOIP_LIBUPDATE_TEST", value);
        }

        if (obj.has(KEY_VOIP_IGNORE_SILENT)) {
            boolean value = obj.getBoolean(KEY_VOIP_IGNORE_SILENT);
            sCustomValues.put("ENABLE_VOIP_IGNORE_SILENT", value);
        }

        if (obj.has(KEY_VOIP_COMMERCIAL)) {
            boolean value = obj.getBoolean(KEY_VOIP_COMMERCIAL);
            sCustomValues.put("ENABLE_VOIP_COMMERCIAL", value);
        }

        if (obj.has(KEY_VOIP_COMMERCIAL_SWITCH)) {
            boolean value = obj.getBoolean(KEY_VOIP_COMMERCIAL_SWITCH);
            sCustomValues.put("ENABLE_VOIP_COMMERCIAL_SWITCH", value);
        }

        if (obj.has(KEY_VOIP_HANGUP_COMMERCIAL)) {
            boolean value = obj.getBoolean(KEY_VOIP_HANGUP_COMMERCIAL);
            sCustomValues.put("ENABLE_VOIP_HANGUP_COMMERCIAL", value);
        }

        // Stored as an Integer day count with no range check.
        if (obj.has(KEY_VOIP_COMMERCIAL_SILENT_DAYS)) {
            int value = obj.getInt(KEY_VOIP_COMMERCIAL_SILENT_DAYS);
            sCustomValues.put("VOIP_COMMERCIAL_SILENT_DAYS", value);
        }

        if (obj.has(KEY_VOIP_C2P)) {
            boolean value = obj.getBoolean(KEY_VOIP_C2P);
            sCustomValues.put("ENABLE_VOIP_C2P", value);
        }

        // Stored as ENABLE_VOIP_CONTROL_NETWORK, without the trailing _enable of the field name.
        if (obj.has(KEY_VOIP_CONTROL_NETWORK_ENABLE)) {
            boolean value = obj.getBoolean(KEY_VOIP_CONTROL_NETWORK_ENABLE);
            sCustomValues.put("ENABLE_VOIP_CONTROL_NETWORK", value);
        }

        if (obj.has(KEY_VOIP_KEEP_FUNCTION)) {
            String value = obj.getString(KEY_VOIP_KEEP_FUNCTION);
            sCustomValues.put("VOIP_KEEP_FUNCTION", value);
        }
        
        // Kept as a String under CONFIG_VOIP_COMMECIAL_REWARD; it is not parsed here.
        if(obj.has(KEY_COMMECIAL_VOIP_REWORD)){
            String value = obj.getString(KEY_COMMECIAL_VOIP_REWORD);
            sCustomValues.put("CONFIG_VOIP_COMMECIAL_REWARD", value);
        }

        // The same field is read twice under one map key: first as a String, then, in the next
        // block, as an int that replaces it, so with a numeric value the map ends holding an
        // Integer. If getInt throws, the String from the first read stays and the JSONException
        // ends the method at that point.
        if(obj.has(KEY_COMMECIAL_REMAIN_MINUTES)){
            String value = obj.getString(KEY_COMMECIAL_REMAIN_MINUTES);
            sCustomValues.put("VOIP_COMMECIAL_REMAIN_MINUTES", value);
        }

        if(obj.has(KEY_COMMECIAL_REMAIN_MINUTES)){
            int value = obj.getInt(KEY_COMMECIAL_REMAIN_MINUTES);
            sCustomValues.put("VOIP_COMMECIAL_REMAIN_MINUTES", value);
        }

        // Stored as Integer under VOIP_COMMECIAL_DAILY_TIMES.
        if(obj.has(KEY_COMMECIAL_DAILY_TIMES)){
            int value = obj.getInt(KEY_COMMECIAL_DAILY_TIMES);
            sCustomValues.put("VOIP_COMMECIAL_DAILY_TIMES", value);
        }


        if (obj.has(KEY_VOIP_AUTO_CALLBACK)) {
            boolean value = obj.getBoolean(KEY_VOIP_AUTO_CALLBACK);
            sCustomValues.put("ENABLE_VOIP_AUTO_CALLBACK", value);
        }

        if (obj.has(KEY_VOIP_C2C_CALLBACK)) {
            boolean value = obj.getBoolean(KEY_VOIP_C2C_CALLBACK);
            sCustomValues.put("ENABLE_VOIP_C2C_CALLBACK", value);
        }

        if (obj.has(KEY_ZIP_UPDATE_MASTER)) {
            boolean value = obj.getBoolean(KEY_ZIP_UPDATE_MASTER);
            sCustomValues.put("ENABLE_ZIP_UPDATE_MASTER", value);
        }

        if (obj.has(KEY_INDEXJSON_UPDATE_MASTER)) {
            boolean value = obj.getBoolean(KEY_INDEXJSON_UPDATE_MASTER);
            sCustomValues.put("ENABLE_INDEXJSON_UPDATE_MASTER", value);
        }

        // The three authorize fields are Strings stored under their names upper-cased.
        if (obj.has(KEY_AUTHORIZE_OUTGOING_ACTIVITY)) {
            String value = obj.getString(KEY_AUTHORIZE_OUTGOING_ACTIVITY);
            sCustomValues.put("AUTHORIZE_OUTGOING_ACTIVITY", value);
        }
        if (obj.has(KEY_AUTHORIZE_LOGIN_ACTIVITY)) {
            String value = obj.getString(KEY_AUTHORIZE_LOGIN_ACTIVITY);
            sCustomValues.put("AUTHORIZE_LOGIN_ACTIVITY", value);
        }

        if (obj.has(KEY_AUTHORIZE_CONFIG_ACTIVITY)) {
            String value = obj.getString(KEY_AUTHORIZE_CONFIG_ACTIVITY);
            sCustomValues.put("AUTHORIZE_CONFIG_ACTIVITY", value);
        }
        // Stored with SHOW added to the key: notification_bonus becomes
        // ENABLE_SHOW_BONUS_NOTIFICATION and notification_freetime becomes
        // ENABLE_SHOW_FREETIME_NOTIFICATION.
        if(obj.has(KEY_NOTIFICATION_BONUS)){
            boolean value = obj.getBoolean(KEY_NOTIFICATION_BONUS);
            sCustomValues.put("ENABLE_SHOW_BONUS_NOTIFICATION", value);
        }

        if(obj.has(KEY_NOTIFICATION_FREETIME)){
            boolean value = obj.getBoolean(KEY_NOTIFICATION_FREETIME);
            sCustomValues.put("ENABLE_SHOW_FREETIME_NOTIFICATION", value);
        }

        if(obj.has(KEY_VOIP_CALLBACK_NO_PERCEPTION)){
            boolean value = obj.getBoolean(KEY_VOIP_CALLBACK_NO_PERCEPTION);
            sCustomValues.put("ENABLE_VOIP_CALLBACK_NO_PERCEPTION", value);
        }

        // Unlike the other fields, stored under its own JSON field name, commecial_pull_again.
        if(obj.has(KEY_COMMECIAL_PULL_AGAIN)){
            boolean value = obj.getBoolean(KEY_COMMECIAL_PULL_AGAIN);
            sCustomValues.put(KEY_COMMECIAL_PULL_AGAIN, value);
        }

        // Stored as VOIP_TIMECHARGE_ENABLE, with ENABLE at the end rather than the front.
        if(obj.has(KEY_VOIP_TIMECHARGE)){
            boolean value = obj.getBoolean(KEY_VOIP_TIMECHARGE);
            sCustomValues.put("VOIP_TIMECHARGE_ENABLE", value);
        }


        // Stored as VOIP_CALL_VIP.
        if (obj.has(KEY_VOIP_VIP)) {
            boolean value = obj.getBoolean(KEY_VOIP_VIP);
            sCustomValues.put("VOIP_CALL_VIP", value);
        }

        // The value is kept as one raw String under SHORT_LOGIN_CONFIGS; any structure inside it
        // is not parsed here.
        if (obj.has(KEY_SHORTNUM_CONFIGS)) {
            String value = obj.getString(KEY_SHORTNUM_CONFIGS);
            sCustomValues.put("SHORT_LOGIN_CONFIGS", value);
        }

        // Stored under DISABLE_NOAH_RANDOM_DELAY with the value exactly as given; no inversion is
        // applied.
        if (obj.has(KEY_DISABLE_NOAH_RANDOM_DELAY)) {
            boolean value = obj.getBoolean(KEY_DISABLE_NOAH_RANDOM_DELAY);
            sCustomValues.put("DISABLE_NOAH_RANDOM_DELAY", value);
        }

    }//end-applyConfigObject

    /**
     * Returns the live store itself, not a copy: changes made through it alter the settings
     * everyone sees, and a later resetCustomValues empties it. Returns null before the first reset
     * and after clearCustomValues.
     */
    public static Map getCustomValues() {
        return sCustomValues;
    }

    /**
     * Writes one entry but silently drops it when the store is null, whereas applyConfigObject
     * throws in that case.
     */
    private static void putCustomValue(String key, Object value) {

        if (sCustomValues != null) {
            sCustomValues.put(key, value);
        }
    }
}//end-PrefConfiguration

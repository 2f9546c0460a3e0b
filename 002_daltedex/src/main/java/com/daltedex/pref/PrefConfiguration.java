/*
 * Loads feature switches, check intervals, server settings and similar options from JSON config
 * sources into one static map that the rest of the program reads by key. initialize creates or
 * empties the map and must run before any parse call. Each parse method opens a source, turns it
 * into a JSONObject and hands it to saveConfig, which copies each recognised key into the map
 * under its own map key. Several sources can be parsed in turn into the same map, and a later
 * source overwrites keys an earlier one set. deinitialize drops the map, after which
 * getCustomPrefMap returns null and addCustomPref does nothing.
 */
package com.daltedex.pref;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.daltedex.utils.FileUtil;
import com.daltedex.utils.debug.TLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the constructor is private, so the class is used only through its
 * static methods and the one shared map they all write to.
 */
public class PrefConfiguration {

	/**
	 * Public JSON key names that other classes can also use. When yp has one of these keys,
	 * saveConfig stores its value under a separate map key, for example "voip_model" becomes
	 * "VOIP_MODEL".
	 */
	public final static String CONFIG_VOIP_YP_TESTNUM = "voip_yp_testnumber";

	public final static String CONFIG_VOIP_MODEL = "voip_model";
	public final static String CONFIG_VOIP_SILENT = "voip_silent";
	public final static String CONFIG_VOIP_SILENT_RECEIVE_VOIP = "voip_silent_receive_voip";
	public final static String CONFIG_VOIP = "voip";
	public static final String CONFIG_VOIP_TESTYP = "voip_test_yp";
	public final static String CONFIG_VOIP_COEXIST_ONLINE = "voip_coexist_online";
	public final static String CONFIG_VOIP_LIBUPDATE_TEST = "voip_libupdate_test";
	public final static String CONFIG_VOIP_IGNORE_SILENT = "voip_ignore_silent";
	public final static String CONFIG_VOIP_COMMERCIAL = "voip_commercial";
	public final static String CONFIG_VOIP_COMMERCIAL_SWITCH = "voip_commercial_switch";
	public final static String CONFIG_VOIP_HANGUP_COMMERCIAL = "voip_hangup_commercial";
	public final static String CONFIG_VOIP_COMMERCIAL_SILENT_DAYS = "voip_commercial_silent_days";
	public final static String CONFIG_VOIP_DEBUG = "voip_debug";

	public final static String CONFIG_CREATE_SHORTCUT = "create_shortcut";
	public final static String CONFIG_SERVICE_MAP = "service_map";
	public final static String CONFIG_VOIP_C2P = "voip_c2p";

	public final static String CONFIG_XINGE_OPEN = "xinge_can_open";

	//kill switch for plugin apk related crash
	public final static String CONFIG_PLUGINAPK_CRASH = "pluginapk_crash";
	/**
	 * Like the kill switch above, each of these is stored as a boolean map entry only when the
	 * config holds the key.
	 */
	public final static String CONFIG_PERMISSION_CRASH = "permission_crash";
	public final static String CONFIG_XSTIL_SERVICE_CRASH = "xstil_service_crash";
	public final static String CONFIG_NEED_CHECK_ROOT = "need_check_root";

	public final static String CONFIG_VOIP_CONTROL_NETWORK = "voip_control_network_enable"; //控制VOIP是否会去控制三方网络库
	public final static String CONFIG_VOIP_KEEP_FUNCTION = "voip_keep_function"; //是否保持原功能不变

	public final static String CONFIG_VOIP_COMMECIAL_REWARD = "commecial_voip_reword";
	public final static String CONFIG_VOIP_COMMECIAL_REMAIN_MINUTES = "commecial_remain_minutes";
	public final static String CONFIG_VOIP_COMMECIAL_DAILY_TIMES = "commecial_daily_times";

	public final static String CONFIG_ZIP_UPDATE_MASTER = "zip_update_master";
	public final static String CONFIG_INDEXJSON_UPDATE_MASTER = "indexjson_update_master";

	public final static String CONFIG_VOIP_AUTO_CALLBACK = "voip_auto_callback";
	public final static String CONFIG_VOIP_C2C_CALLBACK = "voip_c2c_callback";

	public final static String CONFIG_VOIP_CALLBACK_NO_PERCEPTION = "voip_callback_no_perception";

	public final static String CONFIG_PROVIDER_NAME = "provider_name";

	public final static String CONFIG_AUTHORIZE_OUTGOING = "authorize_outgoing_activity";
	public final static String CONFIG_AUTHORIZE_LOGIN = "authorize_login_activity";
	public final static String CONFIG_AUTHORIZE_CONFIG = "authorize_config_activity";

	public final static String CONFIG_NOTIFICATION_FREETIME = "notification_freetime"; //是否展示免费时长Notification
	public final static String CONFIG_NOTIFICATION_BONUS = "notification_bonus"; //是否展示领取红包Notification

	public final static String CONFIG_COMMECIAL_PULL_AGAIN = "commecial_pull_again";
	
	public final static String CONFIG_FILEMISS_CHECK = "filemiss_check";

	public final static String CONFIG_VOIP_TIMECHARGE = "voip_timecharge";

	/**
	 * Milliseconds per second. The default intervals in saveConfig are seconds times UNIT, e.g. 4
	 * * 3600 * 1000 = 14,400,000 ms for four hours.
	 */
	private static final int UNIT = 1000;
	private static final String TAG = "PrefConfiguration";
	
	/**
	 * Opened from assets under BASE_DIR_NAME by parseSystemConfigFile(Context), with the read flag
	 * set to true.
	 */
	private static final String SYSTEM_CONFIG_FILENAME = "system_config";
	/**
	 * Used both as the file name inside the VendorFiles directory on external storage and as the
	 * name of the bundled asset that parseConfigFile falls back to.
	 */
	private final static String CONFIG_FILENAME = "config";
	private final static String CONFIG_DEBUG_LOG = "debug_log";
	private final static String CONFIG_DEBUG_LOG_ALL = "debug_log_all";

	/**
	 * Unlike most keys, this JSON key is also used unchanged as the map key.
	 */
	private final static String VOIP_LOG_2_FILE = "voip_log_2_file";

	private final static String CONFIG_DEBUG_SERVER = "debug_server";
	private final static String CONFIG_DEBUG_PROXY = "debug_proxy";
	private final static String CONFIG_DEBUG_QUIETDAYS = "debug_quietdays";
	private final static String CONFIG_QUERY_YP = "query_yp";

	private final static String CONFIG_PKGLIST_UPDATE = "pkglist_update";
	private final static String CONFIG_UDPLIST_UPDATE = "udplist_update";
	private final static String CONFIG_CITYDATA_UPDATE = "citydata_update";
	private final static String CONFIG_SMS_UPDATE = "sms_update";
	private final static String CONFIG_PROXY_UPDATE = "proxy_update";
	private final static String CONFIG_PHONE_ATTR_UPDATE = "phone_attr_update";
	private final static String CONFIG_WEBPAGE_UPDATE = "webpage_update";
	private final static String CONFIG_UDP = "udp";
	private final static String CONFIG_SHARESDK = "sharesdk";
	private final static String CONFIG_LOCATION = "location";
	private final static String CONFIG_ACTIONBAR = "actionbar";
	private final static String CONFIG_ON_RESUME = "on_resume";
	private final static String CONFIG_ON_SELECT_TAB = "on_select_tab";
	private final static String CONFIG_LOGO_DOWNLOAD = "logo_download";
	private final static String CONFIG_PRESENTATION = "presentation";
	private final static String CONFIG_NETWORK_ACCESS = "network_access";
	private final static String CONFIG_CHECK_INTERVAL = "check_interval";
	private final static String CONFIG_PKGLIST_CHECK_INTERVAL = "pkglist_check_interval";
	private final static String CONFIG_UDPLIST_CHECK_INTERVAL = "udplist_check_interval";
	private final static String CONFIG_CITYDATA_CHECK_INTERVAL = "citydata_check_interval";
	private final static String CONFIG_SMS_MODEL_CHECK_INTERVAL = "sms_model_check_interval";
	private final static String CONFIG_PHONE_ATTR_CHECK_INTERVAL = "phone_attr_check_interval";
	private final static String CONFIG_PKGLIST_CHECK_STRATEGY = "pkglist_check_strategy";
	private final static String CONFIG_UDPLIST_CHECK_STRATEGY = "udplist_check_strategy";
	private final static String CONFIG_CITYDATA_CHECK_STRATEGY = "citydata_check_strategy";
	private final static String CONFIG_SMS_MODEL_CHECK_STRATEGY = "sms_model_check_strategy";
	private final static String CONFIG_PHONE_ATTR_CHECK_STRATEGY = "phone_attr_check_strategy";
	private final static String CONFIG_ALLDATA_CHECK_STRATEGY = "alldata_check_strategy";
	private final static String CONFIG_WEBPAGE_VERSION_CODE = "webpage_version_code";
	private final static String CONFIG_SMS_MODEL_VERSION_CODE = "sms_model_version_code";
	private final static String CONFIG_PHONE_ATTR_VERSION_CODE = "phone_attr_version_code";
	private final static String CONFIG_PHONE_GOOGLE_ATTR_VERSION_CODE = "phone_google_attr_version_code";
	private final static String CONFIG_TEST_SERVER = "test_server";
	private final static String CONFIG_TEST_SERVER_PORT = "test_server_port";
	private final static String CONFIG_TEST_SERVER_PORT_HTTPS = "test_server_port_https";
	
	private final static String CONFIG_TEST_TL_SERVER = "test_tl_server";
	private final static String CONFIG_TEST_TL_SERVER_PORT = "test_tl_server_port";
	private final static String CONFIG_CALLERID_LRU = "callerid_lru";
	private final static String CONFIG_CALLERID_DB = "callerid_db";
	private final static String CONFIG_COUNTRY_ISO = "country_iso";
	private final static String CONFIG_OEM_NAME = "oem_name";
	private final static String CONFIG_PERMISSION_QUERY = "permission_query";
	private final static String CONFIG_NETWORKACCESS_CHECK = "networkaccess_check";
    private final static String CONFIG_WEBPAGE_NAME = "webpage_name";
    private final static String CONFIG_WEBPAGE_BRAND = "webpage_brand";  
    private final static String CONFIG_SMS_YP = "sms_yp";
    private final static String CONFIG_HARDWARE_ACCELERATE = "hardware_accelerate";
	private final static String CONFIG_PLATFORM = "platform";
	private final static String CONFIG_APP_KEY = "app_key";
	private final static String CONFIG_APP_SECRET = "app_secret";
	private final static String CONFIG_VOIP_VIP = "voip_vip";
	/**
	 * Joined with "/" and SYSTEM_CONFIG_FILENAME to give the asset path
	 * "CTassets/base/system_config".
	 */
	private final static String BASE_DIR_NAME = "CTassets/base";
	private final static String CONFIG_DISABLE_NOAH_RANDOM_DELAY = "disable_noah_random_delay";
	private final static String CONFIG_SHORT_LOGIN_CONFIGS = "shortnum_configs";
	private final static String CONFIG_GOOGLE_LOCATION = "google_location";
	private final static String CONFIG_DEFAULT_SELECT_COUNTRY = "voip_default_select_country";
	private final static String CONFIG_LOG_WRITE_LOCAL = "log_write_local_file";
	private final static String CONFIG_ENABLE_TPD_SDK_USAGE = "enable_tpd_sdk_usage";
	private final static String CONFIG_VOIP_AREA_CHINA_ONLY = "voip_area_china_only";
	private final static String CONFIG_CHARGE_TYPE = "charge_type";
	private final static String CONFIG_VOIP_APPNAME = "voip_appname";
	private final static String CONFIG_YP_ACTIVATE = "yp_activate";
	private final static String CONFIG_VOIP_ACTIVATE = "voip_activate";
	private final static String CONFIG_VOIP_CALL_EVALUATE = "call_evaluate";

	/**
	 * Shared store that every parse method writes into and getCustomPrefMap hands out. It is null
	 * until initialize runs and again after deinitialize. Values are boxed by key: the six check
	 * intervals are Long; strategies, ports and version codes are Integer; switches are Boolean;
	 * names are String. Readers must cast to the type saveConfig stored.
	 */
	private static HashMap<String, Object> sCustomValueMap;

	private PrefConfiguration() {
	}

	/**
	 * Clearing the old map before replacing it also empties any reference a caller still holds
	 * from getCustomPrefMap. Calling this again therefore discards every entry loaded so far.
	 */
	public static void initialize() {
		if (sCustomValueMap != null) {
			sCustomValueMap.clear();
		}
		sCustomValueMap = new HashMap<String, Object>();
	}

	/**
	 * Empties the old map, including for callers still holding it, then drops it. Later
	 * addCustomPref calls are ignored and getCustomPrefMap returns null until initialize runs
	 * again.
	 */
	public static void deinitialize() {
		if (sCustomValueMap != null) {
			sCustomValueMap.clear();
		}
		sCustomValueMap = null;
	}

	/**
	 * Returns true when the config was parsed and stored, and also when a FileNotFoundException is
	 * thrown. A JSON or read error returns false. Entries that saveConfig put before a
	 * JSONException stay in the map, so a false result can still leave a partly applied config.
	 */
	public static boolean parseConfigFile(Context context) {
		boolean success = false;

		InputStream fis = null;
		try {
			// The flag passed to FileUtil.readFromStream is true only for the external file and
			// stays false for the bundled asset, so the two sources are read differently.
			boolean gzip = false;
			// a gzipped config file on external storage takes precedence over the bundled asset
			File sdcard = Environment.getExternalStorageDirectory();
			File daltedex = new File(sdcard, "VendorFiles");
			// Both the directory and the file inside it must exist. If either is missing, fis
			// stays null and the asset below is opened instead.
			if (daltedex.exists()) {
				File configFile = new File(daltedex, CONFIG_FILENAME);
				if (configFile.exists()) {
					fis = new FileInputStream(configFile);
					gzip = true;
				}
			}
			if (fis == null) {
				// If the asset cannot be opened either, the exception is handled by the catches
				// below.
				fis = context.getAssets().open(CONFIG_FILENAME);
			}
			String jsonString = FileUtil.readFromStream(fis, gzip);
			// The JSONObject constructor throws JSONException when the text is not a single JSON
			// object, for instance a top-level array or cut-off text, and the method then returns
			// false.
			JSONObject yp = new JSONObject(jsonString);

			// saveConfig can switch TLog.DBG from this config's debug keys, so the success log
			// just below already follows the newly read setting.
			saveConfig(yp);
			if(TLog.DBG)TLog.d("jordan", "parseConfigFile success");
			success = true;
		} catch (FileNotFoundException e) {
			// a missing config file is not treated as a failure
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// A FileNotFoundException never reaches this catch. It is a subclass of IOException,
			// and its own catch above runs first and returns true.
			e.printStackTrace();
		} finally {
			// This still runs after the early return in the FileNotFoundException catch. fis is
			// null there when opening failed, so nothing is closed.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Holds true only after saveConfig has gone through every key without throwing.
		return success;
	}
	
	/**
	 * Reads the bundled system config from assets and merges it into the same map. Unlike
	 * parseConfigFile, a missing asset is caught as an IOException here and gives false.
	 */
	public static boolean parseSystemConfigFile(Context context) {
		boolean success = false;

		InputStream fis = null;
		String fileName = SYSTEM_CONFIG_FILENAME;

		try {
			fis = context.getAssets().open(BASE_DIR_NAME +"/" + fileName);
			// The read flag is always true here, unlike the bundled config asset in
			// parseConfigFile, which is read with false.
			String jsonString = FileUtil.readFromStream(fis, true);
			JSONObject yp = new JSONObject(jsonString);

			saveConfig(yp);
			// Logged through android.util.Log directly, so this line appears whatever TLog.DBG
			// holds.
			Log.d("jordan", "parseSystemConfigFile success");
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	/**
	 * Applies a config passed as a JSON string instead of a file, using the same saveConfig merge,
	 * so it can overwrite keys loaded earlier. Malformed JSON, or a value of the wrong type for a
	 * key, returns false and keeps the entries stored before the failure.
	 */
	public static boolean parseSystemConfigFile(String json) {
		boolean success = false;
		try {
			JSONObject yp = new JSONObject(json);
			saveConfig(yp);
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Logged at error level on every call, whether parsing succeeded or not.
		Log.e(TAG, "parse extra sysconfig: " + (success));
		return success;
	}
	
	/**
	 * Copies recognised keys from yp into sCustomValueMap, one if-block per key. A key absent from
	 * yp leaves the map untouched. A value that getBoolean, getInt or getString cannot read as the
	 * asked type throws JSONException, which stops the method at that key with all earlier keys
	 * already stored. Because blocks run top to bottom, a later block that writes the same map key
	 * wins.
	 */
	private static void saveConfig(JSONObject yp) throws JSONException {
		// With a null map this only logs. The first put that follows would then throw
		// NullPointerException, which none of the parse methods catch, so initialize must run
		// before any parse.
		if (sCustomValueMap == null) {
			Log.e("PrefConfiguration", "sCustomValueMap null");
		}

		// A value set here is replaced further down when voip_model is "c2c", "c2p" or "slt".
		if (yp.has("channel_code")) {
			sCustomValueMap.put("CHANNEL_CODE", yp.getString("channel_code"));
		}

		// These locals hold defaults and are overwritten from yp, but only map entries leave this
		// method. To give readers a default for a key, it has to be put into the map; changing it
		// here has no effect outside.
		boolean debug_log = false;
		boolean debug_log_all = false;
		boolean log2file = false;
		boolean debug_server = false;
		boolean debug_proxy = false;
		boolean debug_quietdays = false;
		boolean pkglist_update = true;
		boolean udplist_update = true;
		boolean citydata_update = true;
		boolean sms_update = true;
		boolean proxy_update = true;
		boolean phone_attr_update = true;
		boolean webpage_update = true;
		boolean udp = true;
		boolean sharesdk = false;
		boolean location = true;
		boolean on_resume = true;
		boolean on_select_tab = true;
		boolean actionbar = false;
		boolean logo_download = false;
		boolean presentation = true;
        boolean callerid_lru = true;
        boolean callerid_db = true;
        boolean network_access = true;
        boolean permission_query = true;
        boolean networkaccess_check = true;
        boolean webpage_brand = true;
        boolean sms_yp = true;
        boolean hardware_accelerate = true;
        boolean google_location = false;
        boolean google_attr = false;
        boolean google_attr_english = false;
		boolean query_yp = false;
		boolean pluginapk_crash = true;
		boolean permission_crash = true;
		boolean xstil_service_crash = true;
		boolean need_check_root = true;

		// Defaults in milliseconds, e.g. 7 * 24 * 3600 * 1000 = 604,800,000 for seven days and 15
		// days = 1,296,000,000. The (long) cast makes each product long arithmetic.
		long check_interval = (long) 4 * 3600 * UNIT;
		long pkglist_check_interval = (long) 7 * 24 * 3600 * UNIT;
		long udplist_check_interval = (long) 15 * 24 * 3600 * UNIT;
		long citydata_check_interval = (long) 7 * 24 * 3600 * UNIT;
		long sms_model_check_interval = (long) 7 * 24 * 3600 * UNIT;
		long phone_attr_check_interval = (long) 7 * 24 * 3600 * UNIT;
		int pkglist_check_strategy = 0;
		int udplist_check_strategy = 0;
		int citydata_check_strategy = 0;
		int sms_model_check_strategy = 0;
		int phone_attr_check_strategy = 0;
		int alldata_check_strategy = 0;
		int webpage_version_code = 220;	
		int sms_model_version_code = 5211;
		int phone_attr_version_code = 5214;
		int phone_google_attr_version_code = 5202;
		String test_server = "203.0.113.10";
		String test_tl_server = "203.0.113.10";
		int test_server_port = 80;
		int test_tl_server_port = 80;
        String webpage_name = "webpages_online";
        String country_iso = "CN";
        String oem_name = "OEM";
        String platform = "";
		String app_key = "YOUR_APP_KEY";
		String app_secret = "YOUR_APP_SECRET";
		String provider_name = "provider_online";
		String default_plmn = "46000";

		// The init_* and enable_* flags below follow the same rule: a map entry exists only when
		// yp has the key.
		boolean init_yellowpage = true;
		boolean init_sms = true;
		boolean init_expd = false;
		boolean init_touchlife = true;
		boolean init_voip = true;
		boolean init_curve = true;
		boolean init_phoneattr = true;
		boolean create_shortcut = false;
		boolean service_map = true;
		boolean xinge_open = true;

		boolean voipSilent = true;
		boolean voip = false;
		boolean voipDebug = false;
		boolean voipTestYp = false;
		boolean voipCoexistOnline = true;
		String voipYpTestNumber = "";
		String voip_model = "";
		boolean voip_libupdate_test = false;
		boolean voip_ignore_silent = false;
		boolean voip_commercial = true;
		boolean voip_hangup_commercial = true;
		int voip_commercial_silent_days = 0;
		boolean voip_c2p = false;
		boolean voip_network_control = true;

		boolean zip_update_master = true;
		boolean indexjson_update_master = true;
		boolean enable_eguan = true;
		boolean enable_hmt = true;
		boolean enable_qt = true;
	    boolean check_expd_permission = true;

		if (yp.has("init_yellowpage")) {
			init_yellowpage = yp.getBoolean("init_yellowpage");
			sCustomValueMap.put("INIT_YELLOWPAGE", init_yellowpage);
		}

		if (yp.has("init_sms")) {
			init_sms = yp.getBoolean("init_sms");
			sCustomValueMap.put("INIT_SMS", init_sms);
		}

		// When init_touchlife is false, ENABLE_XINGE_PUSH is also set to false. A xinge_can_open
		// key later in this method overwrites that same entry, so xinge_can_open decides when both
		// are present.
		if (yp.has("init_touchlife")) {
			init_touchlife = yp.getBoolean("init_touchlife");
			sCustomValueMap.put("INIT_TOUCHLIFE", init_touchlife);
			if(!init_touchlife) {
				sCustomValueMap.put("ENABLE_XINGE_PUSH",false);
			}
		}

		if (yp.has("init_phoneattr")) {
			init_phoneattr = yp.getBoolean("init_phoneattr");
			sCustomValueMap.put("INIT_PHONEATTR", init_phoneattr);
		}

		if (yp.has("default_plmn")) {
			default_plmn = yp.getString("default_plmn");
			sCustomValueMap.put("DEFAULT_PLMN", default_plmn);
		}

		if (yp.has("google_attr")) {
			google_attr = yp.getBoolean("google_attr");
			sCustomValueMap.put("GET_ATTR_BY_GOOGLE", google_attr);
		}

		if (yp.has("google_attr_english")) {
			google_attr_english = yp.getBoolean("google_attr_english");
			sCustomValueMap.put("ATTR_USE_ENGLISH", google_attr_english);
		}

		if (yp.has("init_voip")) {
			init_voip = yp.getBoolean("init_voip");
			sCustomValueMap.put("INIT_VOIP", init_voip);
		}

		if (yp.has("init_curve")) {
			init_curve = yp.getBoolean("init_curve");
			sCustomValueMap.put("INIT_CURVE", init_curve);
		}

		if (yp.has("init_expd")) {
			init_expd = yp.getBoolean("init_expd");
			sCustomValueMap.put("INIT_EXPD", init_expd);
		}

		if (yp.has("enable_eguan")) {
			enable_eguan = yp.getBoolean("enable_eguan");
			sCustomValueMap.put("ENABLE_EGUAN", enable_eguan);
		}

		if (yp.has("enable_hmt")) {
			enable_hmt = yp.getBoolean("enable_hmt");
			sCustomValueMap.put("ENABLE_HMT", enable_hmt);
		}

		if (yp.has("enable_qt")) {
			enable_qt = yp.getBoolean("enable_qt");
			sCustomValueMap.put("ENABLE_QT", enable_qt);
		}

		if (yp.has("check_expd_permission")) {
			check_expd_permission = yp.getBoolean("check_expd_permission");
			sCustomValueMap.put("ENABLE_EXPD_MANIFEST_CHECK", check_expd_permission);
		}

		// Both debug keys write TLog.DBG. When yp has both, debug_log_all is applied second and
		// sets the final value; e.g. debug_log true with debug_log_all false leaves TLog.DBG
		// false. Both map entries are kept.
		if (yp.has(CONFIG_DEBUG_LOG)) {
			debug_log = yp.getBoolean(CONFIG_DEBUG_LOG);
			sCustomValueMap.put("ENABLE_DEBUG_LOG", debug_log);
			TLog.DBG = debug_log;
		}

		if (yp.has(CONFIG_DEBUG_LOG_ALL)) {
			debug_log_all = yp.getBoolean(CONFIG_DEBUG_LOG_ALL);
			sCustomValueMap.put("ENABLE_DEBUG_LOG_ALL", debug_log_all);
			TLog.DBG = debug_log_all;
		}

		if (yp.has(VOIP_LOG_2_FILE)) {
			log2file = yp.getBoolean(VOIP_LOG_2_FILE);
			sCustomValueMap.put(VOIP_LOG_2_FILE, log2file);
		}

		if (yp.has(CONFIG_DEBUG_SERVER)) {
			debug_server = yp.getBoolean(CONFIG_DEBUG_SERVER);
			sCustomValueMap.put("ENABLE_DEBUG_SERVER", debug_server);
		}

		if (yp.has(CONFIG_DEBUG_PROXY)) {
			debug_proxy = yp.getBoolean(CONFIG_DEBUG_PROXY);
			sCustomValueMap.put("ENABLE_DEBUG_PROXY", debug_proxy);
		}

		if (yp.has(CONFIG_DEBUG_QUIETDAYS)) {
			debug_quietdays = yp.getBoolean(CONFIG_DEBUG_QUIETDAYS);
			sCustomValueMap.put("ENABLE_DEBUG_QUIETDAYS", debug_quietdays);
		}

		if (yp.has(CONFIG_QUERY_YP)) {
			query_yp = yp.getBoolean(CONFIG_QUERY_YP);
			sCustomValueMap.put("ENABLE_QUERY_YP", query_yp);
		}

		if(yp.has(CONFIG_PLUGINAPK_CRASH)) {
            pluginapk_crash = yp.getBoolean(CONFIG_PLUGINAPK_CRASH);
            sCustomValueMap.put("ENABLE_PLUGINAPK_CRASH", pluginapk_crash);
        }

		if(yp.has(CONFIG_PERMISSION_CRASH)) {
			permission_crash = yp.getBoolean(CONFIG_PERMISSION_CRASH);
			sCustomValueMap.put("ENABLE_PERMISSION_CRASH", permission_crash);
		}

		if(yp.has(CONFIG_XSTIL_SERVICE_CRASH)) {
			xstil_service_crash = yp.getBoolean(CONFIG_XSTIL_SERVICE_CRASH);
			sCustomValueMap.put("ENABLE_XSTIL_SERVICE_CRASH", xstil_service_crash);
		}

		if (yp.has(CONFIG_NEED_CHECK_ROOT)) {
			need_check_root = yp.getBoolean(CONFIG_NEED_CHECK_ROOT);
			sCustomValueMap.put("NEED_CHECK_ROOT", need_check_root);
		}

		if (yp.has(CONFIG_PKGLIST_UPDATE)) {
			pkglist_update = yp.getBoolean(CONFIG_PKGLIST_UPDATE);
			sCustomValueMap.put("ENABLE_PKGLIST_UPDATE", pkglist_update);
		}

		// This entry uses a lower-case map key, unlike its neighbours, and readers must use this
		// exact spelling.
		if (yp.has(CONFIG_UDPLIST_UPDATE)) {
			udplist_update = yp.getBoolean(CONFIG_UDPLIST_UPDATE);
			sCustomValueMap.put("enable_udplist_update", udplist_update);
		}

		if (yp.has(CONFIG_CITYDATA_UPDATE)) {
			citydata_update = yp.getBoolean(CONFIG_CITYDATA_UPDATE);
			sCustomValueMap.put("ENABLE_CITYDATA_UPDATE", citydata_update);
		}

		if (yp.has(CONFIG_SMS_UPDATE)) {
			sms_update = yp.getBoolean(CONFIG_SMS_UPDATE);
			sCustomValueMap.put("ENABLE_SMS_UPDATE", sms_update);
		}

		if (yp.has(CONFIG_PROXY_UPDATE)) {
			proxy_update = yp.getBoolean(CONFIG_PROXY_UPDATE);
			sCustomValueMap.put("ENABLE_PROXY_UPDATE", proxy_update);
		}

		if (yp.has(CONFIG_PHONE_ATTR_UPDATE)) {
			phone_attr_update = yp.getBoolean(CONFIG_PHONE_ATTR_UPDATE);
			sCustomValueMap.put("ENABLE_PHONE_ATTR_UPDATE", phone_attr_update);
		}

		if (yp.has(CONFIG_WEBPAGE_UPDATE)) {
			webpage_update = yp.getBoolean(CONFIG_WEBPAGE_UPDATE);
			sCustomValueMap.put("ENABLE_WEBPAGE_UPDATE", webpage_update);
		}

		if (yp.has(CONFIG_UDP)) {
			udp = yp.getBoolean(CONFIG_UDP);
			sCustomValueMap.put("ENABLE_UDP", udp);
		}

		if (yp.has(CONFIG_SHARESDK)) {
			sharesdk = yp.getBoolean(CONFIG_SHARESDK);
			sCustomValueMap.put("ENABLE_SHARESDK", sharesdk);
		}

		if (yp.has(CONFIG_LOCATION)) {
			location = yp.getBoolean(CONFIG_LOCATION);
			sCustomValueMap.put("ENABLE_LOCATION", location);
		}

		if(yp.has(CONFIG_ON_RESUME)) {
			on_resume = yp.getBoolean(CONFIG_ON_RESUME);
			sCustomValueMap.put("ENABLE_ON_RESUME", on_resume);
		}

		if(yp.has(CONFIG_ON_SELECT_TAB)) {
			on_select_tab = yp.getBoolean(CONFIG_ON_SELECT_TAB);
			sCustomValueMap.put("ENABLE_ON_SELECT_TAB", on_select_tab);
		}

		if (yp.has(CONFIG_LOGO_DOWNLOAD)) {
			logo_download = yp.getBoolean(CONFIG_LOGO_DOWNLOAD);
			sCustomValueMap.put("ENABLE_LOGO_DOWNLOAD", logo_download);
		}

		if (yp.has(CONFIG_ACTIONBAR)) {
			actionbar = yp.getBoolean(CONFIG_ACTIONBAR);
			sCustomValueMap.put("ENABLE_ACTIONBAR", actionbar);
		}

		if (yp.has(CONFIG_PRESENTATION)) {
			presentation = yp.getBoolean(CONFIG_PRESENTATION);
			sCustomValueMap.put("ENABLE_PRESENTATION", presentation);
		}

		if (yp.has(CONFIG_HARDWARE_ACCELERATE)) {
			hardware_accelerate = yp.getBoolean(CONFIG_HARDWARE_ACCELERATE);
			sCustomValueMap.put("ENABLE_HARDWARE_ACCELERATE", hardware_accelerate);
		}

		if (yp.has(CONFIG_CALLERID_LRU)) {
            callerid_lru = yp.getBoolean(CONFIG_CALLERID_LRU);
            sCustomValueMap.put("ENABLE_CALLERID_LRU", callerid_lru);
        }

		if (yp.has(CONFIG_CALLERID_DB)) {
            callerid_db = yp.getBoolean(CONFIG_CALLERID_DB);
            sCustomValueMap.put("ENABLE_CALLERID_DB", callerid_db);
        }

        if (yp.has(CONFIG_NETWORK_ACCESS)) {
            network_access = yp.getBoolean(CONFIG_NETWORK_ACCESS);
            sCustomValueMap.put("ENABLE_NETWORK_ACCESS", network_access);
        }

		// The JSON value is in seconds. Multiplying the int by 1000L gives long milliseconds, e.g.
		// 3,000,000 seconds becomes 3,000,000,000 ms without int overflow. The result is stored as
		// a Long, like the five intervals after it.
		if (yp.has(CONFIG_CHECK_INTERVAL)) {
			check_interval = yp.getInt(CONFIG_CHECK_INTERVAL) * 1000L;
			sCustomValueMap.put("CHECK_INTERVAL", check_interval);
		}

		if (yp.has(CONFIG_PKGLIST_CHECK_INTERVAL)) {
			pkglist_check_interval = yp.getInt(CONFIG_PKGLIST_CHECK_INTERVAL) * 1000L;
			sCustomValueMap.put("PKGLIST_CHECK_INTERVAL", pkglist_check_interval);
		}

		if (yp.has(CONFIG_UDPLIST_CHECK_INTERVAL)) {
			udplist_check_interval = yp.getInt(CONFIG_UDPLIST_CHECK_INTERVAL) * 1000L;
			sCustomValueMap.put("UDPLIST_CHECK_INTERVAL", udplist_check_interval);
		}

		if (yp.has(CONFIG_CITYDATA_CHECK_INTERVAL)) {
			citydata_check_interval = yp.getInt(CONFIG_CITYDATA_CHECK_INTERVAL) * 1000L;
			sCustomValueMap.put("CITYDATA_CHECK_INTERVAL", citydata_check_interval);
		}

		if (yp.has(CONFIG_SMS_MODEL_CHECK_INTERVAL)) {
			sms_model_check_interval = yp.getInt(CONFIG_SMS_MODEL_CHECK_INTERVAL) * 1000L;
			sCustomValueMap.put("SMS_MODEL_CHECK_INTERVAL", sms_model_check_interval);
		}

		if (yp.has(CONFIG_PHONE_ATTR_CHECK_INTERVAL)) {
			phone_attr_check_interval = yp.getInt(CONFIG_PHONE_ATTR_CHECK_INTERVAL) * 1000L;
			sCustomValueMap.put("PHONE_ATTR_CHECK_INTERVAL", phone_attr_check_interval);
		}

		// Strategy values are stored as Integer exactly as given. No range is checked here, so any
		// int in the config is kept.
		if (yp.has(CONFIG_PKGLIST_CHECK_STRATEGY)) {
			pkglist_check_strategy = yp.getInt(CONFIG_PKGLIST_CHECK_STRATEGY);
			sCustomValueMap.put("PKGLIST_CHECK_STRATEGY", pkglist_check_strategy);
		}

		if (yp.has(CONFIG_UDPLIST_CHECK_STRATEGY)) {
			udplist_check_strategy  = yp.getInt(CONFIG_UDPLIST_CHECK_STRATEGY);
			sCustomValueMap.put("UDPLIST_CHECK_STRATEGY", udplist_check_strategy);
		}

		if (yp.has(CONFIG_CITYDATA_CHECK_STRATEGY)) {
			citydata_check_strategy = yp.getInt(CONFIG_CITYDATA_CHECK_STRATEGY);
			sCustomValueMap.put("CITYDATA_CHECK_STRATEGY", citydata_check_strategy);
		}

		if (yp.has(CONFIG_SMS_MODEL_CHECK_STRATEGY)) {
			sms_model_check_strategy = yp.getInt(CONFIG_SMS_MODEL_CHECK_STRATEGY);
			sCustomValueMap.put("SMS_MODEL_CHECK_STRATEGY", sms_model_check_strategy);
		}

		if (yp.has(CONFIG_PHONE_ATTR_CHECK_STRATEGY)) {
			phone_attr_check_strategy = yp.getInt(CONFIG_PHONE_ATTR_CHECK_STRATEGY);
			sCustomValueMap.put("PHONE_ATTR_CHECK_STRATEGY", phone_attr_check_strategy);
		}

		if (yp.has(CONFIG_ALLDATA_CHECK_STRATEGY)) {
			alldata_check_strategy = yp.getInt(CONFIG_ALLDATA_CHECK_STRATEGY);
			sCustomValueMap.put("ALLDATA_CHECK_STRATEGY", alldata_check_strategy);
		}

		// The four version codes are stored under lower-case map keys identical to their JSON key
		// names.
		if (yp.has(CONFIG_WEBPAGE_VERSION_CODE)) {
			webpage_version_code = yp.getInt(CONFIG_WEBPAGE_VERSION_CODE);
			sCustomValueMap.put("webpage_version_code", webpage_version_code);
		}

		if (yp.has(CONFIG_SMS_MODEL_VERSION_CODE)) {
			sms_model_version_code = yp.getInt(CONFIG_SMS_MODEL_VERSION_CODE);
			sCustomValueMap.put("sms_model_version_code", sms_model_version_code);
		}

		if (yp.has(CONFIG_PHONE_ATTR_VERSION_CODE)) {
			phone_attr_version_code = yp.getInt(CONFIG_PHONE_ATTR_VERSION_CODE);
			sCustomValueMap.put("phone_attr_version_code", phone_attr_version_code);
		}

		if (yp.has(CONFIG_PHONE_GOOGLE_ATTR_VERSION_CODE)) {
			phone_google_attr_version_code = yp.getInt(CONFIG_PHONE_GOOGLE_ATTR_VERSION_CODE);
			sCustomValueMap.put("phone_google_attr_version_code", phone_google_attr_version_code);
		}

		if (yp.has(CONFIG_TEST_SERVER)) {
			test_server = yp.getString(CONFIG_TEST_SERVER);
			sCustomValueMap.put("TEST_SERVER", test_server);
		}

		// No range check is made, so any int in yp is stored as the port.
		if (yp.has(CONFIG_TEST_SERVER_PORT)) {
			test_server_port = yp.getInt(CONFIG_TEST_SERVER_PORT);
			sCustomValueMap.put("TEST_SERVER_PORT", test_server_port);
		}

		// This reads into the same local as the plain port, but stores it under its own map key
		// TEST_SERVER_PORT_HTTPS, so the two map entries stay separate.
		if (yp.has(CONFIG_TEST_SERVER_PORT_HTTPS)) {
			test_server_port = yp.getInt(CONFIG_TEST_SERVER_PORT_HTTPS);
			sCustomValueMap.put("TEST_SERVER_PORT_HTTPS", test_server_port);
		}

		if (yp.has(CONFIG_TEST_TL_SERVER)) {
			test_tl_server = yp.getString(CONFIG_TEST_TL_SERVER);
			sCustomValueMap.put("TEST_TL_SERVER", test_tl_server);
		}

		if (yp.has(CONFIG_TEST_TL_SERVER_PORT)) {
			test_tl_server_port = yp.getInt(CONFIG_TEST_TL_SERVER_PORT);
			sCustomValueMap.put("TEST_TL_SERVER_PORT", test_tl_server_port);
		}

        if (yp.has(CONFIG_WEBPAGE_NAME)) {
            webpage_name = yp.getString(CONFIG_WEBPAGE_NAME);
            sCustomValueMap.put("WEBPAGES_NAME", webpage_name);
        }

        if (yp.has(CONFIG_COUNTRY_ISO)) {
            country_iso = yp.getString(CONFIG_COUNTRY_ISO);
            sCustomValueMap.put("COUNTRY_ISO", country_iso);
        }

        if (yp.has(CONFIG_OEM_NAME)) {
            oem_name = yp.getString(CONFIG_OEM_NAME);
            sCustomValueMap.put("OEM_NAME", oem_name);
        }

		if (yp.has(CONFIG_PLATFORM)) {
			platform = yp.getString(CONFIG_PLATFORM);
			sCustomValueMap.put("PLATFORM", platform);
		}

		if (yp.has(CONFIG_APP_KEY)) {
			app_key = yp.getString(CONFIG_APP_KEY);
			sCustomValueMap.put("APP_KEY", app_key);
		}

		if (yp.has(CONFIG_APP_SECRET)) {
			app_secret = yp.getString(CONFIG_APP_SECRET);
			sCustomValueMap.put("APP_SECRET", app_secret);
		}

        if (yp.has(CONFIG_PERMISSION_QUERY)) {
            permission_query = yp.getBoolean(CONFIG_PERMISSION_QUERY);
            sCustomValueMap.put("ENABLE_PERMISSION_QUERY", permission_query);
        }

        if (yp.has(CONFIG_NETWORKACCESS_CHECK)) {
            networkaccess_check = yp.getBoolean(CONFIG_NETWORKACCESS_CHECK);
            sCustomValueMap.put("ENABLE_NETWORKACCESS_CHECK", networkaccess_check);
        }
        
        if(yp.has(CONFIG_WEBPAGE_BRAND)){
        	webpage_brand = yp.getBoolean(CONFIG_WEBPAGE_BRAND);
        	sCustomValueMap.put("ENABLE_WEBPAGE_BRAND", webpage_brand);
        }
        if(yp.has(CONFIG_SMS_YP)){
        	sms_yp = yp.getBoolean(CONFIG_SMS_YP);
        	sCustomValueMap.put("ENABLE_SMS_YP", sms_yp);
        }
        
        if(yp.has(CONFIG_CREATE_SHORTCUT)){
        	create_shortcut = yp.getBoolean(CONFIG_CREATE_SHORTCUT);
        	sCustomValueMap.put("ENABLE_CREATE_SHORTCUT", create_shortcut);
        }

		if(yp.has(CONFIG_XINGE_OPEN)){
			xinge_open = yp.getBoolean(CONFIG_XINGE_OPEN);
			// This runs after the init_touchlife block, so its value overrides any false that
			// block stored under ENABLE_XINGE_PUSH.
			sCustomValueMap.put("ENABLE_XINGE_PUSH", xinge_open);
		}

		if(yp.has(CONFIG_SERVICE_MAP)){
			service_map = yp.getBoolean(CONFIG_SERVICE_MAP);
			sCustomValueMap.put("ENABLE_SERVICE_MAP", service_map);
		}

		if ( yp.has(CONFIG_PROVIDER_NAME) ) {
			provider_name = yp.getString(CONFIG_PROVIDER_NAME);
			sCustomValueMap.put("PROVIDER_NAME", provider_name);
		}

		if ( yp.has(CONFIG_GOOGLE_LOCATION) ) {
			google_location = yp.getBoolean(CONFIG_GOOGLE_LOCATION);
			sCustomValueMap.put("ENABLE_GOOGLE_LOCATION",google_location);
		}
		
		// Both silent keys reuse voipSilent as a scratch variable, but each value goes to its own
		// map entry, so the two never affect each other in the map.
		if (yp.has(CONFIG_VOIP_SILENT)) {
			voipSilent = yp.getBoolean(CONFIG_VOIP_SILENT);
			sCustomValueMap.put("ENABLE_VOIP_SILENT", voipSilent);
		}
		
		if (yp.has(CONFIG_VOIP_SILENT_RECEIVE_VOIP)) {
			voipSilent = yp.getBoolean(CONFIG_VOIP_SILENT_RECEIVE_VOIP);
			sCustomValueMap.put("ENABLE_VOIP_SILENT_RECEIVE_VOIP", voipSilent);
		}
		
		if (yp.has(CONFIG_VOIP)) {
			voip = yp.getBoolean(CONFIG_VOIP);
			sCustomValueMap.put("ENABLE_VOIP", voip);
		}

		if(yp.has(CONFIG_VOIP_DEBUG)) {
			voipDebug = yp.getBoolean(CONFIG_VOIP_DEBUG);
			sCustomValueMap.put("ENABLE_VOIP_DEBUG", voipDebug);
		}

		if (yp.has(CONFIG_VOIP_TESTYP)) {
			voipTestYp = yp.getBoolean(CONFIG_VOIP_TESTYP);
			sCustomValueMap.put("ENABLE_VOIP_TESTYP", voipTestYp);
		}

		if (yp.has(CONFIG_VOIP_COEXIST_ONLINE)) {
			voipCoexistOnline = yp.getBoolean(CONFIG_VOIP_COEXIST_ONLINE);
			sCustomValueMap.put("ENABLE_VOIP_COEXIST_WITH_ONLINE", voipCoexistOnline);
		}
		
		if(yp.has(CONFIG_VOIP_YP_TESTNUM)) {
			voipYpTestNumber = yp.getString(CONFIG_VOIP_YP_TESTNUM);
			sCustomValueMap.put("VOIP_YP_TESTNUMBER", voipYpTestNumber);
		}

		if(yp.has(CONFIG_VOIP_MODEL)) {
			voip_model = yp.getString(CONFIG_VOIP_MODEL);
			sCustomValueMap.put("VOIP_MODEL", voip_model);
			// The values "c2c", "c2p" and "slt" also set CHANNEL_CODE, replacing any channel_code
			// read at the top. Other values, including another case such as "C2C", leave
			// CHANNEL_CODE alone because equals is case-sensitive.
			if (voip_model.equals("c2c")) {
				sCustomValueMap.put("CHANNEL_CODE", "OEM VVV VVV C2C");
			} else if (voip_model.equals("c2p")) {
				sCustomValueMap.put("CHANNEL_CODE", "OEM VVV VVV C2P");
			} else if (voip_model.equals("slt")) {
				sCustomValueMap.put("CHANNEL_CODE", "OEM VVV VVV SLT");
			}
		}

		if(yp.has(CONFIG_VOIP_LIBUPDATE_TEST)) {
			voip_libupdate_test = yp.getBoolean(CONFIG_VOIP_LIBUPDATE_TEST);
			sCustomValueMap.put("ENABLE_VOIP_LIBUPDATE_TEST", voip_libupdate_test);
		}

		if(yp.has(CONFIG_VOIP_IGNORE_SILENT)) {
			voip_ignore_silent = yp.getBoolean(CONFIG_VOIP_IGNORE_SILENT);
			sCustomValueMap.put("ENABLE_VOIP_IGNORE_SILENT", voip_ignore_silent);
		}

		if(yp.has(CONFIG_VOIP_COMMERCIAL)) {
			voip_commercial = yp.getBoolean(CONFIG_VOIP_COMMERCIAL);
			sCustomValueMap.put("ENABLE_VOIP_COMMERCIAL", voip_commercial);
		}

		if(yp.has(CONFIG_VOIP_COMMERCIAL_SWITCH)) {
			boolean voip_commercial_switch = yp.getBoolean(CONFIG_VOIP_COMMERCIAL_SWITCH);
			sCustomValueMap.put("ENABLE_VOIP_COMMERCIAL_SWITCH", voip_commercial_switch);
		}

		if(yp.has(CONFIG_VOIP_HANGUP_COMMERCIAL)) {
			voip_hangup_commercial = yp.getBoolean(CONFIG_VOIP_HANGUP_COMMERCIAL);
			sCustomValueMap.put("ENABLE_VOIP_HANGUP_COMMERCIAL", voip_hangup_commercial);
		}

		if(yp.has(CONFIG_VOIP_COMMERCIAL_SILENT_DAYS)) {
			voip_commercial_silent_days = yp.getInt(CONFIG_VOIP_COMMERCIAL_SILENT_DAYS);
			sCustomValueMap.put("VOIP_COMMERCIAL_SILENT_DAYS", voip_commercial_silent_days);
		}

		if(yp.has(CONFIG_VOIP_C2P)) {
			voip_c2p = yp.getBoolean(CONFIG_VOIP_C2P);
			sCustomValueMap.put("ENABLE_VOIP_C2P", voip_c2p);
		}

		if(yp.has(CONFIG_VOIP_CONTROL_NETWORK)) {
			voip_network_control = yp.getBoolean(CONFIG_VOIP_CONTROL_NETWORK);
			sCustomValueMap.put("ENABLE_VOIP_CONTROL_NETWORK", voip_network_control);
		}

		if(yp.has(CONFIG_VOIP_KEEP_FUNCTION)) {
			String function = yp.getString(CONFIG_VOIP_KEEP_FUNCTION);
			sCustomValueMap.put("VOIP_KEEP_FUNCTION", function);
		}

		if(yp.has(CONFIG_VOIP_COMMECIAL_REWARD)) {
			String rewardId = yp.getString(CONFIG_VOIP_COMMECIAL_REWARD);
			sCustomValueMap.put("CONFIG_VOIP_COMMECIAL_REWARD", rewardId);
		}
		// When the key is present, this first stores its String form. The getInt block right after
		// replaces that entry under the same map key with an Integer. If getInt cannot read the
		// value as an int, it throws JSONException there, which leaves the String entry in place
		// and ends saveConfig.
		if(yp.has(CONFIG_VOIP_COMMECIAL_REMAIN_MINUTES)) {
			String remainMunites = yp.getString(CONFIG_VOIP_COMMECIAL_REMAIN_MINUTES);
			sCustomValueMap.put("VOIP_COMMECIAL_REMAIN_MINUTES", remainMunites);
		}

		if(yp.has(CONFIG_VOIP_COMMECIAL_REMAIN_MINUTES)) {
			int remainMunites = yp.getInt(CONFIG_VOIP_COMMECIAL_REMAIN_MINUTES);
			sCustomValueMap.put("VOIP_COMMECIAL_REMAIN_MINUTES", remainMunites);
		}

		if(yp.has(CONFIG_VOIP_COMMECIAL_DAILY_TIMES)) {
			int dailyTimes = yp.getInt(CONFIG_VOIP_COMMECIAL_DAILY_TIMES);
			sCustomValueMap.put("VOIP_COMMECIAL_DAILY_TIMES", dailyTimes);
		}

		if(yp.has(CONFIG_VOIP_AUTO_CALLBACK)) {
			boolean autoCallback = yp.getBoolean(CONFIG_VOIP_AUTO_CALLBACK);
			sCustomValueMap.put("ENABLE_VOIP_AUTO_CALLBACK", autoCallback);
		}

		if(yp.has(CONFIG_VOIP_C2C_CALLBACK)) {
			boolean autoCallback = yp.getBoolean(CONFIG_VOIP_C2C_CALLBACK);
			sCustomValueMap.put("ENABLE_VOIP_C2C_CALLBACK", autoCallback);
		}

		if(yp.has(CONFIG_ZIP_UPDATE_MASTER)) {
			zip_update_master = yp.getBoolean(CONFIG_ZIP_UPDATE_MASTER);
			sCustomValueMap.put("ENABLE_ZIP_UPDATE_MASTER",  zip_update_master);
		}

		if(yp.has(CONFIG_INDEXJSON_UPDATE_MASTER)) {
			indexjson_update_master = yp.getBoolean(CONFIG_INDEXJSON_UPDATE_MASTER);
			sCustomValueMap.put("ENABLE_INDEXJSON_UPDATE_MASTER",  indexjson_update_master);
		}

		if(yp.has(CONFIG_AUTHORIZE_OUTGOING)) {
			String activity = yp.getString(CONFIG_AUTHORIZE_OUTGOING);
			sCustomValueMap.put("AUTHORIZE_OUTGOING_ACTIVITY",  activity);
		}

		if(yp.has(CONFIG_AUTHORIZE_LOGIN)) {
			String activity = yp.getString(CONFIG_AUTHORIZE_LOGIN);
			sCustomValueMap.put("AUTHORIZE_LOGIN_ACTIVITY",  activity);
		}

		if(yp.has(CONFIG_AUTHORIZE_CONFIG)) {
			String activity = yp.getString(CONFIG_AUTHORIZE_CONFIG);
			sCustomValueMap.put("AUTHORIZE_CONFIG_ACTIVITY",  activity);
		}
		
		if(yp.has(CONFIG_NOTIFICATION_BONUS)) {
			boolean isNoti = yp.getBoolean(CONFIG_NOTIFICATION_BONUS);
			sCustomValueMap.put("ENABLE_SHOW_BONUS_NOTIFICATION",  isNoti);
		}
		
		if(yp.has(CONFIG_NOTIFICATION_FREETIME)) {
			boolean isNoti = yp.getBoolean(CONFIG_NOTIFICATION_FREETIME);
			sCustomValueMap.put("ENABLE_SHOW_FREETIME_NOTIFICATION",  isNoti);
		}

		if(yp.has(CONFIG_VOIP_CALLBACK_NO_PERCEPTION)) {
			boolean isNoPerception = yp.getBoolean(CONFIG_VOIP_CALLBACK_NO_PERCEPTION);
			sCustomValueMap.put("ENABLE_VOIP_CALLBACK_NO_PERCEPTION",  isNoPerception);
		}

		if(yp.has(CONFIG_COMMECIAL_PULL_AGAIN)) {
			boolean isPullAgian = yp.getBoolean(CONFIG_COMMECIAL_PULL_AGAIN);
			sCustomValueMap.put("commecial_pull_again",  isPullAgian);
		}

		if(yp.has(CONFIG_VOIP_TIMECHARGE)) {
			boolean showTimecharge = yp.getBoolean(CONFIG_VOIP_TIMECHARGE);
			sCustomValueMap.put("VOIP_TIMECHARGE_ENABLE",  showTimecharge);
		}
		
		if(yp.has(CONFIG_VOIP_VIP)) {
			boolean voip_vip = yp.getBoolean(CONFIG_VOIP_VIP);
			sCustomValueMap.put("VOIP_CALL_VIP",  voip_vip);
		}
		
		// Stored as one String with no further parsing here.
		if(yp.has(CONFIG_SHORT_LOGIN_CONFIGS)) {
			String short_config = yp.getString(CONFIG_SHORT_LOGIN_CONFIGS);
			sCustomValueMap.put("SHORT_LOGIN_CONFIGS",  short_config);
		}

		if(yp.has(CONFIG_DISABLE_NOAH_RANDOM_DELAY)) {
			boolean disable_noah_random_delay = yp.getBoolean(CONFIG_DISABLE_NOAH_RANDOM_DELAY);
			sCustomValueMap.put("DISABLE_NOAH_RANDOM_DELAY",  disable_noah_random_delay);
		}

		if(yp.has(CONFIG_DEFAULT_SELECT_COUNTRY)) {
			String default_select_country = yp.getString(CONFIG_DEFAULT_SELECT_COUNTRY);
			sCustomValueMap.put("VOIP_DEFAULT_SELECT_COUNTRY_MATCHES",  default_select_country);
		}
		
		if(yp.has(CONFIG_LOG_WRITE_LOCAL)) {
			// yp.get stores the raw JSON value without type conversion. The entry may be a
			// Boolean, a String, a number or another JSON type, depending on what the config
			// holds.
			sCustomValueMap.put("ENABLE_LOG_WRITE_FILE",  yp.get(CONFIG_LOG_WRITE_LOCAL));
		}

		if (yp.has(CONFIG_ENABLE_TPD_SDK_USAGE)) {
			boolean enableTPDUsage = yp.getBoolean(CONFIG_ENABLE_TPD_SDK_USAGE);
			sCustomValueMap.put("VOIP_TPD_SDK_USAGE_ENABLE", enableTPDUsage);
		}

		if(yp.has(CONFIG_VOIP_AREA_CHINA_ONLY)) {
			boolean chinaOnly = yp.getBoolean(CONFIG_VOIP_AREA_CHINA_ONLY);
			sCustomValueMap.put("voip_area_china_only", chinaOnly);
		}

		if(yp.has(CONFIG_CHARGE_TYPE)) {
			String chargeType = yp.getString(CONFIG_CHARGE_TYPE);
			sCustomValueMap.put("charge_type", chargeType);
		}

		if (yp.has(CONFIG_VOIP_APPNAME)){
			final String appName = yp.getString(CONFIG_VOIP_APPNAME);
			sCustomValueMap.put("VOIP_APP_NAME", appName);
		}

		if (yp.has(CONFIG_YP_ACTIVATE)) {
			boolean ypActivateAble = yp.getBoolean(CONFIG_YP_ACTIVATE);
			sCustomValueMap.put("ENABLE_YP_ACTIVATE", ypActivateAble);
		}

		if (yp.has(CONFIG_VOIP_ACTIVATE)){
			boolean voipActivateAble = yp.getBoolean(CONFIG_VOIP_ACTIVATE);
			sCustomValueMap.put("ENABLE_VOIP_ACTIVATE", voipActivateAble);
		}

		if (yp.has(CONFIG_VOIP_CALL_EVALUATE)){
			boolean voipEvaluate = yp.getBoolean(CONFIG_VOIP_CALL_EVALUATE);
			sCustomValueMap.put("VOIP_CALL_EVALUATE_ENABLE", voipEvaluate);
		}
	}

	/**
	 * Returns the live shared map itself, not a copy. Later parse or addCustomPref calls show
	 * through it, and initialize or deinitialize empty it. Returns null before initialize and
	 * after deinitialize.
	 */
	public static Map<String,Object> getCustomPrefMap() {
		return sCustomValueMap;
	}

	/**
	 * Silently ignores the pair when the map is null. A duplicate key replaces the earlier value,
	 * including one loaded by saveConfig. A later parse can overwrite this value in turn if it
	 * writes the same map key.
	 */
	public static void addCustomPref(String key, Object value) {
		if (sCustomValueMap != null) {
			sCustomValueMap.put(key, value);
		}
		return;
	}

	// The 001 names of the members above, for the 001 callers.

	public static void resetCustomValues() {
		// Same effect as initialize, including emptying a map that a caller still holds.
		initialize();
	}

	public static void clearCustomValues() {
		// Same effect as deinitialize.
		deinitialize();
	}

	public static boolean loadConfigFile(Context context) {
		// Delegates unchanged, so a FileNotFoundException still gives true.
		return parseConfigFile(context);
	}

	public static boolean loadSystemConfigFile(Context context) {
		// Calls the Context overload that reads the asset, not the one taking a JSON string.
		return parseSystemConfigFile(context);
	}

	public static Map<String, Object> getCustomValues() {
		// Returns the same live map, or null when no map is set up.
		return getCustomPrefMap();
	}
}

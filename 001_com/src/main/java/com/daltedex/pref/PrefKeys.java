/*
 * Names the keys used to store settings in the preference file that PrefUtil opens, as String
 * constants whose text matches each constant's own name. A class cannot declare two fields with
 * one name, so no two constants here share a key. SharedPreferences matches keys as exact,
 * case-sensitive text: renaming a constant is harmless, but editing its string leaves values saved
 * under the old text unread. PrefUtil.getAuthToken reads phone_service_cookie through this class.
 */
package com.daltedex.pref;

public final class PrefKeys {
	
	
	/**
	 * ENABLE_DEBUG_LOG and ENABLE_DEBUG_LOG_ALL share a prefix but are separate entries, because
	 * lookups compare whole key strings.
	 */
	public static final String ENABLE_DEBUG_LOG = "ENABLE_DEBUG_LOG";
	public static final String ENABLE_DEBUG_LOG_ALL = "ENABLE_DEBUG_LOG_ALL";
	public static final String ENABLE_DEBUG_SERVER = "ENABLE_DEBUG_SERVER";
	public static final String ENABLE_DEBUG_PROXY = "ENABLE_DEBUG_PROXY";
	public static final String ENABLE_DEBUG_QUIETDAYS = "ENABLE_DEBUG_QUIETDAYS";
	public static final String ENABLE_LOGO_DOWNLOAD = "ENABLE_LOGO_DOWNLOAD";
	public static final String ENABLE_SHARESDK = "ENABLE_SHARESDK";
	public static final String ENABLE_WEIXINPAY = "ENABLE_WEIXINPAY";
	public static final String ENABLE_QUERY_YP = "ENABLE_QUERY_YP";
	public static final String ENABLE_CREATE_SHORTCUT = "ENABLE_CREATE_SHORTCUT";
	public static final String ENABLE_XINGE_PUSH = "ENABLE_XINGE_PUSH";
	
	/**
	 * A key holds one stored type. A flag written here with putBoolean2 and later read through
	 * readInt or getInt makes SharedPreferences throw ClassCastException.
	 */
	public static final String ENABLE_SERVICE_MAP = "ENABLE_SERVICE_MAP";
	public static final String ENABLE_PLUGINAPK_CRASH = "ENABLE_PLUGINAPK_CRASH";
	public static final String ENABLE_PERMISSION_CRASH = "ENABLE_PERMISSION_CRASH";
	public static final String NEED_CHECK_ROOT= "NEED_CHECK_ROOT";
	public static final String ENABLE_XSTIL_SERVICE_CRASH = "ENABLE_XSTIL_SERVICE_CRASH";
	public static final String ENABLE_LOCATION = "ENABLE_LOCATION";
	public static final String ENABLE_ON_SELECT_TAB = "ENABLE_ON_SELECT_TAB";
	public static final String ENABLE_ON_RESUME = "ENABLE_ON_RESUME";
	public static final String ENABLE_ZIP_UPDATE_MASTER = "ENABLE_ZIP_UPDATE_MASTER";
	public static final String ENABLE_INDEXJSON_UPDATE_MASTER = "ENABLE_INDEXJSON_UPDATE_MASTER";
	public static final String ENABLE_UDP = "ENABLE_UDP";
	public static final String ENABLE_NETWORK_ACCESS = "ENABLE_NETWORK_ACCESS";
	public static final String ENABLE_ACTIONBAR = "ENABLE_ACTIONBAR";
	
	

	/**
	 * These keys are compile-time constants, so they can serve as case labels in a switch on a key
	 * string. They are also copied into callers when those are compiled.
	 */
	public static final String ENABLE_CALLERID_LRU = "ENABLE_CALLERID_LRU";
	public static final String ENABLE_CALLERID_DB = "ENABLE_CALLERID_DB";
	public static final String ENABLE_PERMISSION_QUERY = "ENABLE_PERMISSION_QUERY";
	

	public static final String ENABLE_NETWORKACCESS_CHECK = "ENABLE_NETWORKACCESS_CHECK";
	
	public static final String ENABLE_BGTASK_CHECK = "ENABLE_BGTASK_CHECK";
	public static final String ENABLE_SMS_YP = "ENABLE_SMS_YP";

	public static final String ENABLE_WEBPAGE_BRAND = "ENABLE_WEBPAGE_BRAND";
	public static final String ENABLE_HARDWARE_ACCELERATE = "ENABLE_HARDWARE_ACCELERATE";
	public static final String ENABLE_GOOGLE_LOCATION = "ENABLE_GOOGLE_LOCATION";

	/**
	 * PrefUtil.putAllIfAbsent writes a default only when the file lacks the key, so a value
	 * already stored under one of these INIT_ keys survives a later seeding.
	 */
	public static final String INIT_YELLOWPAGE    = "INIT_YELLOWPAGE";
	public static final String INIT_SMS           = "INIT_SMS";
	public static final String INIT_TOUCHLIFE     = "INIT_TOUCHLIFE";
	public static final String INIT_VOIP     	  = "INIT_VOIP";
	public static final String INIT_PHONEATTR     = "INIT_PHONEATTR";
	
	/**
	 * These upper-case update keys and enable_udplist_update further down differ in case, so they
	 * name different entries.
	 */
	public static final String ENABLE_PKGLIST_UPDATE      = "ENABLE_PKGLIST_UPDATE";
	public static final String ENABLE_CITYDATA_UPDATE     = "ENABLE_CITYDATA_UPDATE";
	public static final String ENABLE_SMS_UPDATE          = "ENABLE_SMS_UPDATE";
	public static final String ENABLE_PHONE_ATTR_UPDATE   = "ENABLE_PHONE_ATTR_UPDATE";
	public static final String ENABLE_PROXY_UPDATE        = "ENABLE_PROXY_UPDATE";
	public static final String ENABLE_WEBPAGE_UPDATE      = "ENABLE_WEBPAGE_UPDATE";

	/**
	 * If one of these intervals is read with readLong before any value is stored and DefaultValues
	 * has no entry for it, the result is -1, not 0.
	 */
	public static final String CHECK_INTERVAL = "CHECK_INTERVAL";
	public static final String WEBPAGE_CHECK_INTERVAL          = "WEBPAGE_CHECK_INTERVAL";
	public static final String WEBPAGE_CHECK_INTERVAL_WIFI     = "WEBPAGE_CHECK_INTERVAL_WIFI";
	public static final String PKGLIST_CHECK_INTERVAL          = "PKGLIST_CHECK_INTERVAL";
	public static final String UDPLIST_CHECK_INTERVAL          = "UDPLIST_CHECK_INTERVAL";
	public static final String CITYDATA_CHECK_INTERVAL         = "CITYDATA_CHECK_INTERVAL";
	public static final String CITYDATA_LOC_CHECK_INTERVAL     = "CITYDATA_LOC_CHECK_INTERVAL";
	public static final String SMS_MODEL_CHECK_INTERVAL        = "SMS_MODEL_CHECK_INTERVAL";
	public static final String PHONE_ATTR_CHECK_INTERVAL       = "PHONE_ATTR_CHECK_INTERVAL";
	public static final String PROXY_CHECK_INTERVAL            = "PROXY_CHECK_INTERVAL";
	
	public static final String NETWORKACCESS_CHECK_INTERVAL    = "NETWORKACCESS_CHECK_INTERVAL";
	public static final String ALLDATA_CHECK_INTERVAL          = "ALLDATA_CHECK_INTERVAL";
	

	/**
	 * readInt casts the DefaultValues entry to Integer. A Long default registered for one of these
	 * strategy keys would make every readInt on it throw ClassCastException.
	 */
	public static final String PKGLIST_CHECK_STRATEGY          = "PKGLIST_CHECK_STRATEGY";
	public static final String UDPLIST_CHECK_STRATEGY          = "UDPLIST_CHECK_STRATEGY";
	public static final String CITYDATA_CHECK_STRATEGY         = "CITYDATA_CHECK_STRATEGY";
	public static final String SMS_MODEL_CHECK_STRATEGY        = "SMS_MODEL_CHECK_STRATEGY";
	public static final String PHONE_ATTR_CHECK_STRATEGY       = "PHONE_ATTR_CHECK_STRATEGY";
	public static final String PROXY_CHECK_STRATEGY            = "PROXY_CHECK_STRATEGY";
	public static final String NETWORKACCESS_CHECK_STRATEGY    = "NETWORKACCESS_CHECK_STRATEGY";
	public static final String ALLDATA_CHECK_STRATEGY          = "ALLDATA_CHECK_STRATEGY";


	/**
	 * Lower-case keys such as webpage_version_code must be matched exactly; WEBPAGE_VERSION_CODE
	 * would be a different, empty entry.
	 */
	public static final String CHANNEL_CODE = "CHANNEL_CODE";
	public static final String webpage_version_code = "webpage_version_code";
	public static final String sdk_data_version_code = "sdk_data_version_code";
	public static final String sms_model_version_code = "sms_model_version_code";
	public static final String phone_google_attr_version_code = "phone_google_attr_version_code";
	public static final String phone_attr_version_code = "phone_attr_version_code";
	public static final String proxy_version_code = "proxy_version_code";
	
	public static final String udp_list_version_version = "udp_list_version_version";
	public static final String NEED_REPLACE_WEBPAGE = "NEED_REPLACE_WEBPAGE";
	public static final String NEED_REPLACE_WEBPAGE_PATH = "NEED_REPLACE_WEBPAGE_PATH";
	
	/**
	 * All of these share the LAST_SUCCESS_ prefix, but nothing in PrefUtil walks keys by prefix,
	 * so each one is read, written and removed on its own.
	 */
	public static final String LAST_SUCCESS_LOOP = "LAST_SUCCESS_LOOP";
	public static final String LAST_SUCCESS_BGTASK = "LAST_SUCCESS_BGTASK";
	public static final String LAST_SUCCESS_NETWORK_CHECKER = "LAST_SUCCESS_NETWORK_CHECKER";
	
	public static final String LAST_SUCCESS_UPDATE_WEBPAGE = "LAST_SUCCESS_UPDATE_WEBPAGE";
	public static final String LAST_SUCCESS_UPDATE_SMS = "LAST_SUCCESS_UPDATE_SMS";
	public static final String LAST_SUCCESS_UPDATE_PKGLIST = "LAST_SUCCESS_UPDATE_PKGLIST";
	public static final String LAST_SUCCESS_UPDATE_CITYDATA = "LAST_SUCCESS_UPDATE_CITYDATA";
	public static final String LAST_SUCCESS_UPDATE_PHONE_ATTR = "LAST_SUCCESS_UPDATE_PHONE_ATTR";
	public static final String LAST_SUCCESS_UPDATE_PROXY = "LAST_SUCCESS_UPDATE_PROXY";
	public static final String LAST_SUCCESS_UPDATE_UDPLIST = "LAST_SUCCESS_UPDATE_UDPLIST";
	public static final String LAST_SUCCESS_UPDATE_CALLBACKNUMBER = "LAST_SUCCESS_UPDATE_CALLBACKNUMBER";
	
	public static final String LAST_SUCCESS_CHECK_ALLDATA = "LAST_SUCCESS_CHECK_ALLDATA";
	

	public static final String LAST_CHECK_UNGET_FREETIME = "LAST_CHECK_UNGET_FREETIME";
	public static final String LAST_CHECK_REMAIN_FREETIME = "LAST_CHECK_REMAIN_FREETIME";
	public static final String LAST_CHECK_LOGOUT_START_TIME = "LAST_CHECK_LOGOUT_START_TIME";
	
	public static final String FIRST_USE_TIMESTAMP = "FIRST_USE_TIMESTAMP";
	
	/**
	 * getAuthToken reads this entry with readString and returns the text between "auth_token=" and
	 * the next ";". It returns "" when the entry or the prefix is missing.
	 */
	public static final String phone_service_cookie = "phone_service_cookie";
	/**
	 * This is a separate entry from phone_service_cookie, and getAuthToken does not consult it.
	 */
	public static final String access_token = "access_token";
	public static final String DEFAULT_PLMN = "DEFAULT_PLMN";
	
	public static final String GET_ATTR_BY_GOOGLE = "GET_ATTR_BY_GOOGLE";

	public static final String ATTR_USE_ENGLISH = "ATTR_USE_ENGLISH";
	
	public static final String ENABLE_PRESENTATION = "ENABLE_PRESENTATION";
	

	public static final String expired_time_calling = "expired_time_calling";
	public static final String expired_time_calllog = "expired_time_calllog";
	public static final String expired_time_logo = "expired_time_logo";
	

	/**
	 * These lower-case names sit among upper-case keys but follow the same rule: the stored key is
	 * exactly the text shown.
	 */
	public static final String bgtask_force_open = "bgtask_force_open";
	public static final String initial_quiet_days = "initial_quiet_days";
	public static final String initial_mobile_quiet_days = "initial_mobile_quiet_days";
	public static final String enable_udplist_update = "enable_udplist_update";
	

	public static final String TEST_SERVER = "TEST_SERVER";
	public static final String TEST_SERVER_PORT = "TEST_SERVER_PORT";
	public static final String TEST_SERVER_PORT_HTTPS = "TEST_SERVER_PORT_HTTPS";
	
	public static final String TEST_TL_SERVER = "TEST_TL_SERVER";
	public static final String TEST_TL_SERVER_PORT = "TEST_TL_SERVER_PORT";
	
	public static final String WEBPAGES_NAME = "WEBPAGES_NAME";
	public static final String COUNTRY_ISO = "COUNTRY_ISO";
	
	public static final String OEM_NAME = "OEM_NAME";
	public static final String PLATFORM = "PLATFORM";
	public static final String APP_KEY = "APP_KEY";
	public static final String APP_SECRET = "APP_SECRET";
	
	public static final String city = "city";

	public static final String AVATAR_ID = "AVATAR_ID";

	
	/**
	 * Constant order here does not affect storage, since each entry is found by its key text
	 * alone.
	 */
	public static final String SIM_OPERATOR = "SIM_OPERATOR";
	public static final String NETWORK_OPERATOR = "NETWORK_OPERATOR";
	public static final String SDK_INIT_NUMBER = "SDK_INIT_NUMBER";
	public static final String SDK_SHORT_NUMBER = "SDK_SHORT_NUMBER";
	public static final String SHORT_LOGIN_SOURCE = "SHORT_LOGIN_SOURCE";
	public static final String SHORT_LOGIN_CONFIGS = "SHORT_LOGIN_CONFIGS";
	public static final String DISABLE_NOAH_RANDOM_DELAY = "DISABLE_NOAH_RANDOM_DELAY";
	public static final String SHORT_SILENT_NEED_FIRST_CALL = "SHORT_SILENT_NEED_FIRST_CALL";
    public static final String PROVIDER_NAME = "PROVIDER_NAME";
	public static final String ENABLE_EGUAN = "ENABLE_EGUAN";
	public static final String ENABLE_HMT = "ENABLE_HMT";
	public static final String ENABLE_QT = "ENABLE_QT";
	
    /**
     * ENABLE_VOIP is a prefix of many keys nearby, such as ENABLE_VOIP_DEBUG. PrefUtil.remove2 on
     * ENABLE_VOIP deletes only that exact entry and leaves the others untouched.
     */
    public static final String ENABLE_VOIP_SILENT = "ENABLE_VOIP_SILENT";
	public static final String ENABLE_VOIP_SILENT_RECEIVE_VOIP = "ENABLE_VOIP_SILENT_RECEIVE_VOIP";
	public static final String ENABLE_VOIP = "ENABLE_VOIP";
	public static final String ENABLE_VOIP_TESTYP = "ENABLE_VOIP_TESTYP";
	public static final String ENABLE_VOIP_COEXIST_WITH_ONLINE = "ENABLE_VOIP_COEXIST_WITH_ONLINE";
	public static final String ENABLE_VOIP_LIBUPDATE_TEST = "ENABLE_VOIP_LIBUPDATE_TEST";
	public static final String ENABLE_VOIP_DEBUG = "ENABLE_VOIP_DEBUG";
	public static final String VOIP_YP_TESTNUMBER = "VOIP_YP_TESTNUMBER";
	public static final String VOIP_MODEL = "VOIP_MODEL";
	public static final String VOIP_FIRST_CALL = "VOIP_FIRST_CALL";
	public static final String VOIP_LAST_INVITE_TIME = "VOIP_LAST_INVITE_TIME";
	public static final String VOIP_TIMECHARGE_ENABLE = "VOIP_TIMECHARGE_ENABLE";
	public static final String VOIP_SIGNIN_LEAD_DIALOG = "VOIP_SIGNIN_LEAD_DIALOG";
	public static final String VOIP_DISCONNECT_INVITE_DIALOG = "VOIP_DISCONNECT_INVITE_DIALOG";
	public static final String VOIP_ACTIVITY_REDDOT_LASTTIME = "VOIP_ACTIVITY_REDDOT_LASTTIME";
	public static final String VOIP_CONFIG_HD_ENABLE = "VOIP_CONFIG_HD_ENABLE";
    /**
     * c2c_center_has_point_alert and the lower-case voip_ keys below sit beside upper-case VOIP_
     * keys; a difference in case alone is enough to make two keys distinct.
     */
    public static final String c2c_center_has_point_alert = "c2c_center_has_point_alert";
	public static final String traffic_center_has_point_alert = "traffic_center_has_point_alert";
	public static final String voip_mode_on = "voip_mode_on";
	public static final String voip_3g4g_on = "voip_3g4g_on";
	public static final String voip_silent_3g4g_on = "voip_silent_3g4g_on";
	public static final String voip_login_status = "voip_login_status";
	public static final String voip_silent_register_status = "voip_silent_register_status";
	public static final String voip_c2c_history_date = "voip_c2c_history_date";
	public static final String voip_flow_history_date = "voip_flow_history_date";
	public static final String voip_invite_code = "voip_invite_code";
	public static final String voip_invite_code_used_times = "voip_invite_code_used_times";
	public static final String voip_traffic_account_balance = "voip_traffic_account_balance";
	/**
	 * These entries must be read with the getter that matches how they were written. For example,
	 * readString on a key that holds a long throws ClassCastException.
	 */
	public static final String SAVED_ACCOUNT_BALANCE = "SAVED_ACCOUNT_BALANCE";
	public static final String CASH_ACCOUNT_BALANCE = "CASH_ACCOUNT_BALANCE";
	public static final String CARD_ACCOUNT_COUNT = "CARD_ACCOUNT_COUNT";

	public static final String voip_c2c_calling_notification_id = "voip_c2c_calling_notification_id";
	public static final String CACHED_SYSTEM_VOICE_CALL_VOLUME = "CACHED_SYSTEM_VOICE_CALL_VOLUME";
	public static final String CACHED_VOIP_VOICE_CALL_VOLUME = "CACHED_VOIP_VOICE_CALL_VOLUME";

	public static final String ENABLE_ONLINEPKG_UPDATE  = "ENABLE_ONLINEPKG_UPDATE";
	public static final String ONLINEPKG_CHECK_STRATEGY = "ONLINEPKG_CHECK_STRATEGY";
	
	public static final String ENABLE_VOIP_IGNORE_SILENT = "ENABLE_VOIP_IGNORE_SILENT";
	
	public static final String COMMERCIAL_DISCONNECT_FINISH_DELAYTIME = "COMMERCIAL_DISCONNECT_FINISH_DELAYTIME";
	public static final String ENABLE_VOIP_COMMERCIAL ="ENABLE_VOIP_COMMERCIAL";
	public static final String ENABLE_VOIP_COMMERCIAL_SWITCH = "ENABLE_VOIP_COMMERCIAL_SWITCH";
	public static final String ENABLE_VOIP_HANGUP_COMMERCIAL = "ENABLE_VOIP_HANGUP_COMMERCIAL";
	public static final String VOIP_COMMERCIAL_SILENT_DAYS = "VOIP_COMMERCIAL_SILENT_DAYS";
	/**
	 * VOIP_FIEST_CALL_USED and VOIP_FIRST_CALL are different keys, so a lookup must use the exact
	 * spelling each constant carries.
	 */
	public static final String VOIP_FIEST_CALL_USED = "VOIP_FIEST_CALL_USED";
	public static final String VOIP_FIEST_CALLSUCCESS_USED = "VOIP_FIEST_CALLSUCCESS_USED";
	public static final String VOIP_ONLINE_ENABLE = "VOIP_ONLINE_ENABLE";

	public static final String ENABLE_VOIP_C2P = "ENABLE_VOIP_C2P";
	public static final String ENABLE_VOIP_CONTROL_NETWORK = "ENABLE_VOIP_CONTROL_NETWORK";
	public static final String VOIP_KEEP_FUNCTION = "VOIP_KEEP_FUNCTION";
	
	
	/**
	 * These keys are spelled COMMECIAL, while ENABLE_VOIP_COMMERCIAL uses COMMERCIAL; the two
	 * spellings name separate entries.
	 */
	public static final String CONFIG_VOIP_COMMECIAL_REWARD = "CONFIG_VOIP_COMMECIAL_REWARD";
	public static final String VOIP_COMMECIAL_REMAIN_MINUTES = "VOIP_COMMECIAL_REMAIN_MINUTES";
	public static final String VOIP_COMMECIAL_DAILY_TIMES = "VOIP_COMMECIAL_DAILY_TIMES";
	public static final String VOIP_COMMECIAL_HASSHOW_TIMES = "VOIP_COMMECIAL_HASSHOW_TIMES";
	public static final String ENABLE_VOIP_AUTO_CALLBACK = "ENABLE_VOIP_AUTO_CALLBACK";
	public static final String ENABLE_VOIP_C2C_CALLBACK = "ENABLE_VOIP_C2C_CALLBACK";



    public static final String websearch_show_tabbar_red_point = "websearch_show_tabbar_red_point";
    public static final String websearch_red_point_web_content = "websearch_red_point_web_content";

	public static final String NEW_MSG_ARRIVE_FUWUHAO="NEW_MSG_ARRIVE_FUWUHAO";
	public static final String NEW_MSG_ARRIVE_EXPRESS="NEW_MSG_ARRIVE_EXPRESS";

	public static final String back_with_fuwuhao_refresh="back_with_fuwuhao_refresh";
	public static final String back_with_express_refresh="back_with_express_refresh";

	public static final String AUTHORIZE_LOGIN_ACTIVITY = "AUTHORIZE_LOGIN_ACTIVITY";
	public static final String AUTHORIZE_OUTGOING_ACTIVITY = "AUTHORIZE_OUTGOING_ACTIVITY";
	public static final String AUTHORIZE_CONFIG_ACTIVITY = "AUTHORIZE_CONFIG_ACTIVITY";

   public static final String ENABLE_SHOW_FREETIME_NOTIFICATION = "ENABLE_SHOW_FREETIME_NOTIFICATION";
   public static final String ENABLE_SHOW_BONUS_NOTIFICATION = "ENABLE_SHOW_BONUS_NOTIFICATION";

    /**
     * need_replace_index_json and NEED_REPLACE_WEBPAGE are unrelated entries despite the similar
     * wording.
     */
    public static final String need_replace_index_json = "need_replace_index_json";
    public static final String index_json_last_copy = "index_json_last_copy";
    public static final String ENABLE_DEBUG_UPDATE_JSON = "ENABLE_DEBUG_UPDATE_JSON";

    public static final String AUTHORIZE_LOGIN_TIMECOUNT_START = "AUTHORIZE_LOGIN_TIMECOUNT_START";

	public static final String ENABLE_VOIP_CALLBACK_NO_PERCEPTION="ENABLE_VOIP_CALLBACK_NO_PERCEPTION";
	public static final String ENABLE_VOIP_CALLBACK_AUTO_DIRECT="ENABLE_VOIP_CALLBACK_AUTO_DIRECT";
	public static final String VOIP_CALLBACK_NUM_VERSION_CODE="VOIP_CALLBACK_NUM_VERSION_CODE";
	public static final String VOIP_CALLBACK_NUMS="VOIP_CALLBACK_NUMS";


	public static final String commecial_pull_again="commecial_pull_again";
	public static final String VOIP_CALL_VIP="VOIP_CALL_VIP";
	public static final String VOIP_SIM_LAST_ICCID = "VOIP_SIM_LAST_ICCID";
	public static final String VOIP_SILENT_RECEIVING_CALL="VOIP_SILENT_RECEIVING_CALL";
	public static final String VOIP_SILENT_LAST_SHUTDOWN_SCREEN="VOIP_SILENT_LAST_SHUTDOWN_SCREEN";

	/**
	 * This blocks instances, so the class is used only through its static fields.
	 */
	private PrefKeys() {
	}

	
}

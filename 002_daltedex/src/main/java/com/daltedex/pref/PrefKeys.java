/*
 * Collects string constants that serve as key names, grouped by topic: feature switches,
 * initialization flags, data-update switches with their check intervals and strategies, stored
 * version codes, last-success markers, server, account and token settings, and a large set of VoIP
 * and commercial options. There is no state and no behaviour: the class cannot be instantiated or
 * extended, and every member is a public static final String set from a literal, so other code
 * reads the members statically. A key's identity is its literal value, which often differs from
 * the constant's name in letter case or wording, so the two must never be treated as
 * interchangeable.
 */
package com.daltedex.pref;

/**
 * Each field is a static final String initialised from a literal, so Java treats it as a
 * compile-time constant and copies the value into each class that uses it. A changed literal here
 * takes effect elsewhere only after those classes are recompiled.
 */
public final class PrefKeys {
    /**
     * The private constructor leaves no way to create an instance, and none of the static members
     * needs one.
     */
    private PrefKeys() {}

    /**
     * Here and in most keys the literal repeats the identifier exactly, but a lookup matches only
     * the literal, and Java string comparison is case-sensitive. An upper-case and a lower-case
     * spelling of the same words are therefore two separate keys.
     */
    public static final String ENABLE_DEBUG_LOG = "ENABLE_DEBUG_LOG";
    public static final String ENABLE_DEBUG_LOG_ALL = "ENABLE_DEBUG_LOG_ALL";

    /**
     * The literal is lower case and drops the ENABLE_ prefix, so this key is the text
     * "voip_log_2_file", not the identifier's text.
     */
    public static final String ENABLE_VOIP_LOG_2_FILE = "voip_log_2_file";

    public static final String ENABLE_DEBUG_SERVER = "ENABLE_DEBUG_SERVER";
    public static final String ENABLE_DEBUG_PROXY = "ENABLE_DEBUG_PROXY";
    public static final String ENABLE_DEBUG_QUIETDAYS = "ENABLE_DEBUG_QUIETDAYS";
    public static final String ENABLE_LOGO_DOWNLOAD = "ENABLE_LOGO_DOWNLOAD";
    public static final String ENABLE_SHARESDK = "ENABLE_SHARESDK";
    public static final String ENABLE_WEIXINPAY = "ENABLE_WEIXINPAY";
    public static final String ENABLE_QUERY_YP = "ENABLE_QUERY_YP";

    public static final String ENABLE_CREATE_SHORTCUT = "ENABLE_CREATE_SHORTCUT";
    public static final String ENABLE_XINGE_PUSH = "ENABLE_XINGE_PUSH";
    public static final String ENABLE_SERVICE_MAP = "ENABLE_SERVICE_MAP";
    public static final String ENABLE_PLUGINAPK_CRASH = "ENABLE_PLUGINAPK_CRASH";
    public static final String ENABLE_PERMISSION_CRASH = "ENABLE_PERMISSION_CRASH";
    public static final String NEED_CHECK_ROOT = "NEED_CHECK_ROOT";
    public static final String ENABLE_XSTIL_SERVICE_CRASH = "ENABLE_XSTIL_SERVICE_CRASH";
    public static final String ENABLE_LOCATION = "ENABLE_LOCATION";

    public static final String ENABLE_ON_SELECT_TAB = "ENABLE_ON_SELECT_TAB";
    public static final String ENABLE_ON_RESUME = "ENABLE_ON_RESUME";

    public static final String ENABLE_ZIP_UPDATE_MASTER = "ENABLE_ZIP_UPDATE_MASTER";
    public static final String ENABLE_INDEXJSON_UPDATE_MASTER = "ENABLE_INDEXJSON_UPDATE_MASTER";

    public static final String ENABLE_UDP = "ENABLE_UDP";
    /**
     * Distinct from ENABLE_NETWORKACCESS_CHECK further down. The two names differ only by an
     * underscore and a suffix, so use the constant rather than retyping a literal.
     */
    public static final String ENABLE_NETWORK_ACCESS = "ENABLE_NETWORK_ACCESS";
    public static final String ENABLE_ACTIONBAR = "ENABLE_ACTIONBAR";

    /**
     * The LRU and DB caller-id switches are two separate literals, so each is its own entry.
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
    public static final String ENABLE_LOG_WRITE_FILE = "ENABLE_LOG_WRITE_FILE";
    public static final String ENABLE_LOG_AUTO_UPLOAD = "ENABLE_LOG_AUTO_UPLOAD";

    /**
     * ENABLE_EXPD_MANIFEST_CHECK, INIT_EXPD, ENABLE_EXPD and ENABLE_CHARGING_EXPD are four
     * separate literals and so four separate keys.
     */
    public static final String ENABLE_EXPD_MANIFEST_CHECK = "ENABLE_EXPD_MANIFEST_CHECK";

    /**
     * Each INIT_ key has its own literal. Any new key needs a literal that no other constant uses,
     * because two constants sharing a value would read and write the same entry.
     */
    public static final String INIT_YELLOWPAGE = "INIT_YELLOWPAGE";
    public static final String INIT_SMS = "INIT_SMS";
    public static final String INIT_TOUCHLIFE = "INIT_TOUCHLIFE";
    public static final String INIT_VOIP = "INIT_VOIP";
    public static final String INIT_PHONEATTR = "INIT_PHONEATTR";
    public static final String INIT_CURVE = "INIT_CURVE";
    public static final String INIT_EXPD = "INIT_EXPD";

    public static final String ENABLE_PKGLIST_UPDATE = "ENABLE_PKGLIST_UPDATE";
    public static final String ENABLE_CITYDATA_UPDATE = "ENABLE_CITYDATA_UPDATE";
    public static final String ENABLE_SMS_UPDATE = "ENABLE_SMS_UPDATE";
    public static final String ENABLE_PHONE_ATTR_UPDATE = "ENABLE_PHONE_ATTR_UPDATE";
    public static final String ENABLE_PROXY_UPDATE = "ENABLE_PROXY_UPDATE";
    public static final String ENABLE_WEBPAGE_UPDATE = "ENABLE_WEBPAGE_UPDATE";
    public static final String ENABLE_EXPD = "ENABLE_EXPD";
    public static final String ENABLE_CHARGING_EXPD = "ENABLE_CHARGING_EXPD";

    /**
     * Interval and strategy keys come in name-matched pairs for PKGLIST, UDPLIST, CITYDATA,
     * SMS_MODEL, PHONE_ATTR, PROXY, NETWORKACCESS and ALLDATA, but not everywhere. CHECK_INTERVAL,
     * the two WEBPAGE intervals and CITYDATA_LOC_CHECK_INTERVAL have no strategy key, and
     * ONLINEPKG_CHECK_STRATEGY further down has no interval key.
     */
    public static final String CHECK_INTERVAL = "CHECK_INTERVAL";
    public static final String WEBPAGE_CHECK_INTERVAL = "WEBPAGE_CHECK_INTERVAL";
    public static final String WEBPAGE_CHECK_INTERVAL_WIFI = "WEBPAGE_CHECK_INTERVAL_WIFI";
    public static final String PKGLIST_CHECK_INTERVAL = "PKGLIST_CHECK_INTERVAL";
    public static final String UDPLIST_CHECK_INTERVAL = "UDPLIST_CHECK_INTERVAL";
    public static final String CITYDATA_CHECK_INTERVAL = "CITYDATA_CHECK_INTERVAL";
    public static final String CITYDATA_LOC_CHECK_INTERVAL = "CITYDATA_LOC_CHECK_INTERVAL";
    public static final String SMS_MODEL_CHECK_INTERVAL = "SMS_MODEL_CHECK_INTERVAL";
    public static final String PHONE_ATTR_CHECK_INTERVAL = "PHONE_ATTR_CHECK_INTERVAL";
    public static final String PROXY_CHECK_INTERVAL = "PROXY_CHECK_INTERVAL";
    public static final String NETWORKACCESS_CHECK_INTERVAL = "NETWORKACCESS_CHECK_INTERVAL";
    public static final String ALLDATA_CHECK_INTERVAL = "ALLDATA_CHECK_INTERVAL";
    public static final String PKGLIST_CHECK_STRATEGY = "PKGLIST_CHECK_STRATEGY";
    public static final String UDPLIST_CHECK_STRATEGY = "UDPLIST_CHECK_STRATEGY";
    public static final String CITYDATA_CHECK_STRATEGY = "CITYDATA_CHECK_STRATEGY";
    public static final String SMS_MODEL_CHECK_STRATEGY = "SMS_MODEL_CHECK_STRATEGY";
    public static final String PHONE_ATTR_CHECK_STRATEGY = "PHONE_ATTR_CHECK_STRATEGY";
    public static final String PROXY_CHECK_STRATEGY = "PROXY_CHECK_STRATEGY";
    public static final String NETWORKACCESS_CHECK_STRATEGY = "NETWORKACCESS_CHECK_STRATEGY";
    public static final String ALLDATA_CHECK_STRATEGY = "ALLDATA_CHECK_STRATEGY";

    /**
     * Version-code keys use lower-case literals, unlike the upper-case keys around them.
     * PHONE_GOOGLE_ATTR_VERSION_CODE and PHONE_ATTR_VERSION_CODE are separate entries, and
     * UDP_LIST_VERSION_VERSION keeps its repeated word in the literal too.
     */
    public static final String WEBPAGE_VERSION_CODE = "webpage_version_code";
    public static final String SDK_DATA_VERSION_CODE = "sdk_data_version_code";
    public static final String SMS_MODEL_VERSION_CODE = "sms_model_version_code";
    public static final String PHONE_GOOGLE_ATTR_VERSION_CODE = "phone_google_attr_version_code";
    public static final String PHONE_ATTR_VERSION_CODE = "phone_attr_version_code";
    public static final String PROXY_VERSION_CODE = "proxy_version_code";
    public static final String UDP_LIST_VERSION_VERSION = "udp_list_version_version";

    public static final String NEED_REPLACE_WEBPAGE = "NEED_REPLACE_WEBPAGE";
    public static final String NEED_REPLACE_WEBPAGE_PATH = "NEED_REPLACE_WEBPAGE_PATH";

    /**
     * Most LAST_SUCCESS_ keys mirror an update switch or interval by name, such as
     * LAST_SUCCESS_UPDATE_PKGLIST beside ENABLE_PKGLIST_UPDATE and PKGLIST_CHECK_INTERVAL.
     * LAST_SUCCESS_UPDATE_CALLBACKNUMBER, however, has no matching ENABLE_ or interval key in this
     * class.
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

    public static final String PHONE_SERVICE_COOKIE = "phone_service_cookie";
    public static final String ACCESS_TOKEN = "access_token";

    public static final String DEFAULT_PLMN = "DEFAULT_PLMN";
    /**
     * GET_ATTR_BY_GOOGLE and ENABLE_GOOGLE_LOCATION above are separate literals, so each is read
     * and written on its own.
     */
    public static final String GET_ATTR_BY_GOOGLE = "GET_ATTR_BY_GOOGLE";
    public static final String ATTR_USE_ENGLISH = "ATTR_USE_ENGLISH";

    public static final String ENABLE_PRESENTATION = "ENABLE_PRESENTATION";

    public static final String EXPIRED_TIME_CALLING = "expired_time_calling";
    public static final String EXPIRED_TIME_CALLLOG = "expired_time_calllog";
    public static final String EXPIRED_TIME_LOGO = "expired_time_logo";
    public static final String BGTASK_FORCE_OPEN = "bgtask_force_open";
    public static final String INITIAL_QUIET_DAYS = "initial_quiet_days";
    public static final String INITIAL_MOBILE_QUIET_DAYS = "initial_mobile_quiet_days";

    /**
     * The literal is lower case, unlike the upper-case ENABLE_*_UPDATE keys above. The upper-case
     * text "ENABLE_UDPLIST_UPDATE" would therefore name a different entry.
     */
    public static final String ENABLE_UDPLIST_UPDATE = "enable_udplist_update";

    /**
     * The server value and its ports sit under three separate keys, with the HTTPS port held apart
     * from the plain one. TEST_TL_SERVER has its own pair of server and port keys.
     */
    public static final String TEST_SERVER = "TEST_SERVER";
    public static final String TEST_SERVER_PORT = "TEST_SERVER_PORT";
    public static final String TEST_SERVER_PORT_HTTPS = "TEST_SERVER_PORT_HTTPS";
    public static final String TEST_TL_SERVER = "TEST_TL_SERVER";
    public static final String TEST_TL_SERVER_PORT = "TEST_TL_SERVER_PORT";
    /**
     * The literal is "WEBPAGES_NAME", in the plural, while the identifier is singular, so the
     * identifier's text does not match this key.
     */
    public static final String WEBPAGE_NAME = "WEBPAGES_NAME";
    public static final String COUNTRY_ISO = "COUNTRY_ISO";
    public static final String OEM_NAME = "OEM_NAME";

    public static final String PLATFORM = "PLATFORM";
    public static final String APP_KEY = "APP_KEY";
    public static final String APP_SECRET = "APP_SECRET";
    public static final String CITY = "city";
    public static final String AVATAR_ID = "AVATAR_ID";//头像图片ID
    public static final String SIM_OPERATOR = "SIM_OPERATOR";
    public static final String NETWORK_OPERATOR = "NETWORK_OPERATOR";

    //
    // SDK related
    //
    public static final String SDK_INIT_NUMBER = "SDK_INIT_NUMBER";
    public static final String SDK_SHORT_NUMBER = "SDK_SHORT_NUMBER";
    public static final String SHORT_LOGIN_SOURCE = "SHORT_LOGIN_SOURCE";
    public static final String SHORT_LOGIN_CONFIGS = "SHORT_LOGIN_CONFIGS";
    public static final String DISABLE_NOAH_RANDOM_DELAY = "DISABLE_NOAH_RANDOM_DELAY";
    public static final String SHORT_SILENT_NEED_FIRST_CALL = "SHORT_SILENT_NEED_FIRST_CALL";

    public static final String PROVIDER_NAME = "PROVIDER_NAME";

    //start eguan sharesdk and hmt sharesdk
    public static final String ENABLE_EGUAN = "ENABLE_EGUAN";
    public static final String ENABLE_HMT = "ENABLE_HMT";
    public static final String ENABLE_QT = "ENABLE_QT";
    //end
    //crash monitor
    public static final String CONTINUOUS_CRASH_COUNT = "CONTINUOUS_CRASH_COUNT";

    // VoIP related
    public static final String ENABLE_VOIP_SILENT = "ENABLE_VOIP_SILENT";
    public static final String ENABLE_VOIP_SILENT_RECEIVE_VOIP = "ENABLE_VOIP_SILENT_RECEIVE_VOIP";
    /**
     * ENABLE_VOIP, INIT_VOIP, VOIP_ONLINE_ENABLE and the lower-case voip_mode_on key are all
     * different literals and so different entries.
     */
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

    public static final String VOIP_DEFAULT_SELECT_COUNTRY_MATCHES = "VOIP_DEFAULT_SELECT_COUNTRY_MATCHES";
    public static final String VOIP_CURRENT_COUNTRY = "VOIP_CURRENT_COUNTRY";
    public static final String VOIP_CURRENT_COUNTRY_CODE = "VOIP_CURRENT_COUNTRY_CODE";

    public static final String VOIP_BRAINTREE_CLIENT_TOKEN = "VOIP_BRAINTREE_CLIENT_TOKEN";
    public static final String VOIP_BRAINTREE_CUSTOMER_ID = "VOIP_BRAINTREE_CUSTOMER_ID";

    //电话本联网开关
    public static final String VOIP_TPD_SDK_USAGE_ENABLE = "VOIP_TPD_SDK_USAGE_ENABLE";
    //充值送中心是否有优惠点
    public static final String C2C_CENTER_HAS_POINT_ALERT = "c2c_center_has_point_alert";
    //流量中心是否有优惠点
    public static final String TRAFFIC_CENTER_HAS_POINT_ALERT = "traffic_center_has_point_alert";

    //VoIP 模式开关
    public static final String VOIP_MODE_ON = "voip_mode_on";
    //VoIP 3/4G网络可用开关
    public static final String VOIP_3G4G_ON = "voip_3g4g_on";

    /**
     * VOIP_3G4G_ON, VOIP_SILENT_3G4G_ON and VOIP_ENABLE_3G4G_CALL further down are three different
     * literals in two letter cases, so each is a separate entry.
     */
    public static final String VOIP_SILENT_3G4G_ON = "voip_silent_3g4g_on";
    //登录的状态信息
    public static final String VOIP_LOGIN_STATUS = "voip_login_status";


    /**
     * The identifier says LOGIN_STATUS but the literal says register_status. The lower-case
     * literal is what the key is.
     */
    public static final String VOIP_SILENT_LOGIN_STATUS = "voip_silent_register_status";

    public static final String VOIP_C2C_HISTORY_DATE = "voip_c2c_history_date";

    public static final String VOIP_FLOW_HISTORY_DATE = "voip_flow_history_date";

    public static final String VOIP_INVITE_CODE = "voip_invite_code";

    public static final String VOIP_INVITE_CODE_USED_TIMES = "voip_invite_code_used_times";

    public static final String VOIP_TRAFFIC_ACCOUNT_BALANCE = "voip_traffic_account_balance";

    /**
     * The SAVED_, CASH_ and CARD_ account keys use upper-case literals, while the traffic balance
     * key just above uses lower case. Both styles are in use in this class, so do not infer a
     * literal's case from its neighbours.
     */
    public static final String SAVED_ACCOUNT_BALANCE = "SAVED_ACCOUNT_BALANCE";

    public static final String CASH_ACCOUNT_BALANCE = "CASH_ACCOUNT_BALANCE";

    public static final String CARD_ACCOUNT_COUNT = "CARD_ACCOUNT_COUNT";


    public static final String VOIP_C2C_CALLING_NOTIFICATION_ID = "voip_c2c_calling_notification_id";

    /**
     * The system and VoIP call volumes are cached under two separate keys, so one value does not
     * overwrite the other.
     */
    public static final String CACHED_SYSTEM_VOICE_CALL_VOLUME = "CACHED_SYSTEM_VOICE_CALL_VOLUME";

    public static final String CACHED_VOIP_VOICE_CALL_VOLUME = "CACHED_VOIP_VOICE_CALL_VOLUME";

    public static final String ENABLE_ONLINEPKG_UPDATE = "ENABLE_ONLINEPKG_UPDATE";

    public static final String ONLINEPKG_CHECK_STRATEGY = "ONLINEPKG_CHECK_STRATEGY";

    public static final String ENABLE_VOIP_IGNORE_SILENT = "ENABLE_VOIP_IGNORE_SILENT";

    public static final String COMMERCIAL_DISCONNECT_FINISH_DELAYTIME = "COMMERCIAL_DISCONNECT_FINISH_DELAYTIME";

    public static final String ENABLE_VOIP_COMMERCIAL = "ENABLE_VOIP_COMMERCIAL";

    public static final String ENABLE_VOIP_COMMERCIAL_SWITCH = "ENABLE_VOIP_COMMERCIAL_SWITCH";

    public static final String ENABLE_VOIP_HANGUP_COMMERCIAL = "ENABLE_VOIP_HANGUP_COMMERCIAL";

    public static final String VOIP_COMMERCIAL_SILENT_DAYS = "VOIP_COMMERCIAL_SILENT_DAYS";

    /**
     * The identifier and the literal share this exact spelling, as do the next key, the COMMECIAL
     * keys and LOOOP_PUSH_TOKEN further down. The literal must stay as written for the key to keep
     * naming the same entry.
     */
    public static final String VOIP_FIEST_CALL_USED = "VOIP_FIEST_CALL_USED";

    public static final String VOIP_FIEST_CALLSUCCESS_USED = "VOIP_FIEST_CALLSUCCESS_USED";

    public static final String VOIP_ONLINE_ENABLE = "VOIP_ONLINE_ENABLE";

    public static final String ENABLE_VOIP_C2P = "ENABLE_VOIP_C2P";

    public static final String ENABLE_VOIP_CONTROL_NETWORK = "ENABLE_VOIP_CONTROL_NETWORK";

    public static final String VOIP_KEEP_FUNCTION = "VOIP_KEEP_FUNCTION";

    // 商业化广告相关
    public static final String CONFIG_VOIP_COMMECIAL_REWARD = "CONFIG_VOIP_COMMECIAL_REWARD";
    public static final String VOIP_COMMECIAL_REMAIN_MINUTES = "VOIP_COMMECIAL_REMAIN_MINUTES";
    public static final String VOIP_COMMECIAL_DAILY_TIMES = "VOIP_COMMECIAL_DAILY_TIMES";
    public static final String VOIP_COMMECIAL_HASSHOW_TIMES = "VOIP_COMMECIAL_HASSHOW_TIMES";

    public static final String ENABLE_VOIP_AUTO_CALLBACK = "ENABLE_VOIP_AUTO_CALLBACK";
    public static final String ENABLE_VOIP_C2C_CALLBACK = "ENABLE_VOIP_C2C_CALLBACK";

    //websearch
    public static final String WEBSEARCH_SHOW_TABBAR_RED_POINT = "websearch_show_tabbar_red_point";
    public static final String WEBSEARCH_RED_POINT_WEB_CONTENT = "websearch_red_point_web_content";

    public static final String NEW_MSG_ARRIVE_FUWUHAO = "NEW_MSG_ARRIVE_FUWUHAO";
    public static final String NEW_MSG_ARRIVE_EXPRESS = "NEW_MSG_ARRIVE_EXPRESS";
    /**
     * These two literals are lower case, while the NEW_MSG_ARRIVE_ pair just above is upper case.
     */
    public static final String BACK_WITH_FUWUHAO_REFRESH = "back_with_fuwuhao_refresh";
    public static final String BACK_WITH_EXPRESS_REFRESH = "back_with_express_refresh";

    //quick login pref name
    public static final String AUTHORIZE_LOGIN_ACTIVITY = "AUTHORIZE_LOGIN_ACTIVITY";
    public static final String AUTHORIZE_OUTGOING_ACTIVITY = "AUTHORIZE_OUTGOING_ACTIVITY";
    public static final String AUTHORIZE_CONFIG_ACTIVITY = "AUTHORIZE_CONFIG_ACTIVITY";
    public static final String AUTHORIZE_WEBVIEW_ACTIVITY = "AUTHORIZE_WEBVIEW_ACTIVITY";
    /*通知栏提醒开关*/
    public static final String ENABLE_SHOW_FREETIME_NOTIFICATION = "ENABLE_SHOW_FREETIME_NOTIFICATION";
    public static final String ENABLE_SHOW_BONUS_NOTIFICATION = "ENABLE_SHOW_BONUS_NOTIFICATION";

    //tl solution
    public static final String NEED_REPLACE_INDEX_JSON = "need_replace_index_json";
    /**
     * Together with need_replace_index_json above, this key uses lower case, unlike
     * NEED_REPLACE_WEBPAGE and NEED_REPLACE_WEBPAGE_PATH, which are upper case.
     */
    public static final String INDEX_JSON_LAST_COPY = "index_json_last_copy";

    public static final String ENABLE_DEBUG_UPDATE_JSON = "ENABLE_DEBUG_UPDATE_JSON";
    /**
     * The identifier reads LOGINOUT but the literal reads "AUTHORIZE_LOGIN_TIMECOUNT_START".
     * Renaming the constant leaves the key as it is, while changing the literal changes the key.
     */
    public static final String AUTHORIZE_LOGINOUT_TIMECOUNT_START = "AUTHORIZE_LOGIN_TIMECOUNT_START";
    public static final String ENABLE_VOIP_CALLBACK_NO_PERCEPTION = "ENABLE_VOIP_CALLBACK_NO_PERCEPTION";
    /**
     * The literal contains AUTO_DIRECT, but the identifier says only DIRECT, so the two texts
     * differ.
     */
    public static final String ENABLE_VOIP_CALLBACK_DIRECT = "ENABLE_VOIP_CALLBACK_AUTO_DIRECT";
    public static final String VOIP_CALLBACK_NUM_VERSION_CODE = "VOIP_CALLBACK_NUM_VERSION_CODE";
    public static final String VOIP_CALLBACK_NUMS = "VOIP_CALLBACK_NUMS";

    /**
     * The literal is lower case, unlike the upper-case COMMECIAL keys earlier in the class.
     */
    public static final String COMMECIAL_PULL_AGAIN = "commecial_pull_again";
    public static final String VOIP_CALL_VIP = "VOIP_CALL_VIP";

    public static final String VOIP_SILENT_RECEIVING_CALL = "VOIP_SILENT_RECEIVING_CALL";
    public static final String VOIP_SILENT_LAST_SHUTDOWN_SCREEN = "VOIP_SILENT_LAST_SHUTDOWN_SCREEN";
    public static final String RECENT_SUCCESS_PROXY = "RECENT_SUCCESS_PROXY";
    /**
     * The identifier and the literal share no words, and the key is the lower-case literal.
     */
    public static final String SEATTLE_SECRET = "daltedex_secret_login";
    public static final String LOOOP_PUSH_TOKEN = "looop_push_token";

    public static final String TOUCHPAL_PHONENUMBER_SILENT_ACCOUNT = "touchpal_phonenumber_silent_account";
    public static final String TOUCHPAL_PHONENUMBER_ACCOUNT = "touchpal_phonenumber_account";
    public static final String TOUCHPAL_NEW_ACCOUNT = "touchpal_new_account";
    public static final String TOUCHPAL_INVITE_CODE = "touchpal_invite_code";

    public static final String VOIP_TOKEN = "VOIP_TOKEN";

    public static final String VOIP_AREA_CHINA_ONLY = "voip_area_china_only";

    public static final String VOIP_ENABLE_3G4G_CALL = "VOIP_ENABLE_3G4G_CALL";

    public static final String TIME_VOIP_TOTAL = "TIME_VOIP_TOTAL";

    public static final String TIME_VOIP_CURMONTH = "TIME_VOIP_CURMONTH";

    public static final String VOIP_PERMISSION_AUDIO_HAS_SHOW = "VOIP_PERMISSION_AUDIO_HAS_SHOW";

    public static final String VOIP_PERMISSION_PHONESTATE_HAS_SHOW = "VOIP_PERMISSION_PHONESTATE_HAS_SHOW";

    //VOIP国际化首页显示的国家代码
    public static final String VOIP_INTERNATIONAL_CURR_COUNTRY_CODE = "VOIP_INTERNATIONAL_CURR_COUNTRY_CODE";
    //VOIP支持呼叫的当前国家代码
    public static final String VOIP_SUPPORT_CALL_CURRENT_COUNTRY_CODE = "VOIP_SUPPORT_CALL_CURRENT_COUNTRY_CODE";

    public static final String VOIP_TWITTER_TOKEN = "VOIP_TWITTER_TOKEN";
    public static final String VOIP_TWITTER_SECRET = "VOIP_TWITTER_SECRET";
    public static final String VOIP_TWITTER_UID = "VOIP_TWITTER_UID";

    public static final String VOIP_FB_TOKEN = "VOIP_FB_TOKEN";
    public static final String VOIP_FB_UID = "VOIP_FB_UID";

    //VOIP账户类型
    public static final String VOIP_ACCOUNT_TYPE = "voip_account_type";
    // VOIP费率计费类型
    public static final String VOIP_CALLRATE_CHARGE_TYPE = "charge_type";

    /**
     * The literal leaves out the word "call" that appears in the identifier. The charge-type key
     * just above is similar: its literal is the bare "charge_type", much shorter than its name.
     */
    public static final String VOIP_CALL_SERVICE_NUMBER_APPKEY = "voip_service_number_appkey";

    public static final String VOIP_APP_NAME = "VOIP_APP_NAME";

    public static final String ENABLE_YP_ACTIVATE = "ENABLE_YP_ACTIVATE";
    public static final String ENABLE_VOIP_ACTIVATE = "ENABLE_VOIP_ACTIVATE";
    /**
     * ENABLE comes at the end of this name and literal, as it does in VOIP_TIMECHARGE_ENABLE,
     * VOIP_CONFIG_HD_ENABLE and VOIP_ONLINE_ENABLE. A source search for the ENABLE_ prefix misses
     * these switches.
     */
    public static final String VOIP_CALL_EVALUATE_ENABLE = "VOIP_CALL_EVALUATE_ENABLE";
}

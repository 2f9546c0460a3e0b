/*
 * Holds the string names for a rules document whose root is "Rules": the element roots for
 * strategies, features, toasts, actions and guide points, the attribute keys each of them reads,
 * and the fixed values some attributes may take. The constants are grouped by prefix: FEATURE_,
 * TOAST_, ACTION_ and GUIDE_POINT_ name elements or attributes, while EXECTUE_TYPE_, ACTION_TYPE_,
 * SETTING_TYPE_ and the rule constants list allowed values. Every field is a public static final
 * String set from a literal, so the class has no state and no call order. Java inlines such
 * constants into each class that uses them, so changing a value takes effect only after those
 * classes are recompiled.
 */
package com.daltedex.presentation.service.config;

/**
 * Only static constants are declared, so the implicit public constructor gives an instance with
 * nothing on it; the fields are meant to be read through the class name.
 */
public class PresentConfigXmlTag
{
    /**
     * This is the only value here that starts with an upper-case letter, and matching with
     * String.equals is case-sensitive, so "rules" would not match it.
     */
    public final static String DOCUMENT_ROOT = "Rules";

    //---------------------------------strategy------------------------------------------------------
    public final static String STRATEGY_ROOT = "strategy";

    //---------------------------------features-------------------------------------------------------

    public final static String FEATURE_ROOT_UPDATE_PROGRAM = "updateProgram";
    /**
     * None of these feature root values ends in "Toast", unlike every toast root below, so a
     * feature element and a toast element never share a name.
     */
    public final static String FEATURE_ROOT_APP_ROMOTE = "promoApp";
    public final static String FEATURE_ROOT_NEW_WORDS_UPDATE = "newWordsUpdate";
    public final static String FEATURE_ROOT_KEYWORDS_APP_PROMOTE = "keywordAppPromo";
    public final static String FEATURE_ROOT_SENSITIVE_APP_PROMOTE = "appSensitivePromo";
    public final static String FEATURE_ROOT_SENSITIVE_APP_USAGE = "appSensitiveUsage";
    public final static String FEATURE_ROOT_PERIODIC_TASKS = "periodicTask";
    public final static String FEATURE_ROOT_PUSH_EVENT = "pushEvent";
    public final static String FEATURE_ROOT_PERSONAL_EVENT = "personalEvent";
    public final static String FEATURE_ROOT_EXTENSION_PIONT_FEATURE = "extensionPointFeature";
    public final static String FEATURE_ROOT_TOAST_DRIVEN_FEATURE = "toastDriven";
    public final static String FEATURE_ROOT_INTERVAL_PROMOTE_FEATURE = "intervalPromote";


    /**
     * keys of feature id and latest version info
     */
    public final static String FEATURE_ATTR_FID = "fid";
    /**
     * "fid" is also the value of ACTION_ATTR_EXECUTE_FID, so the same attribute name is read on
     * feature and action elements.
     */
    public final static String FEATURE_ATTR_LATEST_VERSTION = "latestVersion";

    /**
     * key of settings item that is used for prompting interval
     * they describe the conditions based on which a feature should show
     * its prompt activity to user
     */
    public final static String FEATURE_ATTR_INITIAL_PROMPT_DAYS = "initialPromptDays";
    public final static String FEATURE_ATTR_PROMPT_INTERVAL = "promptInterval";
    public final static String FEATURE_ATTR_PROMPT_TIMES = "promptTimes";
    /**
     * key of package name
     */
    public final static String FEATURE_ATTR_PACKAGE_NAME = "packageName";
    /**
     * "packageName" is also the value of ACTION_ATTR_PACKAGE_NAME; which meaning applies depends
     * on the element being read, not on the string.
     */
    public final static String FEATURE_ATTR_PACKAGE_OLD_VRESION = "packageOldVersion";

    public final static String FEATURE_ATTR_KEYWORDS = "keywords";
    /**
     * The value is the singular "app", even though the constant name is plural.
     */
    public final static String FEATURE_ATTR_SENSITIVE_APPS = "app";


    /**
     * keys of settings that a feature depends on
     */
    public final static String FEATURE_ATTR_TIMESTAMP_SETTING_KEY = "timestampSettingKey";
    public final static String FEATURE_ATTR_DEPENDENCY_SETTING_KEY = "dependencySettingKey";
    public final static String FEATURE_ATTR_DEPENDENCY_SETTING_TYPE = "dependencySettingType";
    public final static String FEATURE_ATTR_DEPENDENCY_SETTING_VALUE = "dependencySettingValue";

    /**
     * key for the attributes of a feature
     */
    public final static String FEATURE_ATTR_PRIORITY = "priority";
    /**
     * The start and expiry dates and the start and end hours are kept as separate attributes, so a
     * feature can be limited by date range and by hour of day independently.
     */
    public final static String FEATURE_ATTR_START_DATE = "startDate";
    public final static String FEATURE_ATTR_EXPIRED_DATE = "expiredDate";
    public final static String FEATURE_ATTR_START_HOUR = "startHour";
    public final static String FEATURE_ATTR_END_HOUR = "endHour";
    /**
     * The attribute values are "startSelfVersion" and "endSelfVersion", which carry the word
     * "Self" that the constant names leave out.
     */
    public final static String FEATURE_ATTR_START_VERSION = "startSelfVersion";
    public final static String FEATURE_ATTR_END_VERSION = "endSelfVersion";

    public final static String FEATURE_ATTR_EXTENSION_POINT = "extensionPoint";
    public final static String FEATURE_ATTR_EXTENSION_CONDITIONS = "extensionConditions";

    // for time point feature
    public final static String FEATURE_ATTR_TIME_POINTS = "timePoints";


    //---------------------------------toasts---------------------------------------------------------

    // types of toasts

    public final static String TOAST_ROOT_TOOLBAR = "toolbarToast";
    public final static String TOAST_ROOT_STATUS_BAR = "statusbarToast";
    public final static String TOAST_ROOT_NEXTWORD = "nextWordToast";
    public final static String TOAST_ROOT_CLOUD_INPUT = "cloudInputToast";
    public final static String TOAST_ROOT_STARTUP = "startupToast";
    public final static String TOAST_ROOT_DUMMY = "dummyToast";
    public final static String TOAST_ROOT_FULLSCREEN = "fullscreenToast";
    public final static String TOAST_ROOT_EXTENSION_STATIC = "extensionStaticToast";
    public final static String TOAST_ROOT_GUIDE_POINTS = "guidePointsToast";
    public final static String TOAST_ROOT_DESKTOP_SHORTCUT = "desktopShortcutToast";
    public final static String TOAST_ROOT_POPUP = "popupToast";
    public final static String TOAST_ROOT_BACKGROUNDIMAGE = "backgroundImageToast";
    public final static String TOAST_ROOT_FREECALLHANGUP = "freecallHangupToast";
    public final static String TOAST_ROOT_VISUALKEYBOARDDUMMY = "visualKeyboardDummyToast";
    public final static String TOAST_ROOT_VOIPSETNETWORK = "voipSetNetworkToast";
    /**
     * Its constant lacks the TOAST_ROOT_ prefix, but its value ends in "Toast" like every other
     * toast root in this group.
     */
    public final static String TOAST_SKIN_TOOLBAR = "skinToolBarToast";
    public final static String TOAST_ROOT_TOOLBAR_ADS = "toolbarAdsToast";
    public final static String TOAST_ROOT_STRATEGY = "strategyToast";
    public final static String TOAST_ROOT_EXIT_APP = "exitAppToast";
    public final static String TOAST_ROOT_SWITCH_PAGE = "switchPageToast";
    public final static String TOAST_ROOT_BALLOON = "balloonToast";

    // common toast attributes
    public final static String TOAST_ATTR_ALLOW_CLEAN = "allowClean";
    /**
     * These common attributes apply across toast types; the attribute values, not the constant
     * names, are what a document has to contain.
     */
    public final static String TOAST_ATTR_CLICK_CLEAN = "clickClean";
    public final static String TOAST_ATTR_CLEAR_RULE = "clearRule";
    public final static String TOAST_ATTR_NOT_SHOW_AGAIN = "notShowAgain";
    public final static String TOAST_ATTR_ENSURE_NETWORK = "ensureNetwork";
    public final static String TOAST_ATTR_SHOW_INDEX = "showIndex";
    /**
     * The title attribute is spelled "display" and the summary attribute is spelled "description",
     * so search by these values when looking for them in a rules document.
     */
    public final static String TOAST_ATTR_DISPLAY_TITLE = "display";
    public final static String TOAST_ATTR_DISPLAY_SUMMARY = "description";
    public final static String TOAST_ATTR_ACTION_CONFIRM_INFO = "actionConfirm";
    public final static String TOAST_ATTR_IMAGE_URL = "imageUrl";
    public final static String TOAST_ATTR_AUTO_DOWNLOAD_URL = "autoDownloadUrl";          // 下载地址参数
    public final static String TOAST_ATTR_DOWNLOAD_LIMIT_DAYS = "downloadLimitDays";
    public final static String TOAST_ATTR_DOWNLOAD_PERIOD = "downloadPeriod";
    public final static String TOAST_ATTR_DOWNLOAD_TYPE = "downloadType";

    // attributes of toast parser
    public final static String TOAST_ATTR_TOAST_TAG = "tag";
    /**
     * "tag" and "condition" are read by the toast parser, separate from the common toast
     * attributes above.
     */
    public final static String TOAST_ATTR_TOAST_CONDITION = "condition";
    public final static String TOAST_ATTR_TOAST_DURATION = "duration";
    public final static String TOAST_ATTR_DOWNLOAD_STRATEGY = "downloadStrategy";
    public final static String TOAST_ATTR_ROM = "rom";
    public final static String TOAST_ATTR_SKIN_PACKAGE_NAME = "skinPackageName";
    public final static String TOAST_ATTR_MIN_SDK_VERSION = "minSdkVersion";
    public final static String TOAST_ATTR_MAX_SDK_VERSION = "maxSdkVersion";
    public final static String TOAST_ATTR_MAX_SHOW_TIME = "maxShowTime";
    public final static String TOAST_ATTR_SHOW_LOGO = "showLogo";
    public final static String TOAST_ATTR_GUIDE_POINT_ID = "guidePointId";
    /**
     * "filePath" and "showPath" belong to the fullscreen toast, whose file suffixes and default
     * page name are defined below.
     */
    public final static String TOAST_ATTR_FULLSCREEN_FILE_PATH = "filePath";
    public final static String TOAST_ATTR_FULLSCREEN_SHOW_PATH = "showPath";
    public final static String TOAST_ATTR_IMAGE_TYPE = "imageType";
    public final static String TOAST_ATTR_START_TIME = "startTime";
    public final static String TOAST_ATTR_END_TIME = "endTime";
    /**
     * "type" is also the value of ACTION_ATTR_EXECUTE_TYPE and GUIDE_POINT_ATTR_TYPE, so the
     * enclosing element decides which of these is meant.
     */
    public final static String TOAST_ATTR_TYPE = "type";
    public final static String TOAST_ATTR_EXTENSION_POSITION = "extensionPosition";
    public final static String TOAST_ATTR_ADS_TYPE = "adsType";
    public final static String TOAST_ATTR_FROM_PAGE_NAME = "fromPageName";
    public final static String TOAST_ATTR_TO_PAGE_NAME = "toPageName";
    public final static String TOAST_ATTR_BALLOON_TYPE = "balloonType";
    public final static String TOAST_ATTR_BALLOON_PRESENT = "balloonPresent";

    /**
     * FULLSCREEN_URL_NAME "index.htm" ends with POSTFIX_FILE_PATH_HTML ".htm"; the suffix is
     * ".htm", so a name ending in ".html" would not end with it.
     */
    public final static String POSTFIX_FILE_PATH_ZIP = ".zip";
    public final static String POSTFIX_FILE_PATH_HTML = ".htm";
    public final static String FULLSCREEN_URL_NAME = "index.htm";

    //---------------------------------action--------------------------------------------------------

    public final static String ACTION_ROOT = "action";

    // attributes for both executable-type and non-executable type
    public final static String ACTION_ATTR_TYPE = "action";
    /**
     * These attributes apply to both executable and non-executable actions; the ACTION_TYPE_
     * values further down are the values the "action" attribute may hold.
     */
    public final static String ACTION_ATTR_AUTO_START = "autoStart";
    public final static String ACTION_ATTR_URL = "url";
    public final static String ACTION_ATTR_MD5 = "md5";
    public final static String ACTION_ATTR_DOWNLOAD_CONFIRM = "downloadConfirm";
    public final static String ACTION_ATTR_NON_WIFI_REMINDER = "nonWiFiReminder";
    public final static String ACTION_ATTR_PAUSABLE = "pausable";
    public final static String ACTION_ATTR_CANCELABLE = "cancelable";
    public final static String ACTION_ATTR_AUTO_INSTALL = "autoInstall";
    public final static String ACTION_ATTR_NEED_INSTALL = "needInstall";
    public final static String ACTION_ATTR_CLEAN_ACKNOWLEDGE = "cleanAcknowledge";
    public final static String ACTION_ATTR_REQUEST_TOKEN = "requestToken";

    // attributes for executable actions
    public final static String ACTION_ATTR_APP_NAME = "appName";
    /**
     * The setting-name attribute is the plain word "name".
     */
    public final static String ACTION_ATTR_SETTING_NAME = "name";
    public final static String ACTION_ATTR_ONLY_FOR_DEFAULT = "onlyForDefault";
    public final static String ACTION_ATTR_KEYWORD = "keyWord";
    public final static String ACTION_ATTR_TITLE = "title";
    public final static String ACTION_ATTR_INTENT = "intent";
    public final static String ACTION_ATTR_DATA = "data";
    /**
     * Same value as FEATURE_ATTR_PACKAGE_NAME.
     */
    public final static String ACTION_ATTR_PACKAGE_NAME = "packageName";
    public final static String ACTION_ATTR_FALLBACK_URL = "fallbackUrl";
    public final static String ACTION_ATTR_FALLBACK_TO_LOCAL = "fallbackToLocal";

    // param for common actions
    public final static String ACTION_ATTR_PROCESS_MODLUE = "processMoudle";
    /**
     * This "type" attribute takes one of the two EXECTUE_TYPE_ values below, "show" or "execute".
     */
    public final static String ACTION_ATTR_EXECUTE_TYPE = "type";
    public final static String ACTION_ATTR_EXECUTE_FID = "fid";
    public final static String ACTION_ATTR_TOAST_TYPE = "toastType";

    // values for attribute ACTION_ATTR_EXECUTE_TYPE
    public final static String EXECTUE_TYPE_SHOW = "show";
    public final static String EXECTUE_TYPE_EXECUTE = "execute";

    // values for attribute ACTION_ATTR_TYPE
    public final static String ACTION_TYPE_DOWNLOAD_IN_STATUS = "downloadInStatus";
    public final static String ACTION_TYPE_LAUNCH_WEB_VIEW = "launchWebView";

    public final static String ACTION_TYPE_LAUNCH_LOCAL_APP = "launchLocalApp";
    public final static String ACTION_TYPE_LAUNCH_APP_INSTALLER = "launchAppInstaller";
    public final static String ACTION_TYPE_CHANGE_LOCAL_SETTINGS = "changeLocalSettings";
    /**
     * The value "downloadInBackground" does not match the constant name; documents must use the
     * value.
     */
    public final static String ACTION_TYPE_HANDLE_DOWNLOADED_FILE = "downloadInBackground";

    public final static String ACTION_TYPE_SILENT_UNINSTALL_APP = "silentUninstallApp";
    public final static String ACTION_TYPE_DUMMY = "dummy";
    public final static String ACTION_TYPE_SEND_BROADCAST = "sendBroadcast";
    /**
     * The value is "executeOther".
     */
    public final static String ACTION_TYPE_EXECUTE_SOME_TOAST = "executeOther";
    public final static String ACTION_TYPE_SEARCH = "search";

    // values for setting types
    public final static String SETTING_TYPE_BOOLEAN = "bool";
    public final static String SETTING_TYPE_LONG = "long";
    public final static String SETTING_TYPE_INT = "integer";
    public final static String SETTING_TYPE_STRING = "string";


    //----------------------------------extension_point ----------------------------
    public final static String GUIDE_POINTS_GROUP = "guidePoints";
    /**
     * "guidePoints" groups "guidePoint" nodes; it is a different string from the toast root
     * "guidePointsToast".
     */
    public final static String GUIDE_POINT_NODE = "guidePoint";
    public final static String GUIDE_POINT_ATTR_ID = "id";
    public final static String GUIDE_POINT_ATTR_TYPE = "type";
    /**
     * A dismiss rule takes one of the six GUIDE_POINT_DISSMISS_RULE_ values below, and a refresh
     * rule takes one of the two GUIDE_POINT_REFRESH_RULE_ values.
     */
    public final static String GUIDE_PIONT_ATTR_DISMISS_RULE = "dismissRule";
    public final static String GUIDE_POINT_ATTR_REFRESH_RULE = "refreshRule";
    public final static String GUIDE_POINT_ATTR_HOLDER_SHOW_CONDITION = "holderShowConditions";
    public final static String GUIDE_POINT_ATTR_SELF_SHOW_CONDITION = "selfShowConditions";
    /**
     * The attribute value is "extensionPointId", which is distinct from the feature attribute
     * "extensionPoint".
     */
    public final static String GUIDE_PIONT_ATTR_EXTENSION_ID = "extensionPointId";
    public final static String GUIDE_POINT_ATTR_REFRESH_PERIOD = "refreshPeriod";

    // constants of values
    public final static String GUIDE_POINT_DISSMISS_RULE_ALL_CHILDREN = "allChildrenClicked";
    public final static String GUIDE_POINT_DISSMISS_RULE_ANY_CHILD = "anyChildClicked";
    public final static String GUIDE_POINT_DISSMISS_RULE_SELF_CLICKED = "selfClicked";
    public final static String GUIDE_POINT_DISSMISS_RULE_SELF_SHOWN = "selfShown";
    public final static String GUIDE_POINT_DISSMISS_RULE_NEVER = "never";
    /**
     * "period" is the value of both a dismiss rule and a refresh rule, so comparing a raw string
     * to it alone does not tell which rule it came from; GUIDE_POINT_ATTR_REFRESH_PERIOD names the
     * separate "refreshPeriod" attribute.
     */
    public final static String GUIDE_POINT_DISSMISS_RULE_PERIOD = "period";
    public final static String GUIDE_POINT_REFRESH_RULE_PERIOD = "period";
    /**
     * "none" is the second refresh rule value; among the dismiss rules, the value that plays a
     * similar part is "never", not "none".
     */
    public final static String GUIDE_POINT_REFRESH_RULE_NONE = "none";
}

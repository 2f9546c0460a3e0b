/*
 * Gathers app-wide compile-time constants: package names, server and search base addresses,
 * user-facing prompt texts, region, network and call-direction labels, size limits, a MIME type
 * and two store names. The class only holds values, so every constant is inlined by the compiler
 * into any class that reads it.
 */
package com.daltedex.pref;

public final class AppConfig {

    public static final boolean FLAG_ENABLED = true;
    public static final String DEFAULT_EMPTY = "";
    public static final String MAIN_PACKAGE_NAME = "com.daltedex.smartdialer";
    public static final String CDN_BASE_URL = "http://oem.cdn.service.example/data/android/default";
    public static final String CODE_4800 = "4800";
    /**
     * Same string as PhoneServiceKeys.PACKAGE_NAME, so changing one without the other makes the
     * two classes disagree.
     */
    public static final String OEM_PACKAGE_NAME = "daltedex.contactplus.android.oem";
    public static final String WEBPAGES_DIR = "webpages";
    public static final String SERVER_BASE_URL = "http://ws2.service.example";
    /**
     * These three prompts are Chinese display strings: two warn before downloading over a mobile
     * or non-WLAN network, and one is a loading message.
     */
    public static final String DOWNLOAD_MOBILE_WARNING = "下载可能引起3G/GPRS流量费，是否马上下载？";
    public static final String DOWNLOAD_WIFI_WARNING = "当前不是WLAN网络，是否继续下载?";
    public static final String LOADING_MESSAGE = "正在加载...";
    public static final String OEM_SEARCH_URL = "http://search.oem.service.example";
    public static final String SEARCH_URL = "http://search.service.example";
    /**
     * Region codes are upper-case two-letter strings; any comparison against them is
     * case-sensitive unless the caller normalises case.
     */
    public static final String REGION_TW = "TW";
    public static final String REGION_HK = "HK";
    public static final String REGION_CN = "CN";
    public static final String TYPE_IMG = "IMG";
    public static final String TYPE_EMBEDDED = "EMBEDDED";
    public static final String VALUE_ONE = "1";
    /**
     * Network-type labels are plain strings, so callers must match these exact spellings.
     */
    public static final String NET_WIFI = "WIFI";
    public static final String NET_2G = "2G";
    public static final String NET_3G = "3G";
    public static final String NET_4G = "4G";
    public static final String FORMAT_JSON = "JSON";
    public static final String CALL_INCOMING = "incoming";
    public static final String CALL_OUTGOING = "outgoing";
    public static final int MAX_WIDTH = 720;
    public static final int MAX_HEIGHT = 1280;
    /**
     * The three parts concatenate to exactly MIME_APK: "application/v" + "nd.android.pac" +
     * "kage-archive" gives "application/vnd.android.package-archive".
     */
    public static final String MIME_PREFIX = "application/v";
    public static final String MIME_PART_PAC = "nd.android.pac";
    public static final String MIME_PART_ARCHIVE = "kage-archive";
    public static final String MIME_APK = "application/vnd.android.package-archive";
    public static final int MAX_RETRY_COUNT = 5;
    public static final String PREF_SYS_CONFIG = "share_sys_config";
    public static final String PREF_PROXY = "share_proxy";
}

/*
 * Application-wide constants: package and app names, server roots for static content, the public
 * service and yellow page search, user-facing download prompts, region ISO codes, values for
 * commercial requests, and the install MIME type.
 */
package com.daltedex.pref;

public class Constants
{
	public static final boolean DYNAMIC_PERMISSION = true;

	public static final String EMPTY_STR = "";

    public static final String ONLINE_PACKAGE_NAME = "com.daltedex.smartdialer";

	// OEM store path
	public static final String OEM_STATIC_CDN_SERVER_ROOT = "http://oem.cdn.service.example/data/android/default";
	// Version
	public static final String VERSION_CODE = "4800";

	/*
	 * Application name.
	 */
	public static final String  DALTEDEX_APP_NAME = "daltedex.contactplus.android.oem";
	/*
	 * Directory name for online webpage sources.
	 */
	public static final String  LOCAL_DIR_ONLINE_WEBPAGE_SOURCE = "webpages";

	/** Public server */
	public static final String	PUBLIC_SEVER_ROOT	= "http://ws2.service.example";
	/**
	 * User-facing prompts in Chinese: the first asks to confirm a download that may cost 3G/GPRS
	 * data, the next warns that the network is not WLAN and asks whether to continue, and the last
	 * is a loading label.
	 */
	public static final String DOWNLOAD_CONFIRM_MESSAGE = "下载可能引起3G/GPRS流量费，是否马上下载？";

	public static final String NO_WIFI_MESSAGE = "当前不是WLAN网络，是否继续下载?";
	public static final String WEBVIEW_DOWNLOADING = "正在加载...";

	/** Yellow page search servers */
	public static final String  OEM_YP_SERVER_ROOT = "http://search.oem.service.example";
	/**
	 * Two yellow page search roots that differ only in the oem subdomain; both use plain http.
	 */
	public static final String  ONLINE_YP_SERVER_ROOT = "http://search.service.example";

	// iso
	public static final String  TAIWAN_ISO = "TW";
	public static final String  HONGKONG_ISO = "HK";
	public static final String  CHINA_ISO = "CN";

	public static final String  COMMERCIAL_TYPE_IMG = "IMG";
	public static final String  COMMERCIAL_CLASS_EMBEDDED = "EMBEDDED";
	public static final String  COMMERCIAL_DISCONNECT_POSITION = "1";
	public static final String  COMMERCIAL_NETWORKTYPE_WIFI = "WIFI";
	public static final String  COMMERCIAL_NETWORKTYPE_2G = "2G";
	public static final String	COMMERCIAL_NETWORKTYPE_3G = "3G";
	public static final String	COMMERCIAL_NETWORKTYPE_4G = "4G";
    public static final String  COMMERCIAL_REQUEST_TYPE_JSON = "JSON";

	public static final String  COMMERCIAL_CALLTYPE_INCOMING = "incoming";
	public static final String  COMMERCIAL_CALLTYPE_OUTGOING = "outgoing";

    /**
     * Ad size in pixels, 720 wide by 1280 high, a 9:16 portrait shape.
     */
    public static final int COMMERCIAL_AD_WIDTH = 720;
    public static final int COMMERCIAL_AD_HEIGHT = 1280;
	
    public static final String INSTALL_INTENT_TYPE_0 = "application/v";
    
    public static final String INSTALL_INTENT_TYPE_1 = "nd.android.pac";
    
    public static final String INSTALL_INTENT_TYPE_2 = "kage-archive";
    
    /**
     * Joins the three pieces: application/v + nd.android.pac + kage-archive gives
     * application/vnd.android.package-archive, the standard Android package MIME type used when
     * installing an APK.
     */
    public static final String INSTALL_INTENT_TYPE = INSTALL_INTENT_TYPE_0 + INSTALL_INTENT_TYPE_1 + INSTALL_INTENT_TYPE_2;

	public static final int SSL_INVALID_ERROR = 5;
	
	public static final String SHARE_SYS_CONFIG = "share_sys_config";

    public static final String SHARE_PROXY = "share_proxy";

}

/*
 * Holds shared preference keys, request paths, result codes, base addresses and two lookup tables
 * for the TouchLife code, with no behaviour beyond filling the two maps when the class is
 * initialised. RedeemRequestThread builds its non-debug request on OEM_TOUCHLIFE_URL and reads the
 * server's integer under RESULT_CODE_KEY.
 */
package com.daltedex.touchlife.utils;

import java.util.HashMap;
import java.util.Map;

public final class TouchLifeConstants {
	public static final String APP_TAG = "TOUCHLIFE";

	public static final String INDEX_BANNER_DATA_KEY = "INDEX_BANNER_DATA";
	public static final String INDIVIDUAL_BANNER_DATA_KEY = "INDIVIDUAL_BANNER_DATA";
	public static final String INDEX_ANNOUNCEMENT_DATA_KEY = "INDEX_ANNOUNCEMENT_DATA";
	public static final String INDEX_NOTIFICATION_DATA_KEY = "INDEX_NOTIFICATION_DATA";
	public static final String INDIVIDUAL_ANNOUNCEMENT_DATA_KEY = "INDIVIDUAL_ANNOUNCEMENT_DATA";
	public static final String INDEX_BANNER_IMAGE_READY_KEY = "INDEX_BANNER_IMAGE_READY";
	public static final String INDIVIDUAL_BANNER_IMAGE_READY_KEY = "INDIVIDUAL_BANNER_IMAGE_READY";
	public static final String INDEX_ACTIVITY_ICON_DATA_KEY = "INDEX_ACTIVITY_ICON_DATA";
	public static final String INDEX_ACTIVITY_ICON_READY_KEY = "INDEX_ACTIVITY_ICON_READY";

	public static final String REQUEST_INDEX_ACTIVITY_TIME_KEY = "REQUEST_INDEX_ACTIVITY_DATA_LAST_TIME";
	public static final String REQUEST_INDIVIDUAL_ACTIVITY_TIME_KEY = "REQUEST_INDIVIDUAL_ACTIVITY_DATA_LAST_TIME";

	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;

	public static final String INDEX_ACTIVITY_PATH = "/native_index/index_activity";
	public static final String INDIVIDUAL_ACTIVITY_PATH = "/native_index/individual_activity";
	public static final String SERVICE_MENUS_PATH = "/comment/service_menus";

	public static final String RESULT_CODE_KEY = "result_code";
	public static final int SUCCESS_CODE = 2000;

	public static final String CITY_KEY = "city";
	/**
	 * Keys that begin with an underscore are matched as whole strings in CITY_PARAM_MAP, next to
	 * their bare forms.
	 */
	public static final String CITY_SUFFIX_KEY = "_city";
	public static final String HOTEL_CITY_KEY = "hotel_city";
	public static final String LOC_CITY_KEY = "loc_city";
	public static final String LOC_CITY_SUFFIX_KEY = "_loc_city";
	public static final String SEL_CITY_KEY = "sel_city";
	public static final String ADDRESS_SUFFIX_KEY = "_address";
	public static final String LAT_SUFFIX_KEY = "_lat";
	public static final String LNG_SUFFIX_KEY = "_lng";
	public static final String LAT_KEY = "lat";
	public static final String LNG_KEY = "lng";
	public static final String LATITUDE_KEY = "latitude";
	public static final String LONGITUDE_KEY = "longitude";

	/**
	 * Maps several spellings of a location key to one outgoing parameter name. '_city', 'city',
	 * 'hotel_city' and 'sel_city' all map to 'city', and 'loc_city' and '_loc_city' map to
	 * 'native_param_city'. The three latitude forms map to 'native_param_latitude' and the three
	 * longitude forms to 'native_param_longitude'. Keys are exact strings, so an unlisted key such
	 * as 'work_city' returns null from get. The map is a raw-typed anonymous HashMap filled in its
	 * instance initializer, and it stays mutable.
	 */
	public static final Map CITY_PARAM_MAP = new HashMap() {
		{
			put(TouchLifeConstants.CITY_SUFFIX_KEY, TouchLifeConstants.CITY_KEY);
			put(TouchLifeConstants.CITY_KEY, TouchLifeConstants.CITY_KEY);
			put(TouchLifeConstants.LOC_CITY_KEY, "native_param_" + TouchLifeConstants.CITY_KEY);
			put(TouchLifeConstants.LOC_CITY_SUFFIX_KEY, "native_param_" + TouchLifeConstants.CITY_KEY);
			put(TouchLifeConstants.HOTEL_CITY_KEY, TouchLifeConstants.CITY_KEY);
			put(TouchLifeConstants.SEL_CITY_KEY, TouchLifeConstants.CITY_KEY);
			put(TouchLifeConstants.LAT_SUFFIX_KEY, "native_param_" + TouchLifeConstants.LATITUDE_KEY);
			put(TouchLifeConstants.LAT_KEY, "native_param_" + TouchLifeConstants.LATITUDE_KEY);
			put(TouchLifeConstants.LATITUDE_KEY, "native_param_" + TouchLifeConstants.LATITUDE_KEY);
			put(TouchLifeConstants.LNG_SUFFIX_KEY, "native_param_" + TouchLifeConstants.LONGITUDE_KEY);
			put(TouchLifeConstants.LNG_KEY, "native_param_" + TouchLifeConstants.LONGITUDE_KEY);
			put(TouchLifeConstants.LONGITUDE_KEY, "native_param_" + TouchLifeConstants.LONGITUDE_KEY);
			put(TouchLifeConstants.ADDRESS_SUFFIX_KEY, "native_param_address");
		}
	};

	/**
	 * Integer code kept next to OEM_MODEL_CODES, holding the same value 2 that many of its entries
	 * hold.
	 */
	public static final int DEFAULT_OEM_CODE = 2;
	
	// Maps OEM build tags to integer codes
	public static final Map OEM_MODEL_CODES = new HashMap() {
		{
			put("OEM VVV VVV C2P", 0);
			put("OEM 110 B15 100", 2);
			put("OEM 110 B17 100", 2);
			
			put("OEM 015 B17 100", 2);
			put("OEM 001 B17 100", 4);
			put("OEM 07F B17 100", 2);
			put("OEM 128 B18 100", 4);
			put("OEM 15E B19 100", 2);
			put("OEM 001 B20 100", 4);
			put("OEM 110 B20 100", 2);
			put("OEM 045 B19 100", 2);
			put("OEM 045 B20 100", 2);
			put("OEM 001 B20 103", 4);
			put("OEM 001 B20 108", 4);
			put("OEM 048 B19 101", 3);
			put("OEM 015 B20 100", 3);
			put("OEM 001 B20 105", 4);
			// This key was already put above with 2, and HashMap.put replaces the value, so the
			// map holds 3 for it and has 19 keys from 20 puts.
			put("OEM 045 B20 100", 3);
			put("OEM 15E B20 100", 2);
			put("OEM 15P B20 100", 3);
		}
	};

	/**
	 * The base addresses come in OEM-prefixed and plain pairs, and the redeem request uses
	 * OEM_TOUCHLIFE_URL when the debug server is off.
	 */
	public static final String OEM_SEARCH_URL = "http://search.oem.service.example";
	public static final String SEARCH_URL = "http://search.service.example";
	public static final String OEM_TOUCHLIFE_URL = "http://oem.life.service.example";
	public static final String TOUCHLIFE_URL = "http://life.service.example";

	public static final String WAP_TRANSCODING_KEY = "wap_transcoding";
	public static final String ALIPAY_QUICK_KEY = "alipay_quick";
	public static final String WEIXIN_PAY_KEY = "weixin_pay";

	public static final String REGION_TW = "TW";
	public static final String REGION_HK = "HK";
	public static final String REGION_CN = "CN";
}

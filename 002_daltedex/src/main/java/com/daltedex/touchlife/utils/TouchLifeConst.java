/*
 * Holds shared constant keys, request paths, server roots and lookup tables for the life-services
 * module. Two static maps are filled through anonymous-subclass initializer blocks.
 * NATIVE_PARAM_MAP folds several spellings of city, coordinate and address keys onto one native
 * parameter name each, and REWARD_MAP assigns an integer to each OEM string.
 */
package com.daltedex.touchlife.utils;

import java.util.HashMap;
import java.util.Map;

public class TouchLifeConst {
    public static final String APP_NAME = "TOUCHLIFE";
    public static final String INDEX_BANNER_DATA = "INDEX_BANNER_DATA";
    public static final String INDIVIDUAL_BANNER_DATA = "INDIVIDUAL_BANNER_DATA";
    public static final String INDEX_ANNOUNCEMENT_DATA = "INDEX_ANNOUNCEMENT_DATA";
    public static final String INDEX_NOTIFICATION_DATA = "INDEX_NOTIFICATION_DATA";
    public static final String INDIVIDUAL_ANNOUNCEMENT_DATA = "INDIVIDUAL_ANNOUNCEMENT_DATA";
    public static final String INDEX_BANNER_IMAGE_READY = "INDEX_BANNER_IMAGE_READY";
    public static final String INDIVIDUAL_BANNER_IMAGE_READY = "INDIVIDUAL_BANNER_IMAGE_READY";
    public static final String INDEX_ACTIVITY_ICON_DATA = "INDEX_ACTIVITY_ICON_DATA";
    public static final String INDEX_ACTIVITY_ICON_READY = "INDEX_ACTIVITY_ICON_READY";

    public static final String REQUEST_INDEX_ACTIVITY_DATA_LAST_TIME = "REQUEST_INDEX_ACTIVITY_DATA_LAST_TIME";
    public static final String REQUEST_INDIVIDUAL_ACTIVITY_DATA_LAST_TIME = "REQUEST_INDIVIDUAL_ACTIVITY_DATA_LAST_TIME";

    /**
     * Distinct ints telling the index screen from the individual screen; they pair with the two
     * request paths and the two LAST_TIME keys.
     */
    public static final int INDEX_ACTIVITY = 0x0;
    public static final int INDIVIDUAL_ACTIVITY = 0x1;

    public static final String INDEX_ACTIVITY_REQUEST_PATH = "/native_index/index_activity";
    public static final String INDIVIDUAL_ACTIVITY_REQUEST_PATH = "/native_index/individual_activity";
    public static final String SERVICE_BOTTOM_REQUEST_PATH = "/comment/service_menus";

    /**
     * The name of the result-code field and the value that marks a successful server reply.
     */
    public static final String RESULT_CODE = "result_code";
    public static final int SERVER_RESULT_CODE_OK = 2000;
    public static final String CITY = "city";
    public static final String _CITY = "_city";
    public static final String HOTEL_CITY = "hotel_city";
    public static final String LOC_CITY = "loc_city";
    public static final String _LOC_CITY = "_loc_city";
    public static final String SEL_CITY = "sel_city";
    public static final String _ADDRESS = "_address";
    public static final String _LAT = "_lat";
    public static final String _LNG = "_lng";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    /**
     * The final modifier fixes only the reference; the map stays mutable. Example lookups: "_lat",
     * "lat" and "latitude" all give "native_param_latitude", and "city", "_city", "hotel_city" and
     * "sel_city" all give "city".
     */
    public static final Map<String, String> NATIVE_PARAM_MAP = new HashMap<String, String>() {
        {
            put(_CITY, CITY);
            put(CITY, CITY);
            put(LOC_CITY, "native_param_city");
            put(_LOC_CITY, "native_param_city");
            put(HOTEL_CITY, CITY);
            put(SEL_CITY, CITY);
            put(_LAT, "native_param_latitude");
            put(LAT, "native_param_latitude");
            put(LATITUDE, "native_param_latitude");
            put(_LNG, "native_param_longitude");
            put(LNG, "native_param_longitude");
            put(LONGITUDE, "native_param_longitude");
            put(_ADDRESS, "native_param_address");
        }
    };

    /**
     * Equals the value most REWARD_MAP entries carry.
     */
    public static final int REWARD_DEFALT = 2;

    /**
     * Keys must match the OEM strings exactly, spaces included. "OEM 045 B20 100" is put twice;
     * HashMap keeps the later put, so that key maps to 3, not 2.
     */
    public static final Map<String, Integer> REWARD_MAP = new HashMap<String, Integer>() {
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
            put("OEM 045 B20 100", 3);
            put("OEM 15E B20 100", 2);
            put("OEM 15P B20 100", 3);
        }
    };
    /**
     * Each service has an OEM root and an online root: YP for search, TL for life.
     */
    public static final String OEM_YP_SERVER_ROOT = "http://search.oem.service.example";
    public static final String ONLINE_YP_SERVER_ROOT = "http://search.service.example";
    public static final String OEM_TL_SERVER_ROOT = "http://oem.life.service.example";
    public static final String ONLINE_TL_SERVER_ROOT = "http://life.service.example";
    public static final String ONLINE_NEWS_TRANSCODE_API_NAME = "wap_transcoding";

    /**
     * Payment type identifiers, kept as plain strings.
     */
    public static final String PAY_TYPE_ALIPAY = "alipay_quick";
    public static final String PAY_TYPE_WEIXINPAY = "weixin_pay";

    /**
     * Two-letter ISO 3166 country codes for Taiwan, Hong Kong and mainland China.
     */
    public static final String TAIWAN_ISO = "TW";
    public static final String HONGKONG_ISO = "HK";
    public static final String CHINA_ISO = "CN";

}

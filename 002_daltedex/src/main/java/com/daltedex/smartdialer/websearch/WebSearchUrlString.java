/*
 * Builds the URLs that the yellow-page web views load. Local pages come from one of two bases,
 * chosen on every call of getBaseUrl: a content-provider URL when a downloaded index.json exists
 * in the app's internal webpages_online directory, or else the bundled asset folder. The page
 * getters append a file name to that base, while remote pages and the token-bearing coupon page
 * use fixed http addresses.
 */
package com.daltedex.smartdialer.websearch;

import com.daltedex.eden.Activator;
import com.daltedex.pref.PrefUtil;
import com.daltedex.touchlife.TouchLife;
import com.daltedex.utils.FileUtil;

import java.io.File;

public class WebSearchUrlString {
    public static final String defaultBaseUrl;

    public static final String INDEX_V2_URL = "http://search.oem.service.example/res/";

    private static final String baseUrl_online;
    private static String baseUrl_assets;
    private static String baseUrl_contentprovider;

    static {
        // provider name is inserted after "content://local.file."
        defaultBaseUrl = new StringBuilder("content://local.file./").insert(21, PrefUtil.getKeyString("PROVIDER_NAME")).toString();
        baseUrl_contentprovider = defaultBaseUrl;
        if (TouchLife.getTouchLifeAssist() != null && TouchLife.getTouchLifeAssist().getProviderName() != null) {
            baseUrl_contentprovider = new StringBuilder("content://local.file./").insert(21, TouchLife.getTouchLifeAssist().getProviderName()).toString();
        }
        baseUrl_assets = "file:///android_asset/CTassets/yellowpage/webpages_online/";
        baseUrl_online = "content://local.file.provider/";
    }

    /**
     * Replaces every occurrence of the TouchLife provider name in url with the whole
     * defaultBaseUrl; without a TouchLife assist or provider name, the url comes back unchanged.
     */
    public static String modifyUrl(String url) {
        if (TouchLife.getTouchLifeAssist() != null && TouchLife.getTouchLifeAssist().getProviderName() != null) {
            url = url.replace(TouchLife.getTouchLifeAssist().getProviderName(), defaultBaseUrl);
        }
        return url;
    }

    public static String getHomePageUrl() {
        return getBaseUrl() + "index.html";
    }

    public static String getNumberHomePageUrl() {
        return getBaseUrl() + "index_number.html";
    }

    public static String getPermissionPageUrl() {
        return getBaseUrl() + "permission.html";
    }

    public static String getNavigatePageUrl() {
        return getBaseUrl() + "navigate.html";
    }

    public static String getSectionPageUrl() {
        return getBaseUrl() + "index_section.html";
    }

    public static String getSearchPageUrl() {
        return getBaseUrl() + "search.html";
    }

    public static String getSearchNativePageUrl() {
        return getBaseUrl() + "search_native.html";
    }

    public static String getFootprintPageUrl() {
        return getBaseUrl() + "personalfootprint.html";
    }

    /**
     * Checked on each call, so pages switch from the asset base to the content-provider base as
     * soon as index.json appears in the internal directory.
     */
    public static String getBaseUrl() {
        File file = FileUtil.getInternalDir(TouchLife.getInstance().getContext(), "CTassets/yellowpage/webpages_online");
        File cache = new File(file, "index.json");
        if (cache.exists()) {
            return baseUrl_contentprovider;
        }
        return baseUrl_assets;
    }

    public static String getBaseUrlOnline() {
        return baseUrl_online;
    }

    /**
     * Rejects only URLs beginning with tel; a null url throws NullPointerException.
     */
    public static boolean isLegalUrl(String url) {
        if (url.startsWith("tel")) return false;
        return true;
    }

    public static String getUserOrderUrl() {
        return "http://search.oem.service.example/page/my_orders.html?from=";
    }

    public static String getCouponUrl() {
        return "http://search.oem.service.example/page_v3/activity_recharge_price.html?_token=" + Activator.getToken();
    }
}

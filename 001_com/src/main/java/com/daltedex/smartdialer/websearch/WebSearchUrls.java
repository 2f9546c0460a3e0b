/*
 * Builds the URLs of the web search pages and of some helper links. On every call, getBaseUrl
 * chooses between a content-provider root and a bundled asset root, depending on whether
 * index.json exists in the downloaded page directory. Each page method appends a file name to that
 * base.
 */
package com.daltedex.smartdialer.websearch;

import com.daltedex.eden.Activator;
import com.daltedex.pref.PrefUtil;
import com.daltedex.touchlife.TouchLifeManager;
import com.daltedex.utils.FileUtil;

import java.io.File;

public final class WebSearchUrls {

	public static final String BASE_URL = "http://websearch.example/res/";

	/**
	 * 相对于本地缓存的网页文件所在路径
	 */
	public static final String providerRoot;

	private static String localRoot;
	static {
		// 在 "content://local.file." 之后插入 provider 名称
		StringBuilder builder = new StringBuilder("content://local.file./");
		builder.insert(21, PrefUtil.readString("PROVIDER_NAME"));
		localRoot = providerRoot = builder.toString();

		// localRoot starts equal to providerRoot; when the host reports a provider name, each
		// occurrence of that name in localRoot is replaced by the whole providerRoot.
		if (TouchLifeManager.getHostCallback() != null && TouchLifeManager.getHostCallback().getProviderName() != null) {
			localRoot = localRoot.replace(TouchLifeManager.getHostCallback().getProviderName(), providerRoot);
		}
	}

	/**
	 * Returns url unchanged when the host has no provider name; otherwise url must be non-null.
	 */
	public static String rewriteProviderUrl(String url) {
		if (TouchLifeManager.getHostCallback() != null && TouchLifeManager.getHostCallback().getProviderName() != null) {
			url = url.replace(TouchLifeManager.getHostCallback().getProviderName(), providerRoot);
		}
		return url;
	}

	/**
	 * 相对于assets目录下的路径
	 */
	private static String assetRoot = "file:///android_asset/CTassets/yellowpage/webpages_online/";

	private static final String providerPrefix = "content://local.file.provider/";

	public static String indexPageUrl() {

		return getBaseUrl() + "index.html";
	}

	public static String indexNumberPageUrl() {

		return getBaseUrl() + "index_number.html";
	}

	public static String permissionPageUrl() {

		return getBaseUrl() + "permission.html";
	}

	public static String navigatePageUrl() {

		return getBaseUrl() + "navigate.html";
	}

	public static String indexSectionPageUrl() {

		return getBaseUrl() + "index_section.html";
	}

	public static String searchPageUrl() {

		return getBaseUrl() + "search.html";
	}

    public static String personalFootprintPageUrl() {
        return getBaseUrl() + "personalfootprint.html";
    }

    public static String getBaseUrl()
	{
		// Checked on every call, so pages switch to the local copy as soon as index.json appears.
		File webpageDir = FileUtil.getInternalDir(TouchLifeManager.getInstance()
                .getContext(), "CTassets/yellowpage/webpages_online");
        File f = new File(webpageDir, "index.json");
		if (f.exists())
		{
			return localRoot;
		}
		else
		{
			return assetRoot;
		}
	}

	/**
	 * @return the providerPrefix
	 */
	public static String getProviderPrefix() {
		return providerPrefix;
	}

    /**
     * Any link whose text starts with those three letters counts as a tel link, whatever follows
     * them; a null link throws.
     */
    public static boolean isNotTelLink(String link){
        if(!link.startsWith("tel")){
            return true;
        }
        return false;
    }

	
	public static String myOrdersUrl() {
		return "http://websearch.example/page/my_orders.html?from=";
	}
	
	public static String rechargePriceUrl() {
		// Appends the current auth token on each call, so the URL must be rebuilt after the token
		// changes.
		return "https://websearch.example/page_v3/activity_recharge_price.html?_token=" + Activator.getAuthToken();
	}


}

/*
 * Describes where a tapped item leads and how the target page is presented: web and local
 * addresses, parameters, a native parameter list, and flags for wrapping, login, signing, title,
 * screen mode, quit confirmation and shortcuts. The private constructors chain down to the full
 * one, each filling the fields it does not take with fixed defaults, and the two public
 * constructors are shorthand for common cases. fromJson reads every key with opt methods, with
 * true as the default for needWrap and needTitle and false or empty for the rest. The identifier
 * field is not read from the JSON; Element.fromJson sets it after parsing.
 */
package com.daltedex.touchlife.element;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Link {
	public String url;
	/** 如果指定了localUrl，则不会缓存，直接使用localUrl作为网页地址 */
	public String localUrl;
	public String params;
	/** 如果指定了nativeParams,则使用native的对应方法进行解析，如果找不到target方法，默认调用参数为url的方法 */
	public ArrayList nativeParams;
	/** 是否用自定义的头包装模板包装 */
	public boolean needWrap;
	public boolean external;
    public String titleBar;
    public boolean navigateBar;
    public String quitAlert;
    public boolean needLogin;
    public boolean needSign;
    public boolean needTitle;
	public boolean screenSelfAdjust;
	public boolean screenFull;
	public boolean backOnceQuitConfirm;
	public boolean needShortcut;
	public String extraUniqueItemType; // 额外需要的标识字段
	public String extraShortcutIcon; // 用于生成快捷方式时使用的特殊图标
	public String extraShortcutName; // 用于生成快捷方式时使用的特殊名字
	public String identifier;

	/**
	 * Full constructor, where every chained constructor ends; identifier is left null.
	 */
	private Link(String url, String localUrl, String params, ArrayList nativeParams, boolean needWrap, boolean external, String titleBar, boolean navigateBar, String quitAlert, boolean needLogin, boolean needSign, boolean needTitle
			, boolean screenSelfAdjust, boolean screenFull, boolean backOnceQuitConfirm, String extraUniqueItemType, String extraShortcutIcon, String extraShortcutName, boolean needShortcut)
	{
		this.url = url;
		this.localUrl = localUrl;
		this.params = params;
		this.nativeParams = nativeParams;
		this.needWrap = needWrap;
		this.external = external;
		this.titleBar = titleBar;
		this.navigateBar = navigateBar;
		this.quitAlert = quitAlert;
		this.needLogin = needLogin;
		this.needSign = needSign;
		this.needTitle = needTitle;
		this.screenSelfAdjust = screenSelfAdjust;
		this.screenFull = screenFull;
		this.backOnceQuitConfirm = backOnceQuitConfirm;
		this.extraUniqueItemType = extraUniqueItemType;
		this.extraShortcutIcon = extraShortcutIcon;
		this.extraShortcutName = extraShortcutName;
		this.needShortcut = needShortcut;
	}

	private Link(String url, String localUrl, String params, ArrayList nativeParams, boolean needWrap, boolean external, String titleBar, boolean navigateBar, String quitAlert, boolean needLogin, boolean needSign, boolean needTitle
			, boolean screenSelfAdjust, boolean screenFull, boolean backOnceQuitConfirm, String extraUniqueItemType, String extraShortcutIcon, String extraShortcutName)
	{
		// Leaves the three shortcut extras null and needShortcut false.
		this(url, localUrl, params, nativeParams, needWrap, external, titleBar, navigateBar, quitAlert, needLogin, needSign, needTitle, screenSelfAdjust, screenFull, backOnceQuitConfirm, null, null, null, false);
	}

	private Link(String url, String localUrl, String params, ArrayList nativeParams, boolean needWrap, boolean external, String titleBar, boolean navigateBar, String quitAlert, boolean needLogin, boolean needSign, boolean needTitle
			, boolean screenSelfAdjust, boolean screenFull, boolean backOnceQuitConfirm)
	{
		this(url, localUrl, params, nativeParams, needWrap, external, titleBar, navigateBar, quitAlert, needLogin, needSign, needTitle, screenSelfAdjust, screenFull, backOnceQuitConfirm, null, null, null);
	}

    /**
     * Fills needTitle with true and screenSelfAdjust, screenFull and backOnceQuitConfirm with
     * false; the chain then sets the extras to null and needShortcut to false.
     */
    public Link(String url, String localUrl, String params, ArrayList nativeParams, boolean needWrap, boolean external, String titleBar, boolean navigateBar, String quitAlert, boolean needLogin, boolean needSign) {
		this(url, localUrl, params, nativeParams, needWrap, external, titleBar, navigateBar, quitAlert, needLogin, needSign, true, false, false, false);
    }

	public Link(String url, String localUrl, String params) {
		// Shorthand for a plain wrapped page: empty native parameter list, needWrap and needTitle
		// true, no title bar or quit alert, and every other flag false.
		this(url, localUrl, params, new ArrayList(), true, false, null, false, null, false, false, true, false, false, false);
	}


	public static final String KEY_URL = "url";
	public static final String KEY_LOCAL_URL = "localUrl";
	public static final String KEY_PARAMS = "params";
	public static final String KEY_NATIVE_PARAMS = "nativeParams";
	public static final String KEY_NEED_WRAP = "needWrap";
	public static final String KEY_EXTERNAL = "external";
	public static final String KEY_TITLE_BAR = "titleBar";
	public static final String KEY_NAVIGATE_BAR = "navigateBar";
	public static final String KEY_QUIT_ALERT = "quitAlert";
	public static final String KEY_NEED_LOGIN = "needLogin";
	public static final String KEY_NEED_SIGN = "needSign";
	public static final String KEY_NEED_TITLE = "needTitle";
	public static final String KEY_NEED_SHORTCUT = "needShortcut";
	public static final String KEY_SCREEN_SELF_ADJUST = "screenSelfAdjust";
	public static final String KEY_SCREEN_FULL = "screenFull";
	public static final String KEY_BACK_ONCE_QUIT_CONFIRM = "backOnceQuitConfirm";
	public static final String KEY_EXTRA_UNIQUE_ITEM_TYPE = "extraUniqueItemType";
	public static final String KEY_EXTRA_SHORTCUT_ICON = "extraShortcutIcon";
	public static final String KEY_EXTRA_SHORTCUT_NAME = "extraShortcutName";

	/**
	 * Sets only url; every other field keeps its Java default, so needWrap and needTitle are false
	 * here, unlike in fromJson and the public constructors.
	 */
	private Link(String url) {
		this.url = url;
	}
	public static Link fromJson(JSONObject jsonObject) {
		if (null == jsonObject) {
			return null;
		}
		String url = jsonObject.optString(KEY_URL);
		String localUrl = jsonObject.optString(KEY_LOCAL_URL);
		String params = jsonObject.optString(KEY_PARAMS);
		JSONArray jsonArray = jsonObject.optJSONArray(KEY_NATIVE_PARAMS);
		ArrayList nativeParams = new ArrayList();
		// A missing array gives an empty list; empty strings, and values optString turns into
		// empty strings, are dropped, so list positions may not match the JSON array.
		if (jsonArray instanceof JSONArray) {
			for (int i = 0; i < jsonArray.length(); ++i) {
				String nativeParam = jsonArray.optString(i);
				if (!TextUtils.isEmpty(nativeParam)) {
					nativeParams.add(nativeParam);
				}
			}
		}
		// needWrap and needTitle default to true when absent, matching the public constructors;
		// the other flags default to false.
		boolean needWrap = jsonObject.optBoolean(KEY_NEED_WRAP, true);
		boolean external = jsonObject.optBoolean(KEY_EXTERNAL);
		String titleBar = jsonObject.optString(KEY_TITLE_BAR);
		boolean navigateBar = jsonObject.optBoolean(KEY_NAVIGATE_BAR);
		String quitAlert = jsonObject.optString(KEY_QUIT_ALERT);
		boolean needLogin = jsonObject.optBoolean(KEY_NEED_LOGIN);
		boolean needSign = jsonObject.optBoolean(KEY_NEED_SIGN);
		boolean needTitle = jsonObject.optBoolean(KEY_NEED_TITLE, true);
		boolean screenSelfAdjust = jsonObject.optBoolean(KEY_SCREEN_SELF_ADJUST);
		boolean screenFull = jsonObject.optBoolean(KEY_SCREEN_FULL);
		boolean backOnceQuitConfirm = jsonObject.optBoolean(KEY_BACK_ONCE_QUIT_CONFIRM);
		boolean needShortcut = jsonObject.optBoolean(KEY_NEED_SHORTCUT, false);
		// Missing string keys become empty strings here rather than the null the chained
		// constructors pass.
		String extraUniqueItemType = jsonObject.optString(KEY_EXTRA_UNIQUE_ITEM_TYPE);
		String extraShortcutIcon = jsonObject.optString(KEY_EXTRA_SHORTCUT_ICON);
		String extraShortcutName = jsonObject.optString(KEY_EXTRA_SHORTCUT_NAME);
		Link link = new Link(url, localUrl, params, nativeParams, needWrap, external, titleBar, navigateBar, quitAlert, needLogin,
				needSign, needTitle, screenSelfAdjust, screenFull, backOnceQuitConfirm, extraUniqueItemType, extraShortcutIcon, extraShortcutName, needShortcut);
		return link;
	}
}

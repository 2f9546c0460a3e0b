/*
 * Holds how a link is to be opened: the remote and local URLs, request parameters, a list of
 * native parameters, and flags for wrapping, login, signing, title and navigation bars, screen
 * mode, quit confirmation and shortcut creation. The public string constants serve as the JSON
 * keys that createCTLink reads. The shorter constructors fill in defaults and chain down to the
 * full constructor, which only assigns fields. The one-argument form is the exception and sets the
 * URL alone.
 */
package com.daltedex.touchlife.element;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTLink {

	/**
	 * These key strings must match the JSON passed to createCTLink; renaming one makes that field
	 * fall back to its default.
	 */
	public static final String TYPE_URL = "url";
	public static final String TYPE_LOCAL_URL = "localUrl";
	public static final String TYPE_PARAMS = "params";
	public static final String TYPE_NATIVE_PARAMS = "nativeParams";
	public static final String TYPE_NEED_WRAP = "needWrap";
	public static final String TYPE_EXTERNAL = "external";
	public static final String TYPE_TITLE_BAR = "titleBar";
	public static final String TYPE_NAVIGATE_BAR = "navigateBar";
	public static final String TYPE_QUIT_ALERT = "quitAlert";
	public static final String TYPE_NEED_LOGIN = "needLogin";
	public static final String TYPE_NEED_SIGN = "needSign";
	public static final String TYPE_NEED_TITLE = "needTitle";
	public static final String TYPE_NEED_SHORTCUT = "needShortcut";
	public static final String TYPE_SCREEN_SELF_ADJUST = "screenSelfAdjust";
	public static final String TYPE_SCREEN_FULL = "screenFull";
	public static final String TYPE_BACK_ONCE_QUIT_CONFIRM = "backOnceQuitConfirm";
	public static final String EXTRA_UNIQUE_ITEM_TYPE = "extraUniqueItemType";
	public static final String EXTRA_SHORTCUT_ICON = "extraShortcutIcon";
	public static final String EXTRA_SHORTCUT_NAME = "extraShortcutName";
	
	public String mUrl;
	public String mLocalUrl;
	public String mParams;
	public ArrayList<String> mNativeParams;
	public boolean mNeedWrap;
	public boolean mExternal;
	public String mTitleBar;
	public boolean mNavigateBar;
	public String mQuitAlert;
	public boolean mNeedLogin;
	public boolean mNeedSign;
	public String mServiceId;
	public boolean mNeedTitle;
	public boolean mScreenSelfAdjust;
	public boolean mScreenFull;
	public boolean mNeedShortcut;
	public boolean mBackOnceQuitConfirm;
	/*
	 * For Shortcut Info
	 */
	public String mExtraUniqueItemType;
	public String mExtraShortcutIcon;
	public String mExtraShortcutName;

	public CTLink(String mUrl, String mLocalUrl, String mParams,
			ArrayList<String> mNativeParams, boolean mNeedWrap,
			boolean mExternal, String mTitleBar, boolean mNavigateBar,
			String mQuitAlert, boolean mNeedLogin, boolean mNeedSign, boolean bNeedTitle,
			boolean mScreenSelfAdjust, boolean mScreenFull, boolean mBackOnceQuitConfirm, String mExtraUniqueItemType, String mExtraShortcutIcon, String mExtraShortcutName) {
		// Same as the full constructor with needShortcut set to false.
		this(mUrl, mLocalUrl, mParams, mNativeParams, mNeedWrap, mExternal, mTitleBar, mNavigateBar, mQuitAlert, mNeedLogin, mNeedSign, bNeedTitle,
				mScreenSelfAdjust, mScreenFull, mBackOnceQuitConfirm, mExtraUniqueItemType, mExtraShortcutIcon, mExtraShortcutName, false);
	}
	
	public CTLink(String mUrl, String mLocalUrl, String mParams,
			ArrayList<String> mNativeParams, boolean mNeedWrap,
			boolean mExternal, String mTitleBar, boolean mNavigateBar,
			String mQuitAlert, boolean mNeedLogin, boolean mNeedSign, boolean bNeedTitle,
			boolean mScreenSelfAdjust, boolean mScreenFull, boolean mBackOnceQuitConfirm) {
		// Leaves the three shortcut extras null.
		this(mUrl, mLocalUrl, mParams, mNativeParams, mNeedWrap, mExternal, mTitleBar, mNavigateBar, mQuitAlert, mNeedLogin, mNeedSign, bNeedTitle,
				mScreenSelfAdjust, mScreenFull, mBackOnceQuitConfirm, null, null, null);
	}
	
	public CTLink(String mUrl, String mLocalUrl, String mParams,
			ArrayList<String> mNativeParams, boolean mNeedWrap,
			boolean mExternal, String mTitleBar, boolean mNavigateBar,
			String mQuitAlert, boolean mNeedLogin, boolean mNeedSign) {
		// Sets needTitle to true and screenSelfAdjust, screenFull and backOnceQuitConfirm to
		// false.
		this(mUrl, mLocalUrl, mParams, mNativeParams, mNeedWrap, mExternal, mTitleBar, mNavigateBar, mQuitAlert, mNeedLogin, mNeedSign, true,
				false, false, false, null, null, null);
	}
	
	public CTLink(String mUrl, String mLocalUrl, String mParams) {
		// Defaults are an empty native parameter list, needWrap and needTitle true, every other
		// flag false and every other string null.
		this(mUrl, mLocalUrl, mParams, new ArrayList<String>(), true, false, null,
				false, null, false, false, true, false, false, false, null, null, null);
	}
	
	/**
	 * Unlike the three-argument form, this leaves mNativeParams null and needWrap and needTitle
	 * false, since only mUrl is assigned.
	 */
	public CTLink(String mUrl) {
		this.mUrl = mUrl;
	}
	
	public CTLink(String mUrl, String mLocalUrl, String mParams,
			ArrayList<String> mNativeParams, boolean mNeedWrap,
			boolean mExternal, String mTitleBar, boolean mNavigateBar,
			String mQuitAlert, boolean mNeedLogin, boolean mNeedSign, boolean bNeedTitle,
			boolean mScreenSelfAdjust, boolean mScreenFull, boolean mBackOnceQuitConfirm, String mExtraUniqueItemType, String mExtraShortcutIcon, String mExtraShortcutName,
			boolean bNeedShortcut) {
		this.mUrl = mUrl;
		this.mLocalUrl = mLocalUrl;
		this.mParams = mParams;
		// The list reference is stored as given, so later changes the caller makes to it show up
		// here.
		this.mNativeParams = mNativeParams;
		this.mNeedWrap = mNeedWrap;
		this.mExternal = mExternal;
		this.mTitleBar = mTitleBar;
		this.mNavigateBar = mNavigateBar;
		this.mQuitAlert = mQuitAlert;
		this.mNeedLogin = mNeedLogin;
		this.mNeedSign = mNeedSign;
		this.mNeedTitle = bNeedTitle;
		this.mScreenSelfAdjust = mScreenSelfAdjust;
		this.mScreenFull = mScreenFull;
		this.mBackOnceQuitConfirm = mBackOnceQuitConfirm;
		this.mExtraUniqueItemType = mExtraUniqueItemType;
		this.mExtraShortcutIcon = mExtraShortcutIcon;
		this.mExtraShortcutName = mExtraShortcutName;
		this.mNeedShortcut = bNeedShortcut;
	}

	/**
	 * Returns null for a null object; otherwise every key is optional. Missing strings become
	 * empty strings through optString rather than null, and missing booleans become false, except
	 * needWrap and needTitle, which default to true.
	 */
	public static CTLink createCTLink(JSONObject obj) {
		if ( obj == null ) {
			return null;
		}

		String url = obj.optString(TYPE_URL);
		String localUrl = obj.optString(TYPE_LOCAL_URL);
		String params = obj.optString(TYPE_PARAMS);

		JSONArray nativeParams = obj.optJSONArray(TYPE_NATIVE_PARAMS);
		ArrayList<String> arr = new ArrayList<String>();
		// instanceof also rejects null, so a missing or non-array nativeParams gives an empty
		// list; empty entries are dropped, so ["a", ""] yields a list holding only "a".
		if ( nativeParams instanceof JSONArray ) {
			for ( int i = 0; i < nativeParams.length(); ++i ) {
				String c = nativeParams.optString(i);
				if (!TextUtils.isEmpty(c)) {
					arr.add(c);
				}
			}
		}

		boolean needWrap = obj.optBoolean(TYPE_NEED_WRAP, true);
		boolean external = obj.optBoolean(TYPE_EXTERNAL);
		String titleBar = obj.optString(TYPE_TITLE_BAR);
		boolean navigateBar = obj.optBoolean(TYPE_NAVIGATE_BAR);
		String quitAlert = obj.optString(TYPE_QUIT_ALERT);
		boolean needLogin = obj.optBoolean(TYPE_NEED_LOGIN);
		boolean needSign = obj.optBoolean(TYPE_NEED_SIGN);
		boolean needTitle = obj.optBoolean(TYPE_NEED_TITLE, true);
		boolean screenSelfAdjust = obj.optBoolean(TYPE_SCREEN_SELF_ADJUST);
		boolean screenFull = obj.optBoolean(TYPE_SCREEN_FULL);
		boolean backOnceQuitConfirm = obj.optBoolean(TYPE_BACK_ONCE_QUIT_CONFIRM);
		boolean needShortCut = obj.optBoolean(TYPE_NEED_SHORTCUT, false);
		String extraUniqueItemType = obj.optString(EXTRA_UNIQUE_ITEM_TYPE);
		String extraShortcutIcon = obj.optString(EXTRA_SHORTCUT_ICON);
		String extraShortcutName = obj.optString(EXTRA_SHORTCUT_NAME);
		
		// needShortCut goes last because it is the final parameter of the full constructor, after
		// the three shortcut extras.
		return new CTLink(url, localUrl, params, arr, needWrap, external, titleBar, navigateBar, quitAlert,
				needLogin, needSign, needTitle, screenSelfAdjust, screenFull, backOnceQuitConfirm, extraUniqueItemType,
				extraShortcutIcon, extraShortcutName, needShortCut);
	}

}

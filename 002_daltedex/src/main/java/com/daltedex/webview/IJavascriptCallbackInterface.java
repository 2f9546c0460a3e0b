/*
 * Declares the operations an implementer must supply for history navigation, refresh, login and
 * contact callback names, the tab bar height in pixels and top-right menu buttons given as a JSON
 * array.
 */
package com.daltedex.webview;

import android.app.Activity;

import org.json.JSONArray;

public interface IJavascriptCallbackInterface {
	/**
	 * Interface fields are implicitly public static final, so every implementer shares this single
	 * constant of 0.
	 */
	public int REFRESH_ALL = 0;

	public Activity getActivity();

	public void onBackClicked();

	public void onRefresh(int source);

	public void setLoginCallback(String callback);

	public void setContactCallback(String callback);

	public void backWithRefresh(boolean refresh);

	public boolean isMainTabYellowPage();

	public boolean updateNewMarkWebVisibility();

	void goBackOrForward(int step, boolean refresh);

	public void removeAllAfterPage(String page);

	public String getBackForwardList();

	public int getTabbarHeightInPixels();

	public void refreshPageWithIndex(int index);

	public void backHome();

	public void addFixedPage(String url);

	public void setRightTopMenu(JSONArray buttons);
}

/*
 * Implements every callback as doing nothing: each void method has an empty body, and each query
 * returns null, 0 or false. BSWebViewManager installs it as the default callback whenever it
 * attaches the JavaScript bridge, until a caller supplies another one.
 */
package com.daltedex.webview;

import android.app.Activity;

import org.json.JSONArray;

public class BSJavascriptCallback implements IJavascriptCallbackInterface {

	@Override
	public void setRightTopMenu(JSONArray json) {}

	@Override
	public void setContactCallback(String callback) {}

	@Override
	public void backHome() {}

	@Override
	public void onBackClicked() {
	}

	@Override
	public void goBackOrForward(int step, boolean needRefresh) {}

	@Override
	public Activity getActivity() {
		// Callers get no Activity from this callback and must handle null.
		return null;
	}

	@Override
	public String getBackForwardList() {
		return null;
	}

	@Override
	public void addFixedPage(String url) {
	}

	@Override
	public int getTabbarHeightInPixels() {
		return 0;
	}

	@Override
	public void removeAllAfterPage(String url) {
	}
	
	@Override
	public void backWithRefresh(boolean refresh) {}

	@Override
	public boolean updateNewMarkWebVisibility() {
		return false;
	}

	@Override
	public void refreshPageWithIndex(int index) {
	}

	@Override
	public void setLoginCallback(String callback) {
	}

	@Override
	public boolean isMainTabYellowPage() {
		return false;
	}

	@Override
	public void onRefresh(int refreshType){

	}
}

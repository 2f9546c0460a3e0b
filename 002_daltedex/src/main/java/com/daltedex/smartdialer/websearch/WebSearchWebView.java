/*
 * A web view for search pages that reports, once per instance, that a page has loaded. On
 * construction it hands a fixed list of runtime permissions and the local permission page URL to
 * its base class.
 */
package com.daltedex.smartdialer.websearch;

import android.content.Context;
import android.util.AttributeSet;

import com.daltedex.webview.BSWebView;

import java.util.ArrayList;
import java.util.List;

public class WebSearchWebView extends BSWebView {
	private boolean isLoad= false;
	private boolean isLoadFailed = false;
	private ILoadedListener listener;
	public WebSearchWebView(Context context) {
		super(context);
		init();
	}
	
	public WebSearchWebView(Context context, AttributeSet attrs){
		super(context,attrs);
		init();
	}
	
	/**
	 * Invalidation runs on every redraw, and here it detects the first drawn content: onLoaded
	 * runs when the page has height, its URL is http or under the current local base, a listener
	 * is set and no failure was flagged; isLoad then blocks any further call.
	 */
	@Override
	public void invalidate(){
		super.invalidate();
		if (getContentHeight() > 0 && getUrl() != null && 
				(getUrl().startsWith("http") || getUrl().startsWith(WebSearchUrlString.getBaseUrl())) && 
				listener != null && isLoad==false && isLoadFailed==false){
			listener.onLoaded(getUrl());
			isLoad = true;
		}
	}
	
	public void setListener(ILoadedListener listener) {
		this.listener = listener;
	}
	
	public void setLoadFailed(boolean isLoadFailed) {
		this.isLoadFailed = isLoadFailed;
	}
	
	@Override
	public void onScrollChanged( int l, int t, int oldl, int oldt )
	{
		super.onScrollChanged(l , t , oldl ,oldt );
	}
	
	@Override
	public void goBack(){
		// Going back sets the shared WebSearchUI.SHOW_CLOSE_BTN flag before navigating.
		WebSearchUI.SHOW_CLOSE_BTN = true;
		super.goBack();
	}
	
	private void init(){
		List<String> permissionList = new ArrayList<String>();
		permissionList.add("android.permission.READ_CONTACTS");
		permissionList.add("android.permission.READ_SMS");
		permissionList.add("android.permission.RECEIVE_SMS");
		permissionList.add("android.permission.CAMERA");
		permissionList.add("android.permission.ACCESS_FINE_LOCATION");
		permissionList.add("android.permission.ACCESS_COARSE_LOCATION");
		setPermissionParams(permissionList, WebSearchUrlString.getPermissionPageUrl());
	}
	
	interface ILoadedListener{
		void onLoaded(String url);
	}
}

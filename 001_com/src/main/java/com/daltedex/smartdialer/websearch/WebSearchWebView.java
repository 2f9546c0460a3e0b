/*
 * A web view that tells its ReadyListener once, as soon as it draws content from an http URL or
 * from the search base URL, even before loading finishes. It does not do so while setLoadFailed
 * has marked the load as failed.
 */
package com.daltedex.smartdialer.websearch;

import android.content.Context;
import android.util.AttributeSet;

import com.daltedex.webview.BSWebView;

public class WebSearchWebView extends BSWebView
{
	private ReadyListener readyListener;
	private boolean readyNotified = false;
	private boolean loadFailed = false;
	
	public WebSearchWebView(Context context)
	{
		super(context);
	}
	
	public WebSearchWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void invalidate()
	{
		super.invalidate();
		
		// sometimes the loading may not be finished, but the page is already displayed
		if(getContentHeight() > 0 && getUrl() != null){
			if(getUrl().startsWith("http") || getUrl().startsWith(WebSearchUrls.getBaseUrl())){ 
				if(readyListener != null && !readyNotified && !loadFailed)
				{
					readyListener.onReady();
					// This flag is only set here, so the listener is told at most once per view.
					readyNotified = true;
				}
			}
		}
	}
	
	public void setListener(ReadyListener listener)
	{
		readyListener = listener;
	}
	
	/**
	 * 标识当前动态初始化时 WebView 加载是否失败
	 * @param loadFailed 加载是否失败
	 */
	public void setLoadFailed(boolean loadFailed) {
		this.loadFailed = loadFailed;
	}	
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	@Override
	public void goBack() {
		// The flag is set before navigating back, so code that reacts to the back navigation can
		// already see it.
		WebSearchUI.goingBack = true;		
		super.goBack();
	}
	
	static interface ReadyListener
	{
		public void onReady();
	}
}

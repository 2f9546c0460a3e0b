package com.daltedex.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.daltedex.utils.FileUtil;
import com.daltedex.xstil.PermissionUtil;
import com.daltedex.utils.debug.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BSWebView extends WebView{

	public static final String TAG = "CTWebView";

	public BSWebView(Context context) {
		super(context);
		mCtx = context.getApplicationContext();
	}

	public BSWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context.getApplicationContext();
	}

	public BSWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCtx = context.getApplicationContext();
	}


	// false once a permission check has failed, so the original page can be reloaded after it passes
	private boolean lastPermissionCheckRes = true;
	public final static String WEBPAGE_DIR_NAME = "CTassets/yellowpage/webpages_online";
	private Context mCtx;
	/**
	 * An empty or null list means no permission is checked and every load goes through.
	 */
	private List<String> permissionList = new ArrayList<>();
	private String permissionPageUrl;
	private String baseUrl;



	public void setPermissionParams(List<String> permissionListParam,String permissionPageParam) {
		this.permissionList = permissionListParam;
		this.permissionPageUrl = permissionPageParam;
	}

	public boolean isLastPermissionCheckAccess() {
		return lastPermissionCheckRes;
	}

	/**
	 * The check stops at the first missing permission and records the failure. A non-empty list
	 * that passes leaves the flag unchanged; onResume resets it when it reloads baseUrl.
	 */
	public boolean checkPermission(Context context) {
		TLog.i(TAG, "checkPermission");
		if(permissionList != null && permissionList.size() > 0) {
			for(String s : permissionList) {
				TLog.i(TAG, "checkPermission:" + s);
				if(!PermissionUtil.checkSelfPermission(context, s)) {
					TLog.i(TAG, "checkPermission false:" + s);
					lastPermissionCheckRes = false;
					return false;
				}
			}
		} else {
			lastPermissionCheckRes = true;
		}
		return true;
	}

	@Override
	public void onResume() {
		if(!checkPermission(mCtx)) {
			loadUrl(permissionPageUrl);
		} else {
			// baseUrl is reloaded only if the previous check failed and a real page was requested
			// earlier.
			if(!lastPermissionCheckRes && baseUrl != null) {
				lastPermissionCheckRes = true;
				loadUrl(baseUrl);
				// drop the permission page from history once the original page is back
				postDelayed(new Runnable() {
					@Override
					public void run() {
						clearHistory();
					}
				}, POST_DELAY_TIME);
			}
		}
		super.onResume();
	}

	@Override
	public void loadUrl(String url) {
		// javascript: calls and the permission page itself are not recorded, so baseUrl keeps the
		// last real page.
		if (url != null && !url.equals(permissionPageUrl) && !url.startsWith("javascript:")) {
			baseUrl = url;
		}
		if(!checkPermission(mCtx)) {
			url = permissionPageUrl;
		}

		if(url.startsWith("content://")) {
			int index = url.lastIndexOf('/');
			String uri = url.substring(index);
			File dir=FileUtil.getInternalDir(mCtx,null);
			File webpageFile=new File(dir,WEBPAGE_DIR_NAME+uri);
			if(webpageFile.exists()){
				super.loadUrl(url);
			}else{
				// fall back to the copy bundled in assets
				String newUrl = "file:///android_asset/"+WEBPAGE_DIR_NAME+uri;
				super.loadUrl(newUrl);
			}

		}
		else{
			super.loadUrl(url);
		}
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		// Unlike the one-argument overload, this one also records javascript: URLs as baseUrl.
		if (url != null && !url.equals(permissionPageUrl)) {
			baseUrl = url;
		}
		if(!checkPermission(mCtx)) {
			// The permission page is loaded without the caller's extra headers.
			super.loadUrl(permissionPageUrl);
		} else {
			super.loadUrl(url, additionalHttpHeaders);
		}
	}

	private final static int POST_DELAY_TIME = 1000;
}

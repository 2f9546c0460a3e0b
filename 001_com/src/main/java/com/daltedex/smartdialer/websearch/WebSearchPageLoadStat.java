/*
 * Times one page load at a time for a WebView and reports it through WebSearchScenarioCollector.
 * onPageStart records the URL and start time, setErrorCode may mark a failure, and onPageLoaded
 * reports only when its URL matches the recorded one, then resets. All state-changing methods are
 * synchronized on the instance.
 */
package com.daltedex.smartdialer.websearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daltedex.utils.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计正常页面加载状态，包括首次加载、重复加载，以及加载时间。<br>
 * 1、onPageStart中，可以进行开始计时，并且记录url<br>
 * 2、onPageLoaded，如果和保存的url相同，则表明消息是发送给该webview，若不相同，则忽略<br>
 * 3、如果errorCode不为0，则表明为重复加载，否则为首次加载，同时这样判断的逻辑是，首次加载失败，则算作重复加载<br>
 * 
 */
public final class WebSearchPageLoadStat {
	public WebSearchPageLoadStat(Context context) {
		this.context = context;
	}

	public synchronized void onPageStart(String url) {
		// URLs containing '#' are skipped here and in onPageLoaded, so fragment navigation is
		// never timed.
		if (url != null && url.contains("#"))
			return;

		// When the previous load came from cache, this start only clears state; with currentUrl
		// null, the next onPageLoaded reports nothing.
		if (fromCache) {
			currentUrl = null;
			fromCache = false;
			errorCode = 0;
			return;
		}

		// A repeated start for the same URL keeps the first start time, so the period is counted
		// from the earliest start.
		if (currentUrl == null || !TextUtils.equals(url, currentUrl)) {
			startTime = System.currentTimeMillis();
			currentUrl = url;
			errorCode = 0;
		}
	}

	public synchronized void setErrorCode(int code) {
		errorCode = code;
	}

	/**
	 * @param fromCache
	 *            当前页面是否从缓存加载
	 * */
	public synchronized void onPageLoaded(String url, boolean uiReady, boolean fromCache) {
		if (currentUrl == null)
			return;
		if (url != null && url.contains("#"))
			return;

		if (!TextUtils.equals(url, currentUrl))
			return;

		long period = System.currentTimeMillis() - startTime;
		// 超过20秒仍未出错则记为超时
		if (errorCode == 0 && period > 20 * 1000) {
			// A load of 25000 ms with no error gets -8 here and is then reported as type 2, unless
			// it came from cache.
			errorCode = -8;
		}

		if (DebugLog.DBG)
			DebugLog.info("WebSearchPageloadedStat", url + ", " + errorCode + ", " + period + ", " + fromCache);

		// Cache wins over error state: a cached page is type 3 even with a non-zero error.
		// Otherwise an error of 0 gives type 1 and any error gives type 2.
		int type;
		if (fromCache) {
			type = TYPE_CACHED;
		} else if (errorCode == 0) {
			type = TYPE_FIRST;
		} else {
			type = TYPE_REPEAT;
		}

		reportPageLoad(29, "action_page_loaded", url, errorCode, period, type);

		currentUrl = null;
		errorCode = 0;
		// Remembered for the next onPageStart, which then skips timing that load.
		this.fromCache = fromCache;
	}

	private static void reportPageLoad(int action, String name, String url, int error, long cost, int type) {
		Map statMap = new HashMap();
		statMap.put("id", 29);
		statMap.put("name", name);
		statMap.put("url", url);
		statMap.put("type", type);
		statMap.put("error", error);
		statMap.put("cost", cost);

		WebSearchScenarioCollector.collect(statMap);
	}

	/**
	 * Left-pads to six characters: a period of 1234 has four digits and gets two spaces, and six
	 * or more digits get none.
	 */
	private static String buildSpacePadding(long period) {
		if ((String.valueOf(period).length()) >= 6) {
			return "";
		}
		int pad = 6 - (String.valueOf(period).length());
		StringBuffer values = new StringBuffer();
		while (pad-- > 0) {
			values.append(" ");
		}

		return values.toString();

	}

	private long startTime = 0;
	private String currentUrl = null;
	private Context context;
	private int errorCode = 0;
	private boolean fromCache = false;

	private Handler handler = new Handler(Looper.getMainLooper());

	private static final int TYPE_FIRST = 1;
	private static final int TYPE_REPEAT = 2;
	private static final int TYPE_CACHED = 3;
}

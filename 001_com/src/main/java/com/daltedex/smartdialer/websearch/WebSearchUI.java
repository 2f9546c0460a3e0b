/*
 * Keeps a stack of web pages in a ViewPager, one WebSearchFragment per page, and runs the title
 * bar, page refreshes and back navigation around it. setActivity has to run before setup and
 * setupTitleBar, which use the activity without null checks; setup builds the PageAdapter with the
 * first page and wires the page-change listener. New pages come in through loadUrl2 and
 * notifyLoadResult, which cut the adapter's lists after a given index and append a page. Page
 * callbacks mark pages in pagesToRefresh or pendingPages, and the listener acts on those marks
 * when a page is selected or scrolling stops. handleBack steps back through web view history,
 * skipping ignored URLs, then through earlier pages, and finally calls finishActivity, which can
 * require two presses.
 */
package com.daltedex.smartdialer.websearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.eden.Activator;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.websearch.listener.PageEventListener;
import com.daltedex.touchlife.utils.BackIgnoreList;
import com.daltedex.touchlife.utils.DataProvider;
import com.daltedex.utils.LocateManager;
import com.daltedex.utils.ResourceIdUtil;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.webview.DefaultWebHost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives page events through PageEventListener. Several callbacks do paging work despite their
 * names: setVisibility and setProgress mark a neighbouring page for refresh, goBack queues a
 * pending page, and setTitle2 trims the page stack.
 */
public final class WebSearchUI extends DefaultWebHost implements PageEventListener {
    /**
     * Read only by handleBack, to decide whether the back-confirm dialog applies.
     */
    private static final String DALTEDEX_URL_MARKER = "#daltedex_";
    /**
     * Read in setup as a boolean and, when that gives false, as a string; decides whether the root
     * page keeps a back button.
     */
    public static final String SHOW_BACK_ON_MAIN_PAGE_EXTRA = "EXTRA_SHOW_BACK_ON_MAIN_PAGE";

    /**
     * Read in setup to seed backPressedOnce, so true makes finishActivity ask for a second back
     * press.
     */
    public static final String BACK_CONFIRM_EXTRA = "extra_back_confirm";

    private WebSearchViewPager viewPager;
    private View backButton;
    private TextView closeButton;

    /**
     * Created in setup and null before it; notifyLoadResult and openUrl check for null, but most
     * other methods expect setup to have run.
     */
    PageAdapter adapter;
    /**
     * Set through setActivity; setup, setupTitleBar, hideKeyboard and the dialogs dereference it
     * directly.
     */
    Activity activity;

    /**
     * URLs of pages to refresh the next time they are selected, filled by reload, setVisibility
     * and setProgress. Because it is a set, two pages with the same URL share one entry, and
     * selecting either clears it.
     */
    private HashSet pagesToRefresh = new HashSet();
    /**
     * Starts at -1 so the first selection never counts as moving back to an earlier page.
     */
    private int lastPosition = -1;
    /**
     * URLs queued by goBack(String); may hold duplicates. handleBack shows the overlay on such a
     * page before moving to it, and idle scrolling hides it again. A root load (count 1) replaces
     * the list.
     */
    private List pendingPages = new ArrayList();
    /**
     * When true, the next finishActivity only shows a toast; resetBackPressedTask sets it true
     * again 2000 ms later.
     */
    private boolean backPressedOnce;
    /**
     * Cleared or set by onTabSwitched on the root page; forced back to true on every page
     * selection and on every root load.
     */
    private boolean homePageEnabled = true;

    /**
     * Stored by requestFileChooser and returned by getUploadCallback; this class never invokes it.
     */
    private ValueCallback uploadCallback;
    /**
     * Stored by requestImageCapture and returned by getFileUploadCallback.
     */
    private ValueCallback fileUploadCallback;
/**
 * Assigned in setupTitleBar and null before it, hence the null checks in the page listener.
 */
View clearHistoryButton;
    /**
     * When true, moving back to an earlier page reloads that page from its adapter URL, dropping
     * any in-page navigation it had.
     */
    private boolean reloadPrevious;
	/**
	 * When true, handleBack only shows a confirm dialog, unless the current URL carries the
	 * marker.
	 */
	private boolean backConfirm;
	/**
	 * Kept so the cancel button can dismiss the dialog and drop the reference.
	 */
	private AlertDialog backConfirmDialog;
	/**
	 * Updated on every page selection and on every notifyLoadResult; the selection listener checks
	 * it for "footprint".
	 */
	private String currentUrl;
    private String title;
    private String source;
    /**
     * Static and shared by every instance; this class only ever sets it to true.
     */
    public static boolean goingBack = false; 
    
    /**
     * Filled from the intent in setup; the false default set here only applies before setup runs.
     */
    private boolean showBackOnMainPage;
    
    /**
     * Only read by updateBackButton, where true keeps the back button visible.
     */
    private boolean toolbarHidden = false;

    private boolean finishRequested = false;
    
    /**
     * Set by the two-argument constructor; makes reload() on the first page write the
     * back_with_refresh preference.
     */
    private boolean refreshOnBack = false;
    
    /**
     * When true, both close-button helpers force the button to GONE, whatever visibility was asked
     * for.
     */
    private boolean closeButtonHidden = false;

    public WebSearchUI() {
    }

    /**
     * The url argument is not stored; only trigger_logout has an effect.
     */
    public WebSearchUI(String url, boolean trigger_logout) {
        this();
        if (trigger_logout) {
        	refreshOnBack = true;
        }
    }

    @SuppressLint("NewApi")
	public final void setup(View v, String url, String urlOnLine, String title, String serviceId, boolean slide) {
        Intent i = activity.getIntent();
        currentUrl = url;
        viewPager = (WebSearchViewPager) v.findViewById(ResourceIdUtil.getResourceId(activity, "ViewPager", "id"));
        
        adapter = new PageAdapter(((FragmentActivity) activity).getSupportFragmentManager());
        // A null or empty title becomes "", so the fragment never receives null.
        adapter.addPage(url, urlOnLine, TextUtils.isEmpty(title) ? "" : title, serviceId, slide);
        // Swiping between pages is off unless the ViewPagerSwipe preference is true.
        viewPager.setSwipeEnabled(PrefUtil.getBoolean("ViewPagerSwipe", false));
        // Keeps up to ten pages on each side of the current one alive, so their web views and
        // history survive paging.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float arg0, int arg1) {
            }

            @Override
            public void onPageSelected(int position) {
            	// Reads the URL the page was opened with, not the address its web view shows now.
            	currentUrl = adapter.getUrlAt(position).toString();
                String url = (String) adapter.urls.get(position);
                // Runs only when moving to a lower index and the old index still exists, because
                // notifyLoadResult or setTitle2 may have cut the list. Example: lastPosition 3,
                // position 2, count 4, so page 3 reports its current page.
                if (lastPosition > position && adapter.getCount() > lastPosition) {
                    WebSearchFragment fragment = (WebSearchFragment) adapter.getItem(lastPosition);
                    fragment.reportCurrentPage();
                    if (reloadPrevious) {
                    	// getCurrentWebView already points at the page just selected, so this
                    	// reloads the destination page and not the one being left.
                    	WebSearchWebView webView = getCurrentWebView();
                    	webView.loadUrl(url);                    	
                    }
                }

                // Did we put requests to refresh any page?
                if (pagesToRefresh.contains(url)) {
                	WebSearchWebView webView = getCurrentWebView();
                	if (webView != null) {
                		// Calls the page's own refreshPage() if it is a function. If the name is
                		// undefined, eval throws and the catch reloads the whole page. A
                		// refreshPage defined as a non-function does nothing.
                		webView.loadUrl("javascript:try {\n    if (typeof(eval(refreshPage)) == \"function\") {\n        refreshPage();\n    }\n} catch(e) {    window.location.reload();}");
                	}              	               	
                    // Removed even when the web view is null, so that refresh request is lost
                    // rather than retried.
                    pagesToRefresh.remove(url);
                }

                lastPosition = position;

                // Any page change ends the state set by onTabSwitched, so the root page counts as
                // home again.
                homePageEnabled = true;

                // Pages after the first always get a back button. The root page hides the back and
                // close buttons unless showBackOnMainPage is set. Text padding follows the back
                // button's visibility.
                if (position > 0) {
                	if (backButton != null)
                		backButton.setVisibility(View.VISIBLE);
                	setTextPadding(false);
                }
                else if (!showBackOnMainPage) {
                	if (backButton != null)
                		backButton.setVisibility(View.GONE);
                	setCloseButtonVisibility(View.GONE);
                	setTextPadding(true);
                } 
                else {
                	if (backButton != null)
                		backButton.setVisibility(View.VISIBLE);
                	setTextPadding(false);
                }
                
                WebSearchFragment fragment = (WebSearchFragment) adapter.getItem(position);
                fragment.refreshTitle();
                
                // The clear-history button shows only on a page whose URL contains "footprint"
                // while DataProvider still holds history.
                if (currentUrl.contains("footprint") && DataProvider.getInstance().getHistory().size() > 0) {
                	if (clearHistoryButton != null)
            			clearHistoryButton.setVisibility(View.VISIBLE);
                } else {
                	if (clearHistoryButton != null)
            			clearHistoryButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == 0) { // now idle
                    // Hides the overlay that handleBack turned on for a pending page once
                    // scrolling settles on it; the URL stays in pendingPages.
                    if (pendingPages.contains(adapter.getUrlAt(viewPager.getCurrentItem()))) {
                        ((WebSearchFragment) adapter.getItem(viewPager.getCurrentItem())).setOverlayVisible(false);
                    }
                }
                // Runs on every scroll state change, idle or not, so swiping always closes the
                // soft keyboard.
                hideKeyboard();
            }
        });
        // Set after the listener, so the pager reports its first page to a listener that is
        // already in place.
        viewPager.setAdapter(adapter);
        
        //用于隐藏返回按钮
        showBackOnMainPage = i.getBooleanExtra(SHOW_BACK_ON_MAIN_PAGE_EXTRA, true);
        // getBooleanExtra returns true when the extra is absent. The string lookup runs only after
        // a false result, and Boolean.valueOf gives true only for "true", ignoring case.
        if (!showBackOnMainPage) {
        	try {
        		showBackOnMainPage = Boolean.valueOf(i.getStringExtra(SHOW_BACK_ON_MAIN_PAGE_EXTRA));
        	} catch (Exception e) {}
        }
        
        backPressedOnce = this.activity.getIntent().getBooleanExtra(BACK_CONFIRM_EXTRA, false);
    }

    /**
     * Needs setup to have run, because it uses the pager's window token. isActive checks whether
     * any view is taking input.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()) {
            imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
            // To clear focus.
            viewPager.clearFocus();
        }
    }
    
    /**
     * Hides the button only when the toolbar is shown, showBackOnMainPage is false and the pager
     * is on its root page. Example: item 0 with homePageEnabled true gives GONE; after
     * onTabSwitched(false) on the root page it becomes VISIBLE. Sets the close button directly, so
     * closeButtonHidden is not checked here.
     */
    public final void updateBackButton() {
        if (backButton == null) {
            return;
        }

        boolean hidden = !toolbarHidden && !showBackOnMainPage && (viewPager == null || (
                adapter.getCount() > 0 && viewPager.getCurrentItem() == 0 && homePageEnabled ));
        if (hidden) {
            backButton.setVisibility(View.GONE);
            if (closeButton != null) {
            	closeButton.setVisibility(View.GONE);
            }
            setTextPadding(true);
        } else {
        	backButton.setVisibility(View.VISIBLE);
        	setTextPadding(false);
        }
    }
    
    /**
     * Uses the same root-page test as updateBackButton, without the toolbar and showBackOnMainPage
     * terms.
     */
    private boolean isAtRootPage() {
        return viewPager == null || (
                adapter.getCount() > 0 && viewPager.getCurrentItem() == 0 && homePageEnabled );
    }

    /**
     * Tries, in order: null guards, the confirm dialog, the current web view's history, earlier
     * pager pages, the root page's history, and finally finishActivity. Each history step goes
     * back once and then keeps going back past BackIgnoreList entries. When a step ends on an
     * ignored entry with no history left, continue reruns the loop; on the rerun canGoBack is
     * false, so control falls through to the next stage. fromTitleBar and baseUrl are not read.
     */
    public final boolean handleBack(boolean fromTitleBar, boolean baseUrl) {
        while (true)
        {
            if (viewPager == null) {
            	finishActivity();  //手动退出页面
            	DebugLog.error("WebSearchUI", "unknown error!");
                return true;
            }
         
            
            int position = viewPager.getCurrentItem();
           
            WebSearchWebView webSearchWebView;
            webSearchWebView = getCurrentWebView();

            if (null == webSearchWebView) {
            	finishActivity();
                DebugLog.warn("WebSearchUI", "warning: when onBackClicked, the webSearchWebView is null!");
                return true;
            }

            String url = webSearchWebView.getUrl();
            boolean isWebViewHtml = false;
            // A URL holding "#daltedex_" after its first character counts as an in-app HTML page,
            // and the confirm dialog below is not shown for it.
            if (!TextUtils.isEmpty(url) && url.indexOf(DALTEDEX_URL_MARKER) > 0) {
                isWebViewHtml  = true;
            }

            // Returns false without navigating. OK goes through finishActivity, so a second press
            // may still be needed; Cancel only closes the dialog.
            if (backConfirm && !isWebViewHtml) {
                String title = activity.getString(ResourceIdUtil.getResourceId(activity, "daltedex_tl_backconfirm_dialog_title", "string"));
                String content = activity.getString(ResourceIdUtil.getResourceId(activity, "daltedex_tl_backconfirm_dialog_content", "string"));
    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    			builder.setTitle(title);
    			builder.setMessage(content);
    			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					finishActivity();
    				}
    			});
    			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					if (backConfirmDialog != null) {
    						backConfirmDialog.dismiss();
    						backConfirmDialog = null;
    					}
    				}
    			});
    			backConfirmDialog = builder.create();
    			backConfirmDialog.show();
                return false;
            }
            
            // The adapter URL the current page was opened with, compared below against the web
            // view's live URL.
            String pageUrl = (String) adapter.getUrlAt(position);

            boolean eligibleForExternalWebView = false;
            if (pageUrl.startsWith(WebSearchUrls.getBaseUrl())) {
                if (!TextUtils.isEmpty(url)) {
                    eligibleForExternalWebView = !url.startsWith(pageUrl);
                }
            }

            if (!eligibleForExternalWebView) {
                // A non-root page with history steps back inside its own web view and stays on the
                // same pager page.
                if (position != 0 && webSearchWebView.canGoBack()) {
                	webSearchWebView.goBack();
                	while (BackIgnoreList.isIgnored(activity, webSearchWebView.copyBackForwardList().getCurrentItem().getUrl()) && webSearchWebView.canGoBack()) {
                		webSearchWebView.goBack();
                	}
                	if (BackIgnoreList.isIgnored(activity, webSearchWebView.copyBackForwardList().getCurrentItem().getUrl()) && !webSearchWebView.canGoBack()) {
	                    continue;
                	}
                    updateCloseButton();
                    return true;
                }
                if (position == 0 && webSearchWebView.getUrl() != null && webSearchWebView.getUrl().startsWith("http://") && webSearchWebView.canGoBack()) {
                	webSearchWebView.goBack();
                	while (BackIgnoreList.isIgnored(activity, webSearchWebView.copyBackForwardList().getCurrentItem().getUrl()) && webSearchWebView.canGoBack()) {
                		webSearchWebView.goBack();
                	}
                	if (BackIgnoreList.isIgnored(activity, webSearchWebView.copyBackForwardList().getCurrentItem().getUrl()) && !webSearchWebView.canGoBack()) {
	                    continue;
                	}
                    updateCloseButton();
                    return true;
                }
            }


            // Moves back to an earlier pager page, starting with the one just before the current
            // page.
            if (position > 0) {
                // check if this page is in the unvisited queue first
                if (pendingPages.contains(adapter.getUrlAt(position - 1))) {
                    ((WebSearchFragment) adapter.getItem(position - 1)).setOverlayVisible(true);
                }
                int pos = position - 1;
                
                goingBack = true;
                
                WebSearchFragment fragmentdd = (WebSearchFragment) adapter.fragments.get(pos);
                WebSearchWebView wview = (WebSearchWebView) fragmentdd.getWebView();
              
                // Each earlier page whose shown URL is ignored has its history rewound past
                // ignored entries. If it is still on an ignored entry, the search moves to the
                // page before it. Example: at position 2, page 1 is stuck on ignored entries, so
                // page 0 is checked; if page 0 is stuck too, pos drops below zero and the activity
                // finishes.
                while (wview != null && BackIgnoreList.isIgnored(activity, wview.getUrl()) && pos >= 0) {  //需要从backforward列表中移除的页面
	                while (wview.canGoBack() && BackIgnoreList.isIgnored(activity, wview.copyBackForwardList().getCurrentItem().getUrl())) {
	                	wview.goBack();
	                }
	                if (BackIgnoreList.isIgnored(activity, wview.copyBackForwardList().getCurrentItem().getUrl())) {//如果已经没得back了，就back到上个webview
	                	if (--pos < 0) {
	                		finishActivity();
	                		return true;
	                	}
	                	wview = (WebSearchWebView) ((WebSearchFragment) adapter.fragments.get(pos)).getWebView();
	                } else {
	                	break;
	                }
                }
                if (pos >= 0) {
                	// The close button appears whenever back lands on an earlier page, unless
                	// closeButtonHidden is set.
                	setCloseButtonVisibility(View.VISIBLE);
                	// The smooth scroll fires onPageSelected, which applies pending refreshes and
                	// updates the back button for the page it lands on.
                	viewPager.setCurrentItem(pos, true);
                	WebSearchWebView currentWebView;
                    currentWebView = getCurrentWebView();

                    if (null == currentWebView) {
                    	finishActivity();
                        DebugLog.warn("WebSearchUI", "warning: when onBackClicked, the webSearchWebView is null!");
                        return true;
                    }
                    return true;
                } else {
            		finishActivity();
            		DebugLog.warn("WebSearchUI", "warning: when onBackClicked, the webSearchWebView is null!");
            		return true;
                }
            } else if (webSearchWebView.canGoBack()) {
                // A '#' after the first character means in-page navigation. When both URLs have a
                // '?', the parts before it must match. Example: "h/p.html?a=1#x" against
                // "h/p.html?a=2" compares "h/p.html" with "h/p.html" and goes back. When neither
                // has a '?', the live URL must start with pageUrl.
                if (null != url && url.indexOf("#") > 0) {
                    int fragmentIndex = url.indexOf("?");
                    int pageUrlFragmentIndex = pageUrl.indexOf("?");
                    if (fragmentIndex > 0 && pageUrlFragmentIndex > 0 && url.substring(0, fragmentIndex).equals(pageUrl.substring(0, pageUrlFragmentIndex))) {
                        webSearchWebView.goBack();
                        while (BackIgnoreList.isIgnored(activity, webSearchWebView.copyBackForwardList().getCurrentItem().getUrl()) && webSearchWebView.canGoBack()) {
                    		webSearchWebView.goBack();
                    	}
                        if (BackIgnoreList.isIgnored(activity, webSearchWebView.copyBackForwardList().getCurrentItem().getUrl()) && !webSearchWebView.canGoBack()) {
                        	Toast.makeText(activity, "go back !!", Toast.LENGTH_SHORT).show();
    	                    continue;
                    	}
	                    updateCloseButton();
	                    return true;
                    }else if (fragmentIndex == -1 && pageUrlFragmentIndex == -1 && url.startsWith(pageUrl)) {
                    	webSearchWebView.goBack();
                    	while (BackIgnoreList.isIgnored(activity, webSearchWebView.copyBackForwardList().getCurrentItem().getUrl()) && webSearchWebView.canGoBack()) {
                    		webSearchWebView.goBack();
                    	}
                        if (BackIgnoreList.isIgnored(activity, webSearchWebView.copyBackForwardList().getCurrentItem().getUrl()) && !webSearchWebView.canGoBack()) {     
	                        continue;
                    	}
                        updateCloseButton();
                        return true;
                    }
                }
				// Any live URL that differs from the page's original URL still gets one history
				// step.
				if (null != url && !url.equals(pageUrl)) {
					webSearchWebView.goBack();
					while (BackIgnoreList.isIgnored(activity, webSearchWebView.copyBackForwardList().getCurrentItem().getUrl()) && webSearchWebView.canGoBack()) {
                		webSearchWebView.goBack();
                	}
                    if (BackIgnoreList.isIgnored(activity, webSearchWebView.copyBackForwardList().getCurrentItem().getUrl()) && !webSearchWebView.canGoBack()) {
                    	Toast.makeText(activity, "go back !!", Toast.LENGTH_SHORT).show();
	                    continue;
                	}
                    updateCloseButton();
                    return true;
				}
                // The root page showing its original URL is treated as the end of navigation, so
                // the activity finishes.
                finishActivity();
                return false;
            } else {
            	// With no history on the root page the activity finishes, and the loop's final
            	// return gives false.
            	finishActivity();
            }
            return false;
        }
    }




    @Override
    public final boolean isLoading() {
        return false;
    }

    /**
     * Example: " X市 " is trimmed to "X市", loses the trailing character and gives "&city=X".
     * Returns null when no city is known.
     */
    private static String buildCityParam() {
        String city = LocateManager.getInstance().getCity();
        if (!TextUtils.isEmpty(city)) {
            String cleanCity = city.trim();
            // remove the trailing "市";
            if (cleanCity.endsWith("市")) {
                cleanCity = cleanCity.substring(0, cleanCity.length() - 1);
            }
            return "&city=" + cleanCity;
        }
        return null;
    }

    /**
     * Returns a location parameter only when the cached location is less than 15 minutes old. A
     * missing cache time counts as 0, so the age is huge and the result is null. The location is
     * read as a JSON array, for example "[31.2,121.4]" gives "&latitude=31.2&longitude=121.4".
     * Parse errors are caught and give null.
     */
    private static String buildLocationParam() {
        String cacheTimeStr = LocateManager.getInstance().getLocateCacheTime();
        long cacheTime = TextUtils.isEmpty(cacheTimeStr) ? 0 : Long.valueOf(cacheTimeStr);

        long timeDelta = System.currentTimeMillis() - cacheTime;
        if (timeDelta < DateUtils.MINUTE_IN_MILLIS*15) {
            String loc = LocateManager.getInstance().getLocation();
            if (!TextUtils.isEmpty(loc)) {
                try {
                    JSONArray latLong = new JSONArray(loc);
                    return "&latitude=" + latLong.get(0) + "&longitude=" + latLong.get(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns null instead of an empty parameter when there is no token.
     */
    private static String buildAuthParam() {
        String authToken = Activator.getAuthToken();
        if (!TextUtils.isEmpty(authToken)) {
            return "&auth_token=" + authToken;
        }
        return null;
    }


    /**
     * Looks up the title text view by the "text" id on every call and does nothing if the layout
     * lacks it. The 10 px left inset applies only when no back button is shown.
     */
    private void setTextPadding(boolean noBackButton) {
    	int id = ResourceIdUtil.getResourceId(activity, "text", "id");
    	TextView tv = (TextView)activity.findViewById(id);
        if (tv == null) return;
        if (noBackButton) {
            tv.setPadding(10, 0, 0, 0);
        } else {
            tv.setPadding(0, 0, 0, 0);
        }
    }
    
    @Override
    public final Activity getActivity() {

        return this.activity;
    }

    public final void setActivity(Activity activity) {

        this.activity = activity;
    }

    /**
     * Loads in place, through the current web view, any URL that does not start with "http",
     * unless it is a base URL that is not ignored; javascript: URLs are one example. Every other
     * URL becomes a new page right after the current one, and any pages beyond it are dropped.
     */
    public final void loadUrl2(String url) {
        if (viewPager == null || url == null) {
            return;
        }

        WebSearchWebView webSearchWebView;
        
        if (!url.startsWith("http") && !(url.startsWith(WebSearchUrls.getBaseUrl()) && !BackIgnoreList.isIgnored(activity, url))) {
	        webSearchWebView = getCurrentWebView();
	
	      { 
	            if (null != webSearchWebView) {
	            	webSearchWebView.loadUrl(url);
	            }
	        }
	        return;
        }
        
        String oldUrl = adapter.getUrlAt(viewPager.getCurrentItem()).toString();
        // append the encoded .html address of the current page
        if (WebSearchUrls.myOrdersUrl().equals(url) && !oldUrl.startsWith(url)) {
        	try {
        		int htmlIndex = oldUrl.indexOf(".html");
        		if (htmlIndex >= 0) {
        			oldUrl = oldUrl.substring(0, htmlIndex + 5);
        		}
        		oldUrl = URLEncoder.encode(oldUrl, "UTF-8");
        		url += oldUrl;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }

        // Count is the current index plus one, so notifyLoadResult keeps pages up to the current
        // one and adds the new page after it.
        notifyLoadResult(url, viewPager.getCurrentItem() + 1, false);
    }

    private String getCurrentUrl() {

        return currentUrl;
    }

    @Override
    public final void onPageStart() {

        // Every page-start event runs the same back logic as the back button, dialog included.
        handleBack(false, false);
    }

    // Refresh the second to last page on the next view
    @Override
    public final void reload() {
        if (viewPager != null) {
            int position = viewPager.getCurrentItem();
            // Moves to the previous index. Example: on page 0 the index becomes -1, nothing is
            // marked, and the preference is written only if refreshOnBack is set.
            --position;
            if (position >= 0 && position < (int)adapter.getCount()) {
                String url = (String) adapter.urls.get(position);
                pagesToRefresh .add(url);
            }
            if (refreshOnBack && position == -1){
            	PrefUtil.putBoolean2("back_with_refresh", true);
            }
        }
    }


    @Override
    public final void goBack(String url) {
        // Duplicates are allowed; the list is cleared only by a root load in notifyLoadResult.
        pendingPages.add(url);
    }

    @Override
    public final void stopLoading() {
        // Runs on the UI thread because callers may be on other threads; it scrolls to the first
        // page and keeps the pages after it.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (viewPager != null && adapter.getCount() > 0) {
                    viewPager.setCurrentItem(0, true);
                }
            }
        };
        activity.runOnUiThread(r);
    }


    @Override
    public final String getTitle2() {

        // Builds a JSON array with one object per page that has a web view; "index" is the adapter
        // position, so indices can skip. Example: [{"index":0,"url":...,"current":true}].
        JSONArray pages = new JSONArray();

        int nTotal = adapter.getCount();
        WebSearchFragment page;

        try {
            for (int i = 0 ; i < nTotal ; i++) {
                page = (WebSearchFragment) adapter.getItem(i);
                if (page.getWebView() == null) {
                    continue;
                }

                JSONObject json = new JSONObject();

                json.put("index", i);
                json.put("url", page.getWebView().getUrl());
                json.put("originalUrl", page.getWebView().getOriginalUrl());
                json.put("title", page.getWebView().getTitle());
                json.put("current", viewPager.getCurrentItem() == i);

                pages.put(json);
            }
        } catch (JSONException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        }

        return pages.toString();
    }

    @Override
    public final void setTitle2(final String url) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The current page is checked first; otherwise the first page with that URL wins.
                // Pages after the match are dropped. If no URL matches, nothing changes.
                if( adapter.getUrlAt(viewPager.getCurrentItem()).equals(url) ) {
                    // The lists become subList results of the old lists, unlike notifyLoadResult,
                    // which copies them into new ArrayLists.
                    adapter.fragments = adapter.fragments.subList(0, viewPager.getCurrentItem()+1);
                    adapter.urls = adapter.urls.subList(0, viewPager.getCurrentItem()+1);
                    adapter.notifyDataSetChanged();
                }else{
                    for(int i =0;i<adapter.getCount();i++) {
                        if( adapter.getUrlAt(i).equals(url) ) {
                            adapter.fragments = adapter.fragments.subList(0, i+1);
                            adapter.urls = adapter.urls.subList(0, i+1);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        };

        activity.runOnUiThread(r);
    }

    @Override
    public final void setVisibility(int direction) {
        if (viewPager == null) {
            return;
        }

        int position = viewPager.getCurrentItem();
        // Example: on page 2, direction -1 marks page 1 for refresh without moving; targets
        // outside the list are ignored.
        position += direction;
        if (position >= 0 && position < (int)adapter.getCount()) {
            String url = (String) adapter.urls.get(position);
            pagesToRefresh.add(url);
        }
    }

    @Override
    public final void setProgress(final int direction2) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (viewPager == null) {
                    return;
                }

                int position = viewPager.getCurrentItem();
                position += direction2;
                // Same bounds check as setVisibility, but it also scrolls there, so onPageSelected
                // runs the refresh straight away.
                if (position >= 0 && position < (int)adapter.getCount()) {
                    String url = (String) adapter.urls.get(position);
                    pagesToRefresh.add(url);
                    viewPager.setCurrentItem(position, true);
                }
            }
        };

        activity.runOnUiThread(r);
    }

    public final String getTitle3() {

        return title;
    }

    @Override
    public final void showMessage(String title2) {

        this.title = title2;
    }

    public final String getSource() {

        return source;
    }

    @Override
    public final void onError(String source2) {

        this.source = source2;
    }

    public final void setReloadPrevious(boolean reloadPrevious2) {

// Read by the page listener when moving back to an earlier page.
this.reloadPrevious = reloadPrevious2;
    }

    public final void setBackConfirm(boolean backConfirm2) {
    	this.backConfirm = backConfirm2;
    } 
    
    /**
     * Returns null only when the pager is gone; the fragment's getWebView may still return null
     * before its view exists.
     */
    public final WebSearchWebView getCurrentWebView() {
        if (viewPager == null) {
            return null;
        }
        int position = viewPager.getCurrentItem();
        Fragment fragment = (Fragment) adapter.fragments.get(position);
        return (WebSearchWebView) ((WebSearchFragment)fragment).getWebView();
    }

    @Override
    public final void notifyLoadResult(String url, final int count, boolean slide) {
        if (adapter == null || adapter.fragments == null) {
            return;
        }
        // enforce next page state
        if (count == 1) {
            // root page, clear pending flags
            pendingPages = new ArrayList();
            homePageEnabled = true;
        }

        currentUrl = url;

        int startIndex = count;
        if (adapter.fragments.size() < startIndex) {
            startIndex = adapter.fragments.size();
        }

        // Copies into new ArrayLists, so the lists no longer share storage with subList views
        // taken in setTitle2.
        adapter.fragments = new ArrayList(adapter.fragments.subList(0, startIndex));
        adapter.urls = new ArrayList(adapter.urls.subList(0, startIndex));
        // The new page uses its URL as both address and online URL, the literal "url" as title,
        // and the serviceId preference.
        adapter.addPage(url, url, "url", PrefUtil.readString("serviceId"), slide);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(startIndex);
        viewPager.postInvalidate();
    }
    
    @Override
    public final void onTabSwitched(boolean enable) {
        // ignore if not root home page
        if (viewPager == null || viewPager.getCurrentItem() != 0) {
            return;
        }
        homePageEnabled = enable;
    }

    public final void release() {
    	// After this, most methods take their null-pager guards, and handleBack goes straight to
    	// finishActivity.
    	viewPager = null;
    }
    
    public final void setupTitleBar(String title) {
        // The layout must hold titlebar_back, titlebar_back_close and titlebar_menu with its icon
        // and text children; a missing one throws here.
        backButton = activity.findViewById(ResourceIdUtil.getResourceId(activity, "titlebar_back", "id"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
                handleBack(true, false);
            }
        });
        
        closeButton = (TextView)activity.findViewById(ResourceIdUtil.getResourceId(activity, "titlebar_back_close", "id"));
        // The close button finishes the activity directly, without finishActivity's second press
        // or its preference write.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        
        int ids_menu = ResourceIdUtil.getResourceId(activity, "titlebar_menu", "id")
        ,ids_img =   ResourceIdUtil.getResourceId(activity, "titlebar_menu_icon", "id")
        ,ids_text =  ResourceIdUtil.getResourceId(activity, "titlebar_menu_text", "id");
        clearHistoryButton = activity.findViewById(ids_menu);
        TextView tv = (TextView) clearHistoryButton.findViewById(ids_text);
        ImageView img = (ImageView) clearHistoryButton.findViewById(ids_img);
        tv.setText("清空");
        img.setVisibility(View.GONE);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//弹出对话框确认，确认后清空全部浏览记录
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setTitle("温馨提示")
				.setMessage("确认删除全部浏览记录吗？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						// Clears the shared history, hides the button and asks the first page to
						// clear its content, which assumes the history list is shown on page 0.
						DataProvider.getInstance().getHistory().clear();
						clearHistoryButton.setVisibility(View.GONE);
						WebSearchFragment fragment = (WebSearchFragment) adapter.getItem(0);
						fragment.clearPage();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}})
				
				.create();
				alertDialog.show();
				
			}
		});
        
        // Uses the title argument, not a URL, for the same "footprint" check the page listener
        // applies to URLs.
        if (title.contains("footprint") && DataProvider.getInstance().getHistory().size() > 0) {
        	clearHistoryButton.setVisibility(View.VISIBLE);
        } else {
        	clearHistoryButton.setVisibility(View.GONE);
        }
    }


    @Override
    public final void goBackPage() {
    	
    }

    @Override
    public final void openUrl(String url) {
    	// Shows the URL as the title text; does nothing until setup has created the adapter or
    	// when the layout has no titlebar_text view.
    	int id_titlebar =  ResourceIdUtil.getResourceId(activity, "titlebar_text", "id");
    	TextView tv = (TextView)activity.findViewById(id_titlebar);
        if (tv == null || adapter == null) {
            return;
        }
        tv.setText(url);
    }

    public ValueCallback getUploadCallback() {
        return uploadCallback;
    }
    
    public ValueCallback getFileUploadCallback() {
        return fileUploadCallback;
    }
    
    @Override
    public void requestFileChooser(ValueCallback callback) {
        this.uploadCallback = callback;
    }
    
    @Override
    public void requestImageCapture(ValueCallback callback)
    {
        this.fileUploadCallback = callback;
    }
    /**
     * fragments and urls stay index-aligned through addPage and every truncation. onlineUrls gets
     * only non-empty entries and is never truncated, so its indices may not match.
     */
    final class PageAdapter extends FragmentStatePagerAdapter {
        private List fragments = new ArrayList();
        private List urls = new ArrayList();
        private List onlineUrls = new ArrayList();

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Uses the same URL as the online URL and takes serviceId from preferences.
         */
        public final void addPage(String url, String title, boolean slide) {
            addPage(url, url, title, PrefUtil.readString("serviceId"), slide);
        }

        public final void addPage(String url, String urlOnLine, String title, String serviceId, boolean slide) {
            Fragment fragment = new WebSearchFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            if( !TextUtils.isEmpty(urlOnLine) ) {
                args.putString("onlineUrl", urlOnLine);
            }
            
            args.putString("title", title);
            // "pos" is 1-based: the third page added gets 3. Truncation does not renumber pages
            // already created.
            args.putInt("pos", urls.size() + 1);
            // The fragment's "slide" argument is always false; the slide parameter goes into
            // "external" instead.
            args.putBoolean("slide", false);
            args.putString("serviceId", serviceId);
            args.putBoolean("external", slide);
            fragment.setArguments(args);
            
            fragments.add(fragment);
            urls.add(url);
            if( !TextUtils.isEmpty(urlOnLine) ) {
                onlineUrls.add(urlOnLine);
            }
        }

        @Override
        public final Fragment getItem(int position) {

            return (Fragment) this.fragments.get(position);
        }

        public final CharSequence getUrlAt(int position) {

            return (CharSequence) this.urls.get(position);
        }

        @Override
        public final int getItemPosition(Object object) {
            // Returning the current index, or POSITION_NONE for fragments no longer in the list,
            // lets notifyDataSetChanged drop pages that were cut.
            for (int i = 0; i < fragments.size(); ++i) {
                Fragment fragment = (Fragment) fragments.get(i);
                if (fragment.equals(object)) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public final int getCount() {

            return fragments.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Notifies the page on every primary-item call; the empty check avoids indexing an
            // empty list.
            if (!fragments.isEmpty())
                ((WebSearchFragment)fragments.get(position)).notifyScroll();
            super.setPrimaryItem(container, position, object);
        }
    }


    /**
     * Shows the button once the root page's tab state is off; when homePageEnabled is true, it
     * leaves the button as it was.
     */
    private void updateCloseButton() {
        if (closeButton != null) {
            if (closeButtonHidden) {
                closeButton.setVisibility(View.GONE);
                return;
            }
            if (!homePageEnabled) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setCloseButtonVisibility(int visible) {
        if (closeButton != null) {
            if (closeButtonHidden) {
                closeButton.setVisibility(View.GONE);
                return;
            }
            closeButton.setVisibility(visible);
        }
    }
    
    /** 退出页面处理，2次返回按钮点击 */
    private void finishActivity() {
    	// Creates a new Handler bound to the calling thread's looper on every call.
    	Handler mHandler = new Handler();
    	// Example with the flag set: the first back press clears it and shows a toast, and 2000 ms
    	// later the task sets it again. A second press within those 2000 ms finishes the activity
    	// and writes back_with_switch.
    	if (backPressedOnce) {
    		backPressedOnce = false;
    		Toast.makeText(activity, "再一次点击返回键退出页面", Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(resetBackPressedTask, 2000);
    	}
    	else {
    		mHandler.removeCallbacks(resetBackPressedTask);
    		PrefUtil.putBoolean2("back_with_switch", true);
    		activity.finish();
    	}
    }
    
    /**
     * Re-arms the double-press check after the delay started in finishActivity.
     */
    private Runnable resetBackPressedTask = new Runnable() {
		
		@Override
		public void run() {
			backPressedOnce = true;
		}
	};
}

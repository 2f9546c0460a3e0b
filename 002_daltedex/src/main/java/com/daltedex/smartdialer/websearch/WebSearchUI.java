/*
 * Drives a stack of web pages shown in a pager, with one WebSearchFragment per page, and decides
 * what the Back button does. bindViewController builds the adapter with the first page. loadUrl
 * and onPageNext drop every page after the current one and append a new page. onBackClicked first
 * walks the current WebView's history, skipping urls that BackIgnoreList marks; it then steps back
 * through pager pages, and at the end calls finishSelf, which may ask for a second press.
 * mRefreshPageSet and mFixedPage are shared by the page listener and the navigation methods;
 * setActivity must run before bindViewController and inflateHeadView, and inflateHeadView supplies
 * the title-bar views that the other methods show or hide.
 */
package com.daltedex.smartdialer.websearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.eden.Activator;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.websearch.listener.IWebSearchListener;
import com.daltedex.touchlife.utils.BackIgnoreList;
import com.daltedex.touchlife.utils.DataProvider;
import com.daltedex.utils.LocateManager;
import com.daltedex.utils.ResUtil;
import com.daltedex.utils.debug.TLog;
import com.daltedex.webview.BSJavascriptCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSearchUI extends BSJavascriptCallback implements IWebSearchListener {
    /**
     * In onBackClicked, a current url that contains this marker after its first character counts
     * as a hash url, and a hash url skips the quit-confirm dialog.
     */
    private static final String HASH_PRE = "#daltedex_";
    /**
     * Intent extra read at the end of bindViewController; when true, the first finishSelf call
     * only shows a toast and waits for a second press.
     */
    public final static String EXTRA_BACK_CONFIRM = "extra_back_confirm";
    /**
     * Urls to refresh the next time onPageSelected selects their page. backWithRefresh,
     * refreshPageWithIndex and goBackOrForward fill it, and each url is removed once its refresh
     * has been injected, so a page refreshes once per mark.
     */
    private HashSet mRefreshPageSet = new HashSet();
    /**
     * Index of the previously selected page, -1 until the first selection; onPageSelected compares
     * it with the new index to detect a move backwards.
     */
    private int mSelectedPage = -1;

    /**
     * Urls whose fragments get refreshFixedPageAction when a swipe settles on them or Back steps
     * onto them; emptied when onPageNext opens a page at index 1.
     */
    private List<String> mFixedPage = new ArrayList<String>();
    /**
     * Reset to true on every page selection and by onPageNext at index 1; onFirstPageHashTriggered
     * may change it while page 0 is shown. firstPage and showBackCloseIfNeed read it.
     */
    private boolean isFirstPage = true;
    /**
     * When true, both showBackCloseIfNeed overloads hide the close view, whatever visibility they
     * were asked for.
     */
    private boolean mForceHideBackClose = false;

    /**
     * Accepted as a boolean extra or as a string; when true, the back view stays visible on page
     * 0.
     */
    public final static String EXTRA_SHOW_BACK_ON_MAIN_PAGE = "EXTRA_SHOW_BACK_ON_MAIN_PAGE";

    /**
     * File-chooser callbacks kept for a WebView client: one takes a single Uri, the other an array
     * of Uris.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage5;

    private WebSearchViewPager mViewPager;
    private WebSearchPageAdapter mPageAdapter;
    private View mBackView;
    private TextView mBackCloseView;
    private View mMenuView;

    private String mCurrentUrl;
    private boolean showBackButton = false;
    private Activity mActivity;
    private boolean isPaused = false;

    /**
     * Set to true each time onBackClicked steps back to an earlier pager page.
     */
    public static boolean SHOW_CLOSE_BTN = false;

    private boolean mShowBackOnMainPage;

    /**
     * While true, finishSelf shows a toast instead of finishing. The flag is cleared on that press
     * and restored 2 seconds later by mSetBackConfirm, so only a second press within that window
     * finishes the activity.
     */
    private boolean mNeedBackConfirm;
    private android.app.AlertDialog mDialog;
    /**
     * Only the constructor sets it; backWithRefresh stores the "back_with_refresh" pref when this
     * is true and there is no earlier page.
     */
    private boolean mNeedReturnResult = false;
    private String mLoginCallback;
    private String mContactCallback;

    /**
     * When true, moving back to an earlier page makes that page reload the url it was opened with.
     */
    private boolean mRefreshAfterBack;
    /**
     * When true, a Back press on a url that is not a hash url shows a confirm dialog instead of
     * navigating.
     */
    private boolean mBackOnceQuitConfirm;

    /**
     * Posted by finishSelf with a 2000 ms delay to restore the double-press confirmation.
     */
    private Runnable mSetBackConfirm = new Runnable() {
        @Override
        public void run() {
            mNeedBackConfirm = true;
        }
    };


    public WebSearchUI(String url) {

    }

    /**
     * Only needReturnResult has an effect; a false value leaves mNeedReturnResult at its default
     * of false.
     */
    public WebSearchUI(String url, boolean needReturnResult, boolean hasSearchEngine) {
        this(url);
        if (needReturnResult) {
            mNeedReturnResult = true;
        }
    }

    /**
     * Reads the intent, the fragment manager and resources from mActivity, so setActivity must be
     * called first. Creates the adapter with one page for gotoUrl, attaches the page-change
     * listener, and then reads the back-on-main-page and back-confirm extras.
     */
    @SuppressLint("NewApi")
    public void bindViewController(View rootview, String gotoUrl, String onlineUrl, String title, String serviceId, boolean external) {
        Intent it = getActivity().getIntent();

        mCurrentUrl = gotoUrl;
        mViewPager = (WebSearchViewPager) rootview.findViewById(ResUtil.getTypeId(mActivity, "ViewPager"));

        mPageAdapter = new WebSearchPageAdapter(((FragmentActivity) mActivity).getSupportFragmentManager());
        // A null or empty title becomes "" in the fragment's arguments.
        mPageAdapter.addItem(gotoUrl, onlineUrl, TextUtils.isEmpty(title) ? "" : title, serviceId, external);
        // Swiping between pages stays off unless the "ViewPagerSwipe" pref is set.
        mViewPager.setSwipeEnabled(PrefUtil.getKeyBoolean("ViewPagerSwipe", false));
        // Keeps up to 10 pages on each side alive, so their WebViews keep their state while
        // hidden.
        mViewPager.setOffscreenPageLimit(10);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                mCurrentUrl = mPageAdapter.getPageUrl(pos).toString();
                String url = mPageAdapter.urls.get(pos);
                // A move backwards whose old page is still in the adapter makes the old page
                // record its finish info; with mRefreshAfterBack set, the newly selected page
                // reloads its stored url. Example: with 4 pages, moving from 3 to 1 records page 3
                // and reloads page 1's url.
                if (mSelectedPage > pos && mPageAdapter.getCount() > mSelectedPage) {
                    ((WebSearchFragment) mPageAdapter.getItem(mSelectedPage)).recordPageFinishInfo();
                    if (mRefreshAfterBack) {
                        WebSearchWebView webView = getCurrentPageWebView();
                        if (webView != null) {
                            webView.loadUrl(url);
                        }
                    }
                }
                setSuperSearchVisible(false);
                // The injected script calls the page's own refreshPage when it is a function. If
                // the name is undefined, evaluating it throws and the catch reloads the whole
                // page.
                if (mRefreshPageSet.contains(url)) {
                    WebSearchWebView webView = getCurrentPageWebView();
                    if (webView != null) {
                        webView.loadUrl("javascript:try {\n" +
                                "    if (typeof(eval(refreshPage)) == \"function\") {\n" +
                                "        refreshPage();\n" +
                                "    }\n" +
                                "} catch(e) {" +
                                "    window.location.reload();" +
                                "}");
                    }
                    mRefreshPageSet.remove(url);
                }

                mSelectedPage = pos;
                // Selecting any page restores the first-page state; a later hash trigger on page 0
                // may clear it again.
                isFirstPage = true;
                // Pages after the first always show the back view with no title indent. Page 0
                // hides the back and close views and indents the title, unless mShowBackOnMainPage
                // keeps the back view visible.
                if (pos > 0) {
                    if (mBackView != null) mBackView.setVisibility(View.VISIBLE);
                    setWebViewTitlePadding(false);
                } else {
                    if (!mShowBackOnMainPage) {
                        if (mBackView != null) mBackView.setVisibility(View.GONE);
                        showBackCloseIfNeed(View.GONE);
                        setWebViewTitlePadding(true);
                    } else {
                        if (mBackView != null) mBackView.setVisibility(View.VISIBLE);
                        setWebViewTitlePadding(false);
                    }
                }
                ((WebSearchFragment) mPageAdapter.getItem(pos)).setWebViewTitle();

                // The clear-history menu shows only on a page whose url contains "footprint" while
                // the shared history list is non-empty.
                if(mCurrentUrl.contains("footprint")&& DataProvider.getInst().getHistory().size()>0){
                	if(mMenuView !=null) mMenuView.setVisibility(View.VISIBLE);
                }
                else {
                	if(mMenuView !=null) mMenuView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Fixed pages are refreshed only once a swipe has settled.
                if (ViewPager.SCROLL_STATE_IDLE == state) {
                    if (mFixedPage.contains(mPageAdapter.getPageUrl(mViewPager.getCurrentItem()))) {
                        ((WebSearchFragment) mPageAdapter.getItem(mViewPager.getCurrentItem())).refreshFixedPageAction(false);
                    }
                }
                // Every scroll-state change, including the final idle state, hides the soft
                // keyboard.
                hideKeyboard();

            }

        });
        mViewPager.setAdapter(mPageAdapter);
        // getBooleanExtra returns the default true when the extra is missing or is stored as a
        // String.
        mShowBackOnMainPage = it.getBooleanExtra(EXTRA_SHOW_BACK_ON_MAIN_PAGE, true);
        // A String extra is parsed instead: "true" in any case gives true, and any other text
        // gives false. Boolean.valueOf does not throw, so the catch never runs.
        if (it.getStringExtra(EXTRA_SHOW_BACK_ON_MAIN_PAGE) != null) {
            try {
                mShowBackOnMainPage = Boolean.valueOf(it.getStringExtra(EXTRA_SHOW_BACK_ON_MAIN_PAGE));
            } catch (Exception e) {
            }
        }
        updateNewMarkWebVisibility();

        // Read last, so any back-confirm state left over from an earlier binding is replaced by
        // the intent's value.
        mNeedBackConfirm = getActivity().getIntent().getBooleanExtra(EXTRA_BACK_CONFIRM, false);
    }

    /**
     * Does nothing when the input method reports no active view. Clearing the pager's focus keeps
     * the keyboard from coming straight back; mViewPager must be set.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
            mViewPager.clearFocus();
        }
    }

    /**
     * Returns false and changes nothing; bindViewController ignores the result.
     */
    public boolean updateNewMarkWebVisibility() {
        return false;
    }

    /**
     * Does nothing until inflateHeadView has found the back view. The back view shows if any of
     * the three conditions holds; otherwise the back and close views are hidden and the title is
     * indented.
     */
    public void updateBackVisibilityAndPadding() {
        if (mBackView == null) {
            return;
        }
        if (showBackButton || mShowBackOnMainPage || !firstPage()) {
            mBackView.setVisibility(View.VISIBLE);
            setWebViewTitlePadding(false);
        } else {
            mBackView.setVisibility(View.GONE);
            if(mBackCloseView!=null) mBackCloseView.setVisibility(View.GONE);
            setWebViewTitlePadding(true);
        }
    }

    /**
     * True before bindViewController or after onDestroy, when there is no pager. Otherwise it
     * needs page 0 of a non-empty adapter while isFirstPage has not been cleared by a hash
     * trigger.
     */
    public boolean firstPage() {
        return mViewPager == null
            || (mPageAdapter.getCount() > 0 && mViewPager.getCurrentItem() == 0 && isFirstPage);
    }

    /**
     * Returns true when it navigated or finished. It returns false after showing the quit dialog
     * or after finishing from the last history entry of page 0. The order is: missing views, quit
     * dialog, WebView history, pager step, then page-0 history.
     */
    public boolean onBackClicked(boolean isClickBack, boolean withPrefStored) {
        if(mViewPager==null){
        	finishSelf();
        	TLog.e("WebSearchUI", "unknown error!");
            return true;
        }
    	int currentItem = mViewPager.getCurrentItem();

    	WebSearchWebView webView = getCurrentPageWebView();
        if (webView == null) {
            finishSelf();
            TLog.w("WebSearchUI", "warning: when onBackClicked, the webSearchWebView is null!");
            return true;
        }
        String url = webView.getUrl();
        boolean isHashUrl = false;
        if (!TextUtils.isEmpty(url)) {
            // indexOf greater than 0 requires the marker somewhere after the url's first
            // character; -1 and 0 both leave isHashUrl false.
            if (url.indexOf(HASH_PRE) > 0) {
                isHashUrl = true;
            }
        }

        // OK goes through finishSelf, which may still ask for a second press. Cancel only
        // dismisses the dialog; the press does not navigate.
        if (mBackOnceQuitConfirm && !isHashUrl) {
            String dialogTitle = getActivity().getString(ResUtil.getStringId(getActivity(), "daltedex_tl_backconfirm_dialog_title"));
            String dialogContent = getActivity().getString(ResUtil.getStringId(getActivity(), "daltedex_tl_backconfirm_dialog_content"));
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(dialogTitle);
            builder.setMessage(dialogContent);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishSelf();
                }

            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            });
            mDialog = builder.create();
            mDialog.show();

            return false;
        }

        // pageUrlStr is the url the pager page was opened with; url is where its WebView is now.
        String pageUrlStr = (String)mPageAdapter.getPageUrl(currentItem);
        boolean withJsCallback = false;
        // The flag is set when the page was opened under the base url but the WebView has since
        // moved to a url that does not start with the page url. Example: a page opened as
        // base+"a.html" that is now showing another host. In that case WebView history is skipped
        // and control reaches the pager step below.
        if (pageUrlStr.startsWith(WebSearchUrlString.getBaseUrl())) {
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith(pageUrlStr)) {
                    withJsCallback = true;
                }
            }
        }

        if (withJsCallback) {
            // do nothing
        } else if (currentItem != 0 && webView.canGoBack()) {
            webView.goBack();
            // Step past every history entry that BackIgnoreList lists as ignored, so Back never
            // stops on one. If history runs out while still on an ignored url, the recursive call
            // can no longer take this branch, because it requires canGoBack(), so it falls through
            // to the pager-level step.
            while (BackIgnoreList.isIgnored(mActivity, webView.copyBackForwardList().getCurrentItem().getUrl())
                    && webView.canGoBack()) {
                webView.goBack();
            }
            if (BackIgnoreList.isIgnored(mActivity, webView.copyBackForwardList().getCurrentItem().getUrl())
                    && !webView.canGoBack()) {
                return onBackClicked(isClickBack, withPrefStored);
            }
            showBackCloseIfNeed();
            return true;
        } else if (currentItem == 0 && webView.getUrl() != null &&
                webView.getUrl().startsWith("http://") && webView.canGoBack()) {
            webView.goBack();
            while (BackIgnoreList.isIgnored(mActivity, webView.copyBackForwardList().getCurrentItem().getUrl())
                    && webView.canGoBack()) {
                webView.goBack();
            }
            if (BackIgnoreList.isIgnored(mActivity, webView.copyBackForwardList().getCurrentItem().getUrl())
                    && !webView.canGoBack()) {
                return onBackClicked(isClickBack, withPrefStored);
            }
            showBackCloseIfNeed();
            return true;
        }

        // Before moving back one page, a fixed page is refreshed with
        // refreshFixedPageAction(true).
        if (currentItem > 0) {
            if (mFixedPage.contains(mPageAdapter.getPageUrl(currentItem - 1))) {
                ((WebSearchFragment) mPageAdapter.getItem(currentItem - 1)).refreshFixedPageAction(true);
            }
            currentItem--;
            SHOW_CLOSE_BTN = true;
            // While the earlier page's WebView sits on an ignored url, its own history is rewound
            // past ignored entries. The loop stops at the first page left on a kept url; when no
            // earlier page remains, the activity finishes. Example: with pages 0 to 2, if Back
            // leaves page 2 and page 1 is ignored with no history, page 0 is checked next.
            for (WebSearchWebView wb = (WebSearchWebView) ((WebSearchFragment) mPageAdapter.fragments.get(currentItem)).getWebView();
                 wb != null && (BackIgnoreList.isIgnored(mActivity, wb.getUrl()))
                         && (currentItem >= 0);
                 currentItem--, wb = (WebSearchWebView) ((WebSearchFragment) mPageAdapter.fragments.get(currentItem)).getWebView()) {
                while (wb.canGoBack() && BackIgnoreList.isIgnored(mActivity, wb.copyBackForwardList().getCurrentItem().getUrl())) {
                    wb.goBack();
                }
                if (!BackIgnoreList.isIgnored(mActivity, wb.copyBackForwardList().getCurrentItem().getUrl())) {
                    break;
                }
                if (currentItem - 1 < 0) {
                    finishSelf();
                    return true;
                }
            }
            // Selecting the found page shows the close view, except on page 0, where it is hidden.
            if (currentItem > 0) {
                showBackCloseIfNeed(View.VISIBLE);
                mViewPager.setCurrentItem(currentItem, true);
            } else if (currentItem == 0) {
                showBackCloseIfNeed(View.GONE);
                mViewPager.setCurrentItem(currentItem, true);
            } else {
                finishSelf();
                TLog.w("WebSearchUI", "warning: when onBackClicked, the webSearchWebView is null!");
                return true;
            }

            webView = getCurrentPageWebView();
            if (webView == null) {
                finishSelf();
                TLog.w("WebSearchUI", "warning: when onBackClicked, the webSearchWebView is null!");
                return true;
            }
            return true;
        } else {
            // 首页检查
            if (webView.canGoBack()) {
                // On page 0 with history and a url holding '#' after its start, two cases go back
                // in history. In the first, both urls have '?' and the parts before it are equal.
                // In the second, neither has '?' and the url starts with the page url. Example:
                // page "a.html?x=1" and url "a.html?x=2#t" share "a.html".
                if(url != null && url.indexOf("#")>0){
                    int webUrlindexof = url.indexOf("?");
                    int pageUrlindexof = pageUrlStr.indexOf("?");
                    if( webUrlindexof >0 && pageUrlindexof > 0 &&
                            url.substring(0, webUrlindexof).equals(pageUrlStr.substring(0, pageUrlindexof))){
                        webView.goBack();
                        while(BackIgnoreList.isIgnored(mActivity, webView.copyBackForwardList().getCurrentItem().getUrl())
                            && webView.canGoBack()) {
                                webView.goBack();
                        }
                        if (BackIgnoreList.isIgnored(mActivity, webView.copyBackForwardList().getCurrentItem().getUrl())
                                && !webView.canGoBack()) {
                            Toast.makeText(getActivity(),
                                "go back !!", Toast.LENGTH_SHORT).show();
                            return onBackClicked(isClickBack, withPrefStored);
                        }
                        showBackCloseIfNeed();
                        return true;
                    } else if (webUrlindexof == -1 && pageUrlindexof == -1
                            && url.startsWith(pageUrlStr)) {
                        webView.goBack();
                        while (BackIgnoreList.isIgnored(mActivity, webView.copyBackForwardList().getCurrentItem().getUrl())
                                && webView.canGoBack()) {
                            webView.goBack();
                        }
                        if(BackIgnoreList.isIgnored(mActivity, webView.copyBackForwardList().getCurrentItem().getUrl())
                            && !webView.canGoBack()) {
                            return onBackClicked(isClickBack, withPrefStored);
                        }
                        showBackCloseIfNeed();
                        return true;
                    }
                }
                // Any other url that differs from the page url goes back in history; a WebView
                // still at its opened url finishes the activity instead.
                if (url != null && !url.equals(pageUrlStr)) {
                    webView.goBack();
                    while (BackIgnoreList.isIgnored(mActivity, webView.copyBackForwardList().getCurrentItem().getUrl())
                            && webView.canGoBack()) {
                        webView.goBack();
                    }
                    if (BackIgnoreList.isIgnored(mActivity, webView.copyBackForwardList().getCurrentItem().getUrl())
                            && !webView.canGoBack()) {
                        Toast.makeText(getActivity(),
                                "go back !!", Toast.LENGTH_SHORT).show();
                        return onBackClicked(isClickBack, withPrefStored);}
                    showBackCloseIfNeed();
                    return true;
                }
                finishSelf();
                // False after finishing, as with the no-history case below.
                return false;
            } else {
                finishSelf();
                return false;
            }
        }
    }

    /**
     * Trims the located city and drops one trailing "市". Example: " 北京市 " gives "&city=北京".
     * Returns null when no city is known.
     */
    private String getCityQueryString() {
        String city = LocateManager.getInstance().getLocatedCity();
        if (!TextUtils.isEmpty(city)) {
            city = city.trim();
            if (city.endsWith("市")) {
                 city = city.substring(0, city.length()-1);
            }
            return "&city=" + city;
        }
        return null;
    }

    /**
     * The position is used only if it was cached less than 15 minutes (900000 ms) ago; an empty
     * time string counts as 0, so the check fails. The cached position is a JSON array of latitude
     * then longitude; a parse failure gives null.
     */
    private String getPosQueryString() {
        String timeStr = LocateManager.getInstance().getLocatedPositionCacheTime();
        long cacheTime = (TextUtils.isEmpty(timeStr)) ? 0 : Long.valueOf(timeStr);
        if (System.currentTimeMillis() - cacheTime < 15 * 60 * 1000) {
            String pos = LocateManager.getInstance().getLocatedPosition();
            if (!TextUtils.isEmpty(pos)) {
                try {
                    JSONArray json = new JSONArray(pos);
                    return "&latitude=" + json.get(0) + "&longitude=" + json.get(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns null when no token is available, so callers can skip the parameter.
     */
    private String getAuthTokenString() {
        String auth_token = Activator.getToken();
        if (!TextUtils.isEmpty(auth_token)) {
            return "&auth_token=" + auth_token;
        }
        return null;
    }

    /**
     * true sets a 10-pixel left padding for pages without a back button; false removes it. Does
     * nothing if the title view is absent.
     */
    private void setWebViewTitlePadding (boolean left) {
    	int titleId = ResUtil.getTypeId(getActivity(), "text");
        TextView title = (TextView)getActivity().findViewById(titleId);
        if (title == null) {
            return;
        }
        if (left) {
            int paddingLeft = 10;
            title.setPadding(paddingLeft, 0, 0, 0);
        } else {
            title.setPadding(0, 0, 0, 0);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }
    
    /**
     * Must be called before bindViewController and inflateHeadView, which read views, intents and
     * resources through this activity.
     */
    public void setActivity(Activity activity) {
    	mActivity = activity;
    }

    /**
     * Urls starting with "http", which includes https, open as a new page after the current one.
     * So do base-url urls that BackIgnoreList does not mark. Any other url, such as a javascript:
     * url, loads in the current WebView.
     */
    public void loadUrl(String gotoUrl) {
        if (mViewPager == null || gotoUrl == null) {
            return;
        }
        if (gotoUrl.startsWith("http") || (gotoUrl.startsWith(WebSearchUrlString.getBaseUrl())
                && !BackIgnoreList.isIgnored(mActivity,gotoUrl))) {
        	String currentUrl = mPageAdapter.getPageUrl(mViewPager.getCurrentItem()).toString();
            if (WebSearchUrlString.getUserOrderUrl().equals(gotoUrl)){
            	if (!currentUrl.startsWith(gotoUrl)){
					try {
						int htmlIndex = currentUrl.indexOf(".html");
						gotoUrl += URLEncoder.encode(htmlIndex < 0 ? currentUrl : currentUrl.substring(0, htmlIndex + 5),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
            	}
            }
            // onPageNext drops every page after the current one before appending.
            onPageNext(gotoUrl, mViewPager.getCurrentItem()+1, false);
        } else {
            WebSearchWebView webView = getCurrentPageWebView();
            if (webView != null) {
                webView.loadUrl(gotoUrl);
            }
        }
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    public void onBackClicked() {
        onBackClicked(false, false);
    }

    /**
     * Only marks the previous page for a refresh on its next selection; it does not navigate. On
     * page 0, with mNeedReturnResult set, it stores the "back_with_refresh" pref instead.
     */
    public void backWithRefresh(boolean refresh) {
        if (mViewPager != null) {
            int currentItem = mViewPager.getCurrentItem()-1;
            if (currentItem >= 0 && currentItem < mPageAdapter.getCount()) {
                mRefreshPageSet.add(mPageAdapter.urls.get(currentItem));
            }
            if (mNeedReturnResult && currentItem == -1) {
                PrefUtil.setKey("back_with_refresh", true);
            }
        }
    }

    /**
     * The appended string is compared with page urls; the list is emptied when onPageNext opens
     * page 1.
     */
    public void addFixedPage(String mUserFragmentJs) {
        mFixedPage.add(mUserFragmentJs);
    }

    public void backHome() {
        // Pager changes are posted to the UI thread, as Android requires for views.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mViewPager != null && mPageAdapter.getCount() > 0) {
                    mViewPager.setCurrentItem(0, true);
                }
            }
        });
    }
    
    /**
     * One JSON object per page whose fragment already has a WebView; pages without one are
     * skipped, so "index" values can have gaps. JSON errors end the loop early and return the
     * objects built so far.
     */
    public String getBackForwardList() {
        JSONArray ret = new JSONArray();

        int count = mPageAdapter.getCount();
        try {
            for (int i=0; i < count; i++) {
                WebSearchFragment f = (WebSearchFragment) mPageAdapter.getItem(i);
                if (f.getWebView() == null) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("index", i);
                o.put("url", f.getWebView().getUrl());
                o.put("originalUrl", f.getWebView().getOriginalUrl());
                o.put("title", f.getWebView().getTitle());
                o.put("current", mViewPager.getCurrentItem() == i);
                ret.put(o);
            }
        } catch (JSONException e) {
            if (TLog.DBG) {
                e.printStackTrace();
            }
        }
        return ret.toString();
    }

    /**
     * Keeps pages up to and including the first one whose url equals url, or up to the current
     * page if that page has the url. Example: urls [a,b,c,d], current d, url b keeps [a,b]. With
     * no match, nothing changes.
     */
    public void removeAllAfterPage(final String url) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (!mPageAdapter.getPageUrl(mViewPager.getCurrentItem()).equals(url)) {
                    for (int i = 0; i < mPageAdapter.getCount(); i++) {
                        if (mPageAdapter.getPageUrl(i).equals(url)) {
                            mPageAdapter.fragments = mPageAdapter.fragments.subList(0, i + 1);
                            mPageAdapter.urls = mPageAdapter.urls.subList(0, i + 1);
                            mPageAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    mPageAdapter.fragments = mPageAdapter.fragments.subList(0, mViewPager.getCurrentItem() + 1);
                    mPageAdapter.urls = mPageAdapter.urls.subList(0, mViewPager.getCurrentItem() + 1);
                    mPageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * index is relative to the current page: -1 marks the previous page and 0 the current page.
     * Out-of-range targets are ignored.
     */
    public void refreshPageWithIndex(int index) {
        if (mViewPager != null) {
            int currentItem = mViewPager.getCurrentItem()+index;
            if (currentItem >= 0 && currentItem < mPageAdapter.getCount()) {
                mRefreshPageSet.add(mPageAdapter.urls.get(currentItem));
            }
        }
    }
    
    /**
     * Moves steps pages from the current one and marks the target for refresh, so onPageSelected
     * injects the refresh script. Example: on page 2, steps -2 selects and refreshes page 0.
     * Out-of-range targets do nothing.
     */
    public void goBackOrForward(final int steps, boolean withRefresh) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mViewPager != null) {
                    int currentItem = mViewPager.getCurrentItem()+steps;
                    if (currentItem >= 0 && currentItem < mPageAdapter.getCount()) {
                        mRefreshPageSet.add(mPageAdapter.urls.get(currentItem));
                        mViewPager.setCurrentItem(currentItem, true);
                    }
                }
            }
        });
    }

    public String getLoginCallback() {
        return mLoginCallback;
    }

    public void setLoginCallback(String loginCallback) {
        mLoginCallback = loginCallback;
    }

    public String getContactCallback() {
        return mContactCallback;
    }

    public void setContactCallback(String contactCallback) {
        mContactCallback = contactCallback;
    }

    public void setRefreshAfterBack(boolean refreshAfterBack) {
        mRefreshAfterBack = refreshAfterBack;
    }

    public void setBackOnceQuitConfirm(boolean backOnceQuitConfirm) {
        mBackOnceQuitConfirm = backOnceQuitConfirm;
    }

    /**
     * Keeps pages 0 to nextIndex-1, appends the new page and selects it; nextIndex is clamped to
     * the page count. Example: with 4 pages and page 1 shown, loadUrl passes 2, keeps pages 0 and
     * 1, and adds the new page at 2.
     */
    public void onPageNext(String url, int nextIndex, boolean external) {

        if (mPageAdapter == null || mPageAdapter.fragments == null) {
            return;
        }
        
        // Opening the second page starts a fresh stack, so the fixed pages and first-page flag are
        // reset.
        if (nextIndex == 1) {
            mFixedPage = new ArrayList<String>();
            isFirstPage = true;
        }
        mCurrentUrl = url;
        if (mPageAdapter.fragments.size() < nextIndex) {
            nextIndex = mPageAdapter.fragments.size();
        }
        // The kept pages are copied into new lists, so the dropped pages are released before
        // the following addItem.
        mPageAdapter.fragments = new ArrayList<Fragment>(mPageAdapter.fragments.subList(0, nextIndex));
        mPageAdapter.urls = new ArrayList<String>(mPageAdapter.urls.subList(0, nextIndex));
        
        // The short addItem uses url as the online url and takes serviceId from the pref.
        mPageAdapter.addItem(url, "url", external);
        mPageAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(nextIndex);
        mViewPager.postInvalidate();
    }

    public void onFirstPageHashTriggered(boolean showTab) {
        if (mViewPager != null && mViewPager.getCurrentItem() == 0) {
            isFirstPage = showTab;
        }
    }

    /**
     * fragments and urls are parallel lists indexed by page; the outer class replaces them
     * directly when it truncates the stack. onlineUrls gets an entry only for non-empty online
     * urls, so it need not line up with them.
     */
    class WebSearchPageAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;
        private List<String> urls;
        private List<String> onlineUrls;

        public WebSearchPageAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<Fragment>();
            urls = new ArrayList<String>();
            onlineUrls = new ArrayList<String>();
        }

        public void addItem(String url, String title, boolean external) {
            addItem(url, url, title, PrefUtil.getKeyString("serviceId"), external);
        }

        public void addItem(String url, String onlineUrl, String title, String serviceId, boolean external) {
            WebSearchFragment myFragment = new WebSearchFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            if (!TextUtils.isEmpty(onlineUrl)) {
                args.putString("onlineUrl", onlineUrl);
            }
            args.putString("title", title);
            // "pos" is 1-based: the page count before the add, plus one.
            args.putInt("pos", urls.size() + 1);
            args.putBoolean("slide", false);
            args.putString("serviceId", serviceId);
            args.putBoolean("external", external);
            myFragment.setArguments(args);
            fragments.add(myFragment);
            urls.add(url);
            if (!TextUtils.isEmpty(onlineUrl)) {
                onlineUrls.add(onlineUrl);
            }
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        public CharSequence getPageUrl(int position) {
            return urls.get(position);
        }

        /**
         * Returns the fragment's current index, or POSITION_NONE once it has been cut from the
         * list, so notifyDataSetChanged removes truncated pages from the pager.
         */
        public int getItemPosition(Object object) {
            for (int i=0; i < fragments.size(); i++) {
                Fragment f = fragments.get(i);
                if (f.equals(object)) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * detectError runs on the page becoming primary before the superclass handles it; an empty
         * adapter skips it.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (!fragments.isEmpty()) {
                ((WebSearchFragment)fragments.get(position)).detectError();
            }
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * With the confirmation armed, the first press shows a toast asking for another press and
     * restores the flag after 2 seconds. Otherwise it sets the "back_with_switch" pref and
     * finishes the activity.
     */
    private void finishSelf() {
        Handler handler = new Handler();
        if (mNeedBackConfirm) {
            mNeedBackConfirm = false;
            Toast.makeText(getActivity(), "再一次点击返回键退出页面", Toast.LENGTH_SHORT).show();
            handler.postDelayed(mSetBackConfirm, 2000);
        } else {
            handler.removeCallbacks(mSetBackConfirm);
            PrefUtil.setKey("back_with_switch", true);
            getActivity().finish();
        }
    }
    
    /**
     * Null before bindViewController or after onDestroy; otherwise it expects the current index to
     * exist in fragments and returns that page's WebView, which may be null.
     */
    public WebSearchWebView getCurrentPageWebView() {
        if (mViewPager == null) {
            return null;
        }
        int currentItem = mViewPager.getCurrentItem();
        return (WebSearchWebView) ((WebSearchFragment) mPageAdapter.fragments.get(currentItem)).getWebView();
    }

    /**
     * Only clears the pager, after which most methods return early or finish the activity.
     */
    public void onDestroy() {
        mViewPager = null;
    }

    /**
     * Finds the title-bar views by resource name. Back runs the full onBackClicked logic; close
     * finishes the activity directly, without the double-press confirmation. The menu, labelled
     * "清空", asks before clearing all browsing history.
     */
    public void inflateHeadView(String url) {
        int backId = ResUtil.getTypeId(getActivity(), "titlebar_back");
        mBackView = getActivity().findViewById(backId);
        mBackView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackClicked(true, false);
			}
        });
        
        int backCloseId = ResUtil.getTypeId(getActivity(), "titlebar_back_close");
        mBackCloseView = (TextView) getActivity().findViewById(backCloseId);
        mBackCloseView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
        	
        });

        int titleId = ResUtil.getTypeId(getActivity(), "titlebar_menu");
        int titleIconId = ResUtil.getTypeId(getActivity(), "titlebar_menu_icon");
        int titleTextId = ResUtil.getTypeId(getActivity(), "titlebar_menu_text");

        mMenuView = getActivity().findViewById(titleId);
        TextView menuTextView = (TextView)mMenuView.findViewById(titleTextId);
        ImageView menuIconView = (ImageView)mMenuView.findViewById(titleIconId);

        menuTextView.setText("清空");
        menuIconView.setVisibility(View.GONE);

        mMenuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle("应用提示")
                .setMessage("确认删除全部浏览记录吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the shared history list, hides the menu and tells page 0's
                        // fragment to clear its history too.
                        DataProvider.getInst().getHistory().clear();
                        mMenuView.setVisibility(View.GONE);
                        WebSearchFragment searchFragment  = (WebSearchFragment) mPageAdapter.getItem(0);
                        searchFragment.clearAllHistory();

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create();
                dialog.show();

            }
        });

        // Uses the same rule as onPageSelected, but tests the url passed in rather than
        // mCurrentUrl.
        if(url.contains("footprint")&& DataProvider.getInst().getHistory().size()>0){
        	mMenuView.setVisibility(View.VISIBLE);
        }
        else {
        	mMenuView.setVisibility(View.GONE);
        }
    }
    
	public void setSuperSearchVisible(boolean visible) {
		
	}
    
    /**
     * Does nothing when the title view is missing or before bindViewController has created the
     * adapter.
     */
    public void setWebViewTitle(String title, String showUrl) {
        int titleId = ResUtil.getTypeId(getActivity(), "titlebar_text");
        TextView title_textView = (TextView)getActivity().findViewById(titleId);
        if (title_textView == null || mPageAdapter == null) {
            return;
        }
        title_textView.setText(title);
    }

    public ValueCallback<Uri> getUploadMessage() {
        return mUploadMessage;
    }
    public ValueCallback<Uri[]> getUploadMessage5() {
        return mUploadMessage5;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.mUploadMessage = uploadMessage;
    }

    public void setUploadMessage5(ValueCallback<Uri[]> uploadMessage5) {
        this.mUploadMessage5 = uploadMessage5;
    }

    /**
     * Shows the close view away from the first page. It never hides the view unless
     * mForceHideBackClose is set, so an already visible view stays visible.
     */
    private void showBackCloseIfNeed() {
        if (mBackCloseView != null) {
            if (mForceHideBackClose) {
                mBackCloseView.setVisibility(View.GONE);
            } else if (!isFirstPage) {
                mBackCloseView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies the given visibility unless mForceHideBackClose forces it hidden; it does nothing
     * before inflateHeadView.
     */
    private void showBackCloseIfNeed(int visible) {
        if (mBackCloseView != null) {
            if (mForceHideBackClose) {
                mBackCloseView.setVisibility(View.GONE);
            } else {
                mBackCloseView.setVisibility(visible);
            }
        }
    }
}

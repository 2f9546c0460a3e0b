/*
 * Bridges a WebView page to the native app: each @JavascriptInterface method lets page script read
 * login, token and activation state, launch native screens, record usage events, download images
 * and icons into internal storage, and read or add browsing history. The hosting activity and
 * WebView come from the inherited mInteraction and mWebView, and screens are started as explicit
 * intents aimed at the TouchLife assist package. Android calls these methods on a WebView
 * background thread, so work that touches the WebView is posted to the UI thread, while network
 * downloads get their own threads. The downloadFile call must come first for
 * setDownloadFileShowName and recordData to act, since it creates the shared mDownloadAssist.
 * startTouchlifeActivity and launchYellowPageIndividual share the "effective_click_index_count"
 * preference, which caps one usage event at five successful records.
 */
package com.daltedex.smartdialer.websearch;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.daltedex.eden.Activator;
import com.daltedex.net.android.DownloadFileTask;
import com.daltedex.phoneservice.netservice.CommonActivateHelper;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.voip.aidl.VoipAIDL;
import com.daltedex.touchlife.DefaultTouchLifeMessage;
import com.daltedex.touchlife.TouchLife;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.touchlife.activity.PersonalCenterActivity;
import com.daltedex.touchlife.activity.VoipLoginAIDLActivity;
import com.daltedex.touchlife.activity.YPLoginActivity;
import com.daltedex.touchlife.element.IndexItem;
import com.daltedex.touchlife.utils.DataProvider;
import com.daltedex.touchlife.utils.DownloadAssistUtil;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.CTHttpBase;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.LoginUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.RewardUtil;
import com.daltedex.utils.ShareUtil;
import com.daltedex.utils.debug.TLog;
import com.daltedex.webview.BSJavascriptInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebSearchJavascriptInterface extends BSJavascriptInterface {

    private static final String TAG = "WebSearchJavascriptInterface";
    /**
     * Null until the first downloadFile call, which replaces it on every call, so
     * setDownloadFileShowName and recordData always act on the most recently started download.
     */
    private DownloadAssistUtil mDownloadAssist;

    /**
     * Static, and returns whatever NetworkAccessUtil reports; in debug builds the switch is
     * queried twice, once for the log and once for the result.
     */
    @JavascriptInterface
    static public boolean enableNetworkAccessSwitch() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "enableNetworkAccessSwitch "
                    + NetworkAccessUtil.enableNetworkAccessSwitch());
        }

        return NetworkAccessUtil.enableNetworkAccessSwitch();
    }

    @JavascriptInterface
    public String getAuthToken() {
        if (TLog.DBG) TLog.e("CTJavascriptInterface", "getAuthToken");
        return Activator.getToken();
    }

    @JavascriptInterface
    public void refreshAuthToken(String callbackMethod) {
        if (TLog.DBG) TLog.e("CTJavascriptInterface", "refreshAuthToken");

        // Starts activation with the "renew" argument and returns at once; the page gets no result
        // from this call and must read the token again through getAuthToken.
        CommonActivateHelper.activate("renew");
    }

    /**
     * Type 0 marks the reward for eventId as given for the current month; any other type records
     * one more completed activity, which getRewardGivedTimes then counts.
     */
    @JavascriptInterface
    public void giveReward(String eventId, int type) {
        if (type == 0) {
            RewardUtil.setCurmonthGived(mInteraction.getActivity(), eventId, true);
        } else {
            RewardUtil.doActivity(mInteraction.getActivity(), eventId);
        }
    }

    @JavascriptInterface
    public int getRewardGivedTimes(String eventId, int type) {
        if (type == 0) {
            return RewardUtil.isCurmonthGived(eventId) ? 1 : 0;
        } else {
            return RewardUtil.activityFinishedTimes(eventId);
        }
    }

    @JavascriptInterface
    public void showShareDialog() {
        TLog.e("WebSearchJavascriptInterface", "onInviteFriend excute");
        ShareUtil.showShareDialog(mInteraction.getActivity());

        // Usage payload whose "title" names the click; it is recorded after the share dialog has
        // been asked to show.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", "action_click_voip_invitation");
        UsageUtil.getIns().record("phone_service_usage", "path_touchlife_usage", map);
    }

    @JavascriptInterface
    public boolean enableNetworkAccess() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "enableNetworkAccess "
                    + NetworkAccessUtil.enableNetworkAccess());
        }

        return NetworkAccessUtil.enableNetworkAccess();
    }

    @JavascriptInterface
    public String getUrl(String url, boolean needWrap, boolean needLogin, boolean needSign) {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "getUrl");
        }
        String result = url;
        if (needWrap) {
            result = CTHttpBase.getUrl(url, needLogin, needSign, false);
        }
        return result;
    }

    @JavascriptInterface
    public String getAccessToken() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "getAccessToken");
        }

        return PrefUtil.getKeyString("access_token");
    }

    @JavascriptInterface
    public void shareMessage(String jsonParams) {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "shareMessage");
        }
        ShareUtil.shareMessage(mInteraction.getActivity(), jsonParams);
    }

    @JavascriptInterface
    public void shareWechatMoment(String jsonParams) {
        if (TLog.DBG) {
            Log.e("CTJavascriptInterface", "shareWechatMoment");
        }
        ShareUtil.shareMessage(mInteraction.getActivity(), jsonParams);
    }

    @JavascriptInterface
    public boolean needLogin(String url) {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "needLogin " + url);
        }
        return LoginUtil.needLogin(url);
    }

    @JavascriptInterface
    public boolean isLogged() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "isLogged " + LoginUtil.isLogged());
        }

        return LoginUtil.isLogged();
    }

    @JavascriptInterface
    public String getSecret() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "getSecret");
        }
        return LoginUtil.getSecret();
    }

    @JavascriptInterface
    public String getLoginNumber() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "getLoginNumber " + LoginUtil.getPhoneNumber());
        }
        return LoginUtil.getPhoneNumber();
    }

    @JavascriptInterface
    public String getActivationJsonInfo() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "getActivationJsonInfo");
        }

        JSONObject json = Activator.getActivationInfo(mInteraction.getActivity(),
                "daltedex.contactplus.android.oem");
        // Returns an empty string rather than null when no activation info exists, so page script
        // always receives a string.
        if (json != null) { return json.toString(); }
        return "";
    }

    @JavascriptInterface
    public void startExternalLinkWebView(String externalLink, String linkSource) {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "startExternalLinkWebView");
        }

        startTouchlifeActivity(externalLink, linkSource);
    }

    @JavascriptInterface
    public void startExternalLinkWebViewHideNavigationBar(String externalLink, String linkSource) {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "startExternalLinkWebViewHideNavigationBar");
        }

        startTouchlifeActivity(externalLink, linkSource);
    }

    @JavascriptInterface
    public void startExternalLinkWebViewNew(String externalLink, String linkSource,
            boolean hideNavigateBar, String quitTag, String quitAlert) {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "startExternalLinkWebViewNew");
        }

        startTouchlifeActivity(externalLink, linkSource);
    }

    /**
     * Posts the click counting to the UI thread and builds and starts the activity right away on
     * the calling thread, so the launch does not wait for the counting.
     */
    private void startTouchlifeActivity(final String externalLink, final String linkSource) {
        mInteraction.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // WebView methods must run on the UI thread, which is why this read sits inside
                // runOnUiThread.
                String url = mWebView.getUrl();
                // Only clicks made while the home page is showing count toward the effective-click
                // total.
                if (url != null && url.equals(WebSearchUrlString.getHomePageUrl())) {
                    int count = PrefUtil.getKeyInt("effective_click_index_count");
                    // The counter grows only when record returns true, so at most five successful
                    // records happen: at count 4 a success stores 5, and every later click skips
                    // recording.
                    if (count < 5) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("title", "action_click_index_item");
                        boolean result = UsageUtil.getIns().record("oem_effective_activate",
                                "yellowpage", map);
                        if (result) {
                            count++;
                            PrefUtil.setKey("effective_click_index_count", count);
                        }
                    }
                }
            }
        });

        Intent intent = new Intent();
        // Explicit component in the TouchLife assist package; EXTRA_EXTERNAL true and the title
        // are what set this launch apart from startInternalLink, which sends neither.
        intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(),
                TouchLifePageActivity.class.getName());
        intent.putExtra("EXTRA_FROM", "web");
        intent.putExtra("EXTRA_URL_STRING", externalLink);
        intent.putExtra("EXTRA_TITLE", linkSource);
        intent.putExtra("EXTRA_EXTERNAL", true);
        mInteraction.getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public void startInternalLink(String url) {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "startInternalLink");
        }

        Intent intent = new Intent();
        intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(),
                TouchLifePageActivity.class.getName());
        intent.putExtra("EXTRA_FROM", "web");
        intent.putExtra("EXTRA_URL_STRING", url);
        mInteraction.getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public void login(final String title, final String phone, final String callback) {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "login");
        }

        mInteraction.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInteraction.setLoginCallback(callback);
                Intent intent = new Intent();
                if (VoipAIDL.isVoipFullVersion()) {
                    intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(),
                            VoipLoginAIDLActivity.class.getName());
                } else {
                    intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(),
                            YPLoginActivity.class.getName());
                }
                intent.putExtra("show_guide", true);
                intent.putExtra("title", title);
                intent.putExtra("phone", phone);
                intent.putExtra("callback", callback);
                mInteraction.getActivity().startActivityForResult(intent, 2);
            }
        });
    }

    @JavascriptInterface
    public void showRegisterDialog() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "showRegisterDialog");
        }

        // Returns quietly when there is no hosting activity; unlike login it stores no callback
        // but uses the same request code 2, prefilled with the SDK_INIT_NUMBER phone.
        if (mInteraction.getActivity() == null) return;

        Intent intent = new Intent();
        if (VoipAIDL.isVoipFullVersion()) {
            intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(),
                    VoipLoginAIDLActivity.class.getName());
        } else {
            intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(),
                    YPLoginActivity.class.getName());
        }
        intent.putExtra("phone", PrefUtil.getKeyString("SDK_INIT_NUMBER"));
        intent.putExtra("show_guide", true);
        mInteraction.getActivity().startActivityForResult(intent, 2);
    }

    @JavascriptInterface
    public void launchYellowPageIndividual() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "launchYellowPageIndividual");
        }

        Intent intent = new Intent();

        intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(),
                PersonalCenterActivity.class.getName());
        IntentUtil.startIntent(mInteraction.getActivity(), intent);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", "action_enter_personal_center");
        UsageUtil.getIns().record("phone_service_usage", "path_touchlife_usage", map);

        int count = PrefUtil.getKeyInt("effective_click_index_count");
        if (count < 5) {
            map = new HashMap<String, Object>();
            map.put("title", "action_click_index_item");
            boolean result = UsageUtil.getIns().record("oem_effective_activate", "yellowpage", map);
            if (result) {
                count++;
                PrefUtil.setKey("effective_click_index_count", count);
            }
        }
    }

    @JavascriptInterface
    public void launchFuwuhaoActivity() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "launchFuwuhaoActivity");
        }

    }

    @JavascriptInterface
    public void launchYellowPageQuery() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "launchYellowPageQuery");
        }

        Intent intent = new Intent();

        intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(),
                TouchLifePageActivity.class.getName());
        intent.putExtra("EXTRA_FROM", "web");
        intent.putExtra("EXTRA_URL_STRING", WebSearchUrlString.getSearchPageUrl());
        IntentUtil.startIntent(mInteraction.getActivity(), intent);
    }

    @JavascriptInterface
    public void launchVoipSettings() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "launchVoipSettings");
        }

        Intent intent = null;
        // A logged-in user goes straight to the VoIP center with request code 1; otherwise a login
        // screen starts carrying the VoIP center intent as "target_intent" with type 1, together
        // with the SDK_INIT_NUMBER phone.
        if (LoginUtil.isLogged()) {
            intent = new Intent("com.daltedex.smartdialer.action.launchVoipCenter");
            IntentUtil.startIntent(mInteraction.getActivity(), intent, 1);
        } else {
            intent = new Intent();
            if (VoipAIDL.isVoipFullVersion()) {
                intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(),
                        VoipLoginAIDLActivity.class.getName());
            } else {
                intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(),
                        YPLoginActivity.class.getName());
            }
            intent.putExtra("phone", PrefUtil.getKeyString("SDK_INIT_NUMBER"));

            Intent targetIntent = new Intent("com.daltedex.smartdialer.action.launchVoipCenter");
            intent.putExtra("target_intent", targetIntent);
            intent.putExtra("target_intent_type", 1);

            IntentUtil.startIntent(mInteraction.getActivity(), intent);
        }
    }

    @JavascriptInterface
    public void setNetworkAccessible(boolean networkAccess) {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "setNetworkAccess " + networkAccess);
        }

        // Clears the "is_refresh" preference before handing the new accessibility flag to
        // TouchLife.
        PrefUtil.setKey("is_refresh", false);
        TouchLife.getTouchLifeAssist().setNetworkAccessible(networkAccess);
    }

    @JavascriptInterface
    public void saveBrowsingImage(final String addr) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (TLog.DBG) {
                    Log.e("CTJavascriptInterface", "saveBrowsingImage " + addr);
                }
                if (addr == null) return;

                File dir = null;
                File outFile = null;

                // Skip shop logos that are already stored locally
                if (addr.contains("shop_logo")) {
                    // The last path segment becomes the file name: an address ending in
                    // "shop_logo/x.png" is looked up as "YELLOWPAGE_x.png" in the shop_logo
                    // directory, and nothing is downloaded if that file exists.
                    String[] logoname = addr.split("/");
                    dir = FileUtil
                            .getInternalDir(mInteraction.getActivity(),
                                    "CTassets/yellowpage/webpages_online/shop_logo");
                    outFile = new File(dir, "YELLOWPAGE_" + logoname[logoname.length - 1]);
                    if (outFile.exists()) return;
                }

                // The download target is always the nativelogo_cache directory; addresses without
                // "shop_logo" are used whole as a path relative to it.
                dir = FileUtil.getInternalDir(mInteraction.getActivity(),
                        "CTassets/yellowpage/webpages_online/nativelogo_cache");
                if (addr.contains("shop_logo")) {
                    String[] logoname = addr.split("/");
                    outFile = new File(dir, logoname[logoname.length - 1]);
                } else {
                    outFile = new File(dir, addr);
                }

                // Stops when the target resolves outside the cache directory, for example through
                // ".." segments in the address.
                if (!isInsideDir(dir, outFile)) return;

                // An existing file counts as already cached and is not fetched again.
                if (!outFile.exists()) {
                    URL url = null;
                    OutputStream os = null;
                    InputStream is = null;
                    int len = 0;
                    try {
                        // Parent directories are created because a full address used as a relative
                        // path can contain several segments.
                        outFile.getParentFile().mkdirs();
                        outFile.createNewFile();
                        url = new URL(addr);
                        os = new FileOutputStream(outFile);
                        URLConnection con = url.openConnection();
                        // Only the connect phase is limited, to five seconds; reads are left on
                        // the connection's default timeout.
                        con.setConnectTimeout(5000);
                        is = con.getInputStream();
                        byte[] bs = new byte[1024];
                        while ((len = is.read(bs)) != -1) {
                            os.write(bs, 0, len);
                        }

                    } catch (Exception e) {
                        // Removes the empty or partly written file so that a later call tries
                        // again instead of treating it as cached.
                        boolean delFlag = outFile.delete();
                        if (TLog.DBG) {
                            TLog.e("janedoe", " delete empty file:" + delFlag);
                        }
                        e.printStackTrace();
                    } finally {
                        try {
                            os.close();
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });

        if (NetworkAccessUtil.enableNetworkAccess()) t.start();
    }

    @JavascriptInterface
    public boolean ifXingeEnabled() {
        // Always reports false to the page.
        return false;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, against the directory path
     * plus a separator, so a sibling such as "cache2" does not pass for "cache"; "cache/../x"
     * resolves beside the directory and fails, as do null arguments and IOException.
     */
    private static boolean isInsideDir(File dir, File file) {
        if (dir == null || file == null) return false;
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public void delRedPointMessage(String msgType) {
        if (TLog.DBG) {
            TLog.i("CTJavascriptInterface", "delete red point message for " + msgType);
        }

        // Forwards the page's message type unchanged to TabbarRedPointManager.
        TabbarRedPointManager.delWebModule(msgType);
    }

    @JavascriptInterface
    public void receiveMessage() {
        // Does nothing until DataProvider has been initialized.
        if (DataProvider.isInitialized()) {
            DataProvider.getInst().receiveMessage(new DefaultTouchLifeMessage());
        }
    }

    @JavascriptInterface
    public void saveIndexIcon(final String addr, final String localPath) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (TLog.DBG) {
                    Log.e("CTJavascriptInterface", "saveIndexIcon " + addr);
                }
                if (addr == null) return;

                // Splits localPath into its last segment and the rest: "icons/a/b.png" gives
                // iconName "b.png" and subDir "icons/a".
                String[] iconArray = localPath.split("/");
                String iconName = iconArray[iconArray.length - 1];
                String subDir = localPath.replace("/" + iconName, "");

                File baseDir = FileUtil.getInternalDir(mInteraction.getActivity(),
                        "CTassets/yellowpage/webpages_online");
                // The containment check runs before getInternalDir is called with subDir, so a
                // path resolving outside webpages_online never reaches it.
                if (!isInsideDir(baseDir, new File(new File(baseDir, subDir), iconName))) return;

                File dir = FileUtil.getInternalDir(mInteraction.getActivity(),
                        "CTassets/yellowpage/webpages_online/"
                                + subDir);

                File outFile = new File(dir, iconName);

                if (!outFile.exists()) {
                    URL url = null;
                    OutputStream os = null;
                    InputStream is = null;
                    int len = 0;
                    try {
                        outFile.createNewFile();
                        url = new URL(addr);
                        os = new FileOutputStream(outFile);
                        URLConnection con = url.openConnection();
                        con.setConnectTimeout(5000);
                        is = con.getInputStream();
                        byte[] bs = new byte[1024];
                        while ((len = is.read(bs)) != -1) {
                            os.write(bs, 0, len);
                        }
                        if (TLog.DBG) {
                            TLog.e("janedoe", "save file name: " + iconName);
                        }

                    } catch (Exception e) {
                        // Deletes the failed file so the exists check does not skip the icon on
                        // the next call.
                        boolean delFlag = outFile.delete();
                        if (TLog.DBG) {
                            TLog.e("janedoe", "save file name error: " + iconName
                                    + ", delete empty file:" + delFlag);
                        }
                        e.printStackTrace();
                    } finally {
                        try {
                            os.close();
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });

        if (NetworkAccessUtil.enableNetworkAccess()) {
            t.start();
        }
    }

    @JavascriptInterface
    public void downloadFile(String url, String path, String tagName) {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "downloadFile " + url);
        }

        // An empty or null url returns before mDownloadAssist is replaced, so any earlier helper
        // stays in place.
        if (TextUtils.isEmpty(url)) { return; }

        mDownloadAssist = new DownloadAssistUtil(mInteraction.getActivity());
        mDownloadAssist.downloadFile(url, path, tagName, true);
    }

    @JavascriptInterface
    public void setDownloadFileShowName(String showName) {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "setDownloadFileShowName");
        }

        // Forwards only while DownloadFileTask is enabled and after downloadFile has created a
        // helper; otherwise the name is dropped.
        if (DownloadFileTask.isEnable && mDownloadAssist != null) {
            mDownloadAssist.setDownloadFileShowName(showName);
        }
    }

    @JavascriptInterface
    public void recordData(String value) {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "recordData");
        }

        // Before any downloadFile call there is no helper and the value is dropped.
        if (mDownloadAssist != null) {
            mDownloadAssist.recordData(value);
        }
    }

    @JavascriptInterface
    public void launchYellowPageCategory(String category) {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "lauchYellowPageCategory " + category);
        }

        // The category is looked up in DataProvider before TouchLife is checked; a missing item or
        // an uninitialized TouchLife ends the call with only a log line.
        IndexItem item = DataProvider.getInst().getIndexItem(category);
        if (item == null) {
            Log.e("sam", "IndexItem is null");
            return;
        }
        if (!TouchLife.isInitialized()) {
            Log.e("sam", "TouchLife not initialized!");
            return;
        }
        TouchLife.getInstance().startService(mInteraction.getActivity(), item.mTitle, item.mLink,
                "web");
    }

    @JavascriptInterface
    public String getIndexJson() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "getIndexJson");
        }
        String indexjson = null;
        // An uninitialized DataProvider, a null result or an empty result all come back to the
        // page as an empty string.
        if (DataProvider.isInitialized()) {
            indexjson = DataProvider.getInst().getIndexJson();
        }
        if (TextUtils.isEmpty(indexjson)) {
            indexjson = "";
        }
        return indexjson;
    }

    @JavascriptInterface
    public String getBrowsingHistory() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "getBrowsingHistory");
        }

        // Wraps each history entry as an object with one "data" key: entries "a" and "b" give
        // [{"data":"a"},{"data":"b"}], and an empty history gives "[]".
        List<String> list = DataProvider.getInst().getHistory();
        JSONArray jsonArray = new JSONArray();
        for (String his : list) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("data", his);
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    @JavascriptInterface
    public void setBrowsingHistory(String shopInfo) {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "setBrowsingHistory " + shopInfo);
        }

        // Stores the page's string as given; getBrowsingHistory later returns it under "data".
        DataProvider.getInst().addItem(shopInfo);
    }

    @JavascriptInterface
    public void removeBrowsingImage() {
        if (TLog.DBG) {
            TLog.e("CTJavascriptInterface", "removeBrowsingImage");
        }

        // Deletes the whole nativelogo_cache directory that saveBrowsingImage fills; the shop_logo
        // directory it checks is not touched.
        File dir = FileUtil.getInternalDir(mInteraction.getActivity(),
                "CTassets/yellowpage/webpages_online/nativelogo_cache");
        FileUtil.deleteDir(dir);
    }

    @JavascriptInterface
    public void shortNumLogin() {
        if (TLog.DBG) {
            TLog.e("VoipJavascriptInterface", "shortNumLogin");
        }

        // Sends the short-number login broadcast from a new thread and returns without waiting for
        // it.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                mInteraction.getActivity().sendBroadcast(
                        new Intent("com.daltedex.smartdialer.action.shortnum_login"));
            }
        });
        t.start();
    }
}

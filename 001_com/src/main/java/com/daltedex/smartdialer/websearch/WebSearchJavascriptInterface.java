/*
 * Serves as the JavaScript bridge for a WebView page: each @JavascriptInterface method is called
 * from page script and either answers from preferences and login state, launches an app screen
 * through an explicit Intent in the host package, records usage, or starts a worker thread that
 * caches an image on internal storage. Methods reach the page's activity and WebView through the
 * inherited host and webView fields. Three pieces of state link methods. The
 * effective_click_index_count preference is shared by launchExternalPage and
 * launchYellowPageIndividual. The fileDownloader field links downloadFile to
 * setDownloadFileShowName. The nativelogo_cache folder is filled by saveBrowsingImage and emptied
 * by removeBrowsingImage.
 */
package com.daltedex.smartdialer.websearch;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.daltedex.eden.Activator;
import com.daltedex.net.android.DownloadFileTask;
import com.daltedex.phoneservice.netservice.PostProcessor;
import com.daltedex.phoneservice.netservice.cmd.ActivateCmd;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.voip.aidl.VoipAidlManager;
import com.daltedex.touchlife.DefaultTouchLifeMessage;
import com.daltedex.touchlife.TouchLifeManager;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.touchlife.activity.PersonalCenterActivity;
import com.daltedex.touchlife.activity.VoipLoginAIDLActivity;
import com.daltedex.touchlife.activity.YPLoginActivity;
import com.daltedex.touchlife.element.Element;
import com.daltedex.touchlife.utils.ApkDownloader;
import com.daltedex.touchlife.utils.DataProvider;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.BackgroundTaskUtil;
import com.daltedex.utils.FileUtil2;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.InvitationUtil;
import com.daltedex.utils.LoginStore;
import com.daltedex.utils.RewardUtil;
import com.daltedex.utils.ServerUrlUtil;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.webview.PhoneServiceJsInterface;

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

public final class WebSearchJavascriptInterface extends PhoneServiceJsInterface
{
    private static final String TAG = "WebSearchJavascriptInterface";

    /**
     * Holds the most recent downloader created by downloadFile so a later setDownloadFileShowName
     * call can rename its file; it stays null until the first download, and each new download
     * replaces the reference.
     */
    private ApkDownloader fileDownloader;


    /**
     * Reports whether network access is allowed at all, as opposed to enableNetworkAccess below,
     * which reports whether background tasks are allowed; the page can tell the two states apart
     * through these two methods.
     */
    @JavascriptInterface
    public static boolean enableNetworkAccessSwitch() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "enableNetworkAccessSwitch " + BackgroundTaskUtil.isNetworkAccessAllowed());
        return BackgroundTaskUtil.isNetworkAccessAllowed();
    }


    @JavascriptInterface
    public String getAuthToken() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "getAuthToken");
        return Activator.getAuthToken();
    }

    /**
     * The token passed in is not used; renewal is done by queueing an ActivateCmd with "renew" on
     * the shared PostProcessor, and nothing happens when that processor has no instance yet.
     */
    @JavascriptInterface
    public void refreshAuthToken(String a_authToken) {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "refreshAuthToken");
        ActivateCmd cmd = new ActivateCmd("renew");
        if (PostProcessor.getInstance() != null)
            PostProcessor.getInstance().insertCmd(cmd);
    }

    /**
     * Type 0 marks the activity as enabled for the current month; any other type performs the
     * activity once, so the page picks the reward model by this flag.
     */
    @JavascriptInterface
    public void giveReward(String activityId, int type) {
        if (type == 0)
            RewardUtil.setCurrentMonthEnable(host.getActivity(), activityId, true);
        else
            RewardUtil.doActivity(host.getActivity(), activityId);
    }

    /**
     * Mirrors giveReward: for type 0 the monthly flag is reported as a count of 1 or 0, and for
     * other types the stored finish count is returned as is.
     */
    @JavascriptInterface
    public int getRewardGivedTimes(String activityId, int type) {
        if (type == 0) {
            if (RewardUtil.isCurrentMonthGiven(activityId))
                return 1;
            else
                return 0;
        } else {
            return RewardUtil.getActivityFinishedTimes(activityId);
        }
    }

    /**
     * Shows the invitation dialog first and then records a usage event titled
     * action_click_voip_invitation; unlike most methods here, the log line is written even when
     * debug logging is off.
     */
    @JavascriptInterface
    public void showShareDialog() {
        DebugLog.error("WebSearchJavascriptInterface", "onInviteFriend excute");
        InvitationUtil.showInvitationDialog(host.getActivity());
        Map<String,String> map = new HashMap<String, String>();
        map.put("title", "action_click_voip_invitation");
        UsageUtil.getIns().record("phone_service_usage", "path_touchlife_usage", map);
    }

    @JavascriptInterface
    public boolean enableNetworkAccess() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "enableNetworkAccess " + BackgroundTaskUtil.isBackgroundTaskAllowed());
        return BackgroundTaskUtil.isBackgroundTaskAllowed();
    }

    /**
     * Auth parameters are appended only when appendAccessToken is true; otherwise the url comes
     * back unchanged and the other two flags have no effect.
     */
    @JavascriptInterface
    public String getUrl(String url, boolean appendAccessToken, boolean appendAuthToken, boolean deviceSignature) {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "getUrl");
        if (appendAccessToken)
            return ServerUrlUtil.appendAuthParams(url, appendAuthToken, deviceSignature, false);
        return url;
    }

    @JavascriptInterface
    public String getAccessToken() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "getAccessToken");
        return PrefUtil.readString("access_token");
    }

    @JavascriptInterface
    public void shareMessage(String message) {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "shareMessage");
        InvitationUtil.shareVoipInvite(host.getActivity(), message);
    }

    /**
     * Takes the same path as shareMessage, handing the text to the VoIP invitation share rather
     * than to a separate channel.
     */
    @JavascriptInterface
    public void shareWechatMoment(String message) {
        if (DebugLog.enabled)
            Log.e("CTJavascriptInterface", "shareWechatMoment");
        InvitationUtil.shareVoipInvite(host.getActivity(), message);
    }

    /**
     * The event is only logged; the answer is true for every event, so the page always treats
     * login as required.
     */
    @JavascriptInterface
    public boolean needLogin(String event)
    {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "needLogin " + event);
        return true;
    }

    @JavascriptInterface
    public boolean isLogged() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "isLogged " + LoginStore.hasPhoneNumberLogin());
        return LoginStore.hasPhoneNumberLogin();
    }

    @JavascriptInterface
    public String getSecret() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "getSecret");
        return PrefUtil.readString("daltedex_secret_login");
    }

    @JavascriptInterface
    public String getLoginNumber() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "getLoginNumber " + PrefUtil.readString("daltedex_phone_number_login"));
        return PrefUtil.readString("daltedex_phone_number_login");
    }

    /**
     * Builds the activation info from the host activity on each call and returns it serialized, so
     * the page receives a JSON string rather than an object.
     */
    @JavascriptInterface
    public String getActivationJsonInfo() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "getActivationJsonInfo");
        JSONObject info = Activator.buildActivationInfo(host.getActivity());
        return info.toString();
    }

    @JavascriptInterface
    public void startExternalLinkWebView(String url, String title) {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "startExternalLinkWebView");
        launchExternalPage(url, title);
    }

    @JavascriptInterface
    public void startExternalLinkWebViewHideNavigationBar(String url, String title) {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "startExternalLinkWebViewHideNavigationBar");
        launchExternalPage(url, title);
    }

    /**
     * Only url and title are passed on; noautotitle, titlehint and onback reach the log line and
     * nothing else, so this variant opens the same page as the two above.
     */
    @JavascriptInterface
    public void startExternalLinkWebViewNew(String url, String title,
            boolean noautotitle, String titlehint, String onback) {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "startExternalLinkWebViewNew");
        launchExternalPage(url, title);
    }

    /**
     * Shared by all three startExternalLink methods: it counts an effective index click if the
     * WebView currently shows the index page, then opens url in TouchLifePageActivity marked as
     * external.
     */
    private void launchExternalPage(String url, String title) {
        // Bridge calls arrive off the UI thread while WebView.getUrl must be called on the UI
        // thread, so the click check is posted there; the Intent below is started without waiting
        // for it.
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clicks from the index page are recorded as effective, at most five times.
                String currentUrl = webView.getUrl();
                // Worked example: with the stored count at 4, a successful record stores 5; from
                // then on the count is not below 5, so further clicks are no longer recorded. A
                // failed record leaves the count unchanged so the click can count later.
                if (currentUrl != null && currentUrl.equals(WebSearchUrls.indexPageUrl())) {
                    int effectiveClickIndexCount = PrefUtil.readInt("effective_click_index_count");
                    if (effectiveClickIndexCount < 5) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("title", "action_click_index_item");
                        boolean recorded = UsageUtil.getIns().record("oem_effective_activate", "yellowpage", map);
                        if (recorded) {
                            effectiveClickIndexCount = effectiveClickIndexCount + 1;
                            PrefUtil.putInt2("effective_click_index_count", effectiveClickIndexCount);
                        }
                    }
                }
            }
        });
        Intent intent = new Intent();
        // The class name is resolved inside the host package given by the TouchLife host callback,
        // so the page opens inside the embedding app rather than in a separate package.
        intent.setClassName(TouchLifeManager.getHostCallback().getPkgName(), TouchLifePageActivity.class.getName());
        intent.putExtra("EXTRA_FROM", "web");
        intent.putExtra("EXTRA_URL_STRING", url);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_EXTERNAL", true);
        host.getActivity().startActivity(intent);
    }    

    /**
     * Opens url in the same page activity as launchExternalPage but without a title or the
     * external flag, and without counting an index click.
     */
    @JavascriptInterface
    public void startInternalLink(String url)
    {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "startInternalLink");
        Intent intent = new Intent();
        intent.setClassName(TouchLifeManager.getHostCallback().getPkgName(), TouchLifePageActivity.class.getName());
        intent.putExtra("EXTRA_FROM", "web");
        intent.putExtra("EXTRA_URL_STRING", url);
        host.getActivity().startActivity(intent);
    }

    /**
     * All work is posted to the UI thread, and the callback is stored on the host before the login
     * activity starts, so it is in place when the result for request code 2 comes back.
     */
    @JavascriptInterface
    public void login(final String title, final String phone, final String callback) {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "login");
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.setLoginCallback(callback);
                Intent intent = new Intent();
                // The AIDL login screen is chosen when the VoIP module is available, otherwise the
                // yellow-page login screen; showRegisterDialog and launchVoipSettings make the
                // same choice.
                if (VoipAidlManager.isModuleAvailable()) {
                    intent.setClassName(TouchLifeManager.getHostCallback().getPkgName(), VoipLoginAIDLActivity.class.getName());
                } else {
                    intent.setClassName(TouchLifeManager.getHostCallback().getPkgName(), YPLoginActivity.class.getName());
                }
                intent.putExtra("show_guide", true);
                intent.putExtra("title", title);
                intent.putExtra("phone", phone);
                intent.putExtra("callback", callback);
                host.getActivity().startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * Starts the same login screen as login, but with the number stored as SDK_INIT_NUMBER and no
     * page callback; the request code is again 2.
     */
    @JavascriptInterface
    public void showRegisterDialog() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "showRegisterDialog");
        // Returns before building the Intent when the page is no longer attached to an activity,
        // since startActivityForResult needs one.
        if (host.getActivity() == null)
            return;
        Intent intent = new Intent();
        if (VoipAidlManager.isModuleAvailable()) {
            intent.setClassName(TouchLifeManager.getHostCallback().getPkgName(), VoipLoginAIDLActivity.class.getName());
        } else {
            intent.setClassName(TouchLifeManager.getHostCallback().getPkgName(), YPLoginActivity.class.getName());
        }
        intent.putExtra("phone", PrefUtil.readString("SDK_INIT_NUMBER"));
        intent.putExtra("show_guide", true);
        host.getActivity().startActivityForResult(intent, 2);
    }

    /**
     * Opens the personal center and records entering it; it then counts an effective index click
     * against the same capped counter as launchExternalPage, without checking which page is shown.
     */
    @JavascriptInterface
    public void launchYellowPageIndividual() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "launchYellowPageIndividual");
        Intent intent = new Intent();
        intent.setClassName(TouchLifeManager.getHostCallback().getPkgName(), PersonalCenterActivity.class.getName());
        IntentUtil.launchIntent(host.getActivity(), intent, 0);
        Map<String, String> map = new HashMap<String, String>();
        map.put("title", "action_enter_personal_center");
        UsageUtil.getIns().record("phone_service_usage", "path_touchlife_usage", map);

        // Same cap of five as in launchExternalPage; both methods add to one stored counter, so
        // five successful records across both stop all further counting.
        int effectiveClickIndexCount = PrefUtil.readInt("effective_click_index_count");
        if (effectiveClickIndexCount < 5) {
            Map<String, String> mapForTouchPal = new HashMap<String, String>();
            mapForTouchPal.put("title", "action_click_index_item");
            boolean recorded = UsageUtil.getIns().record("oem_effective_activate", "yellowpage", mapForTouchPal);
            if (recorded) {
                effectiveClickIndexCount = effectiveClickIndexCount + 1;
                PrefUtil.putInt2("effective_click_index_count", effectiveClickIndexCount);
            }
        }
    }

    @JavascriptInterface
    public void launchFuwuhaoActivity() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "launchFuwuhaoActivity");
    }

    /**
     * Opens the search page in the TouchLife page activity, using the URL supplied by
     * WebSearchUrls instead of one from the page.
     */
    @JavascriptInterface
    public void launchYellowPageQuery() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "launchYellowPageQuery");

        Intent intent = new Intent();
        intent.setClassName(TouchLifeManager.getHostCallback().getPkgName(), TouchLifePageActivity.class.getName());
        intent.putExtra("EXTRA_FROM", "web");
        intent.putExtra("EXTRA_URL_STRING", WebSearchUrls.searchPageUrl());
        IntentUtil.launchIntent(host.getActivity(), intent, 0);
    }

    /**
     * A user who is logged in by phone number goes straight to the VoIP center action; otherwise
     * the login screen is opened with that action attached as target_intent and target_intent_type
     * 1.
     */
    @JavascriptInterface
    public void launchVoipSettings() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "launchVoipSettings");
        if (LoginStore.hasPhoneNumberLogin()) {
            Intent intent = new Intent("com.daltedex.smartdialer.action.launchVoipCenter");
            IntentUtil.launchIntent(host.getActivity(), intent, 1);
        } else {
            Intent intent = new Intent();
            if (VoipAidlManager.isModuleAvailable()) {
                intent.setClassName(TouchLifeManager.getHostCallback().getPkgName(), VoipLoginAIDLActivity.class.getName());
            } else {
                intent.setClassName(TouchLifeManager.getHostCallback().getPkgName(), YPLoginActivity.class.getName());
            }
            intent.putExtra("phone", PrefUtil.readString("SDK_INIT_NUMBER"));
            intent.putExtra("target_intent", new Intent("com.daltedex.smartdialer.action.launchVoipCenter"));
            intent.putExtra("target_intent_type", 1);
            IntentUtil.launchIntent(host.getActivity(), intent, 0);
        }
    }

    @JavascriptInterface
    public void setNetworkAccessible(boolean yes) {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "setNetworkAccess " + yes);
        // The is_refresh flag is cleared before the new network access choice is forwarded to the
        // host callback.
        PrefUtil.putBoolean2("is_refresh", false);
        TouchLifeManager.getHostCallback().setNetworkAccessible(yes);
    }

    /**
     * Downloads an image into the nativelogo_cache folder on a new thread; the thread is created
     * on every call but started only when background tasks are allowed, otherwise the call does
     * nothing.
     */
    @JavascriptInterface
    public void saveBrowsingImage(final String imageUrl) {
        Thread headPicFetcher = new Thread(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.enabled)
                    Log.e("CTJavascriptInterface", "saveBrowsingImage " + imageUrl);
                if (imageUrl == null)
                    return;

                // For a shop_logo URL the last path segment is the file name. Example: for a URL
                // ending in shop_logo/123.png, the download is skipped when
                // shop_logo/YELLOWPAGE_123.png already exists in the online pages folder.
                if (imageUrl.contains("shop_logo")) {
                    String[] array = imageUrl.split("/");
                    File file = FileUtil2.getInternalDir(host.getActivity(), "CTassets/yellowpage/webpages_online/shop_logo");
                    file = new File(file, "YELLOWPAGE_" + array[array.length-1]);
                    if (file.exists())
                        return;
                }

                // A shop_logo image is stored under its last segment, for example 123.png. Any
                // other URL is used whole as a relative path under the cache folder, so its
                // slashes become nested folders.
                File localLogoFolder = FileUtil2.getInternalDir(host.getActivity(), "CTassets/yellowpage/webpages_online/nativelogo_cache");
                File futureImage;
                if (imageUrl.contains("shop_logo")) {
                    String[] array = imageUrl.split("/");
                    futureImage = new File(localLogoFolder, array[array.length-1]);
                } else {
                    futureImage = new File(localLogoFolder, imageUrl);
                }

                // Returns before any file is created if the target would resolve outside the cache
                // folder, for example when the name contains ../ segments.
                if (!isWithinFolder(localLogoFolder, futureImage))
                    return;

                // Creates the nested folders that a full-URL name produces; without them
                // createNewFile would fail for such names.
                futureImage.getParentFile().mkdirs();

                // An existing file means the image was cached before, so each image is downloaded
                // at most once until removeBrowsingImage clears the folder.
                if (futureImage.exists())
                    return;

                OutputStream output = null;
                InputStream is = null;
                try {
                    // The empty file is created before connecting, and the catch block deletes it
                    // on any failure; otherwise a failed download would leave an empty file that
                    // the exists check would then skip forever.
                    futureImage.createNewFile();
                    URL url = new URL(imageUrl);
                    output = new FileOutputStream(futureImage);
                    URLConnection conn = url.openConnection();
                    // Only the connect step is limited to 5000 ms; reading the body has no timeout
                    // set here. The body is copied in chunks of 1024 bytes until read returns -1.
                    conn.setConnectTimeout(5000);
                    is = conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int numRead;
                    while ((numRead = is.read(buffer)) != -1) {
                        output.write(buffer, 0, numRead);
                    }
                } catch (Exception e) {
                    boolean b = futureImage.delete();
                    if (DebugLog.enabled)
                        DebugLog.error("samlee", " delete empty file:" + b);
                    e.printStackTrace();
                } finally {
                    try {
                        output.close();
                        is.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

        if (BackgroundTaskUtil.isBackgroundTaskAllowed())
            headPicFetcher.start();
    }

    @JavascriptInterface
    public boolean ifXingeEnabled() {
        return false;
    }

    /**
     * Removes every red point whose key starts with the given prefix, so a short key can clear a
     * whole group of points.
     */
    @JavascriptInterface
    public void delRedPointMessage(String key)
    {
        if (DebugLog.enabled)
            DebugLog.info("CTJavascriptInterface", "delete red point message for " + key);
        TabbarRedPointManager.removeRedPointsByPrefix(key);
    }

    /**
     * Sends a default message through DataProvider only when DataProvider has been initialized;
     * otherwise the call is dropped silently.
     */
    @JavascriptInterface
    public void receiveMessage() {
        if(DataProvider.isInitialized())
            DataProvider.getInstance().dispatchMessage(new DefaultTouchLifeMessage());
    }

    /**
     * Downloads an icon to the place named by path under the online pages folder, on a worker
     * thread started only when background tasks are allowed.
     */
    @JavascriptInterface
    public void saveIndexIcon(final String imageUrl, final String path) {
        Thread headPicFetcher = new Thread(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.enabled)
                    Log.e("CTJavascriptInterface", "saveIndexIcon " + imageUrl);
                if (null == imageUrl)
                    return;
                // The last segment of path is the file name and the rest is the folder. Example:
                // path icons/home/a.png gives iconName a.png and folder
                // webpages_online/icons/home.
                String[] paths = path.split("/");
                String iconName = paths[paths.length - 1];
                File localLogoFolder = FileUtil2.getInternalDir(host.getActivity(), "CTassets/yellowpage/webpages_online/" + path.replace("/" + iconName, ""));
                File futureImage;
                futureImage = new File(localLogoFolder, iconName);

                // Containment is checked against the whole online pages folder rather than the
                // derived subfolder, so a path that climbs out of it with ../ is rejected before
                // any file is created.
                File onlineFolder = FileUtil2.getInternalDir(host.getActivity(), "CTassets/yellowpage/webpages_online");
                if (!isWithinFolder(onlineFolder, futureImage))
                    return;

                if (futureImage.exists())
                    return;

                OutputStream output = null;
                InputStream is = null;
                try {
                    // Same pattern as saveBrowsingImage: the empty file is created first and
                    // deleted on failure, so an existing file always marks a completed earlier
                    // download.
                    futureImage.createNewFile();
                    URL url = new URL(imageUrl);
                    output = new FileOutputStream(futureImage);
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(5000);
                    is = conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int numRead;
                    while ((numRead = is.read(buffer)) != -1) {
                        output.write(buffer, 0, numRead);
                    }
                    if(DebugLog.enabled)
                        DebugLog.error("samlee", "save file name: " + iconName);
                } catch (Exception e) {
                    boolean b = futureImage.delete();
                    if (DebugLog.enabled)
                        DebugLog.error("samlee", "save file name error: "+iconName+", delete empty file:" + b);
                    e.printStackTrace();
                } finally {
                    try {
                        output.close();
                        is.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

        if (BackgroundTaskUtil.isBackgroundTaskAllowed())
            headPicFetcher.start();
    }

    /**
     * Compares canonical paths, so ../ segments and links are resolved before the check. Adding
     * the separator makes a sibling such as nativelogo_cache2 fail the prefix test for
     * nativelogo_cache, and the folder itself also fails. Any IOException counts as outside.
     */
    private static boolean isWithinFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(folderPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * An empty or null url returns before a downloader is created, so fileDownloader keeps its
     * previous value. Otherwise a new ApkDownloader replaces the stored one and starts the
     * download.
     */
    @JavascriptInterface
    public void downloadFile(String url, String type, String fileName) {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "downloadFile " + url);
        if (TextUtils.isEmpty(url))
            return;

        fileDownloader = new ApkDownloader(host.getActivity());
        fileDownloader.download(url, type, fileName, true);
    }

    /**
     * The new name is applied only when the download task feature is enabled and downloadFile has
     * run earlier; it goes to the most recent downloader only.
     */
    @JavascriptInterface
    public void setDownloadFileShowName(String showname) {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "setDownloadFileShowName");
        if (DownloadFileTask.isEnable)
        {
            if (fileDownloader != null)
            {
                fileDownloader.setFileName(showname);
            }
        }
    }

    @JavascriptInterface
    public void recordData(String data) {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "recordData");
    }

    /**
     * Looks up the recommended element by id and opens its link in a TouchLife page. It stops with
     * a log line when the id is unknown or TouchLife is not initialized; the lookup runs before
     * the init check.
     */
    @JavascriptInterface
    public void launchYellowPageCategory(String id) {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "lauchYellowPageCategory " + id);
        Element element = DataProvider.getInstance().getRecommendation(id);
        if(element == null){
            Log.e("tomchen", "IndexItem is null");
            return;
        }

        if(!TouchLifeManager.isInitialized()){
            Log.e("tomchen", "TouchLife not initialized!");
            return;
        }

        TouchLifeManager.getInstance().startTouchLifePage(host.getActivity(), element.link, "web");
    }

    /**
     * Returns an empty string, never null, when DataProvider is not initialized or has no index
     * JSON, so the page always receives a string.
     */
    @JavascriptInterface
    public String getIndexJson() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "getIndexJson");
        String json = null;
        if(DataProvider.isInitialized())
            json = DataProvider.getInstance().getIndexJson();
        return TextUtils.isEmpty(json) ? "" : json;
    }

    /**
     * Wraps each history entry as an object with one data field. Example: entries a and b give
     * [{"data":"a"},{"data":"b"}].
     */
    @JavascriptInterface
    public String getBrowsingHistory() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "getBrowsingHistory");
        List<String> list = DataProvider.getInstance().getHistory();
        JSONArray jsonArray = new JSONArray();
        for (String str : list) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("data", str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();

    }

    /**
     * Adds the key to DataProvider's history, which getBrowsingHistory later returns in wrapped
     * form.
     */
    @JavascriptInterface
    public void setBrowsingHistory(String urlkey) {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "setBrowsingHistory " + urlkey);
        DataProvider.getInstance().addHistory(urlkey);
    }

    /**
     * Deletes the whole nativelogo_cache folder; after this, saveBrowsingImage downloads images
     * again because its exists checks no longer find them. Shop logo copies in the shop_logo
     * folder are not touched.
     */
    @JavascriptInterface
    public void removeBrowsingImage() {
        if (DebugLog.enabled)
            DebugLog.error("CTJavascriptInterface", "removeBrowsingImage");
        File file = FileUtil2.getInternalDir(host.getActivity(), "CTassets/yellowpage/webpages_online/nativelogo_cache");
        FileUtil2.deleteDir(file);
    }

    /**
     * Sends the short number login broadcast from a new thread, so the bridge call returns right
     * away.
     */
    @JavascriptInterface
    public void shortNumLogin(){
        if(DebugLog.enabled)
            DebugLog.error("VoipJavascriptInterface", "shortNumLogin");
        new Thread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent("com.daltedex.smartdialer.action.shortnum_login");
                host.getActivity().sendBroadcast(intent);

            }
        }).start();
    }
}

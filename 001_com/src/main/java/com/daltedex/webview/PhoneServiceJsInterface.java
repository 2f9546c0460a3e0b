/*
 * Serves as the bridge object that page script in a WebView calls to reach the phone and the app.
 * Each @JavascriptInterface method takes plain strings, numbers or booleans from the page and
 * turns them into preference reads and writes through PrefUtil, Intents started from the host's
 * activity, dialogs, toasts, image downloads, payment requests or usage records. Results go back
 * to the page either as return values or, for slower work such as payment, dialog buttons and
 * image saving, by loading a "javascript:" URL into the stored WebView. setHost must run before
 * the page calls anything, because nearly every method uses host.getActivity() without a null
 * check; setWebView must run before any method that reports back through a callback.
 */
package com.daltedex.webview;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.daltedex.common.utils.NetworkLocalImageUtil;
import com.daltedex.common.utils.ToastWidget;
import com.daltedex.net.android.DownloadStateCallback;
import com.daltedex.pay.PayChannel;
import com.daltedex.pay.PayDispatcher;
import com.daltedex.pay.PayErrorCode;
import com.daltedex.pay.PayEventsListener;
import com.daltedex.pay.PayResponse;
import com.daltedex.pay.request.ActivityRequestWithExtra;
import com.daltedex.plugin.OemPluginManager;
import com.daltedex.pref.PrefUtil;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.AppUtil;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.LocateManager;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.ResourceIdUtil;
import com.daltedex.utils.TelephonyUtil;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.zixing.MipcaActivityCapture;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Script calls arrive on a WebView worker thread rather than the UI thread, which is why methods
 * that build dialogs, start scans or launch components first post a Runnable through
 * runOnUiThread. Methods that return a value compute it directly on the calling thread.
 */
public class PhoneServiceJsInterface {

    protected static final int FLAG_NONE = 0;

    /**
     * Used by outputJsLog and by the delete warning in saveImageIfNotExist; nearly every other log
     * call passes its own literal tag instead.
     */
    private static final String LOG_TAG = "BSJavascriptInterface";

    /**
     * Serves as the package searched by getIdentifier in openMapUri. launchLocalAppByClassName
     * also replaces it with this running app's own package name, so a page that names this package
     * reaches the installed app whatever its real package is.
     */
    public static final String HOST_PACKAGE_NAME = "com.daltedex.smartdialer";
    /**
     * Returned to the page by getApiLevel.
     */
    public static final int API_LEVEL = 37;
    public static final int MIN_API_LEVEL = 37;
    /**
     * Returned as an int by getClientVersion and as a decimal string by getVersion, so both report
     * the same number.
     */
    public static final int CLIENT_VERSION = 5781;

    /**
     * Both fields are assigned only through the setters below and are read by the bridge methods
     * on the WebView's worker thread. Only weixinpay checks webView for null; the other callback
     * paths and every use of host assume the setters have already run.
     */
    protected WebHost host;
    protected WebView webView;

    public static final String SMS_TYPE = "sms";
    /**
     * Passed to startActivityForResult in scanQRCode, so the scan result returns to the host
     * activity under this code; goContact uses the literal 4 for the same purpose.
     */
    public static final int SCAN_REQUEST_CODE = 1;

    private static final String WEB_SEARCH_IMAGES = "web_search_images";

    public static final String KEY_URL = "url";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_DOWNLOAD_CONFIRM = "downloadConfirm";
    public static final String KEY_APP_NAME = "appName";
    public static final String KEY_AUTO_START = "autoStart";
    public static final String KEY_NON_WIFI_REMINDER = "nonWifiReminder";
    public static final String KEY_AUTO_INSTALL = "autoInstall";
    public static final String KEY_REQUEST_TOKEN = "requestToken";

    /**
     * getSmsHistory and getCallHistory compare their type argument with this value. Any other
     * type, including an empty string, takes the list path instead of the count path.
     */
    public static final String KEY_COUNT = "count";

    /**
     * These type tags choose the PrefUtil getter or setter in storageGetItem, storageSetItem,
     * setKey and getKey. setPrefKey and getPrefKey use their own literals, which spell the integer
     * type as "int" rather than "integer".
     */
    private static final String TYPE_STRING = "string";
    private static final String TYPE_INTEGER = "integer";
    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_LONG = "long";

    /**
     * Only MODE_ONE has a meaning in the shown code: showToastResource and showToastText use it to
     * pick a short toast, and every other value gives a long one.
     */
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_THREE = 3;
    private static final int MODE_FOUR = 4;

    /**
     * Holds the four URI-grant flags combined by OR. launchActivity and both-overload
     * startActivity AND page-supplied flags with its complement, so a page can never set a grant
     * flag. For example, FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION (0x10000001) is
     * reduced to 0x10000000.
     */
    private static final int GRANT_URI_FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION
            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;

    /**
     * Must be called before the page is loaded. Almost every bridge method dereferences host
     * straight away, so an unset host makes those calls throw NullPointerException.
     */
    public final void setHost(WebHost host) {
        this.host = host;
    }

    /**
     * The BSWebView is stored under its WebView supertype. weixinpay, the showDialog buttons and
     * the four-argument saveImage load their "javascript:" callbacks into this field.
     */
    public final void setWebView(BSWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public int getApiLevel() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getApiLevel");
        }
        return API_LEVEL;
    }

    @JavascriptInterface
    public String getPhoneNumber() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getPhoneNumber");
        }
        // A null number from TelephonyUtil becomes an empty string, so the page receives "" and
        // not null.
        String phone = TelephonyUtil.getAvailablePhoneNumber(host.getActivity());
        return phone != null ? phone : "";
    }

    @JavascriptInterface
    public void sendMessage(String type, String to, String body) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "sendMessage");
        }
        // Nothing happens unless type is exactly "sms". A null type is safe here because equals is
        // called on the constant, not on the argument.
        if (SMS_TYPE.equals(type))
            IntentUtil.sendSms(host.getActivity(), to, body);
    }

    @JavascriptInterface
    public void setAuthToken(String authToken) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "setAuthToken");
        }
        // An empty or null token returns early and leaves any earlier value in place. Otherwise
        // the token is stored in cookie syntax under "phone_service_cookie"; for example "abc" is
        // saved as "auth_token=abc; Path=/".
        if (TextUtils.isEmpty(authToken)) return;
        PrefUtil.putString2("phone_service_cookie", "auth_token=" + authToken + "; Path=/");
    }

    @JavascriptInterface
    public void saveImage(final String urlStr, final String fileName) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "saveImage");
        }
        // The target path is checked against external storage before any thread starts. A fileName
        // such as "../x.png" resolves outside the base directory, so the method returns without
        // downloading anything.
        final File baseDir = Environment.getExternalStorageDirectory();
        if (!isWithinDir(baseDir, new File(baseDir, fileName))) {
            return;
        }
        // The download and write run on a new plain thread, so the bridge call returns immediately
        // and the page gets no signal of success or failure.
        Thread t= new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] decodeData = NetworkLocalImageUtil.getImageFromNetwork(urlStr);
                    if (decodeData == null) {
                        return;
                    }

                    // decodeByteArray returns null when the bytes are not a decodable image. Any
                    // exception thrown by the fetch, the decode or saveFile is only printed, and
                    // no file or callback reports the failure.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodeData, 0, decodeData.length);
                    File file = new File(baseDir, fileName);

                    NetworkLocalImageUtil.saveFile(bitmap, file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the test.
     * The separator is appended to the base so that a sibling such as "/data/files2/a" does not
     * count as inside "/data/files" merely because of a shared string prefix. The base path itself
     * counts as inside. When either path cannot be resolved, the IOException is caught and the
     * answer is false.
     */
    private static boolean isWithinDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void showToastResource(int rid, int duration) {
        String str;
        try {
            // getString throws when rid is 0, which is what getIdentifier returns for an unknown
            // name, or when no such resource exists. In either case the method returns quietly and
            // shows no toast.
            str = host.getActivity().getResources().getString(rid);
        } catch (Exception e) {
            return;
        }
        // Any duration other than MODE_ONE gives a long toast. openMapUri passes 0, so 0 != 1 and
        // its messages show as long toasts.
        boolean longDuration = (duration == MODE_ONE) ? false : true;
        ToastWidget.getInstance().showText(host.getActivity(), str, longDuration);
    }

    private void showToastText(String text, int duration) {
        boolean longDuration = (duration == MODE_ONE) ? false : true;
        ToastWidget.getInstance().showText(host.getActivity(), text, longDuration);
    }

    @JavascriptInterface
    public void openMap(String mapString) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "openMap");
        }
        // Uri.encode is told to leave spaces as they are, so "Main St 5" becomes "geo:0,0?q=Main
        // St 5", while characters such as "&" or "#" are percent-encoded so that they cannot end
        // the query. The encoded text is passed as a format argument, so a "%" it produces is
        // never read as a format specifier.
        String baseUrl = "geo:0,0?q=%s";
        String url = String.format(baseUrl, Uri.encode(mapString, " "));
        Uri uri = Uri.parse(url);
        openMapUri(uri);
    }

    private void openMapUri(Uri uri) {
        // When no map app can handle the geo URI, startActivity throws ActivityNotFoundException
        // and the first toast is shown. Any other failure shows the second toast.
        Intent mapIntent =  new Intent(Intent.ACTION_VIEW, uri);
        try {
            host.getActivity().startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            // The toast text comes from a string resource named in the HOST_PACKAGE_NAME package.
            // If that name is absent, getIdentifier gives 0 and showToastResource shows nothing.
            showToastResource(host.getActivity().getResources().getIdentifier("jssdk_no_map_install",
                    TYPE_STRING, HOST_PACKAGE_NAME), 0);
        } catch (Exception e) {
            showToastResource(host.getActivity().getResources().getIdentifier("jssdk_open_map_failed",
                    TYPE_STRING, HOST_PACKAGE_NAME), 0);
        }
    }

    @JavascriptInterface
    public void backPage() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "backPage");
        }
        // host.onPageStart is posted to the UI thread rather than called from the bridge thread.
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.onPageStart();
            }
        });

    }

    @JavascriptInterface
    public String storageGetItem(String key) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "storageGetItem " + key);
        }
        // This overload always reads a string. To read a stored int, boolean or long, the page
        // must use the two-argument form with a type tag.
        return PrefUtil.readString(key);
    }

    @JavascriptInterface
    public String storageGetItem(String key, String type) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "storageGetItem " + key);
        }
        // A type that matches none of the four tags leaves this empty string, so an unknown type
        // returns "" rather than null. A null type throws NullPointerException at the first equals
        // call.
        String valueString = "";
        if (type.equals(TYPE_STRING)) {
            if (DebugLog.DBG) {
                DebugLog.infoFormat("LocalStorage", "get: %s = %s", key, PrefUtil.readString(key));
            }
            valueString = PrefUtil.readString(key);
        } else if (type.equals(TYPE_INTEGER)) {
            if (DebugLog.DBG) {
                DebugLog.infoFormat("LocalStorage", "get: %s = %s", key, String.valueOf(PrefUtil.readInt(key)));
            }
            valueString = String.valueOf(PrefUtil.readInt(key));
        } else if (type.equals(TYPE_BOOLEAN)) {
            if (DebugLog.DBG) {
                DebugLog.infoFormat("LocalStorage", "get: %s = %s", key, String.valueOf(PrefUtil.readBoolean(key)));
            }
            valueString = String.valueOf(PrefUtil.readBoolean(key));
        } else if (type.equals(TYPE_LONG)) {
            if (DebugLog.DBG) {
                DebugLog.infoFormat("LocalStorage", "get: %s = %s", key, String.valueOf(PrefUtil.readLong(key)));
            }
            valueString = String.valueOf(PrefUtil.readLong(key));
        }
        return valueString;
    }

    @JavascriptInterface
    public void storageSetItem(String key, String value) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "storageSetItem " + key + " " + value);
        }
        PrefUtil.putString2(key, value);
    }

    @JavascriptInterface
    public void storageSetItem(String key, String value, String type) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "storageSetItem " + key + " " + value + ",type: " + type);
        }
        // A switch on a null String throws NullPointerException. A value that does not parse for
        // the integer or long tag throws NumberFormatException out of the bridge call, and nothing
        // is stored. Boolean.parseBoolean never throws: any text other than "true" (any case)
        // stores false. An unknown type falls through every case and stores nothing.
        switch (type) {
            case TYPE_STRING:
                PrefUtil.putString2(key, value);
                break;
            case TYPE_INTEGER:
                PrefUtil.putInt2(key, Integer.parseInt(value));
                break;
            case TYPE_BOOLEAN:
                PrefUtil.putBoolean2(key, Boolean.parseBoolean(value));
                break;
            case TYPE_LONG:
                PrefUtil.putLong2(key, Long.parseLong(value));
                break;
        }
    }

    @JavascriptInterface
    public void storageRemoveItem(String key) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "storageRemoveItem " + key);
        }
        PrefUtil.remove2(key);
    }

    @JavascriptInterface
    public void locate() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "locate");
        }
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocateManager.getInstance().doLocate();
            }
        });
    }

    @JavascriptInterface
    public String getCellInfo() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getCellInfo");
        }
        // All three numbers start at 0, and a number is replaced only when its cell type matches,
        // so the page receives zeros for the fields that do not apply.
        int cid = 0, lac = 0, bs = 0;
        CellLocation cellLocation = null;
        // A SecurityException or any other failure while getting the location is swallowed and
        // leaves cellLocation null. Both instanceof tests then fail and the result is "[0,0,0]".
        try {
            TelephonyManager telephonyManager = (TelephonyManager) host.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            cellLocation = telephonyManager.getCellLocation();
        } catch (Exception e) {
        }
        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation location = (GsmCellLocation) cellLocation;
            cid = location.getCid();
            lac = location.getLac();
        }
        if (cellLocation instanceof CdmaCellLocation) {
            CdmaCellLocation location = (CdmaCellLocation) cellLocation;
            bs = location.getBaseStationId();
        }
        // The array order is fixed at cid, lac, base station. A GSM cell with cid 1234 and lac 56
        // gives "[1234,56,0]", and a CDMA cell with base station 77 gives "[0,0,77]".
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(cid);
        jsonArray.put(lac);
        jsonArray.put(bs);
        return jsonArray.toString();
    }

    @JavascriptInterface
    public int getTabbarHeightInPixels() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getTabbarHeightInPixels");
        }
        return 0;
    }

    @JavascriptInterface
    public boolean isNetworkAvailable() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "isNetworkAvailable");
        }
        return NetUtil.isNetworkAvailable(host.getActivity());
    }

    @JavascriptInterface
    public boolean isLocationSerivceAvailable() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "isLocationSerivceAvailable");
        }
        return LocateManager.getInstance().isLocationAvailable();
    }

    @JavascriptInterface
    public void showToast(String content) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "showToast");
        }
        Toast.makeText(host.getActivity(), content, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void onUMengEvent(String name) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "onUMengEvent");
        }
    }

    @JavascriptInterface
    public void recordUsage(String type, String key, String value) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "recordUsage");
        }
        // The usage record holds a single entry, mapping the given key to the given value as a
        // string, and is filed under type and key.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        UsageUtil.getIns().record(type, key, map);
    }

    @JavascriptInterface
    public void appendScenarioNode(String args) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "appendScenarioNode " + args);
        }
        try {
            // Each top-level key of the JSON object becomes a map entry whose value is read with
            // getString. Malformed JSON or a failing getString is caught and printed, so nothing
            // is tracked.
            JSONObject jsonObject = new JSONObject(args);
            Map<String, String> params = new HashMap<String, String>();
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next().toString();
                String value = jsonObject.getString(key);
                params.put(key, value);
            }
            // An empty object such as "{}" produces no tracking call.
            if (params.isEmpty()) {
                return;
            }
            WebSearchTracker.track(host.getActivity(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void callPhoneLevel4(String number, String simId, boolean daltedexCall) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "callPhoneLevel4 " + number + " " + simId + " " + daltedexCall);
        }
        // An empty or null number returns without dialing. Otherwise only the number reaches
        // TelephonyUtil.callPhone.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        TelephonyUtil.callPhone(host.getActivity(), number);
    }

    @JavascriptInterface
    public String getNetName() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getNetName");
        }
        return NetUtil.getNetName(host.getActivity());
    }

    @JavascriptInterface
    public void removeTabMark(String name) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "removeTabMark");
        }
    }

    @JavascriptInterface
    public void removeTabMark() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "removeTabMark");
        }
    }

    @JavascriptInterface
    public boolean hasTabMark(String name) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "hasTabMark");
        }
        return false;
    }

    @JavascriptInterface
    public void switchSkin(String skinId) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "switchSkin");
        }
    }

    @JavascriptInterface
    public void setChooseCity(String chooseCity) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "setChooseCity");
        }
    }

    @JavascriptInterface
    public boolean isDualSimPhone() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "isDualSimPhone");
        }
        return false;
    }

    @JavascriptInterface
    public int getReadySim() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getReadySim");
        }
        return 1;
    }

    @JavascriptInterface
    public int getDefaultSimCard() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getDefaultSimCard");
        }
        return 1;
    }

    @JavascriptInterface
    private void showInstallDialog() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "showInstallDialog");
        }

        // Because the method is private, the annotation does not expose it to page script; it runs
        // only when called from inside this class. The OK button starts a market-store VIEW intent
        // in a new task. If no store app can handle it, the ActivityNotFoundException is
        // swallowed, and the dialog is dismissed in both cases.
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
        builder.setTitle(ResourceIdUtil.getStringText(host.getActivity(), "weixin_install_hint_title"));
        builder.setMessage(ResourceIdUtil.getStringText(host.getActivity(), "weixin_install_hint_message"));
        builder.setPositiveButton(android.R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        Uri uri = Uri
                                .parse("market://details?id=com.tencent.mm");
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            host.getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @JavascriptInterface
    public void downloadApk(String content) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "downloadApk");
        }
    }

    @JavascriptInterface
    public boolean isInstalled(String packageName, String version) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "isInstalled");
        }
        // The version check is done on decimal strings. An installed versionCode of 120 matches
        // "120" but not "1.2.0". An empty or null version accepts any installed version. An
        // unknown package throws NameNotFoundException, which is printed, and the method returns
        // false.
        PackageManager pm = host.getActivity().getApplicationContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null && (TextUtils.isEmpty(version) || String.valueOf(packageInfo.versionCode).equals(version))) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    @JavascriptInterface
    public void launchLocalApp(String packageName, String action, String data, String category, boolean isService) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "launchLocalApp");
        }
        // The Intent is built and started on the UI thread. Because of this, the bridge call
        // returns before it is known whether the launch worked, and the page cannot learn the
        // outcome.
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = IntentUtil.buildIntent(host.getActivity(), packageName, action, null, data, null, category, null);
                // null when the app is not installed or has no launcher screen
                if (intent == null) {
                    return;
                }
                // With isService true the Intent goes to startService without a try block. With
                // isService false it is started as an activity in a new task, and a missing target
                // is only printed.
                if (isService) {
                    host.getActivity().startService(intent);
                } else {
                    try {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        host.getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void launchLocalAppByClassName(String packageName, String clsName, String data, String category, boolean isService) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "launchLocalAppByClassName");
        }
        // Both rewrites happen on the bridge thread before posting. A request naming
        // HOST_PACKAGE_NAME is sent to this app's real package, and the old TouchLifePageActivity
        // class path is mapped to its package outside smartdialer.
        if (packageName.equals(HOST_PACKAGE_NAME)) {
            packageName = host.getActivity().getPackageName();
        }
        if (clsName.equals("com.daltedex.smartdialer.touchlife.TouchLifePageActivity")) {
            clsName = "com.daltedex.touchlife.TouchLifePageActivity";
        }
        // packageName and clsName are reassigned above, so they are no longer effectively final
        // and cannot be captured by the Runnable; these copies can be.
        final String finalPackageName = packageName;
        final String finalClsName = clsName;
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = IntentUtil.buildIntent(host.getActivity(), finalPackageName, null, finalClsName, data, null, category, null);
                // null when the app is not installed or has no launcher screen
                if (intent == null) {
                    return;
                }
                if (isService) {
                    host.getActivity().startService(intent);
                } else {
                    try {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        host.getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @JavascriptInterface
    public void scanQRCode() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "scanQRCode");
        }
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent scanIntent = new Intent();
                scanIntent.setClassName(host.getActivity().getPackageName(),
                        MipcaActivityCapture.class.getName());
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing capture screen
                // in the task, so repeated scan requests reuse that screen rather than stacking
                // new copies.
                scanIntent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                host.getActivity().startActivityForResult(scanIntent, SCAN_REQUEST_CODE);
            }
        });
    }

    @JavascriptInterface
    public void setRightTopMenu(String title, boolean isIcon) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "setRightTopMenu");
        }
    }

    @JavascriptInterface
    public void alipay(String params, final String callback) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "alipay");
        }
        Log.e("CTJavascriptparams", params);
        host.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public String getBackForwardList() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getBackForwardList");
        }
        return host.getTitle2();
    }

    @JavascriptInterface
    public String getTabbarRedPointInfo() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getTabbarRedPointInfo");
        }
        return "";
    }

    @JavascriptInterface
    public void delTabbarRedPointInfo(String tag) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "delTabbarRedPointInfo");
        }

    }

    @JavascriptInterface
    public void locateGpsFirst(String tag) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "locateGpsFirst");
        }
        // Delegates to locate(), so the request is posted to the UI thread in the same way.
        locate();
    }

    @JavascriptInterface
    public void backWithRefresh(boolean isRefresh) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "backWithRefresh");
        }
        host.reload();
    }

    @JavascriptInterface
    public void backHome() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "backHome");
        }
        host.stopLoading();
    }

    @JavascriptInterface
    public void saveFixedPage(String name) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "saveFixedPage");
        }
        host.loadUrlInHost(name);
    }

    @JavascriptInterface
    public void goBackOrForward(int offset, boolean useRootAsFallback) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "goBackOrForward");
        }
        host.setProgress(offset);

    }

    @JavascriptInterface
    public void removeAllAfterPage(String name) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "removeAllAfterPage");
        }
        host.setTitle2(name);

    }

    @JavascriptInterface
    public void refreshPageWithIndex(int index) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "refreshPageWithIndex");
        }
        host.setVisibility(index);

    }

    @JavascriptInterface
    public String getSimOperator(int slot) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getSimOperator");
        }
        // The slot number has no effect here: every slot reads the same "SIM_OPERATOR" preference,
        // and the next method does the same with "NETWORK_OPERATOR".
        return PrefUtil.readString("SIM_OPERATOR");

    }

    @JavascriptInterface
    public String getNetworkOperator(int slot) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getNetworkOperator");
        }
        return PrefUtil.readString("NETWORK_OPERATOR");

    }

    @JavascriptInterface
    public boolean copyToClipboard(String value) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "copyToClipboard " + value);
        }
        // The system clipboard service is an android.content.ClipboardManager, which extends the
        // older android.text class used here, so this cast succeeds on current platforms.
        ClipboardManager clipboardManager = (ClipboardManager) host.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText((CharSequence) value);
        // The method returns true unconditionally once setText has returned. A failure inside
        // setText throws out of the call and never produces false.
        return true;

    }

    @JavascriptInterface
    public void sendSMSMessage(String number, String body) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "sendSMSMessage");
        }
        IntentUtil.sendSms(host.getActivity(), number, (String) body);

    }

    @JavascriptInterface
    public void delRedPoint(String tabName) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "delRedPoint");
        }
    }

    @JavascriptInterface
    public void delRedPointSingle(String tag) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "delRedPointSingle");
        }

    }

    @JavascriptInterface
    public void weixinpay(String url, final String callback) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "weixinpay");
        }
        // The request carries the activity, the page-supplied url and the callback name. The
        // listener below turns whatever result PayDispatcher reports into a call of that callback.
        ActivityRequestWithExtra payRequest = new ActivityRequestWithExtra(host.getActivity(), url, callback);
        PayEventsListener payEventsListener = new PayEventsListener() {
            public void onPayEvent(PayResponse response) {
                int eCode = response.getCode();
                String message;
                // Only PAY_ERROR_ALREADY_PAID and PAY_ERROR_USER_CANCEL have their own messages;
                // every other code, including unknown ones, gets the failure message. Each message
                // already contains its surrounding double quotes, so it reaches the page as a
                // JavaScript string literal.
                switch (eCode) {
                    case PayErrorCode.PAY_ERROR_ALREADY_PAID:
                        message = "\"支付成功\"";
                        break;
                    case PayErrorCode.PAY_ERROR_USER_CANCEL:
                        message = "\"支付取消\"";
                        break;
                    default:
                        message = "\"支付失败\"";
                        break;
                }
                // With a callback of "onPay" and a cancelled payment, this builds
                // javascript:onPay("…") with the cancel text inside the quotes. The callback name
                // is pasted in as it is, so it must be a callable expression in the page.
                String returnUrl = "javascript:" + callback + "(" + message + ")";
                // When no WebView has been set, the result is dropped and the page is never called
                // back.
                if (webView == null) {
                    return;
                }
                webView.loadUrl(returnUrl);
            }
        };
        PayDispatcher.pay(PayChannel.WeChatPay, payRequest, payEventsListener);
    }

    @JavascriptInterface
    public boolean isWXPaySupported() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "isWXPaySupported " + OemPluginManager.getInstance().isShareSdkEnabled());
        }
        return OemPluginManager.getInstance().isShareSdkEnabled();
    }

    @JavascriptInterface
    public boolean isWXAppInstalled() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "isWXAppInstalled " + OemPluginManager.getInstance().isWeixinPayEnabled());
        }
        return OemPluginManager.getInstance().isWeixinPayEnabled();
    }

    @JavascriptInterface
    public void setOpenOrCloseXinGePush(boolean pushOn) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "setOpenOrCloseXinGePush");
        }

    }

    @JavascriptInterface
    public void setOpenOrCloseGetuiPush(boolean tag) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "setOpenOrCloseGetuiPush");
        }

    }

    @JavascriptInterface
    public void delRedPointForXinGe(String tag) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "delRedPointSingleForXinGe");
        }

    }

    @JavascriptInterface
    public void delRedPointSingleForXinGe(String tag) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "delRedPointSingleForXinGe");
        }

    }

    @JavascriptInterface
    public void startSuperSearchActivity() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "startSuperSearchActivity");
        }

    }

    @JavascriptInterface
    public void goContact(String message, final String callback) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "goContact");
        }
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback name goes to host.onError before the picker starts. The picked
                // contact returns to the host activity under request code 4.
                host.onError(callback);
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                host.getActivity().startActivityForResult(intent, 4);
            }
        });
    }

    @JavascriptInterface
    public boolean isOnlineApk() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "isOnlineApk");
        }
        return false;
    }

    @JavascriptInterface
    public void tryShareWithReference(int shareType, String channel) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "tryShareWithReference");
        }

    }

    @JavascriptInterface
    public boolean isMainTabYellowPage() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "isMainTabYellowPage");
        }
        return false;
    }

    @JavascriptInterface
    public void backRefreshIndexRedPoint(String url) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "backRefreshIndexRedPoint");
        }

    }

    @JavascriptInterface
    public void queryShareData(String forwardUrl, String url) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "queryShareData");
        }

    }

    @JavascriptInterface
    public void openUrlInBrowser(String url) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "openUrlInBrowser");
        }
        // Any failure, including a null url, an unparsable url or no app able to handle the view
        // intent, is caught and logged, and nothing is reported to the page.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            host.getActivity().startActivity(intent);
        } catch (Exception e) {
            DebugLog.e("openUrlInBrowser", "fail to open target url: " + url);
        }

    }

    @JavascriptInterface
    public void saveImageIfNotExist(final String url, final String fileName, String dirPath) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "saveImageIfNotExist");
        }
        // dirPath is taken as relative to the app's private files directory. For example dirPath
        // "img/icons" with fileName "a.png" targets <filesDir>/img/icons/a.png.
        File filesDir = host.getActivity().getFilesDir();
        final String dirPathAbs = filesDir.getAbsolutePath() + "/" + dirPath;
        File dir = new File(dirPathAbs);
        // Two checks are needed: the first keeps the directory inside filesDir, and the second
        // keeps the file inside that directory. A dirPath of "../x" or a fileName of "../../b"
        // fails one of them, and the method returns before touching the disk.
        if (!isWithinDir(filesDir, dir) || !isWithinDir(dir, new File(dirPathAbs, fileName))) {
            return;
        }
        // An existing regular file at the target means there is nothing to do. This check happens
        // on the bridge thread, so two quick calls for the same missing file can both start a
        // download.
        if (dir.isDirectory()) {
            // check if exist
            File target = new File(dirPathAbs, fileName);
            if (target.exists() && target.isFile()) {
                return;
            }
        } else {
            // create dir
            if (!dir.mkdirs()) {
                return;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] decodeData = NetworkLocalImageUtil.getImageFromNetwork(url);
                    if (decodeData == null) {
                        return;
                    }

                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodeData, 0, decodeData.length);
                    File file = new File(dirPathAbs, fileName);

                    NetworkLocalImageUtil.saveFile(bitmap, file);
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failed download or write, a file left at the target is deleted.
                    // Without this, the existence check above would treat a half-written file as
                    // complete on every later call.
                    File target = new File(dirPathAbs, fileName);
                    if (target.exists() && target.isFile()) {
                        if (!target.delete()) {
                            DebugLog.w(LOG_TAG, "delete file " + target + " error.");
                        }
                    }
                }
            }

        }).start();
    }

    @JavascriptInterface
    public boolean createFuWuHaoOrder(String message) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "createFuWuHaoOrder");
        }
        return true;
    }

    @JavascriptInterface
    public void tryShare(String content, String type) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "tryShare");
        }

    }

    @JavascriptInterface
    public void outputJsLog(String value) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "outputJsLog");
        }
        // Concatenating with "" turns a null value into the text "null", so the log call always
        // receives a string.
        DebugLog.i(LOG_TAG, value + "");
    }

    @JavascriptInterface
    public void setKey(String key, String value, String type) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "setKey " + key + " " + value);
        }

        // The type tags are checked in the order boolean, integer, long, string. An unknown tag
        // stores nothing, a null type throws NullPointerException, and an unparsable number throws
        // NumberFormatException out of the call.
        if (type.equals(TYPE_BOOLEAN)) {
            PrefUtil.putBoolean2(key, Boolean.parseBoolean(value));
        } else if (type.equals(TYPE_INTEGER)) {
            PrefUtil.putInt2(key, Integer.parseInt(value));
        } else if (type.equals(TYPE_LONG)){
            PrefUtil.putLong2(key, Long.parseLong(value));
        } else if (type.equals(TYPE_STRING)) {
            PrefUtil.putString2(key, value);
        }
    }

    @JavascriptInterface
    public String getKey(String key, String defaultValue, String type) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getKey " + key);
        }

        // defaultValue is parsed with the same rules as the stored type, so a non-numeric default
        // for integer or long throws even when the key exists. An unknown type returns null,
        // unlike storageGetItem, which returns "".
        if (type.equals(TYPE_BOOLEAN)) {
            return String.valueOf(PrefUtil.getBoolean(key, Boolean.parseBoolean(defaultValue)));
        } else if (type.equals(TYPE_INTEGER)) {
            return String.valueOf(PrefUtil.getInt(key, Integer.parseInt(defaultValue)));
        } else if (type.equals(TYPE_LONG)){
            return String.valueOf(PrefUtil.getLong(key, Long.parseLong(defaultValue)));
        } else if (type.equals(TYPE_STRING)) {
            return String.valueOf(PrefUtil.getString(key, defaultValue));
        } else {
            return null;
        }
    }

    @JavascriptInterface
    public String getSmsHistory(String type, String year, String count) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getSmsHistory");
        }

        // handleSmsData always returns a new empty JSONArray, so the shown code yields "0" for a
        // count and "[]" for a list.
        JSONArray smsInfoArray = handleSmsData(year);
        // type must not be null, because equals is called on it. Any value other than "count" goes
        // to the list path.
        if (type.equals(KEY_COUNT)) {
            return String.valueOf(smsInfoArray.length());
        } else {
            // The count must parse as an int, otherwise NumberFormatException leaves the call. A
            // count of -1 returns the whole array. Any other negative count skips the loop and
            // returns "[]".
            int c = Integer.parseInt(count);
            if (c == -1) {
                return smsInfoArray.toString();
            }

            try {
                // A count above the array length is reduced to the length. With five entries, "3"
                // returns the first three and "10" returns all five.
                if (c > smsInfoArray.length()) c = smsInfoArray.length();
                JSONArray tempArray = new JSONArray();
                for (int i = 0; i < c; i++) {
                    JSONObject smsInfo = smsInfoArray.getJSONObject(i);
                    tempArray.put(smsInfo);
                }
                return tempArray.toString();
            } catch (JSONException e) {
            }
        }
        return null;
    }

    @JavascriptInterface
    private JSONArray handleSmsData(String year) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "handleSmsData");
        }
        return new JSONArray();
    }

    @JavascriptInterface
    public String getCallHistory(String type, String year, String count) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getCallHistory");
        }

        // Follows the same count and list rules as getSmsHistory, including -1 for everything and
        // clamping to the length, but takes its data from handleCallLogData, which here also
        // returns an empty array.
        JSONArray callLogInfoArray = handleCallLogData(year);
        if (type.equals(KEY_COUNT)) {
            return String.valueOf(callLogInfoArray.length());
        } else {
            int c = Integer.parseInt(count);
            if (c == -1) {
                return callLogInfoArray.toString();
            }

            try {
                if (c > callLogInfoArray.length()) c = callLogInfoArray.length();
                JSONArray tempArray = new JSONArray();
                for (int i = 0; i < c; i++) {
                    JSONObject callLogInfo = callLogInfoArray.getJSONObject(i);
                    tempArray.put(callLogInfo);
                }
                return tempArray.toString();
            } catch (JSONException e) {
            }
        }
        return null;
    }

    @JavascriptInterface
    private JSONArray handleCallLogData(String duration) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "handleCallLogData " + duration);
        }
        return new JSONArray();
    }

    @JavascriptInterface
    public void selectAllAccounts() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "selectAllAccounts");
        }
    }

    @JavascriptInterface
    public void launchApp(String callback, String packageName) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "launchApp " + callback);
        }
        Intent intent = new Intent();
        // The argument packs a class name and extras separated by "$", and the regex escapes "$"
        // because it is special in split. "com.a.B$k1$v1$k2" targets class com.a.B with extra
        // k1=v1; the trailing "k2" has no value, so the loop test i + 1 < length drops it.
        String[] packages = packageName.split("\\$");
        // setClassName with a Context uses that context's own package, so this can only reach
        // components of this app.
        intent.setClassName(host.getActivity(), packages[0]);
        for (int i = 1; i + 1 < packages.length; i += 2) {
            intent.putExtra(packages[i], packages[i + 1]);
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            host.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void launchOutsideApp(String packageName, String className) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "launchOutsideApp " + packageName);
        }
        try {
            Intent intent = new Intent();
            // An explicit component in any package is started with CATEGORY_DEFAULT in a new task.
            // A missing component is swallowed without any log.
            ComponentName cmp = new ComponentName(packageName, className);
            intent.setComponent(cmp);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            host.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }

    }

    @JavascriptInterface
    public void launchActivityWithAction(String action) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "launchActivityWithAction " + action);
        }

        // An implicit intent built from the action string alone. A missing handler is printed, and
        // no new-task flag is added because the call starts from the activity.
        Intent intent = new Intent(action);
        try {
            host.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    private Bitmap getCaptureBitmap() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getCaptureBitmap");
        }
        return null;
    }

    private static void startLegacyActivity(String pkgName, String clsName, Context context, String extraKey,
                                            String extraValue, boolean newTask, String backTo, boolean checkApi, int apiLevel,
                                            String taskTitle, String taskDescribe, boolean autoStart, boolean requestToken,
                                            DownloadStateCallback callback) {
    }

    private static void noOp() {

    }

    /**
     * Formats CLIENT_VERSION as a decimal string, the same number getClientVersion returns as an
     * int.
     */
    private static String getVersion() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getVersion");
        }
        return String.valueOf(CLIENT_VERSION);
    }

    /**
     * The record stores the detail string as the key with the fixed value "record", under the
     * "phone_service_usage" type and the "phone_service_usage_tracking" key.
     */
    private static void recordPhoneUsage(String detail) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "record " + detail);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(detail, "record");
        UsageUtil.getIns().record("phone_service_usage", "phone_service_usage_tracking", map);
    }

    private static void recordUsageJson(String keyvaluejson) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "recordUsage " + keyvaluejson);
        }
        // A null or empty string returns before parsing, so no JSONException is printed for it.
        if (keyvaluejson == null || keyvaluejson.length() == 0) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(keyvaluejson);
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<?> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // get keeps each JSON value's own type, such as Integer, Boolean or a nested
                // JSONObject, rather than turning it into a string as appendScenarioNode does.
                map.put(key, jsonObject.get(key));
            }
            UsageUtil.getIns().record("phone_service_usage", "phone_service_usage_tracking", map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getManufactor() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getManufactor");
        }
        // Locale.US makes the lowercasing independent of the device language; in a Turkish locale,
        // for example, "I" would otherwise become a dotless i.
        return Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    @JavascriptInterface
    public int getOSVersion() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getOSVersion");
        }
        return Build.VERSION.SDK_INT;
    }

    @JavascriptInterface
    public String getOSName() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getOSName");
        }
        String ret = "";
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure to
            // find the class or method, or to invoke it, leaves the result as the empty string. A
            // non-String result is ignored as well.
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class);
            Object result = method.invoke(null, "ro.build.version.emui");
            if (result != null && result instanceof String) {
                ret = (String) result;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
        }
        return ret;
    }

    @JavascriptInterface
    public String getModel() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getModel");
        }
        return Build.MODEL;
    }

    @JavascriptInterface
    public String getCityGroupInfo() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getCityGroupInfo");
        }
        return "";
    }

    @JavascriptInterface
    public String getCurrentLocationInfo() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getCurrentLocationInfo");
        }
        JSONObject locationInfo = new JSONObject();
        try {
            // The getInstance results are discarded, and the four values come from static
            // LocateManager getters.
            LocateManager.getInstance();
            locationInfo.put("city", LocateManager.getCity());
            LocateManager.getInstance();
            locationInfo.put("addr", LocateManager.getAddress());
            LocateManager.getInstance();
            locationInfo.put("latitude", LocateManager.getLatitude());
            LocateManager.getInstance();
            locationInfo.put("longitude", LocateManager.getLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The page receives an object with the keys city, addr, latitude and longitude. If put
        // throws a JSONException, the object keeps whatever keys were added before it.
        return locationInfo.toString();
    }

    @JavascriptInterface
    public void inviteFriends() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "inviteFriends");
        }
    }

    @JavascriptInterface
    public String getInviteCodeInfo() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getInviteCodeInfo");
        }
        // The invite code and its use count are joined with "_". Code "AB12" used 3 times gives
        // "AB12_3"; with nothing stored, the result is "_0".
        return PrefUtil.getString("voip_invite_code", "") + "_" + PrefUtil.getLong("voip_invite_code_used_times", 0L);
    }

    @JavascriptInterface
    private Bitmap getBitmapFromResources(int resId) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getBitmapFromResources");
        }
        Resources resources = host.getActivity().getResources();
        // decodeResource returns null when the resource is not a decodable image. Being private,
        // this method is not reachable from page script.
        return BitmapFactory.decodeResource(resources, resId);
    }

    @JavascriptInterface
    public boolean isDualSim() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "isDualSim");
        }
        return false;
    }

    @JavascriptInterface
    public void launchSettingDetail(String packageName) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "launchSettingDetail " + packageName);
        }
        Intent appDetailsIntent = new Intent();
        appDetailsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uri.fromParts builds "package:<name>", which the application-details settings screen
        // uses to choose which app to show.
        appDetailsIntent.setData(Uri.fromParts("package", packageName, null));
        host.getActivity().startActivity(appDetailsIntent);
    }

    @JavascriptInterface
    public void performHomeClick() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "performHomeClick");
        }
        // ACTION_MAIN with CATEGORY_HOME in a new task brings up the launcher's home screen, as
        // pressing the Home key would.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addCategory(Intent.CATEGORY_HOME);
        host.getActivity().startActivity(startMain);
    }

    @JavascriptInterface
    public void popToRoot() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "popToRoot");
        }
    }

    @JavascriptInterface
    public String init() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "init");
        }
        return "";
    }

    @JavascriptInterface
    public void share(String message) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "share " + message);
        }
    }

    @JavascriptInterface
    public void takeOverSys(boolean takeOverSms, boolean takeOverCall, boolean muteCall, boolean undo) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "takeOverSys");
        }
    }

    @JavascriptInterface
    public boolean canTakeOver() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "canTakeOver");
        }
        return false;
    }

    @JavascriptInterface
    public boolean isInternationalRoaming() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "isInternationalRoaming");
        }
        return false;
    }

    @JavascriptInterface
    public boolean isNewInstall() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "isNewInstall");
        }
        return true;
    }

    @JavascriptInterface
    public void doTask(String taskId) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "doTask " + taskId);
        }
    }

    @JavascriptInterface
    public void setTaskDoneList(int taskId) throws JSONException {
        // The done list is stored as JSON array text such as "[3,7]" under "task_done_list".
        String list = PrefUtil.readString("task_done_list");
        if (DebugLog.DBG) {
            DebugLog.i("devuser", "task done list is: " + list + "; set task done " + taskId);
        }
        // With no list stored yet, a one-element array is written and the method returns. Taking
        // this branch avoids parsing an empty string, which would throw.
        if (TextUtils.isEmpty(list)) {
            List<Integer> tempList = new ArrayList<Integer>();
            tempList.add(taskId);
            JSONArray array = new JSONArray(tempList);
            PrefUtil.putString2("task_done_list", array.toString());
            return;
        }
        // Malformed stored text makes this constructor throw the JSONException that the method
        // declares.
        JSONArray jsonArray = new JSONArray(list);
        int length = jsonArray.length();
        boolean isAdded = true;
        for (int i = 0; i < length; i++) {
            // The element is cast from Object to int through Integer unboxing, so the stored array
            // must hold small integers, as the ones written here do.
            int t = (int) jsonArray.get(i);
            if (t == taskId) {
                isAdded = false;
                break;
            }
        }
        // A taskId is appended only when it is not already present. "[3,7]" with 5 becomes
        // "[3,7,5]", while 7 leaves "[3,7]" as it was. The list is written back in both cases.
        if (isAdded) {
            jsonArray.put(taskId);
        }
        PrefUtil.putString2("task_done_list", jsonArray.toString());
    }

    @JavascriptInterface
    public void closeWebView() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "closeWebView");
        }
        // Finishing the host activity closes the page together with its WebView.
        host.getActivity().finish();
    }

    @JavascriptInterface
    public void dialerRecord(String direction, String detail) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "dialerRecord");
        }
        // Both direction and detail are required. direction becomes the usage key, and detail must
        // be a JSON object whose entries become the record map.
        if (TextUtils.isEmpty(direction) || TextUtils.isEmpty(detail)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(detail);
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<?> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                map.put(key, jsonObject.get(key));
            }
            if (map.size() == 0) {
                return;
            }
            if (DebugLog.DBG) {
                StringBuilder builder = new StringBuilder();
                builder.append("json value: " + detail);
                builder.append(", map: " + map.toString());
            }
            // The entries keep their JSON types, as in recordUsageJson, but are filed under the
            // direction passed by the page rather than a fixed key.
            UsageUtil.getIns().record("phone_service_usage", direction, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showDialog(String json) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "showDialog " + json);
        }
        try {
            // Each known key overwrites one local default, and unknown keys are ignored. A present
            // value of the wrong kind, such as a non-boolean "positive_only", throws
            // JSONException, which is printed, and no dialog appears.
            JSONObject jsonObject = new JSONObject(json);
            Iterator<?> iterator = jsonObject.keys();
            String message = "";
            String title = "提示";
            // positiveOnly defaults to true. A negative button therefore appears only when the
            // JSON sets "positive_only" to false; for example {"message":"m","positive_text":"OK"}
            // gives a dialog with one OK button.
            boolean positiveOnly = true;
            String positiveText = "";
            String positiveCallback = null;
            String negativeText = "";
            String negativeCallback = null;
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if ("message".equals(key)) {
                    message = jsonObject.getString(key);
                } else if ("title".equals(key)) {
                    title = jsonObject.getString(key);
                } else if ("positive_only".equals(key)) {
                    positiveOnly = jsonObject.getBoolean(key);
                } else if ("positive_text".equals(key)) {
                    positiveText = jsonObject.getString(key);
                } else if ("positive_cb".equals(key)) {
                    positiveCallback = jsonObject.getString(key);
                } else if ("negative_text".equals(key)) {
                    negativeText = jsonObject.getString(key);
                } else if ("negative_cb".equals(key)) {
                    negativeCallback = jsonObject.getString(key);
                }
            }
            showDialog(message, title, positiveOnly, positiveText, positiveCallback, negativeText, negativeCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showDialog(final String msg, final String title, final boolean positiveOnly, final String positiveText, final String positiveCallback, final String negativeText, final String negativeCallback) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "showDialog");
        }
        // Built on the UI thread, so that the buttons' loadUrl calls run there too.
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
                // The title and message are string resource names or plain text.
                int titleId = ResourceIdUtil.getStringId(host.getActivity(), title);
                int msgId = ResourceIdUtil.getStringId(host.getActivity(), msg);
                builder.setTitle(titleId != 0 ? host.getActivity().getString(titleId) : title);
                builder.setMessage(msgId != 0 ? host.getActivity().getString(msgId) : msg);
                // The positive button is added when it has either a label or a callback. With
                // neither, and with positiveOnly true, the dialog has no buttons and can be closed
                // only by cancelling it, for example with the Back key.
                if (!TextUtils.isEmpty(positiveText) || !TextUtils.isEmpty(positiveCallback)) {
                    builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (!TextUtils.isEmpty(positiveCallback)) {
                                // The callback is loaded with nothing added, so it must be a full
                                // expression: "done()" becomes "javascript:done()", while a bare
                                // "done" only evaluates the name.
                                webView.loadUrl(String.format("javascript:%s", positiveCallback));
                            }
                            dialogInterface.dismiss();
                        }
                    });
                }
                // The negative button is added even with an empty label and no callback; pressing
                // it then only dismisses the dialog.
                if (!positiveOnly) {
                    builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (!TextUtils.isEmpty(negativeCallback)) {
                                webView.loadUrl(String.format("javascript:%s", negativeCallback));
                            }
                            dialogInterface.dismiss();
                        }
                    });
                }
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @JavascriptInterface
    public void share(String url, String channel) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "share");
        }
        if (host.getActivity() == null) {
            return;
        }
    }

    @JavascriptInterface
    public String getPasteContent() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getPasteContent");
        }
        ClipboardManager clipboard = (ClipboardManager) host.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = clipboard.getText();
        // An empty clipboard gives null from getText, and this becomes "" for the page.
        return text == null ? "" : text.toString();
    }

    @JavascriptInterface
    public void go(int offset) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "go");
        }

        // Only -1 is handled as going back: it calls host.reload directly on the bridge thread and
        // then posts host.onPageStart to the UI thread, so the reload request is made first. Every
        // other offset goes to host.setProgress.
        if (offset == -1) {
            backWithRefresh(true);
            backPage();
        } else {
            host.setProgress(offset);
        }
    }

    @JavascriptInterface
    public int getClientVersion() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getClientVersion");
        }
        return CLIENT_VERSION;
    }

    @JavascriptInterface
    public void restart() {

    }

    @JavascriptInterface
    public int getOEMApiLevel() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getOMEApiLevel");
        }
        return 1;
    }

    @JavascriptInterface
    public void skipToNormalCall() {
        // This call logs whether or not DebugLog.DBG is set.
        DebugLog.e("BSJavascriptInterface", "skipToNormalCall");
        // ACTION_DIAL without data opens the dialer with an empty number, and nothing is dialed
        // until the user acts.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public String getContentProviderDomain() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getContentProviderDomain");
        }
        return "com.daltedex.phoneservice.webview";
    }

    @JavascriptInterface
    public String getServerIp() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getServerIp");
        }
        // A fixed host and port, unlike debugServer and debugPort, which read preferences.
        return "ws2.service.example:80";
    }

    @JavascriptInterface
    public boolean saveImage(String urlStr, String file, String filePath, String callback) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "saveImage");
        }
        boolean success = false;
        try {
            // Unlike the two-argument saveImage, this download runs on the calling bridge thread,
            // so the page's call blocks until it finishes. A null result from the fetch makes
            // decodeData.length throw NullPointerException, which the catch turns into a false
            // result.
            byte[] decodeData = NetworkLocalImageUtil.getImageFromNetwork(urlStr);

            Bitmap bitmap = BitmapFactory.decodeByteArray(decodeData, 0, decodeData.length);
            File f = new File(filePath, file);
            // Only a file inside the app's files folder is written.
            if (isWithinDir(host.getActivity().getFilesDir(), f)) {
                success = NetworkLocalImageUtil.saveFile(bitmap, f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The outcome is delivered both as the return value and, when a callback is given, as
        // "javascript:<callback>(true)" or "(false)". The callback is posted to the UI thread so
        // that loadUrl runs there.
        if (!TextUtils.isEmpty(callback)) {
            final String loadUrl = "javascript:" + callback + (success ? "(true)" : "(false)");
            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(loadUrl);
                }
            });
        }
        return success;
    }

    @JavascriptInterface
    public void setPrefKey(String key, String type, String value) {
        try {
            // The type names here are "string", "boolean", "int" and "long", so "integer", which
            // setKey accepts, only reaches the invalid-type log. The argument order is key, type,
            // value, while setKey takes key, value, type.
            if (type.equals("string")) {
                PrefUtil.putString2(key, value);
                return;
            }
            if (type.equals("boolean")) {
                PrefUtil.putBoolean2(key, Boolean.parseBoolean(value));
                return;
            }
            if (type.equals("int")) {
                PrefUtil.putInt2(key, Integer.parseInt(value));
                return;
            }
            if (type.equals("long")) {
                PrefUtil.putLong2(key, Long.parseLong(value));
                return;
            }
            // An unknown type stores nothing and only logs.
            DebugLog.e("setPrefKey", "not valid key type: " + type);
        } catch (Exception e) {
            DebugLog.e("setPrefKey", "type and value not matched: type " + type + " , value " + value);
        }
    }

    @JavascriptInterface
    public String getPrefKey(String key, String type, String defaultValue) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getPrefKey");
        }
        // Stays null for an unknown type and for a default that cannot be parsed as that type, so
        // the page must expect null as well as a value.
        String result = null;
        try {
            if (type.equals("string")) {
                result = PrefUtil.getString(key, defaultValue);
            } else if (type.equals("boolean")) {
                result = String.valueOf(PrefUtil.getBoolean(key, Boolean.parseBoolean(defaultValue)));
            } else if (type.equals("int")) {
                result = String.valueOf(PrefUtil.getInt(key, Integer.parseInt(defaultValue)));
            } else if (type.equals("long")) {
                result = String.valueOf(PrefUtil.getLong(key, Long.parseLong(defaultValue)));
            } else {
                DebugLog.e("getPrefKey", "not valid type: " + type + " for key: " + key);
            }
        } catch (Exception e) {
            DebugLog.e("getPrefKey", "type and defaultValue not matched: type " + type + " , value "
                    + defaultValue + " for key: " + key);
        }
        return result;
    }

    @JavascriptInterface
    public void CallFromWebClient(Object callInfo) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "CallFromWebClient");
        }
        // callInfo is cast to JSONObject, so any other kind of object throws ClassCastException
        // from that line.
        if (callInfo == null) {
            return;
        }
        String name = null;
        JSONObject jsonObject = (JSONObject) callInfo;
        String number;
        try {
            // number, type and target_slot are required. The two int reads only check that those
            // keys exist and hold integers, and any failure stops the call before dialing.
            number = jsonObject.getString("number");
            jsonObject.getInt("type");
            jsonObject.getInt("target_slot");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        try {
            // name and flag are optional. A failure here is printed, and the call goes on with
            // name left null.
            name = jsonObject.getString("name");
            jsonObject.getInt("flag");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(number)) {
            return;
        }
        if (name != null) {
            name.length();
        }
        TelephonyUtil.callPhone(host.getActivity(), number);
    }

    @JavascriptInterface
    public boolean enableDebugServer() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "enableDebugServer");
        }
        // This method and the next two give the page the debug-server switch, host and port
        // exactly as stored in preferences.
        return PrefUtil.readBoolean("ENABLE_DEBUG_SERVER");
    }

    @JavascriptInterface
    public String debugServer() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "debugServer");
        }
        return PrefUtil.readString("TEST_SERVER");
    }

    @JavascriptInterface
    public int debugPort() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "debugPort");
        }
        return PrefUtil.readInt("TEST_SERVER_PORT");
    }

    @JavascriptInterface
    public void toDistribute(String content, String type, String callback) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "toDistribute");
        }
    }

    @JavascriptInterface
    public void showOff() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "showOff");
        }
    }

    @JavascriptInterface
    public void exchangeTraffic(String amount, String callback) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "exchangeTraffic");
        }
    }

    @JavascriptInterface
    public void startC2CCenter() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "startC2CCenter");
        }
    }

    @JavascriptInterface
    public void startNetworkSetting() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "startNetworkSetting");
        }
        if (host.getActivity() == null) {
            return;
        }
        // Opens the system Wi-Fi settings screen from the host activity without a new-task flag.
        host.getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @JavascriptInterface
    public void voipFeedback(int id) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "voipFeedback");
        }
    }

    @JavascriptInterface
    public String getBuildNumber() {
        // Returns a fixed build string.
        return "20170705163046";
    }

    @JavascriptInterface
    public String getChannelCode() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getChannelCode");
        }
        return PrefUtil.readString("CHANNEL_CODE");
    }

    @JavascriptInterface
    public void gotoVoipFAQ() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "gotoVoipFAQ");
        }
    }

    @JavascriptInterface
    public void gotoFAQ(String faqId) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "gotoFAQ");
        }
    }

    @JavascriptInterface
    public void asyncReportAnswerReward(String reward) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "asyncReportAnswerReward");
        }
    }

    @JavascriptInterface
    public void forwardUrl(String url, String title, int showtabbar) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "forwardUrl " + url);
        }
    }

    @JavascriptInterface
    public void launchActivity(String packageName, String className, String action, String[] category, int flag, String uriString, String[] extraName, String[] extraValue) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "launchActivity");
        }
        if (host.getActivity() == null) {
            return;
        }
        // Each part is applied only when present: an empty action sets none, and a className
        // without packageName targets this app's own package.
        Intent mIntent = new Intent();
        if (!TextUtils.isEmpty(action)) mIntent.setAction(action);
        if (!TextUtils.isEmpty(className)) mIntent.setClassName(TextUtils.isEmpty(packageName) ? host.getActivity().getPackageName() : packageName, className);
        if (category != null) for (int i = 0; i < category.length; i++) {
            mIntent.addCategory(category[i]);
        }
        // -1 means "add no flags". Any other value has the grant-URI bits removed, so 0x10000001
        // becomes 0x10000000 (FLAG_ACTIVITY_NEW_TASK).
        if (flag != -1) mIntent.addFlags(flag & ~GRANT_URI_FLAGS);
        if (!TextUtils.isEmpty(uriString)) mIntent.setData(Uri.parse(uriString));
        // Extras are added only when both arrays are non-null and the same length, and they are
        // paired by index. Arrays of unequal length add no extras at all, rather than a partial
        // set.
        if (extraName != null && extraValue != null && extraName.length == extraValue.length) for (int i = 0; i < extraName.length; i++) {
            mIntent.putExtra(extraName[i], extraValue[i]);
        }
        try {
            host.getActivity().startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // The host activity finishes even when startActivity failed and only printed the
        // exception.
        host.getActivity().finish();
    }

    @JavascriptInterface
    public void downloadApp(String url, String packageName) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "downloadApp");
        }
        DebugLog.e("thread", String.format("downloadApk call thread id:%d, name:%s",
                Long.valueOf(Thread.currentThread().getId()), Thread.currentThread().getName()));
    }

    @JavascriptInterface
    public void startActivity(String nativeObjStr) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "startActivity(String nativeObjStr)");
        }
        if (TextUtils.isEmpty(nativeObjStr)) {
            return;
        }
        JSONObject nativeObj = null;
        try {
            nativeObj = new JSONObject(nativeObjStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (nativeObj == null) {
            return;
        }
        // The expected shape is
        // {"android":{"package":p,"class":c,"params":[{"key":k,"value":v}]}}. Invalid JSON, or a
        // missing "android" object, returns silently.
        JSONObject androidObj = nativeObj.optJSONObject("android");
        if (androidObj == null) {
            return;
        }
        String pkgName = androidObj.optString("package");
        String clsName = androidObj.optString("class");
        Intent intent = new Intent();
        // The class is appended to the package, so "class" must be a suffix: package "com.x" with
        // class ".Main" targets com.x.Main. A missing "class" gives "", and the target is then a
        // class named exactly like the package.
        intent.setComponent(new ComponentName(pkgName, pkgName + clsName));
        JSONArray params = androidObj.optJSONArray("params");
        if (params != null) {
            for (int i = 0; i < params.length(); i++) {
                JSONObject param = params.optJSONObject(i);
                if (param != null) {
                    String key = param.optString("key");
                    String value = param.optString("value");
                    // Entries with an empty key or value are skipped, and every extra is stored as
                    // a string.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        intent.putExtra(key, value);
                    }
                }
            }
        }
        // Unlike the other launch methods, this call has no try block, so an
        // ActivityNotFoundException is thrown out of the bridge call.
        host.getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public void startActivity(String pkgName, String clsName, String action, String[] categoryString, int flag, String uri, String[] extraJson) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface",
                    "startActivity(String pkgName, String clsName, String action, String[] categoryString, int flag, String uri, String[] extraJson)");
        }
        if (host.getActivity() == null) {
            return;
        }
        // Action, class, categories, flags and data follow the same rules as launchActivity, but
        // extras arrive as one JSON string each, and the host activity is not finished afterwards.
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (!TextUtils.isEmpty(clsName)) {
            intent.setClassName(TextUtils.isEmpty(pkgName) ? host.getActivity().getPackageName() : pkgName, clsName);
        }
        if (categoryString != null) {
            for (int i = 0; i < categoryString.length; i++) {
                intent.addCategory(categoryString[i]);
            }
        }
        if (flag != -1) {
            intent.addFlags(flag & ~GRANT_URI_FLAGS);
        }
        if (!TextUtils.isEmpty(uri)) {
            intent.setData(Uri.parse(uri));
        }
        if (extraJson != null && extraJson.length > 0) {
            for (int i = 0; i < extraJson.length; i++) {
                if (!TextUtils.isEmpty(extraJson[i])) {
                    try {
                        // Each entry looks like
                        // {"extraName":"n","extraValue":"5","extraType":"Integer"}, which stores
                        // an int extra 5. All three fields are required, and a missing or empty
                        // one skips that entry.
                        JSONObject extra = new JSONObject(extraJson[i]);
                        String extraName = extra.getString("extraName");
                        String extraValue = extra.getString("extraValue");
                        String extraType = extra.getString("extraType");
                        if (!TextUtils.isEmpty(extraName) && !TextUtils.isEmpty(extraValue) && !TextUtils.isEmpty(extraType)) {
                            // Integer, Boolean, Long and Float are matched case-sensitively, and
                            // any other type stores the value as a string. Boolean.valueOf never
                            // fails: "yes" gives false.
                            if (extraType.equals("Integer")) {
                                intent.putExtra(extraName, Integer.valueOf(extraValue));
                            } else if (extraType.equals("Boolean")) {
                                intent.putExtra(extraName, Boolean.valueOf(extraValue));
                            } else if (extraType.equals("Long")) {
                                intent.putExtra(extraName, Long.valueOf(extraValue));
                            } else if (extraType.equals("Float")) {
                                intent.putExtra(extraName, Float.valueOf(extraValue));
                            } else {
                                intent.putExtra(extraName, extraValue);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            host.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean isPackageInstalled(String name) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "isPackageInstalled");
        }
        return AppUtil.isPackageInstalled(host.getActivity(), name);
    }

    @JavascriptInterface
    public void verifyInvitationCode(String code) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "verifyInvitationCode");
        }
    }

    @JavascriptInterface
    public String getCopiedText() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getCopiedText");
        }
        return null;
    }

    @JavascriptInterface
    public void launchOverseaMainPage() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "launchOverseaMainPage");
        }
    }

    @JavascriptInterface
    public void downloadApkFromTask(String taskId, String encryptedTaskJson, final String taskType, final String targetPackageName, boolean isOHeader, String referFlow) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "downloadApkFromTask");
        }
        if (host.getActivity() == null) {
            return;
        }
    }

    @JavascriptInterface
    public String getWebpageConfigUrl(String tag) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getWebpageConfigUrl " + tag);
        }
        return "";
    }

    @JavascriptInterface
    public boolean needFetchWebpageConfig(String key) {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "needFetchWebpageConfig " + key);
        }
        return false;
    }

    @JavascriptInterface
    public boolean isHongkong() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "isHongkong");
        }
        // The comparison is case-sensitive, so a stored "hk" gives false.
        String isoValue = PrefUtil.readString("COUNTRY_ISO");
        return isoValue.equals("HK");
    }

    @JavascriptInterface
    public int getSdkVersion() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getSdkVersion");
        }
        return Build.VERSION.SDK_INT;
    }

    @JavascriptInterface
    public int getWebpageVersion() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "getWebpageVersion");
        }
        return PrefUtil.readInt("webpage_version_code");
    }

    @JavascriptInterface
    public void permissionSetting() {
        if (DebugLog.DBG) {
            DebugLog.e("CTJavascriptInterface", "permissionSetting" + host.getActivity().getPackageName());
        }
        // Opens the system details screen for this app, where the user can change its permissions.
        // The Intent is started through IntentUtil.launchIntent with the flag argument 0.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + host.getActivity().getPackageName());
        intent.setData(uri);
        IntentUtil.launchIntent(host.getActivity(), intent, 0);
    }

}

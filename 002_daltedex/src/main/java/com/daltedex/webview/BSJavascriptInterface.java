/*
 * Exposes native operations to JavaScript running in a WebView. Pages call the public
 * @JavascriptInterface methods to read device and network state, store typed key/value pairs
 * through PrefUtil, launch activities and services, download and save images, show dialogs and
 * toasts, and start payments. Almost every call goes through mInteraction, which supplies the
 * hosting Activity and the page-navigation hooks. Results that arrive later go back to the page by
 * loading a javascript: URL that names the page's callback into mWebView. Bridge calls arrive on
 * the WebView's bridge thread, not the UI thread, so methods that touch views or the WebView post
 * that work with runOnUiThread, and some downloads run on a new Thread.
 */
package com.daltedex.webview;

import static com.daltedex.utils.debug.TLog.DBG;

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
import com.daltedex.net.android.IAppDownloadCallback;
import com.daltedex.pay.PayCore;
import com.daltedex.pay.PayType;
import com.daltedex.pay.helper.PayCallBack;
import com.daltedex.pay.request.AlipayReq;
import com.daltedex.pay.request.WeChatReq;
import com.daltedex.plugin.OemPluginManager;
import com.daltedex.pref.PrefUtil;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.AppUtil;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.LocateManager;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.ResUtil;
import com.daltedex.utils.SDCardUtil;
import com.daltedex.utils.TelephonyUtil;
import com.daltedex.utils.debug.TLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSJavascriptInterface {

    /**
     * Package whose resources are searched by getIdentifier for the toast strings, and the package
     * name that launchLocalAppByClassName replaces with the host app's own.
     */
    public static final String PACKAGE_NAME_SMART_DIALER = "com.daltedex.smartdialer";
    /**
     * returnType value that makes getSmsHistory and getCallHistory return the list length instead
     * of its entries.
     */
    public static final String TYPE_RETURN_COUNT = "count";
    /**
     * The only message type that sendMessage acts on.
     */
    public static final String MESSAGE_TYPE_SMS = "sms";
    protected static final int TYPE_MONTHLY = 0;

    /**
     * Value reported to pages by getApiLevel.
     */
    public static final int APILEVEL = 37;
    public static final int mApiLevel = 37;
    public static final int mOEMApiLevel = 1;

    /**
     * Type names accepted by storageGetItem, storageSetItem, setKey and getKey; setPrefKey and
     * getPrefKey accept the same names except that integers use "int" in place of
     * PREF_TYPE_INTEGER.
     */
    private static final String PREF_TYPE_STRING = "string";
    private static final String PREF_TYPE_INTEGER = "integer";
    private static final String PREF_TYPE_BOOLEAN = "boolean";
    private static final String PREF_TYPE_LONG = "long";

    /**
     * The URI-permission grant flags; launchActivity and startActivity clear these bits from the
     * flags a page supplies, so a launched intent never carries them from that argument.
     */
    private static final int GRANT_URI_FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION
            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;

    /**
     * Subdirectory under SDCardUtil.getCustomDir where saveImage(url, callback) writes downloaded
     * images.
     */
    private static final String WEB_SEARCH_ALBUM_NAME = "web_search_images";

    private static final String TAG = "BSJavascriptInterface";

    private static final int REQUEST_CODE_SCANNIN = 1;
    private static final int REQUEST_CODE_LOGIN = 2;
    private static final int REQUEST_CODE_UPLOAD = 3;
    /**
     * Request code that goContact passes to startActivityForResult, so the contact-pick result can
     * be told apart in the activity's result handling.
     */
    private static final int REQUEST_CODE_CONTACTS = 4;

    /**
     * Source of the host Activity and navigation hooks; most bridge methods dereference it without
     * a null check, so setCallBack has to run before the page calls anything.
     */
    protected IJavascriptCallbackInterface mInteraction;

    /**
     * Receives the javascript: URLs built from callback names supplied by the page.
     */
    protected WebView mWebView;

    public void setCallBack(IJavascriptCallbackInterface callBack) {
        this.mInteraction = callBack;
    }

    /**
     * Accepts only a BSWebView but keeps it as a plain WebView, since it is only used for loadUrl.
     */
    public void setWebView(BSWebView webView) {
        this.mWebView = webView;
    }

    /**
     * 获取Javascript 接口版本
     */
    @JavascriptInterface
    public int getApiLevel() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getApiLevel");
        }
        return APILEVEL;
    }


    /**
     * 获取电话号码, 返回String类型的号码, 获取不到为空值.
     */
    @JavascriptInterface
    public String getPhoneNumber() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getPhoneNumber");
        }

        // A null number from TelephonyUtil becomes an empty string, so the page always receives a
        // string.
        String number = TelephonyUtil.getAvailablePhoneNumber(mInteraction.getActivity());
        if (number != null) {
            return number;
        }

        return "";
    }

    /**
     * 发送短信
     */
    @JavascriptInterface
    public void sendMessage(String type, String number, String content) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "sendMessage");
        }
        // Any type other than "sms" is ignored without notice.
        if (MESSAGE_TYPE_SMS.equals(type)) {
            IntentUtil.sendMessage(mInteraction.getActivity(), number, content);
        }
    }

    /**
     * 设置Auth Token, Cookie用
     */
    @JavascriptInterface
    public void setAuthToken(String token) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "setAuthToken");
        }

        // An empty or null token returns early and leaves any cookie stored earlier in place.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // Stored as a ready-made cookie value; for example, token "abc" becomes "auth_token=abc;
        // Path=/".
        PrefUtil.setKey("phone_service_cookie", "auth_token=" + token + "; Path=/");
    }

    /**
     * 保存图片到SD卡指定文件
     *
     * @param url: 图片路径
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void saveImage(final String url, final String jsCallbackMethod) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "saveImage");
        }

        final String albumName = WEB_SEARCH_ALBUM_NAME;

        // The fetch, decode and write run on a new thread so the bridge call returns at once; the
        // outcome reaches the page only through the toast and the callback.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = NetworkLocalImageUtil.getImageFromNetwork(url);
                    // If the fetch returns null, data.length throws here, and the catch below
                    // turns that into the failure toast and a false callback.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    String[] components = url.split("/");
                    String fileName = components[components.length - 1];
                    File outputFile = new File(SDCardUtil.getCustomDir(albumName), fileName);
                    NetworkLocalImageUtil.saveFile(bitmap, outputFile);

                    // Asks the media scanner to index the new file so it shows up in media
                    // queries.
                    Uri localUri = Uri.fromFile(outputFile);
                    Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                    mInteraction.getActivity().sendBroadcast(localIntent);

                    mInteraction.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getIdentifier searches PACKAGE_NAME_SMART_DIALER; when the string
                            // isn't found the id is 0, and showToastWithResId then shows nothing.
                            int resId = mInteraction.getActivity().getResources().getIdentifier("jssdk_save_image_success", "string", PACKAGE_NAME_SMART_DIALER);
                            showToastWithResId(resId, Toast.LENGTH_SHORT);
                            if (!TextUtils.isEmpty(jsCallbackMethod)) {
                                // Reports success to the page; for example, callback "onSaved"
                                // loads "javascript:onSaved(true)".
                                mWebView.loadUrl(String.format("javascript:%s(true)", jsCallbackMethod));
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure, whether from the network, decoding, the target directory or the
                    // write, ends here with a false callback.
                    mInteraction.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int resId = mInteraction.getActivity().getResources().getIdentifier("jssdk_save_image_failure", "string", PACKAGE_NAME_SMART_DIALER);
                            showToastWithResId(resId, Toast.LENGTH_SHORT);
                            if (!TextUtils.isEmpty(jsCallbackMethod)) {
                                mWebView.loadUrl(String.format("javascript:%s(false)", jsCallbackMethod));
                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Shows nothing when the id can't be resolved; for example, id 0 from a getIdentifier miss
     * makes getString throw, and that exception is swallowed.
     */
    private void showToastWithResId(int resId, int durationType) {
        String content;
        try {
            content = mInteraction.getActivity().getResources().getString(resId);
        } catch (Exception e) {
            return;
        }
        showToast(content, durationType);
    }

    private void showToast(String content, int durationType) {
        // The last argument to showText is true for every duration except Toast.LENGTH_LONG.
        ToastWidget.getInstance().showText(mInteraction.getActivity(), content, durationType != Toast.LENGTH_LONG);
    }

    /**
     * 打开地图
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openMap(String address) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "openMap");
        }

        // Uri.encode leaves spaces as they are, because " " is passed as the allowed set, and
        // percent-encodes the other reserved characters, so "Main St #5" becomes "geo:0,0?q=Main
        // St %235".
        Uri uri = Uri.parse(String.format("geo:0,0?q=%s", Uri.encode(address, " ")));
        openMapStartup(uri);
    }


    /**
     * ActivityNotFoundException is caught before the general case, so a device with no map handler
     * gets its own message; any other failure shows the generic open-failed message.
     */
    private void openMapStartup(Uri uri) {
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mInteraction.getActivity().startActivity(it);
        } catch (ActivityNotFoundException e) {
            int resId = mInteraction.getActivity().getResources().getIdentifier("jssdk_no_map_install", "string", PACKAGE_NAME_SMART_DIALER);
            showToastWithResId(resId, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            int resId = mInteraction.getActivity().getResources().getIdentifier("jssdk_open_map_failed", "string", PACKAGE_NAME_SMART_DIALER);
            showToastWithResId(resId, Toast.LENGTH_SHORT);
        }
    }

    @JavascriptInterface
    public void backPage() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "backPage");
        }
        // onBackClicked is posted to the UI thread because the bridge call arrives on another
        // thread.
        mInteraction.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInteraction.onBackClicked();
            }
        });
    }

    /* --------------------------------------------------------------------------------------------
     * LocalStorage JS SDK
     * 用于NativeApp对Local Storage Key/Value的操作
     *
     */
    @JavascriptInterface
    public String storageGetItem(String key) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "storageGetItem " + key);
        }
        // Reads through PrefUtil.getKeyString, the counterpart of the untyped storageSetItem(key,
        // value).
        return PrefUtil.getKeyString(key);
    }

    @JavascriptInterface
    public String storageGetItem(String key, String keyType) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "storageGetItem " + key);
        }

        // All values come from Javascript as strings, so the value type has to be
        // distinguished by the given type info.
        //
        // 区分[整形/[长整型]/[布尔型]/[字符串]，仅字符串类型可以无须区分。其余类型需要根据类型接口调用。

        if (keyType.equals("string")) {
            if (DBG) {
                TLog.i("LocalStorage", "get: %s = %s", key, PrefUtil.getKeyString(key));
            }
            return PrefUtil.getKeyString(key);
        } else if (keyType.equals("integer")) {
            if (DBG) {
                TLog.i("LocalStorage", "get: %s = %s", key, String.valueOf(PrefUtil.getKeyInt(key)));
            }
            return String.valueOf(PrefUtil.getKeyInt(key));
        } else if (keyType.equals("boolean")) {
            if (DBG) {
                TLog.i("LocalStorage", "get: %s = %s", key, String.valueOf(PrefUtil.getKeyBoolean(key)));
            }
            return String.valueOf(PrefUtil.getKeyBoolean(key));
        } else if (keyType.equals("long")) {
            if (DBG) {
                TLog.i("LocalStorage", "get: %s = %s", key, String.valueOf(PrefUtil.getKeyLong(key)));
            }
            return String.valueOf(PrefUtil.getKeyLong(key));
        }

        // Returned for any type name outside the four known ones.
        return "";
    }

    @JavascriptInterface
    public void storageSetItem(String key, String value) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "storageSetItem " + key + " " + value);
        }
        // NOTE: values passed from JavaScript are always strings, so they are stored as strings here.
        PrefUtil.setKey(key, value);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void storageSetItem(String key, String value, String keyType) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "storageSetItem " + key + " " + value + ",type: " + keyType);
        }

        // All values come from Javascript as strings, so the value type has to be
        // distinguished by the given type info.
        //
        // 区分[整形/[长整型]/[布尔型]/[字符串]，仅字符串类型可以无须区分。其余类型需要根据类型接口调用。

        switch (keyType) {
            case PREF_TYPE_STRING:
                PrefUtil.setKey(key, value);
                break;
            case PREF_TYPE_INTEGER:
                PrefUtil.setKey(key, Integer.parseInt(value));
                break;
            case PREF_TYPE_BOOLEAN:
                PrefUtil.setKey(key, Boolean.parseBoolean(value));
                break;
            case PREF_TYPE_LONG:
                PrefUtil.setKey(key, Long.parseLong(value));
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public void storageRemoveItem(String key) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "storageRemoveItem " + key);
        }
        PrefUtil.deleteKey(key);
    }
    /* --------------------------------------------------------------------------------------------
     * Location/LBS
     *
     */

    /**
     * 定位
     */
    @JavascriptInterface
    public void locate() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "locate");
        }

        // The update starts on the UI thread and the result arrives later through
        // ILocationCallback; the bridge call itself returns at once with nothing.
        mInteraction.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a LocateManager instance no update is requested and the page is not
                // refreshed.
                if (LocateManager.getInstance() == null) {
                    return;
                }

                LocateManager.getInstance().update(mInteraction.getActivity(),
                        new LocateManager.ILocationCallback() {
                            @Override
                            public void locationUpdate(String cityString, String addressString, double latitude, double longitude) {
                                if (TLog.DBG) {
                                    TLog.e(TAG, "locationUpdate city:" + cityString
                                            + " address:" + addressString + " latitude:"
                                            + latitude + " longitude:" + longitude);
                                }
                                // The located city replaces the saved one only when none is stored
                                // or the stored one is the literal "全国", so any other stored city
                                // is kept.
                                String city = PrefUtil.getKeyString("city");
                                if (TextUtils.isEmpty(city) || city.equals("全国")) {
                                    PrefUtil.setKey("city", cityString);
                                }
                                // Asks the host to refresh with argument 0 after every location
                                // update, whether or not the city changed.
                                mInteraction.onRefresh(0);
                            }
                        });
            }
        });
    }

    /**
     * 获取基站信息
     * <br>
     * 返回格式为：[cid, lac, baseStationId]
     */
    @JavascriptInterface
    public String getCellInfo() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getCellInfo");
        }

        // Stays null if getting the service or the cell location throws, which yields "[0,0,0]".
        CellLocation cl = null;
        try {
            TelephonyManager tm = (TelephonyManager) mInteraction.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            cl = tm.getCellLocation();
        } catch (Exception e) {
        }

        GsmCellLocation gcl = null;
        CdmaCellLocation ccl = null;

        int cid = 0, lac = 0, id = 0;

        // GSM fills the first two slots and CDMA only the third, so a GSM cell with cid 1234 and
        // lac 56 gives "[1234,56,0]"; a null or any other CellLocation type leaves all three at 0.
        if (cl instanceof GsmCellLocation) {
            gcl = (GsmCellLocation) cl;
            cid = gcl.getCid();
            lac = gcl.getLac();
        }

        if (cl instanceof CdmaCellLocation) {
            ccl = (CdmaCellLocation) cl;
            id = ccl.getBaseStationId();
        }

        JSONArray json = new JSONArray()
                .put(cid)
                .put(lac)
                .put(id);

        return json.toString();
    }

    /**
     * 获取底部tab条高度
     */
    @JavascriptInterface
    public int getTabbarHeightInPixels() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getTabbarHeightInPixels");
        }

        return mInteraction.getTabbarHeightInPixels();
    }

    /**
     * 网络是否可用
     */
    @JavascriptInterface
    public boolean isNetworkAvailable() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "isNetworkAvailable");
        }
        return NetUtil.isNetworkAvailable(mInteraction.getActivity());
    }

    /**
     * 定位服务是否可用
     */
    @JavascriptInterface
    public boolean isLocationSerivceAvailable() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "isLocationSerivceAvailable");
        }
        return LocateManager.getInstance().isLocationServiceAvailable();
    }

    @JavascriptInterface
    public void showToast(String text) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "showToast");
        }
        Toast.makeText(mInteraction.getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void onUMengEvent(String eventName) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "onUMengEvent");
        }
    }

    @JavascriptInterface
    public void recordUsage(String scheme, String value, String label) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "recordUsage");
        }

        // The map holds one entry keyed by value with label as its value; for example, ("s",
        // "click", "banner") records {click=banner}, passed to UsageUtil along with "s" and
        // "click".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(value, label);
        UsageUtil.getIns().record(scheme, value, map);
    }

    @JavascriptInterface
    public void appendScenarioNode(String jsonStr) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "appendScenarioNode " + jsonStr);
        }
        try {
            // Copies each top-level key into a string map. getString turns numbers and booleans
            // into text, and nested objects or arrays into their JSON text.
            JSONObject jsonObject = new JSONObject(jsonStr);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
            // An empty object adds nothing; malformed JSON is printed by the catch and dropped.
            if (map == null || map.isEmpty()) {
                return;
            }
            BSWebViewScenarioCollector.addWebNode(mInteraction.getActivity(), map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void callPhoneLevel4(String number, String label, boolean direct) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "callPhoneLevel4 " + number + " " + label + " " + direct);
        }

        // An empty or null number places no call.
        if (TextUtils.isEmpty(number)) {
            return;
        }

        TelephonyUtil.callPhone(mInteraction.getActivity(), number, label);

    }

    @JavascriptInterface
    public String getNetName() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getNetName");
        }
        return NetUtil.getNetName(mInteraction.getActivity());
    }

    @JavascriptInterface
    public void removeTabMark(String tabName) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "removeTabMark");
        }
    }

    @JavascriptInterface
    public boolean hasTabMark(String tabName) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "hasTabMark");
        }
        return false;
    }

    @JavascriptInterface
    public void setChooseCity(String city) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "setChooseCity");
        }
    }

    @JavascriptInterface
    public boolean isDualSimPhone() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "isDualSimPhone");
        }
        return false;
    }

    @JavascriptInterface
    public int getReadySim() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getReadySim");
        }

        return 1;
    }

    @JavascriptInterface
    public int getDefaultSimCard() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getDefaultSimCard");
        }

        return 1;
    }

    @JavascriptInterface
    public void downloadApk(String paramStr) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "downloadApk");
        }
    }


    /**
     * Any installed version matches when versionCode is empty or null. Otherwise versionCode must
     * equal the decimal text of PackageInfo.versionCode exactly, so an installed 120 matches "120"
     * but not "0120" or "120.0".
     */
    @JavascriptInterface
    public boolean isInstalled(String pkgName, String versionCode) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "isInstalled");
        }

        PackageManager pm = mInteraction.getActivity().getApplicationContext().getPackageManager();
        PackageInfo packageInfo;
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, and
            // the catch below returns false.
            packageInfo = pm.getPackageInfo(pkgName, 0);

            if (packageInfo == null) {
                return false;
            }

            if (!TextUtils.isEmpty(versionCode)) {
                if (String.valueOf(packageInfo.versionCode).equals(versionCode)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @JavascriptInterface
    public void launchLocalApp(String packageName, String intentAction,
                               String intentData, String paramStr, boolean isStartService) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "launchLocalApp");
        }

        mInteraction.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent intent = IntentUtil.getLaunchLocalAppIntent(mInteraction.getActivity(),
                        packageName, intentAction, null,
                        intentData, null,
                        paramStr, null);
                // null when the app is not installed or has no launcher screen
                if (intent == null) {
                    return;
                }

                // isStartService sends the same intent to startService instead; only the activity
                // path adds FLAG_ACTIVITY_NEW_TASK and catches ActivityNotFoundException.
                if (isStartService) {
                    mInteraction.getActivity().startService(intent);
                } else {

                    try {

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mInteraction.getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void launchLocalAppByClassName(String packageName, String className
            , String intentData, String paramStr, boolean isStartService) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "launchLocalAppByClassName");
        }

        // A request for the smart-dialer package is redirected to the host app's own package, and
        // the one listed class name is rewritten to its com.daltedex.touchlife counterpart. Both
        // arguments must be non-null here because equals is called on them.
        if (packageName.equals(PACKAGE_NAME_SMART_DIALER)) {
            packageName = mInteraction.getActivity().getPackageName();
        }

        if (className.equals("com.daltedex.smartdialer.touchlife.TouchLifePageActivity")) {
            className = "com.daltedex.touchlife.TouchLifePageActivity";
        }

        // Both parameters may have been reassigned above, so final copies are needed for the
        // anonymous Runnable to capture them.
        final String finalPackageName = packageName;
        final String finalClassName = className;

        mInteraction.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent intent = IntentUtil.getLaunchLocalAppIntent(mInteraction.getActivity(),
                        finalPackageName, null, finalClassName,
                        intentData, null,
                        paramStr, null);
                // null when the app is not installed or has no launcher screen
                if (intent == null) {
                    return;
                }

                if (isStartService) {
                    mInteraction.getActivity().startService(intent);
                } else {

                    try {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mInteraction.getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void scanQRCode() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "scanQRCode");
        }
    }

    @JavascriptInterface
    public void setRightTopMenu(String content, boolean show) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "setRightTopMenu");
        }
    }

    @JavascriptInterface
    public void alipay(String paramStr, final String jsCallbackMethod) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "alipay");
        }
        Log.e("CTJavascriptparams", paramStr);
        final String params = paramStr;
        final String callback = jsCallbackMethod;
        // Payment starts on the UI thread, and the result string is passed to the page callback
        // after quoteJs escapes it.
        mInteraction.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TLog.d("WebViewClient", "proxy reset");
                // The proxy is reset before PayCore.asynPay runs, so the payment request starts
                // after that reset.
                ProxyUtil.disableProxy(mInteraction.getActivity(), mInteraction.getActivity().getApplicationInfo().className);
                PayCore.asynPay(PayType.AliPay, new AlipayReq(mInteraction.getActivity(), params), new PayCallBack() {
                    @Override
                    public void onFinished(String ret) {
                        if (DBG) {
                            TLog.i(getClass(), "javascript:" + callback + "('" + ret + "')");
                        }
                        // For example, ret "a'b" with callback "onPay" loads
                        // "javascript:onPay('a\'b')".
                        mWebView.loadUrl("javascript:" + callback + "(" + quoteJs(ret) + ")");
                    }
                });
            }
        });
    }

    /** ret as a single-quoted JavaScript string, with backslashes, quotes and line breaks escaped. */
    private static String quoteJs(String ret) {
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. A null ret becomes the text "null", which gives 'null'.
        return "'" + String.valueOf(ret).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'";
    }

    @JavascriptInterface
    public String getBackForwardList() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getBackForwardList");
        }
        return mInteraction.getBackForwardList();
    }

    @JavascriptInterface
    public String getTabbarRedPointInfo() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getTabbarRedPointInfo");
        }
        return "";
    }

    @JavascriptInterface
    public void delTabbarRedPointInfo(String requestType) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "delTabbarRedPointInfo");
        }
    }


    @JavascriptInterface
    public void locateGpsFirst(String geoName) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "locateGpsFirst");
        }
        // Behaves exactly like locate().
        this.locate();
    }

    @JavascriptInterface
    public void backWithRefresh(boolean forceRefresh) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "backWithRefresh");
        }
        this.mInteraction.backWithRefresh(forceRefresh);
    }

    @JavascriptInterface
    public void saveFixedPage(String url) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "saveFixedPage");
        }
        this.mInteraction.addFixedPage(url);
    }

    @JavascriptInterface
    public void goBackOrForward(int nPages, boolean refresh) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "goBackOrForward");
        }
        this.mInteraction.goBackOrForward(nPages, refresh);
    }

    @JavascriptInterface
    public void removeAllAfterPage(String url) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "removeAllAfterPage");
        }
        this.mInteraction.removeAllAfterPage(url);
    }

    @JavascriptInterface
    public void refreshPageWithIndex(int nPages) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "refreshPageWithIndex");
        }
        this.mInteraction.refreshPageWithIndex(nPages);
    }

    @JavascriptInterface
    public String getSimOperator(int simId) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getSimOperator");
        }
        // Returns the stored SIM_OPERATOR preference, whatever simId is given.
        return PrefUtil.getKeyString("SIM_OPERATOR");
    }

    @JavascriptInterface
    public String getNetworkOperator(int simId) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getNetworkOperator");
        }
        // Returns the stored NETWORK_OPERATOR preference, whatever simId is given.
        return PrefUtil.getKeyString("NETWORK_OPERATOR");
    }

    @JavascriptInterface
    public void sendSMSMessage(String number, String content) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "sendSMSMessage");
        }
        // Sends without the message-type check that sendMessage applies.
        IntentUtil.sendMessage(this.mInteraction.getActivity(), number, content);
    }

    @JavascriptInterface
    public void delRedPoint(String jsId) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "delRedPoint");
        }
    }

    @JavascriptInterface
    public void delRedPointSingle(String singleItemId) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "delRedPointSingle");
        }
    }

    @JavascriptInterface
    public void weixinpay(String paramStr, final String jsCallbackMethod) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "weixinpay");
        }
        // jsCallbackMethod goes both into the WeChatReq and into the result handler below.
        PayCore.asynPay(PayType.WeChatPay,
                new WeChatReq(this.mInteraction.getActivity(), paramStr, jsCallbackMethod),
                new PayCallBack() {
                    @Override
                    public void onFinished(final String ret) {
                        if (DBG) {
                            Log.e("kim", "weixinpay onFinished: " + jsCallbackMethod + " " + ret);
                        }
                        // The finish callback switches to the UI thread before it loads the
                        // callback URL into the WebView.
                        mInteraction.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:" + jsCallbackMethod + "(" + quoteJs(ret) + ")");
                            }
                        });
                    }
                });
    }

    @JavascriptInterface
    public boolean isWXPaySupported() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "isWXPaySupported " + OemPluginManager.getInstance().isShareSdkEnabled());
        }
        return OemPluginManager.getInstance().isShareSdkEnabled();
    }

    @JavascriptInterface
    public boolean isWXAppInstalled() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "isWXAppInstalled " + OemPluginManager.getInstance().isWeixinPayEnabled());
        }
        return OemPluginManager.getInstance().isWeixinPayEnabled();
    }

    @JavascriptInterface
    public void setOpenOrCloseXinGePush(boolean flag) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "setOpenOrCloseXinGePush");
        }
    }

    @JavascriptInterface
    public void delRedPointForXinGe(String singleItemId) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "delRedPointSingleForXinGe");
        }
    }

    @JavascriptInterface
    public void goContact(String contactName, final String jsCallbackMethod) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "goContact");
        }

        mInteraction.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback name is stored before the picker starts, so it is already in place
                // when the picked contact comes back with REQUEST_CODE_CONTACTS.
                mInteraction.setContactCallback(jsCallbackMethod);
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                mInteraction.getActivity().startActivityForResult(intent, REQUEST_CODE_CONTACTS);
            }
        });
    }

    @JavascriptInterface
    public boolean isOnlineApk() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "isOnlineApk");
        }
        return false;
    }

    @JavascriptInterface
    public boolean isMainTabYellowPage() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "isMainTabYellowPage");
        }
        return this.mInteraction.isMainTabYellowPage();
    }

    @JavascriptInterface
    public void backRefreshIndexRedPoint(String jsRequestType) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "backRefreshIndexRedPoint");
        }
    }

    @JavascriptInterface
    public void openUrlInBrowser(String url) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "openUrlInBrowser");
        }
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Any failure, such as a null URL or no activity to handle it, is only logged.
            i.setData(Uri.parse(url));
            this.mInteraction.getActivity().startActivity(i);
        } catch (Exception e) {
            TLog.e("openUrlInBrowser", "fail to open target url: " + url);
        }
    }

    @JavascriptInterface
    public void saveImageIfNotExist(final String url, final String saveName, final String savePath) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "saveImageIfNotExist");
        }
        // savePath is joined under the app's files directory; for example, savePath "icons" and
        // saveName "a.png" target files/icons/a.png.
        String filePath = mInteraction.getActivity().getFilesDir().getAbsolutePath() + "/" + savePath;
        try {
            // The canonical form resolves "..", so savePath "../x" or saveName "../../b" resolves
            // outside files/ and the method returns without saving. The trailing separator stops a
            // sibling such as "files2" from matching the prefix.
            String basePath = mInteraction.getActivity().getFilesDir().getCanonicalPath() + File.separator;
            if (!new File(filePath, saveName).getCanonicalPath().startsWith(basePath)) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        boolean flag;
        // isDirectory is false both when the path is missing and when a plain file occupies it; in
        // the second case mkdirs fails and the method returns.
        File dir = new File(filePath);
        if (dir.isDirectory()) {
            File file = new File(filePath, saveName);
            if (file.exists() && file.isFile()) { // 文件已经存在，不需要保存
                return;
            }
        } else {
            flag = dir.mkdirs();
            if (!flag) { // 如果无法创建文件夹，则不需要做下面的事情
                return;
            }
        }
        final String saveDir = filePath;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] image = NetworkLocalImageUtil.getImageFromNetwork(url);
                    // A null fetch result saves nothing.
                    if (image == null) {
                        return;
                    }
                    Bitmap b = BitmapFactory.decodeByteArray(image, 0, image.length);
                    File file = new File(saveDir, saveName);
                    NetworkLocalImageUtil.saveFile(b, file);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure, a file left at the target, possibly half written, is deleted
                    // so a later call doesn't skip it as already saved.
                    File file = new File(saveDir, saveName);
                    if (file.exists() && file.isFile()) {
                        if (!file.delete()) {
                            TLog.w(TAG, "delete file " + file + " error.");
                        }
                    }
                }
            }
        })).start();
    }

    @JavascriptInterface
    public boolean createFuWuHaoOrder(String param) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "createFuWuHaoOrder");
        }
        return true;
    }

    @JavascriptInterface
    public void tryShare(String param, final String rspCallback) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "tryShare");
        }
    }

    @JavascriptInterface
    public void outputJsLog(String text) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "outputJsLog");
        }
        // Prefixing "" turns a null text into the string "null".
        TLog.i("BSJavascriptInterface", "" + text);
    }

    @JavascriptInterface
    public void setKey(String name, String value, String type) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "setKey " + name + " " + value);
        }

        // Uses the same type names as storageSetItem. A value that fails to parse throws
        // NumberFormatException, an unknown type stores nothing, and a null type throws.
        if (type.equals(PREF_TYPE_BOOLEAN)) {
            PrefUtil.setKey(name, Boolean.parseBoolean(value));
        } else if (type.equals(PREF_TYPE_INTEGER)) {
            PrefUtil.setKey(name, Integer.parseInt(value));
        } else if (type.equals(PREF_TYPE_LONG)) {
            PrefUtil.setKey(name, Long.parseLong(value));
        } else if (type.equals(PREF_TYPE_STRING)) {
            PrefUtil.setKey(name, value);
        }
    }

    @JavascriptInterface
    public String getKey(String name, String defaultValue, String type) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getKey " + name);
        }
        // defaultValue is parsed for the chosen type before the read, so type "integer" with
        // defaultValue "" throws NumberFormatException; an unknown type returns null.
        if (type.equals(PREF_TYPE_BOOLEAN)) {
            return String.valueOf(PrefUtil.getKeyBoolean(name, Boolean.parseBoolean(defaultValue)));
        } else if (type.equals(PREF_TYPE_INTEGER)) {
            return String.valueOf(PrefUtil.getKeyInt(name, Integer.parseInt(defaultValue)));
        } else if (type.equals(PREF_TYPE_LONG)) {
            return String.valueOf(PrefUtil.getKeyLong(name, Long.parseLong(defaultValue)));
        } else if (type.equals(PREF_TYPE_STRING)) {
            return String.valueOf(PrefUtil.getKeyString(name, defaultValue));
        }
        return null;
    }

    @JavascriptInterface
    public String getSmsHistory(String returnType, String classifyType, String MessageCount) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getSmsHistory");
        }
        // returnType "count" returns only the length; otherwise MessageCount is parsed, and -1
        // means the whole list.
        JSONArray smsList = handleSmsData(classifyType);
        if (returnType.equals(TYPE_RETURN_COUNT)) {
            return String.valueOf(smsList.length());
        }
        int count = Integer.parseInt(MessageCount);
        if (count == -1) {
            return smsList.toString();
        }
        try {
            // Other counts are capped at the list length, so 5 against 3 entries gives 3. A
            // negative count other than -1, such as -2, gives "[]" because the loop never runs.
            int countSize = count > smsList.length() ? smsList.length() : count;
            JSONArray jsonSms = new JSONArray();
            for (int i = 0; i < countSize; i++) {
                jsonSms.put(smsList.getJSONObject(i));
            }
            return jsonSms.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @JavascriptInterface
    private JSONArray handleSmsData(String classifyType) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "handleSmsData");
        }
        return new JSONArray();
    }

    @JavascriptInterface
    public String getCallHistory(String returnType, String classifyType, String callCount) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getCallHistory");
        }
        // The count, -1 and capping rules are the same as in getSmsHistory, applied to the
        // call-log list.
        JSONArray callLogList = handleCallLogData(classifyType);
        if (returnType.equals(TYPE_RETURN_COUNT)) {
            return String.valueOf(callLogList.length());
        }
        int count = Integer.parseInt(callCount);
        if (count == -1) {
            return callLogList.toString();
        }
        try {
            int countSize = count > callLogList.length() ? callLogList.length() : count;
            JSONArray jsonCall = new JSONArray();
            for (int i = 0; i < countSize; i++) {
                jsonCall.put(callLogList.getJSONObject(i));
            }
            return jsonCall.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @JavascriptInterface
    private JSONArray handleCallLogData(String classifyType) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "handleCallLogData " + classifyType);
        }
        return new JSONArray();
    }

    @JavascriptInterface
    public void selectAllAccounts() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "selectAllAccounts");
        }
    }

    @JavascriptInterface
    public void launchApp(String desPackage, String jsonStr) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "launchApp " + desPackage);
        }
        Intent intent = new Intent();
        // jsonStr is split on '$' (escaped because $ is a regex anchor). The first token names an
        // activity class resolved against this app's package, because setClassName is given a
        // Context. The tokens after it are key/value pairs put as string extras, and an unpaired
        // last token is dropped. For example, "com.x.A$k1$v1$k2" starts com.x.A with k1=v1.
        // desPackage is only logged.
        String[] tmp = jsonStr.split("\\$");
        intent.setClassName(mInteraction.getActivity(), tmp[0]);
        for (int i = 1; i + 1 < tmp.length; i += 2) {
            intent.putExtra(tmp[i], tmp[i + 1]);
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mInteraction.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void launchOutsideApp(String desPackage, String desName) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "launchOutsideApp " + desPackage);
        }
        try {
            Intent it = new Intent();
            // desPackage and desName form an explicit component; if no such activity exists, the
            // failure is dropped without a log.
            ComponentName comp = new ComponentName(desPackage, desName);
            it.setComponent(comp);
            it.addCategory(Intent.CATEGORY_DEFAULT);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mInteraction.getActivity().startActivity(it);
        } catch (ActivityNotFoundException e) {
        }
    }

    @JavascriptInterface
    public void launchActivityWithAction(String activityAction) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "launchActivityWithAction " + activityAction);
        }
        // Implicit intent with only the action; if nothing handles it, the failure is printed.
        Intent it = new Intent(activityAction);
        try {
            mInteraction.getActivity().startActivity(it);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    private Bitmap getCaptureBitmap() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getCaptureBitmap");
        }
        return null;
    }

    public final static int mClientVersion = 5781;

    public String getVersion() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getVersion");
        }
        return String.valueOf(mClientVersion);
    }

    /**
     * Records a single {key=record} entry under the fixed "phone_service_usage" and
     * "phone_service_usage_tracking" names.
     */
    public void record(String key) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "record " + key);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, "record");
        UsageUtil.getIns().record("phone_service_usage", "phone_service_usage_tracking", map);
    }

    public void recordUsage(String key) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "recordUsage " + key);
        }

        // key is a JSON object whose top-level pairs are recorded with their JSON value types; an
        // empty or null string records nothing, and malformed JSON is printed.
        if (key == null || key.length() == 0) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(key);
            Iterator<String> it = obj.keys();
            String next = null;
            Object va = null;
            Map<String, Object> map = new HashMap<String, Object>();
            while (it.hasNext()) {
                next = it.next();
                va = obj.get(next);
                map.put(next, va);
            }
            UsageUtil.getIns().record("phone_service_usage", "phone_service_usage_tracking", map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getManufactor() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getManufactor");
        }
        // Lowercased with Locale.US so the result doesn't depend on the device locale's casing
        // rules.
        return Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    @JavascriptInterface
    public int getOSVersion() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getOSVersion");
        }
        return Build.VERSION.SDK_INT;
    }

    @JavascriptInterface
    public String getOSName() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getOSName");
        }
        String result = "";
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection; if
            // the class or method can't be found or invoked, the result stays "".
            Class c = Class.forName("android.os.SystemProperties");
            Method getTEST = c.getMethod("get", String.class);
            // get is static, so the receiver is null; any String the property returns is passed
            // back unchanged.
            Object rs = getTEST.invoke(null, new Object[]{"ro.build.version.emui"});

            if (rs != null && rs instanceof String) {
                result = (String) rs;
            }
        } catch (ClassNotFoundException e) {
            // Ignore
        } catch (NoSuchMethodException e) {
            // Ignore
        } catch (IllegalAccessException e) {
            // Ignore
        } catch (InvocationTargetException e) {
            // Ignore
        }
        return result;
    }

    @JavascriptInterface
    public boolean isDualSim() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "isDualSim");
        }
        return false;
    }

    @JavascriptInterface
    public void launchSettingDetail(String PkgName) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "launchSettingDetail " + PkgName);
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uri.fromParts builds package:<PkgName>, the form that
        // ACTION_APPLICATION_DETAILS_SETTINGS is given here.
        intent.setData(android.net.Uri.fromParts("package", PkgName, null));
        mInteraction.getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public void performHomeClick() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "performHomeClick");
        }
        // Starts the home screen in a new task; the activity hosting the WebView is not finished.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        mInteraction.getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public void popToRoot() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "popToRoot");
        }
    }

    @JavascriptInterface
    public String init() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "init");
        }
        return "";
    }

    @JavascriptInterface
    public void share(String hint) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "share " + hint);
        }
    }

    @JavascriptInterface
    public void takeOverSys(boolean command, boolean flag1, boolean flag2, boolean flag3) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "takeOverSys");
        }
    }

    @JavascriptInterface
    public boolean canTakeOver() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "canTakeOver");
        }
        return false;
    }

    @JavascriptInterface
    public boolean isInternationalRoaming() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "isInternationalRoaming");
        }
        return false;
    }

    @JavascriptInterface
    public boolean isNewInstall() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "isNewInstall");
        }
        return true;
    }

    @JavascriptInterface
    public void doTask(String json) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "doTask " + json);
        }
    }

    @JavascriptInterface
    public void dialerRecord(String scheme, String key) {

        if (DBG) {
            TLog.e("CTJavascriptInterface", "dialerRecord");
        }

        // Both scheme and key must be non-empty, and key must parse as a JSON object with at least
        // one pair; otherwise nothing is recorded.
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(key)) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(key);
            Iterator<String> it = obj.keys();
            String next = null;
            Object va = null;
            Map<String, Object> map = new HashMap<String, Object>();
            while (it.hasNext()) {
                next = it.next();
                va = obj.get(next);
                map.put(next, va);
            }
            if (map.size() == 0) {
                return;
            }
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("json value: " + key);
                sb.append(", map: " + map.toString());
            }
            // The page-supplied scheme goes where recordUsage(String) uses the fixed
            // "phone_service_usage_tracking".
            UsageUtil.getIns().record("phone_service_usage", scheme, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showDialog(String jsonStr) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "showDialog " + jsonStr);
        }
        try {
            JSONObject obj = new JSONObject(jsonStr);
            Iterator<String> it = obj.keys();
            String next = null;
            // Defaults are title "提示", an empty message and empty button texts, no callbacks and
            // positive_only true, so a negative button appears only when the JSON sets
            // positive_only to false. Unknown keys are ignored.
            String titleText = "提示";
            String massageText = "";
            boolean positive_only = true;
            String positive_text = "";
            String positive_cb = null;
            String negative_text = "";
            String negative_cb = null;

            while (it.hasNext()) {
                next = it.next();
                if ("message".equals(next)) {
                    massageText = obj.getString(next);
                } else if ("title".equals(next)) {
                    titleText = obj.getString(next);
                } else if ("positive_only".equals(next)) {
                    positive_only = obj.getBoolean(next);
                } else if ("positive_text".equals(next)) {
                    positive_text = obj.getString(next);
                } else if ("positive_cb".equals(next)) {
                    positive_cb = obj.getString(next);
                } else if ("negative_text".equals(next)) {
                    negative_text = obj.getString(next);
                } else if ("negative_cb".equals(next)) {
                    negative_cb = obj.getString(next);
                }
            }
            // Malformed JSON, or a recognized key whose value can't be read as its type, means no
            // dialog is shown.
            showDialog(massageText, titleText, positive_only, positive_text, positive_cb, negative_text, negative_cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void showDialog(final String messageText, final String titleText, final boolean positiveOnly, final String positiveText, final String positiveCb,
                           final String negativeText, final String negativeCb) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "showDialog");
        }

        // Built on the UI thread, so that the buttons' loadUrl calls run there too.
        mInteraction.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mInteraction.getActivity());
                // The title and message are string resource names or plain text, such as the default title.
                int titleId = ResUtil.getStringId(mInteraction.getActivity(), titleText);
                int messageId = ResUtil.getStringId(mInteraction.getActivity(), messageText);
                builder.setTitle(titleId != 0 ? mInteraction.getActivity().getString(titleId) : titleText);
                builder.setMessage(messageId != 0 ? mInteraction.getActivity().getString(messageId) : messageText);
                // The positive button is added when either a label or a callback is given.
                if (!TextUtils.isEmpty(positiveText) || !TextUtils.isEmpty(positiveCb)) {
                    builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!TextUtils.isEmpty(positiveCb)) {
                                // The callback text runs as given; for example, positiveCb
                                // "onOk()" loads "javascript:onOk()". It is passed as a format
                                // argument, so a % in it is not interpreted.
                                mWebView.loadUrl(String.format("javascript:%s", positiveCb));
                            }
                            dialog.dismiss();
                        }
                    });
                }
                // The negative button depends only on positiveOnly, even when its label and its
                // callback are both empty.
                if (!positiveOnly) {
                    builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!TextUtils.isEmpty(negativeCb)) {
                                mWebView.loadUrl(String.format("javascript:%s", negativeCb));
                            }
                            dialog.dismiss();
                        }
                    });
                }
                final AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }


    @JavascriptInterface
    public void share(String info, String jsonStr) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "share");
        }

        if (mInteraction.getActivity() == null) {
            return;
        }

    }


    @JavascriptInterface
    public String getPasteContent() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getPasteContent");
        }
        ClipboardManager cmb = (android.text.ClipboardManager) mInteraction.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = cmb.getText();
        // A null clipboard text is returned as "".
        return text == null ? "" : text.toString();
    }

    @JavascriptInterface
    public void go(int step) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "go");
        }
        // For step -1, backWithRefresh(true) runs on the calling thread before backPage posts
        // onBackClicked to the UI thread, so the host receives the refresh request first.
        if (step == 0)
            mInteraction.goBackOrForward(step, true);
        else if (step == -1) {

            backWithRefresh(true);
            backPage();

        } else
            mInteraction.goBackOrForward(step, false);
    }

    @JavascriptInterface
    public int getClientVersion() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getClientVersion");
        }
        return mClientVersion;
    }

    @JavascriptInterface
    public boolean copyToClipboard(String text) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "copyToClipboard " + text);
        }

        ClipboardManager clipboard = (ClipboardManager) mInteraction.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        // Returns true whenever setText returns without throwing.
        return true;
    }

    @JavascriptInterface
    public void setTaskDoneList(int taskid) throws JSONException {
        final String key = "task_done_list";
        final String TAG_TASK_DONE = "sam";

        String one = PrefUtil.getKeyString(key);  //json数组格式 [1, 211, 67, ..]
        if (DBG) {
            TLog.i(TAG_TASK_DONE, "task done list is: " + one + "; set task done " + taskid);
        }

        boolean firstTime = true;

        // The stored list is a JSON array of task ids, and taskid is appended only when it is
        // absent. For example, "[1,211]" with 67 becomes "[1,211,67]", and with 211 it is written
        // back unchanged.
        if (!TextUtils.isEmpty(one)) {
            JSONArray arr = new JSONArray(one);
            final int length = arr.length();
            for (int i = 0; i < length; i++) {
                // Every stored element must be an Integer for this cast; malformed stored JSON
                // throws JSONException out of the method, as declared.
                if ((Integer) arr.get(i) == taskid) {
                    firstTime = false;
                    break;
                }
            }

            if (firstTime) {
                arr.put(taskid);
            }

            PrefUtil.setKey(key, arr.toString());
        } else {
            // When no list is stored yet, a one-element array such as "[67]" is written.
            ArrayList<Integer> taskList = new ArrayList<Integer>();  //新建数组
            taskList.add(taskid);  //加入本次刚完成的任务
            JSONArray arr = new JSONArray(taskList);  //转换为json array 对象
            PrefUtil.setKey(key, arr.toString());
        }
    }

    /**
     * 调用电话应用拨打号码入口
     */
    @JavascriptInterface
    public void skipToNormalCall() {
        TLog.e(TAG, "skipToNormalCall");
        // ACTION_DIAL opens the dialer without placing a call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mInteraction.getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public int getOEMApiLevel() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getOMEApiLevel");
        }
        return 1;
    }

    @JavascriptInterface
    public void restart() {
    }

    @JavascriptInterface
    public String getContentProviderDomain() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getContentProviderDomain");
        }

        return "com.daltedex.phoneservice.webview";
    }

    @JavascriptInterface
    public String getServerIp() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getServerIp");
        }

        return "ws2.host.example:80";
    }

    @JavascriptInterface
    public void switchSkin(String skinName) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "switchSkin");
        }
    }

    @JavascriptInterface
    public void removeTabMark() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "removeTabMark");
        }
    }

    /**
     * 保存图片到指定文件
     *
     * @param url:      图片路径
     * @param filename: 文件名
     * @param path:     保存目录，须在应用的 files 目录内，否则不保存并回调 false
     */
    @JavascriptInterface
    public boolean saveImage(String url, String filename, String path, final String jsCallbackMethod) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "saveImage");
        }

        String retStr = "(true)";
        boolean ret = false;
        try {
            // Runs on the calling bridge thread, so the download holds up the page's call until it
            // finishes; the result is both returned and sent through the callback.
            byte[] data = NetworkLocalImageUtil.getImageFromNetwork(url);

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // path is used as given, not joined to the files directory, and the save happens only
            // when the canonical result lies inside that directory. For example, <filesDir>/img
            // with "a.png" passes, while "/sdcard", or a filename whose "../" leaves the
            // directory, fails.
            File outputFile = new File(path, filename);
            if (outputFile.getCanonicalPath().startsWith(mInteraction.getActivity().getFilesDir().getCanonicalPath() + File.separator)) {
                ret = NetworkLocalImageUtil.saveFile(bitmap, outputFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed save, a target outside files/, or any exception reports false.
        if (!ret) {
            retStr = "(false)";
        }

        final String finalRet = retStr;
        // The callback runs only when one is named, and it runs on the UI thread, for example
        // "javascript:onSave(false)".
        if (!TextUtils.isEmpty(jsCallbackMethod)) {
            mInteraction.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:" + jsCallbackMethod + finalRet);
                }
            });
        }

        return ret;
    }

    @JavascriptInterface
    public void backHome() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "backHome");
        }
        mInteraction.backHome();
    }

    /**
     * 根据*type storageKey storageValue* 拷贝到 SharedPreference 中
     *
     * @param storageKey:   确定唯一的key，设置取出sharedpreference都是确定的
     * @param type:         设置存进sharedpreference的value的格式
     * @param storageValue: 设置的value
     */
    @JavascriptInterface
    public void setPrefKey(String storageKey, String type, String storageValue) {
        try {
            // Type names here are "string", "boolean", "int" and "long". A value that doesn't
            // parse is only logged and nothing is stored.
            if (type.equals(PREF_TYPE_STRING)) {
                PrefUtil.setKey(storageKey, storageValue);
            } else if (type.equals(PREF_TYPE_BOOLEAN)) {
                PrefUtil.setKey(storageKey, Boolean.parseBoolean(storageValue));
            } else if (type.equals("int")) {
                PrefUtil.setKey(storageKey, Integer.parseInt(storageValue));
            } else if (type.equals(PREF_TYPE_LONG)) {
                PrefUtil.setKey(storageKey, Long.parseLong(storageValue));
            } else {
                TLog.e("setPrefKey", "not valid key type: " + type);
            }
        } catch (Exception e) {
            TLog.e("setPrefKey", "type and value not matched: type " + type + " , value " + storageValue);
        }
    }

    /**
     * 根据*type storageKey defaultValue*从SharedPreference 中取正确的value
     *
     * @param storageKey: 设置好的key
     * @param type:       设置的存储时的格式
     * @param defValue:   取出产生异常时的默认值
     */
    @JavascriptInterface
    public String getPrefKey(String storageKey, String type, String defValue) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getPrefKey");
        }

        // Returns null for an unknown type or when defValue doesn't parse for the type, for
        // example type "int" with defValue "abc".
        String ret = null;
        try {
            if (type.equals(PREF_TYPE_STRING)) {
                ret = PrefUtil.getKeyString(storageKey, defValue);
            } else if (type.equals(PREF_TYPE_BOOLEAN)) {
                ret = String.valueOf(PrefUtil.getKeyBoolean(storageKey, Boolean.parseBoolean(defValue)));
            } else if (type.equals("int")) {
                ret = String.valueOf(PrefUtil.getKeyInt(storageKey, Integer.parseInt(defValue)));
            } else if (type.equals(PREF_TYPE_LONG)) {
                ret = String.valueOf(PrefUtil.getKeyLong(storageKey, Long.parseLong(defValue)));
            } else {
                TLog.e("getPrefKey", "not valid type: " + type + " for key: " + storageKey);
            }
        } catch (Exception e) {
            TLog.e("getPrefKey", "type and defaultValue not matched: type " + type + " , value " + defValue + " for key: " + storageKey);
        }

        return ret;
    }

    @JavascriptInterface
    public void CallFromWebClient(Object param) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "CallFromWebClient");
        }

        // The cast below requires param to be a JSONObject.
        if (param == null) {
            return;
        }

        String phoneNumber = null;
        String tipsName = null;
        int placeType = -1;
        int placeTarget = -1;
        int tabFlag = -1;

        JSONObject result = (JSONObject) param;

        try {
            // number, type and target_slot are required; if any one is missing or of the wrong
            // type, no call is placed.
            phoneNumber = result.getString("number");
            placeType = result.getInt("type");
            placeTarget = result.getInt("target_slot");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            // name and flag are optional but are read in one block, so a missing name also leaves
            // tabFlag at -1 even when flag is present.
            tipsName = result.getString("name");
            tabFlag = result.getInt("flag");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        // An absent or empty name falls back to the number; for example, number "12345" with no
        // name uses "12345" as the label.
        tipsName = ((tipsName != null) && (tipsName.length() > 0)) ? tipsName : phoneNumber;

        TelephonyUtil.callPhone(mInteraction.getActivity(), phoneNumber, tipsName);

    }

    @JavascriptInterface
    public void setOpenOrCloseGetuiPush(boolean flag) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "setOpenOrCloseGetuiPush");
        }
    }

    @JavascriptInterface
    public void delRedPointSingleForXinGe(String jsId) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "delRedPointSingleForXinGe");
        }
    }

    @JavascriptInterface
    public void startSuperSearchActivity() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "startSuperSearchActivity");
        }
    }

    @JavascriptInterface
    public void tryShareWithReference(int entranceId, final String rspCallback) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "tryShareWithReference");
        }
    }

    @JavascriptInterface
    public void queryShareData(String eid, final String rspCallback) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "queryShareData");
        }
    }

    @JavascriptInterface
    private void showInstallDialog() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "showInstallDialog");
        }
        // Builds and shows the dialog on the calling thread, so it must be called on the UI
        // thread; the title and message are string resources looked up by name.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.mInteraction.getActivity());
        builder.setTitle(ResUtil.getString(mInteraction.getActivity(), "weixin_install_hint_title"));
        builder.setMessage(ResUtil.getString(mInteraction.getActivity(), "weixin_install_hint_message"));

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent it = new Intent();
                        String url = "market://details?id=com.tencent.mm";
                        Uri uri = Uri.parse(url);
                        it.setAction(Intent.ACTION_VIEW);
                        it.setData(uri);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            mInteraction.getActivity().startActivity(it);
                        } catch (ActivityNotFoundException e) {
                        }
                        dialogInterface.dismiss();
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    @JavascriptInterface
    public void closeWebView() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "closeWebView");
        }
        // Finishing the hosting activity closes this WebView along with it.
        mInteraction.getActivity().finish();
    }

    @JavascriptInterface
    public String getModel() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getModel");
        }
        return Build.MODEL;
    }

    @JavascriptInterface
    public String getCityGroupInfo() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getCityGroupInfo");
        }
        return "";
    }

    @JavascriptInterface
    public String getCurrentLocationInfo() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getCurrentLocationInfo");
        }

        JSONObject obj = new JSONObject();
        try {
            // The four located values are read from LocateManager as they are; if a put throws,
            // for example on a NaN coordinate, the fields written so far are returned.
            obj.put("city", LocateManager.getInstance().getLocatedCity());
            obj.put("addr", LocateManager.getInstance().getLocatedAddress());
            obj.put("latitude", LocateManager.getInstance().getLocatedLatitude());
            obj.put("longitude", LocateManager.getInstance().getLocatedLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();

    }

    @JavascriptInterface
    public void inviteFriends() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "inviteFriends");
        }


    }

    @JavascriptInterface
    public String getInviteCodeInfo() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getInviteCodeInfo");
        }
        String inviteCode = PrefUtil.getKeyString("voip_invite_code", "");
        long useTimes = PrefUtil.getKeyLong("voip_invite_code_used_times", 0);
        // Joined with an underscore; for example, code "AB12" used 3 times gives "AB12_3".
        return inviteCode + "_" + useTimes;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    private Bitmap getBitmapFromResources(int drawableId) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getBitmapFromResources");
        }

        Resources res = mInteraction.getActivity().getResources();
        return BitmapFactory.decodeResource(res, drawableId);
    }

    @JavascriptInterface
    public void toDistribute(String title, String distributeStr, String url) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "toDistribute");
        }
    }

    @JavascriptInterface
    public void showOff() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "showOff");
        }
    }

    @JavascriptInterface
    public void exchangeTraffic(String url, String callback) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "exchangeTraffic");
        }
    }

    @JavascriptInterface
    public void startC2CCenter() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "startC2CCenter");
        }
    }

    @JavascriptInterface
    public void startNetworkSetting() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "startNetworkSetting");
        }
        if (mInteraction.getActivity() == null) {
            return;
        }
        // Opens the Wi-Fi settings screen.
        mInteraction.getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @JavascriptInterface
    public void voipFeedback(int flag) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "voipFeedback");
        }
    }

    @JavascriptInterface
    public String getChannelCode() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getChannelCode");
        }
        return "OEM 342 B50 100";
    }

    @JavascriptInterface
    public void gotoVoipFAQ() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "gotoVoipFAQ");
        }
    }

    @JavascriptInterface
    public void gotoFAQ(String str) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "gotoFAQ");
        }

    }

    @JavascriptInterface
    public void asyncReportAnswerReward(String paramsString) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "asyncReportAnswerReward");
        }
    }


    @JavascriptInterface
    public void forwardUrl(String url, String title, int rightTopMenu) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "forwardUrl " + url);
        }
    }

    @JavascriptInterface
    public void launchActivity(String packageName, String className,
                               String action, String[] categoryString, int flag,
                               String uriString, String[] extraName, String[] extraString) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "launchActivity");
        }
        // Builds one intent from whatever parts are given: the action, a class in packageName (or
        // in this app's package when packageName is empty), categories, flags, data and string
        // extras.
        if (mInteraction.getActivity() == null) {
            return;
        }

        Intent intent = new Intent();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (!TextUtils.isEmpty(className)) {
            intent.setClassName(TextUtils.isEmpty(packageName) ? mInteraction.getActivity().getPackageName() : packageName, className);
        }
        if (null != categoryString) {
            for (int i = 0; i < categoryString.length; i++) {
                intent.addCategory(categoryString[i]);
            }
        }
        // -1 means no flags. Any other value is added with the URI-grant bits cleared, so
        // FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION adds only
        // FLAG_ACTIVITY_NEW_TASK.
        if (flag != -1) {
            intent.addFlags(flag & ~GRANT_URI_FLAGS);
        }
        if (!TextUtils.isEmpty(uriString)) {
            intent.setData(Uri.parse(uriString));
        }
        // Extras are applied only when both arrays are present and have equal length; otherwise
        // every extra is skipped.
        if (null != extraName && null != extraString && extraName.length == extraString.length) {
            for (int i = 0; i < extraName.length; i++) {
                intent.putExtra(extraName[i], extraString[i]);
            }
        }

        try {
            mInteraction.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        // The current activity is finished after the attempt, whether or not the launch succeeded.
        mInteraction.getActivity().finish();
    }


    @JavascriptInterface
    public void downloadApp(String downloadAppType, String json) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "downloadApp");
        }

        TLog.e("thread", String.format("downloadApk call thread id:%d, name:%s", Thread.currentThread().getId(), Thread.currentThread().getName()));
    }


    @JavascriptInterface
    public void startActivity(String json) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "startActivity(String nativeObjStr)");
        }
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject nativeObj = null;

        try {
            nativeObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == nativeObj) {
            return;
        }
        // Expects {"android": {"package", "class", "params": [{"key", "value"}]}}; without the
        // "android" object nothing is started.
        JSONObject activityObj = nativeObj.optJSONObject("android");
        if (null == activityObj) {
            return;
        }
        String packageName = activityObj.optString("package");
        String className = activityObj.optString("class");

        Intent intent = new Intent();
        // The class is appended to the package to form the component name, so package "com.a" with
        // class ".Main" names com.a.Main; a missing field reads as "".
        intent.setComponent(new ComponentName(packageName, packageName + className));
        JSONArray paramsObjs = activityObj.optJSONArray("params");
        if (null != paramsObjs) {
            for (int j = 0; j < paramsObjs.length(); j++) {
                JSONObject paramsObj = paramsObjs.optJSONObject(j);
                if (null != paramsObj) {
                    String key = paramsObj.optString("key");
                    String value = paramsObj.optString("value");
                    // Params with an empty key or value are skipped.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        intent.putExtra(key, value);
                    }
                }
            }
        }

        mInteraction.getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public void startActivity(String packageName, String className, String action,
                              String[] categoryString, int flag, String uriString, String[] extraJson) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "startActivity(String pkgName, String clsName, String action, String[] categoryString, int flag, String uri, String[] extraJson)");
        }
        if (mInteraction.getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (!TextUtils.isEmpty(className)) {
            intent.setClassName(TextUtils.isEmpty(packageName) ? mInteraction.getActivity().getPackageName() : packageName, className);
        }
        if (null != categoryString) {
            for (int i = 0; i < categoryString.length; i++) {
                intent.addCategory(categoryString[i]);
            }
        }
        if (flag != -1) {
            intent.addFlags(flag & ~GRANT_URI_FLAGS);
        }
        if (!TextUtils.isEmpty(uriString)) {
            intent.setData(Uri.parse(uriString));
        }
        // Each extra is a JSON object with extraName, extraValue and extraType. Integer, Boolean,
        // Long and Float values are converted, and any other type stays a string; for example,
        // {"extraName":"n","extraValue":"5","extraType":"Integer"} puts the int 5.
        if (null != extraJson && extraJson.length > 0) {
            for (int i = 0; i < extraJson.length; i++) {
                if (!TextUtils.isEmpty(extraJson[i])) {
                    try {
                        JSONObject extra = new JSONObject(extraJson[i]);
                        String extraName = extra.getString("extraName");
                        String extraValue = extra.getString("extraValue");
                        String extraType = extra.getString("extraType");
                        if (!TextUtils.isEmpty(extraName) && !TextUtils.isEmpty(extraValue) && !TextUtils.isEmpty(extraType)) {
                            if (extraType.equals("Integer")) {
                                intent.putExtra(extraName, Integer.valueOf(extraValue));
                            } else if (extraType.equals("Boolean")) {
                                // Boolean.valueOf gives false for anything but "true", ignoring
                                // letter case.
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
                        // A malformed or unparsable entry is printed and skipped, and the
                        // remaining entries are still applied.
                        e.printStackTrace();
                    }

                }
            }
        }

        try {
            mInteraction.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean isPackageInstalled(String packageName) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "isPackageInstalled");
        }

        return AppUtil.isPackageInstalled(mInteraction.getActivity(), packageName);
    }

    @JavascriptInterface
    public void verifyInvitationCode(String invitationCode) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "verifyInvitationCode");
        }

    }

    @JavascriptInterface
    public String getCopiedText() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getCopiedText");
        }
        return null;
    }

    @JavascriptInterface
    public void launchOverseaMainPage() {
        // Do nothing
        if (DBG) {
            TLog.e("CTJavascriptInterface", "launchOverseaMainPage");
        }

    }


    @JavascriptInterface
    public void downloadApkFromTask(final String url, final String appName, final String packageName, final String defaultActivity, final boolean confirmNonWifi, final String params) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "downloadApkFromTask");
        }

        if (mInteraction.getActivity() == null) {
            return;
        }
    }

    @JavascriptInterface
    public String getWebpageConfigUrl(String key) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getWebpageConfigUrl " + key);
        }
        return "";
    }

    @JavascriptInterface
    public boolean needFetchWebpageConfig(String url) {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "needFetchWebpageConfig " + url);
        }
        return false;
    }

    @JavascriptInterface
    public boolean isHongkong() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "isHongkong");
        }
        String country_code = PrefUtil.getKeyString("COUNTRY_ISO");
        // The comparison is case-sensitive, so only "HK" exactly counts.
        return country_code.equals("HK") ? true : false;
    }

    @JavascriptInterface
    public int getSdkVersion() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getSdkVersion");
        }
        return Build.VERSION.SDK_INT;
    }

    @JavascriptInterface
    public int getWebpageVersion() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "getWebpageVersion");
        }
        return PrefUtil.getKeyInt("webpage_version_code");
    }

    @JavascriptInterface
    public boolean enableDebugServer() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "enableDebugServer");
        }
        return PrefUtil.getKeyBoolean("ENABLE_DEBUG_SERVER");
    }

    @JavascriptInterface
    public String debugServer() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "debugServer");
        }
        return PrefUtil.getKeyString("TEST_SERVER");
    }

    @JavascriptInterface
    public int debugPort() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "debugPort");
        }
        return PrefUtil.getKeyInt("TEST_SERVER_PORT");
    }

    @JavascriptInterface
    public void permissionSetting() {
        if (DBG) {
            TLog.e("CTJavascriptInterface", "permissionSetting" + mInteraction.getActivity().getPackageName());
        }

        // Opens this app's own details page, going through IntentUtil.startIntent rather than a
        // direct startActivity.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mInteraction.getActivity().getPackageName()));
        IntentUtil.startIntent(mInteraction.getActivity(), intent);
    }

    @JavascriptInterface
    public String getBuildNumber() {
        return "20180614101753";
    }

    public static final String DOWNLOAD_PARAM_URL = "url";

    public static final String DOWNLOAD_PARAM_PKGNAME = "packageName";

    public static final String DOWNLOAD_PARAM_NEED_CONFIRM = "downloadConfirm";

    public static final String DOWNLOAD_PARAM_APPNAME = "appName";

    public static final String DOWNLOAD_PARAM_AUTO_START = "autoStart";

    public static final String DOWNLOAD_PARAM_NON_WIFI_REMINDER = "nonWifiReminder";

    public static final String DOWNLOAD_PARAM_AUTO_INSTALL = "autoInstall";

    public static final String DOWNLOAD_PARAM_REQUEST_TOKEN = "requestToken";

    private static void showAppDownloadBonusDialog(final String title,
                                                   final String message, final Context context,
                                                   final String url, final String pkgName,
                                                   final boolean needConfirm, final String appName,
                                                   final boolean autoStart,
                                                   final int messageType,
                                                   final String modelID,
                                                   final String defaultActivityName,
                                                   final boolean nonWifiReminder,
                                                   final boolean autoInstall,
                                                   final IAppDownloadCallback callback)
    {
        // Passes every argument to the full overload, with paramsObj set to null.
        showAppDownloadBonusDialog(title, message, context, url, pkgName, needConfirm, appName, autoStart, messageType, modelID, defaultActivityName, nonWifiReminder, autoInstall, callback, null);
    }

    private static void showAppDownloadBonusDialog(final String title,
                                                   final String message, final Context context,
                                                   final String url, final String pkgName,
                                                   final boolean needConfirm, final String appName,
                                                   final boolean autoStart,
                                                   final int messageType,
                                                   final String modelID,
                                                   final String defaultActivityName,
                                                   final boolean nonWifiReminder,
                                                   final boolean autoInstall,
                                                   final IAppDownloadCallback callback, JSONObject paramsObj)
    {

    }
}

package com.daltedex.touchlife;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.daltedex.phoneservice.net.HttpChannel;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.websearch.ValueProvider;
import com.daltedex.smartdialer.websearch.WebSearchUI;
import com.daltedex.smartdialer.websearch.WebSearchUrls;
import com.daltedex.touchlife.element.Element;
import com.daltedex.touchlife.element.Link;
import com.daltedex.touchlife.utils.DataProvider;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.ResourceIdUtil;
import com.daltedex.utils.UiHelper;
import com.daltedex.utils.debug.DebugLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TouchLifePageActivity extends FragmentActivity implements ValueProvider{
    /**
     * Keys of the intent extras a caller can set. Those read here control full screen, direct
     * launch, caller source, URL, identifier, service id, title, external mode, orientation, back
     * confirmation and result mode. Callers must use the constants, because the string values are
     * what is matched.
     */
    public static final String EXTRA_IDENTIFIER_KEY = "EXTRA_IDENTIFIER";
    public static final String EXTRA_FROM_KEY = "EXTRA_FROM";
    public static final String EXTRA_DIRECT_LAUNCH_KEY = "EXTRA_DIRECT_LAUNCH";
    public static final String EXTRA_NUMBER_KEY = "EXTRA_NUMBER";
    public static final String EXTRA_URL_STRING_KEY = "EXTRA_URL_STRING";
    public static final String EXTRA_SHOW_BACK_ON_MAIN_PAGE_KEY = "EXTRA_SHOW_BACK_ON_MAIN_PAGE";
    public static final String EXTRA_SHOW_TAB_BAR_KEY = "EXTRA_SHOW_TAB_BAR";
    public static final String EXTRA_NEED_RIGHT_TOP_MORE_KEY = "EXTRA_NEED_RIGHT_TOP_MORE";
    public static final String EXTRA_ONLINE_URL_KEY = "EXTRA_ONLINE_URL";
    public static final String EXTRA_SERVICE_ID_KEY = "EXTRA_SERVICE_ID";
    public static final String EXTRA_COMMERCIAL_SOURCE_KEY = "EXTRA_COMMERCIAL_SOURCE";
    public static final String EXTRA_SHOW_TITLE_KEY = "EXTRA_SHOW_TITLE";
    public static final String EXTRA_SCREEN_SELF_ADJUST_KEY = "EXTRA_SCREEN_SELF_ADJUST";
    public static final String EXTRA_SCREEN_FULL_KEY = "EXTRA_SCREEN_FULL";
    public static final String EXTRA_BACK_ONCE_QUIT_CONFIRM_KEY = "EXTRA_BACK_ONCE_QUIT_CONFIRM";
    public static final String EXTRA_HAS_SHARE_KEY = "EXTAR_HAS_SHARE";
    public static final String EXTRA_HAS_SHORTCUT_KEY = "EXTRA_HAS_SHORTCUT";
    public static final String EXTRA_EXTERNAL_KEY = "EXTRA_EXTERNAL";

	public static final String EXTRA_TITLE_KEY = "EXTRA_TITLE";
	public static final String EXTRA_SHOW_REFRESH_BTN_KEY = "EXTRA_SHOW_REFRESH_BTN";
    public static final String EXTRA_HIDE_BACKCLOSE_BTN_KEY = "EXTRA_HIDE_BACKCLOSE_BTN";
    public static final String EXTRA_START_ACTIVITY_FOR_RESULT_KEY = "EXTRA_START_ACTIVITY_FOR_RESULT";
    public static final String EXTRA_NEED_STAT_FIRST_LOAD_FINISHED_TIMESTAMP_KEY = "EXTRA_NEED_STAT_FIRST_LOAD_FINISHED_TIMESTAMP";
    public static final String EXTRA_UNIQUE_ITEM_TYPE_KEY = "EXTRA_UNIQUE_ITEM_TYPE";
    public static final String EXTRA_SHORTCUT_ICON_KEY = "EXTRA_SHORTCUT_ICON";
    public static final String EXTRA_SHORTCUT_NAME_KEY = "EXTRA_SHORTCUT_NAME";

    /**
     * Request codes matched in onActivityResult. Each code picks how the returned data reaches the
     * page.
     */
    public static final int REQUEST_SCAN_QR = 1;
    public static final int REQUEST_JS_CALLBACK = 2;
    public static final int REQUEST_FILE_CHOOSER = 3;
    public static final int REQUEST_PICK_CONTACT = 4;
    public static final int REQUEST_FILE_CHOOSER_MULTI = 5;



    /**
     * Static, so it is shared by every instance. It is set only on a direct launch, from the
     * number extra, and is passed to the SDK's initialize call.
     */
    private static String sNumber;
    private final HashMap recordMap = new HashMap();
    private static final String TAG = "TouchLifePageActivity";
    /**
     * Default page used by getUrlFromIntent when the intent carries no URL extra.
     */
    private static final String GAME_CENTER_URL = "http://oem.life.service.example/page_v3/game_center.html";
    /**
     * Created in initWebSearch or getValue and released in onDestroy. The lifecycle, key and
     * result methods use it without a null check, so initWebSearch must run in onCreate before any
     * of them.
     */
    private WebSearchUI webSearchController;
    private final int MAX_ITEMS = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        boolean isFullScreen = intent.getBooleanExtra(EXTRA_SCREEN_FULL_KEY, false);
        // requestWindowFeature only works before content is set, so this runs before
        // super.onCreate and before the setContentView inside initWebSearch.
        if (isFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "onCreate");
        }

        boolean isDirectLaunch = getIntent().getBooleanExtra(EXTRA_DIRECT_LAUNCH_KEY, false);
        // Looks up the SDK class by name and calls its static initialize(Context, String, String)
        // with this activity, the number and null. Each reflection failure is only printed, so the
        // page still loads when the class or method is absent.
        if (isDirectLaunch) {
            sNumber = getIntent().getStringExtra(EXTRA_NUMBER_KEY);
            // Initialize the phone service SDK by reflection, if it is bundled
            Class handlerClass = null;
            try {
                handlerClass = Class.forName("com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService");
                Method initializeMethod = handlerClass.getMethod("initialize", Context.class, String.class, String.class);
                // The receiver is null because initialize is called as a static method.
                initializeMethod.invoke(null, this, sNumber, null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }


        String from = intent.getStringExtra(EXTRA_FROM_KEY);
        if (DebugLog.enabled) DebugLog.error(TAG, "from " + from);
        // Records usage by caller source. "shortcut" records an API path event. "notification",
        // "sms" or "api" record an activation event, but only while the stored counter is below
        // five.
        if (!TextUtils.isEmpty(from)) {
            if (from.equals("shortcut")) {
                HashMap<String, String> data = new HashMap<>();
                data.put("title", "action_select_shortcut");
                UsageUtil.getIns().record("phone_service_usage", "path_api_usage", data);
            }
            if (from.equals("notification") || from.equals("sms") || from.equals("api")) {
                // The counter goes up only when record reports the event stored, so a failed store
                // is tried again on a later launch. For example, count 4 plus a stored event
                // writes 5, and no further events are recorded. initWebSearch reads and writes the
                // same counter, so both paths together stop at five.
                int count = PrefUtil.readInt("effective_show_index_count");
                if (count < 5) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("title", "action_show_index_page");
                    boolean storeSuccess = UsageUtil.getIns().record("oem_effective_activate", "yellowpage", data);
                    if (storeSuccess) {
                        count++;
                        PrefUtil.putInt("effective_show_index_count", count);
                    }
                }
            }
        }

        // Sets the window pixel format to translucent before initWebSearch inflates the layout.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initWebSearch();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "onNewIntent");
        }
        // setIntent must come first so that getUrlFromIntent reads the new extras. Unlike
        // initWebSearch, this path does not resolve identifiers, rewrite hosts or append cell info
        // before loading.
        setIntent(intent);
        if (webSearchController != null) {
            DebugLog.info(TAG, "onNewIntent url: " + intent.getStringExtra(EXTRA_URL_STRING_KEY));
            String url = getUrlFromIntent();
            webSearchController.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "onResume");
        }
        try {
            // Calls the page's on_resume JavaScript function on every resume. Any exception is
            // printed and ignored, so resume continues.
            webSearchController.loadUrl("javascript:on_resume()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "onPause");
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "onStop");
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "onTrimMemory, level:" + level);
        }
        super.onTrimMemory(level);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "onRestart");
        }
    }

    @Override
    protected void onDestroy() {
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "onDestroy");
        }
        // The controller is released before the framework tears down the activity.
        webSearchController.release();
        super.onDestroy();

    }

    private String getUrlFromIntent(){
        final Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL_STRING_KEY);

        if (TextUtils.isEmpty(url)) {
            Link link = new Link(GAME_CENTER_URL, "", "");
            url = TouchLifeManager.buildUrl(link);
            // Writes into the current intent, so later reads of this extra see true.
            getIntent().putExtra(EXTRA_SHOW_BACK_ON_MAIN_PAGE_KEY, true);
        } else if(!TextUtils.isEmpty(url)){
            try{
                JSONObject jsonObject = new JSONObject(url);
                Link link = Link.fromJson(jsonObject);
                url = TouchLifeManager.buildUrl(link);
            } catch (Exception e){
                DebugLog.error("tl", e.getMessage().toString());
            }
        }
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "getUrlFromIntent url: " + url);
        }
        return url;


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SCAN_QR:
                if (resultCode == RESULT_OK) {
                    String result = data.getStringExtra("result");
                    if (DebugLog.enabled) {
                        DebugLog.info("dev", "scan result:" + result);
                    }
                    // JSONObject.quote escapes the scan text and wraps it in double quotes, so
                    // text containing quotes cannot break the JavaScript call. For example, ab"c
                    // becomes "ab\"c".
                    final String com = String.format("javascript:scan_QR_cb(%s)", JSONObject.quote(result));
                    webSearchController.loadUrl(com);
                }
                break;
            case REQUEST_PICK_CONTACT:
                // Needs RESULT_OK and a non-empty function name from getSource. That name is the
                // JavaScript function the picked number and name are passed to.
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(webSearchController.getSource())) {
                    Uri uri = data.getData();
                    ContentResolver resolver = getContentResolver();
                    // Reads the contact's id and display name from the picked URI. contactName is
                    // a field because the dialog listener reads it later, and it is overwritten
                    // only when a row is read.
                    Cursor cursor = resolver.query(uri, new String[]{ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                    long contactId = -1;
                    try {
                        if (cursor != null && cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {
                                contactId = cursor.getLong(0);
                                contactName = cursor.getString(1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    final ArrayList<String> phones = new ArrayList<String>();
                    // contactId stays -1 when no contact row was read, so the phone query is
                    // skipped and the page receives an empty number.
                    if (contactId > 0) {
                        // Matches Data rows of this contact with the phone MIME type, passing the
                        // values as selection arguments rather than joining them into the SQL.
                        final String selection = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                        final String[] selectionArgs = new String[] { String.valueOf(contactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };

                        final Cursor phoneCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, selection, selectionArgs, null);

                        try {
                            if (phoneCursor != null && phoneCursor.getCount() > 0) {
                                if (phoneCursor.moveToFirst()) {
                                    do {
                                        phones.add(phoneCursor.getString(0));
                                    } while (phoneCursor.moveToNext());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (phoneCursor != null) {
                                try {
                                    phoneCursor.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // One number is used at once. Several numbers open a chooser dialog, and the
                    // break leaves the switch so no callback is sent yet; the tapped item sends
                    // it. For numbers A and B, tapping B calls source("B", name). No numbers sends
                    // an empty string.
                    if (phones.size() > 0) {
                        if (phones.size() == 1) {
                            selectedNumber = phones.get(0);
                        } else {
                            final int size = phones.size();
                            String[] array = new String[size];
                            for (int i = 0; i < size; i++) {
                                array[i] = phones.get(i);
                            }

                            AlertDialog dialog = new AlertDialog.Builder(TouchLifePageActivity.this).setTitle(
                                    ResourceIdUtil.getStringText(TouchLifePageActivity.this, "daltedex_recharge_select_phonenumber")).setItems(array,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int i) {
                                            selectedNumber = phones.get(i);
                                            String url = "javascript:" + webSearchController.getSource() + "(" + JSONObject.quote(selectedNumber) + ", " + JSONObject.quote(contactName) + ")";
                                            webSearchController.loadUrl(url);
                                        }
                                    }).create();
                            dialog.show();
                            break;
                        }
                    } else {
                        selectedNumber = "";
                    }

                    // The page receives a call of the form source("number", "name"), with both
                    // values quoted by JSONObject.quote.
                    webSearchController.loadUrl("javascript:" + webSearchController.getSource() + "(" + JSONObject.quote(selectedNumber) + ", " + JSONObject.quote(contactName) + ")");
                }
                break;
            case REQUEST_JS_CALLBACK:
                // Reports only to a registered callback name. It passes true for RESULT_OK and
                // false for any other result code, including a cancel.
                if (!TextUtils.isEmpty(webSearchController.getJsCallback())) {
                    if (resultCode == RESULT_OK) {
                        String url = "javascript:" + webSearchController.getJsCallback() + "(true)" ;
                        webSearchController.loadUrl(url);
                    } else {
                        String url = "javascript:" + webSearchController.getJsCallback() + "(false)";
                        webSearchController.loadUrl(url);
                    }

                }
                break;
            case REQUEST_FILE_CHOOSER:
                // With no pending upload callback there is nothing to deliver. A cancel or missing
                // data delivers null to the callback.
                if (null == webSearchController.getUploadCallback()) return;
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                webSearchController.getUploadCallback().onReceiveValue(result);
                webSearchController.requestFileChooser(null);
                break;
            case REQUEST_FILE_CHOOSER_MULTI:
                if (null == webSearchController.getFileUploadCallback()) return;
                // Wraps the single returned URI in a one-element array. A cancel or missing data
                // delivers null, not an empty array.
                Uri uri = data == null || resultCode != RESULT_OK ? null : data.getData();
                Uri[] results = null;
                if (uri != null) {
                    results = new Uri[]{uri};
                }
                webSearchController.getFileUploadCallback().onReceiveValue(results);
                webSearchController.requestImageCapture(null);
                break;
            default:
                break;
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSearch() {
        final Intent intent = getIntent();
        // A controller already created by getValue is reused as it is, so the start-for-result
        // flag is applied only when the controller is created here.
        if (webSearchController == null) {
            final boolean startForResult = intent.getBooleanExtra(EXTRA_START_ACTIVITY_FOR_RESULT_KEY,
                    false);
            final boolean needStatFinishTimestamp = intent.getBooleanExtra(
                    EXTRA_NEED_STAT_FIRST_LOAD_FINISHED_TIMESTAMP_KEY,
                    false);
            webSearchController = new WebSearchUI(TouchLifePageActivity.class.getSimpleName(), startForResult);
            // Static state on WebSearchUI, shared across instances, is reset for each newly
            // created controller.
            WebSearchUI.goingBack = false;
        }
        webSearchController.setActivity(this);

        boolean isFullScreen = intent.getBooleanExtra(EXTRA_SCREEN_FULL_KEY, false);

        // In full-screen mode there is no title bar to set.
        if (!isFullScreen) {
            UiHelper.setActionBarTitle(this, "", null);
        }
        setContentView(ResourceIdUtil.getResourceId(this, "daltedex_activity_websearch_container", "layout"));
        LinearLayout root = (LinearLayout) findViewById(ResourceIdUtil.getResourceId(this, "root", "id"));
        String url = intent.getStringExtra(EXTRA_URL_STRING_KEY);
        String serviceId = intent.getStringExtra(EXTRA_SERVICE_ID_KEY);

        // Uses the same five-event activation counter as onCreate, here triggered when the URL is
        // exactly the index page.
        if (url != null && url.equals(WebSearchUrls.indexPageUrl())) {
            int count = PrefUtil.readInt("effective_show_index_count");
            if (count < 5) {
                HashMap<String, String> data = new HashMap<>();
                data.put("title", "action_show_index_page");
                boolean storeSuccess = UsageUtil.getIns().record("oem_effective_activate", "yellowpage", data);
                if (storeSuccess) {
                    count++;
                    PrefUtil.putInt("effective_show_index_count", count);
                }
            }
        }
        final String SCHEMA_IDENTIFIER = "identifier://";
        if (url != null && url.startsWith(SCHEMA_IDENTIFIER)) {
            final String identifier = url.substring(SCHEMA_IDENTIFIER.length());
            final Element e = DataProvider.getInstance().getRecommendation(identifier);
            if (e != null) {
                TouchLifeManager.getInstance();
                url = TouchLifeManager.buildUrl(e.link);
                serviceId = e.link.identifier;
            }
        }
        final String identifier = intent.getStringExtra(EXTRA_IDENTIFIER_KEY);
        // The identifier extra is consulted only when no URL came from the URL extra or the lookup
        // above.
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(identifier)) {
            Element e = DataProvider.getInstance().getRecommendation(identifier);
            if (e != null) {
                TouchLifeManager.getInstance();
                url = TouchLifeManager.buildUrl(e.link);
                serviceId = e.link.identifier;
            }
        }

        // Only a null URL reaches this fallback. getUrlFromIntent reads the extra again and,
        // finding it empty, returns the default page.
        if (url == null) {
            url = getUrlFromIntent();
        }

        // Moves the life-service host to its OEM host. String.replace changes every occurrence in
        // the URL, not just the prefix.
        if (url.startsWith("http://life.service.example")) {
            url = url.replace("http://life.service.example", "http://oem.life.service.example");
        }

        // The search host is moved only when the URL is not a wap_transcoding one. Transcoding
        // URLs also skip the cell-info step below.
        if (url.startsWith("http://search.service.example") && !url.contains("wap_transcoding")) {
            url = url.replace("http://search.service.example", "http://search.oem.service.example");
        }

        if (!url.contains("wap_transcoding")) {
            url = HttpChannel.appendCellInfo(url);
        }

        String onlineUrl = intent.getStringExtra(EXTRA_ONLINE_URL_KEY);
        String extraTitle = intent.getStringExtra(EXTRA_TITLE_KEY);
        boolean isExternal = intent.getBooleanExtra(EXTRA_EXTERNAL_KEY, false);

        // setup must run before showUrl and updateBackButton, which act on the page set up here.
        webSearchController.setup(root, url, onlineUrl, extraTitle, serviceId, isExternal);

        // Full-screen pages show neither the URL nor the back button.
        if (!isFullScreen) {
            webSearchController.showUrl(url);
            webSearchController.updateBackButton();
        }

        boolean isScreenSelfAdjust = intent.getBooleanExtra(EXTRA_SCREEN_SELF_ADJUST_KEY, false);

        // Self-adjusting pages follow the sensor orientation and turn on reloading of the previous
        // page. All other pages turn it off explicitly.
        if (isScreenSelfAdjust) {
            webSearchController.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            webSearchController.setReloadPrevious(true);
        } else {
            webSearchController.setReloadPrevious(false);
        }

        boolean backConfirm = intent.getBooleanExtra(EXTRA_BACK_ONCE_QUIT_CONFIRM_KEY, false);
        webSearchController.setBackConfirm(backConfirm);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                webSearchController.handleBack(false, true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Shared between the contact query and the dialog listener. The values persist across picks
     * until they are overwritten.
     */
    String contactName = "";
    String selectedNumber = "";
    @Override
    public final Object getValue() {
        if (webSearchController == null) {
            TouchLifePageActivity.class.getSimpleName();
            webSearchController = new WebSearchUI();
        }
        return webSearchController;
    }
}

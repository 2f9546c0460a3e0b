package com.daltedex.touchlife;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.daltedex.smartdialer.websearch.WebSearchUrlString;
import com.daltedex.touchlife.element.CTLink;
import com.daltedex.touchlife.element.IndexItem;
import com.daltedex.touchlife.utils.DataProvider;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.ResUtil;
import com.daltedex.utils.UIUtil;
import com.daltedex.utils.debug.TLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TouchLifePageActivity extends FragmentActivity implements
		ValueProvider {

	/**
	 * Created by setupUIIfNecessary or by getValue, whichever runs first. onDestroy, onKeyDown and
	 * onActivityResult dereference it directly, so it must exist before those run.
	 */
	private WebSearchUI mWebSearchUI;

	public static final String EXTRA_IDENTIFIER = "EXTRA_IDENTIFIER";
	public static final String EXTRA_FROM = "EXTRA_FROM";

	public static final String EXTRA_DIRECT_LAUNCH = "EXTRA_DIRECT_LAUNCH";
	public static final String EXTRA_NUMBER = "EXTRA_NUMBER";

	public static final String EXTRA_URL_STRING = "EXTRA_URL_STRING";
	public static final String EXTRA_SHOW_BACK_ON_MAIN_PAGE = "EXTRA_SHOW_BACK_ON_MAIN_PAGE";
	public static final String EXTRA_SHOW_TAB_BAR = "EXTRA_SHOW_TAB_BAR";
	public static final String EXTRA_NEED_RIGHT_TOP_MORE = "EXTRA_NEED_RIGHT_TOP_MORE";

	public static final String EXTRA_ONLINE_URL = "EXTRA_ONLINE_URL";
	public static final String EXTRA_SERVICE_ID = "EXTRA_SERVICE_ID";
	public static final String EXTRA_COMMERCIAL_SOURCE = "EXTRA_COMMERCIAL_SOURCE";

	public static final String EXTRA_SHOW_TITLE = "EXTRA_SHOW_TITLE";

	public static final String EXTRA_SCREEN_SELF_ADJUST = "EXTRA_SCREEN_SELF_ADJUST";

	public static final String EXTRA_SCREEN_FULL = "EXTRA_SCREEN_FULL";

	public static final String EXTRA_BACK_ONCE_QUIT_CONFIRM = "EXTRA_BACK_ONCE_QUIT_CONFIRM";

	public static final String EXTRA_HAS_SHARE = "EXTAR_HAS_SHARE";

	public static final String EXTRA_HAS_SHORTCUT = "EXTRA_HAS_SHORTCUT";

	public static final String EXTRA_EXTERNAL = "EXTRA_EXTERNAL";

	public static final String EXTRA_TITLE = "EXTRA_TITLE";

	public static final String EXTRA_SHOW_REFRESH_BTN = "EXTRA_SHOW_REFRESH_BTN";

	public static final String EXTRA_HIDE_BACKCLOSE_BTN = "EXTRA_HIDE_BACKCLOSE_BTN";
	
	public static final String EXTRA_START_ACTIVITY_FOR_RESULT = "EXTRA_START_ACTIVITY_FOR_RESULT";
	
	public static final String EXTRA_NEED_STAT_FIRST_LOAD_FINISHED_TIMESTAMP = "EXTRA_NEED_STAT_FIRST_LOAD_FINISHED_TIMESTAMP";
	
	public static final String EXTRA_UNIQUE_ITEM_TYPE = "EXTRA_UNIQUE_ITEM_TYPE";

	private String mShortCutType;
	public static final String EXTRA_SHORTCUT_ICON = "EXTRA_SHORTCUT_ICON";
	public static final String EXTRA_SHORTCUT_NAME = "EXTRA_SHORTCUT_NAME";

	public static final int REQUEST_CODE_SCANNIN = 1;
	public static final int REQUEST_CODE_LOGIN = 2;
	public static final int REQUEST_CODE_UPLOAD = 3;
	public static final int REQUEST_CODE_CONTACTS = 4;
	public static final int REQUEST_CODE_UPLOAD_NEW = 5;

	private static final String TAG = "TouchLifePageActivity";

	/**
	 * Static, so the last direct-launch number persists across instances. It is set only when
	 * EXTRA_DIRECT_LAUNCH is true and is passed to the SDK initializer.
	 */
	private static String sNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		/* 是否显示状态栏 */

		Intent intent = getIntent();
		// Window features must be requested before any content is set, which is why this runs
		// before super.onCreate and before setupUIIfNecessary calls setContentView.
		boolean bScreenFull = intent.getBooleanExtra(EXTRA_SCREEN_FULL, false);
		if (bScreenFull) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		super.onCreate(savedInstanceState);

		if (TLog.DBG) {
			TLog.i(TAG, "onCreate");
		}

		// Any of the four reflection failures is printed and ignored, so the page still opens when
		// the SDK class is absent.
		if (getIntent().getBooleanExtra(EXTRA_DIRECT_LAUNCH, false)) {
			sNumber = getIntent().getStringExtra(EXTRA_NUMBER);

			// initialize the phone service SDK through reflection, if it is present
			try {
				Class<?> c = Class.forName("com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService");
				Method m = c.getMethod("initialize", Context.class, String.class, String.class);
				m.invoke(null, this, sNumber, null);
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

		String from = getIntent().getStringExtra(EXTRA_FROM);
		if (TLog.DBG) {
			TLog.e(TAG, "from " + from);
		}
		if (!TextUtils.isEmpty(from)) {
			if (from.equals("shortcut")) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", "action_select_shortcut");
				UsageUtil.getIns().record("phone_service_usage", "path_api_usage", map);

			}

			// The "effective_show_index_count" preference caps this event at five qualified
			// records, and setupUIIfNecessary shares the same count. For example, at a count of 4
			// a record that returns true stores 5, and later launches skip the record.
			if (from.equals("notification") || from.equals("sms") || from.equals("api")) {
				int show_index_count = PrefUtil.getKeyInt("effective_show_index_count");	
				/* 黄页效果 */
				if (show_index_count < 5) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", "action_show_index_page");
					boolean isQualified = UsageUtil.getIns().record(
							"oem_effective_activate", "yellowpage", map);
					if (isQualified) {
						PrefUtil.setKey("effective_show_index_count", ++show_index_count);
					}
				}
			}
		}

		// Set before setupUIIfNecessary, so the window format is already translucent when the
		// layout is attached.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setupUIIfNecessary();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (TLog.DBG) {
			TLog.i(TAG, "onNewIntent");
		}

		// Replacing the stored intent makes getUrlFromIntent read the new extras. Without it, the
		// old URL would be reloaded.
		setIntent(intent);
		if (mWebSearchUI != null) {
			TLog.i(TAG,
					"onNewIntent url: "
							+ intent.getStringExtra(EXTRA_URL_STRING));
			mWebSearchUI.loadUrl(getUrlFromIntent());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (TLog.DBG) {
			TLog.i(TAG, "onResume");
		}

		try{
			// Notifies the page that it is visible again. The try also absorbs a missing UI or a
			// page that has no on_resume function.
			mWebSearchUI.loadUrl("javascript:on_resume()");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		if (TLog.DBG) {
			TLog.i(TAG, "onPause");
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (TLog.DBG) {
			TLog.i(TAG, "onStop");
		}
	}

	@Override
	public void onTrimMemory(int level) {
		if (TLog.DBG) {
			TLog.i(TAG, "onTrimMemory, level:" + level);
		}

		super.onTrimMemory(level);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (TLog.DBG) {
			TLog.i(TAG, "onRestart");
		}
	}

	@Override
	protected void onDestroy() {
		if (TLog.DBG) {
			TLog.i(TAG, "onDestroy");
		}

		mWebSearchUI.onDestroy();

		super.onDestroy();
	}

	private static final String game_url = "http://oem.touchlife.cootekservice.com/page_v3/game_center.html";

	/**
	 * If the extra is empty, the result is the default game-center link and the back button is
	 * flagged for the main page. Otherwise the extra is parsed as a JSON link. If parsing fails,
	 * the raw extra string is returned unchanged.
	 */
	private String getUrlFromIntent() {
		String url = getIntent().getStringExtra(EXTRA_URL_STRING);
		if (TextUtils.isEmpty(url)) {
				CTLink ctLink = new CTLink(game_url, "", "");
				url = TouchLife.parseUrl(ctLink);
				getIntent().putExtra(EXTRA_SHOW_BACK_ON_MAIN_PAGE, true);
		} else if (!TextUtils.isEmpty(url)) {
			try {
				JSONObject json = new JSONObject(url);
				CTLink ctLink = CTLink.createCTLink(json);
				url = TouchLife.parseUrl(ctLink);
			} catch (Exception e) {
				TLog.e("tl",e.getMessage().toString());
			}
		}
		if (TLog.DBG) {
			TLog.i(TAG, "getUrlFromIntent url: " + url);
		}
		return url;
	}

	private final HashMap onClickNum = new HashMap();

	private final int maxClickNum = 10;

	/**
	 * Kept as fields so the number-picker dialog can read and update them after onActivityResult
	 * has returned.
	 */
	String contactName = "";
	String contactPhoneNumber = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Returns early when the page has no pending chooser callback. A cancelled or empty pick
		// delivers a null array, so the page's chooser still finishes. Clearing the callback lets
		// the next chooser register a new one.
		case REQUEST_CODE_UPLOAD_NEW: {

			if (null == mWebSearchUI.getUploadMessage5())
				return;

			Uri[] uri = null;
			if (data != null && resultCode == RESULT_OK) {
				Uri uriTemp=data.getData();
				if(uriTemp!=null)
					uri = new Uri[] { uriTemp};
			}

			mWebSearchUI.getUploadMessage5().onReceiveValue(uri);
			mWebSearchUI.setUploadMessage5(null);

			return;
		}
		case REQUEST_CODE_SCANNIN: {

			if (resultCode == RESULT_OK) {
				// On RESULT_OK the scanner is expected to supply an intent carrying a "result"
				// extra.
				String scanResult = data.getStringExtra("result");
				if (TLog.DBG) {
					TLog.i("ycs", "scan result:" + scanResult);
				}
				// the scanned text is quoted as a JavaScript string literal
				mWebSearchUI.loadUrl(String.format("javascript:scan_QR_cb(%s)", JSONObject.quote(scanResult)));
			}

			break;
		}
		case REQUEST_CODE_LOGIN: {
			// The page supplies the callback's function name, which is invoked with true only when
			// login returned RESULT_OK.
			if (!TextUtils.isEmpty(mWebSearchUI.getLoginCallback())) {
				if (resultCode == RESULT_OK) {
					mWebSearchUI.loadUrl("javascript:"+ mWebSearchUI.getLoginCallback() +"(true)");
				} else {
					mWebSearchUI.loadUrl("javascript:"+ mWebSearchUI.getLoginCallback() +"(false)");
				}
			}

			break;
		}
		case REQUEST_CODE_UPLOAD: {

			if (null == mWebSearchUI.getUploadMessage())
				return;

			// Passes null when the pick was cancelled or returned no intent, so the single-URI
			// callback is still answered.
			Uri result = data == null || resultCode != RESULT_OK ? null: data.getData();
			mWebSearchUI.getUploadMessage().onReceiveValue(result);
			mWebSearchUI.setUploadMessage(null);

			break;
		}
		case REQUEST_CODE_CONTACTS: {
			// Two queries run here. The first reads the picked contact's id and display name. The
			// second collects every phone-type Data row for that id.
			if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(mWebSearchUI.getContactCallback())) {
				Uri contactData = data.getData();
				ContentResolver cr = getContentResolver();
				String[] CONTACTS_PROJECT = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
				Cursor cursor = cr.query(contactData, CONTACTS_PROJECT, null, null, null);
				// A value of -1 marks "no contact row read", and the phone query runs only for
				// positive ids.
				long contactId = -1;
				try {
					if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
						contactId = cursor.getLong(0);
						contactName = cursor.getString(1);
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

				final ArrayList<String> numbers = new ArrayList<String>();
				if (contactId > 0) {
					String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";

					String[] selectionArgs = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};

					cursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.DATA1}, selection, selectionArgs, null);
					try {
						if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
							do {
								String phoneNumber = cursor.getString(0);
								numbers.add(phoneNumber);
							} while (cursor.moveToNext());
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

				}
				// One number is used directly, several open a chooser, and none produce an empty
				// number. Either way the callback receives the number and the name as quoted
				// JavaScript string arguments, for example cb("555", "Name").
				if (numbers != null && numbers.size() > 0) {
					if (numbers.size() == 1) {
						contactPhoneNumber = numbers.get(0);
					} else {
						final String[] items = new String[numbers.size()];
						for (int i = 0; i < items.length; i++) {
							items[i] = numbers.get(i);
						}

						// several numbers: let the user pick one, the callback is invoked from the dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						String title = ResUtil.getString(this, "daltedex_recharge_select_phonenumber");
						AlertDialog dialog = builder.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

								contactPhoneNumber = numbers.get(i);

								mWebSearchUI.loadUrl("javascript:"+ mWebSearchUI.getContactCallback()+ "(\""+ contactPhoneNumber + "\", \"" + contactName + "\")");
							}
						}).create();

						dialog.show();
						// Returns so the callback below does not fire before the user has chosen a
						// number. The dialog listener makes the call instead.
						return;
					}
				} else {
					contactPhoneNumber = "";
				}

				mWebSearchUI.loadUrl("javascript:"+ mWebSearchUI.getContactCallback()+ "(\""+ contactPhoneNumber + "\", \"" + contactName + "\")");
			}

			break;
		}

		default:
			break;
		}

	}

	/**
	 * Reuses an existing WebSearchUI, including one that getValue created earlier, in which case
	 * the for-result flags from this intent are not applied. Writing the static SHOW_CLOSE_BTN
	 * flag affects every WebSearchUI, not only this one.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupUIIfNecessary() {
		Intent intent = getIntent();

		if (mWebSearchUI == null) {
			boolean bStartActivityForResult = intent.getBooleanExtra(EXTRA_START_ACTIVITY_FOR_RESULT, false);
			boolean bNeedStatFirstLoadFinishedTimestamp = intent.getBooleanExtra(EXTRA_NEED_STAT_FIRST_LOAD_FINISHED_TIMESTAMP, false);
			mWebSearchUI = new WebSearchUI(TouchLifePageActivity.class.getSimpleName(), bStartActivityForResult, bNeedStatFirstLoadFinishedTimestamp);
			WebSearchUI.SHOW_CLOSE_BTN = false;
		}

		mWebSearchUI.setActivity(this);

		boolean bScreenFull = intent.getBooleanExtra(EXTRA_SCREEN_FULL, false);
		if (!bScreenFull) {
			// The top bar exists only in windowed mode. That is why the head view and back-button
			// padding below are also skipped in full-screen mode.
			UIUtil.initTopBar(this, "", null);
		}

		int xml = ResUtil.getLayoutId(this, "daltedex_activity_websearch_container");
		setContentView(xml);
		LinearLayout fragCon = (LinearLayout) findViewById(ResUtil.getTypeId(this, "root"));


		String url = intent.getStringExtra(EXTRA_URL_STRING);
		String serviceId = intent.getStringExtra(EXTRA_SERVICE_ID);
		// Same five-record activation cap as in onCreate, applied when the home page URL is opened
		// directly.
		if (url != null && url.equals(WebSearchUrlString.getHomePageUrl())) {
			//是否显示主页
			int show_index_count = PrefUtil.getKeyInt("effective_show_index_count");	
			/* 黄页效果 */
			if (show_index_count < 5) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", "action_show_index_page");
				boolean isQualified = UsageUtil.getIns().record(
						"oem_effective_activate", "yellowpage", map);
				if (isQualified) {
					PrefUtil.setKey("effective_show_index_count", ++show_index_count);
				}
			}
		}

		String identifireKey = "identifier://";
		if (url != null && url.startsWith(identifireKey)) {
			String identifier = url.substring(identifireKey.length());
			IndexItem item = DataProvider.getInst().getIndexItem(identifier);
			if (item != null) {
				url = TouchLife.getInstance().parseUrl(item.mLink);
				serviceId = item.mLink.mServiceId;
			}
		}

		String identifier = intent.getStringExtra(EXTRA_IDENTIFIER);
		// The identifier extra is consulted only when no URL was given at all.
		if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(identifier)) {
	        IndexItem item = DataProvider.getInst().getIndexItem(identifier);
	        if (item != null) {
	            url = TouchLife.getInstance().parseUrl(item.mLink);
	            serviceId = item.mLink.mServiceId;
	        }
		}

		// Returns after the layout is set, so the activity shows an empty container with nothing
		// bound to it.
		if (url == null) {
			TLog.e(TAG, "url in setupUIIfNecessary is null");
			return;
		}

		// String.replace swaps every occurrence of the host, not only the prefix, so a URL that
		// repeats the host in its query is rewritten there too.
		if (url.startsWith("http://touchlife.cootekservice.com")) {
			url = url.replace("http://touchlife.cootekservice.com", "http://oem.touchlife.cootekservice.com");
		}
		if (url.startsWith("http://search.cootekservice.com") && !url.contains("wap_transcoding")) {
			url = url.replace("http://search.cootekservice.com", "http://search.oem.cootekservice.com");
		}
		// Cell information is appended to every URL except transcoding ones, including URLs whose
		// host was just rewritten.
		if (!url.contains("wap_transcoding")) {
			url = HttpChannel.appendCellInfo(url);
		}

		String onlineUrl = intent.getStringExtra(EXTRA_ONLINE_URL);
		String title = intent.getStringExtra(EXTRA_TITLE);
		boolean isExternal = intent.getBooleanExtra(EXTRA_EXTERNAL, false);

		mWebSearchUI.bindViewController(fragCon, url, onlineUrl, title, serviceId, isExternal);

		if (!bScreenFull) {
			mWebSearchUI.inflateHeadView(url);
			mWebSearchUI.updateBackVisibilityAndPadding();
		}

		// In self-adjusting mode the orientation follows the sensor and the page refreshes after
		// going back. Otherwise refresh-after-back is turned off explicitly.
		boolean bScreenSelfAdujst = intent.getBooleanExtra(EXTRA_SCREEN_SELF_ADJUST, false);
		if(bScreenSelfAdujst){
			mWebSearchUI.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			mWebSearchUI.setRefreshAfterBack(true);
		}else{
			mWebSearchUI.setRefreshAfterBack(false);
		}

		boolean bBackOnceQuitConirm = intent.getBooleanExtra(EXTRA_BACK_ONCE_QUIT_CONFIRM, false);
		mWebSearchUI.setBackOnceQuitConfirm(bBackOnceQuitConirm);

	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. WebSearchUI decides whether to navigate the page back
        // or finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        		mWebSearchUI.onBackClicked(false, true);

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Lets other code obtain the WebSearchUI, creating one with the single-argument constructor if
	 * none exists yet.
	 */
	@Override
	public Object getValue() {
		if (mWebSearchUI == null) {
			mWebSearchUI = new WebSearchUI(TouchLifePageActivity.class.getSimpleName());
		}
		return mWebSearchUI;
	}

}

/*
 * Shows a personal-center screen: a header that switches between a logged-out and a logged-in
 * look, a scrolling list of feature rows, and a title bar that restyles as the header collapses.
 * onCreate inflates one of two layouts, chosen by OEM_NAME, and looks up every view by resource
 * name through ResourceIdUtil. It wires the rows to one shared click listener, which routes by
 * view id to login, web-page, wallet, VoIP or logout flows and then records a usage event.
 * onResume re-reads login state from preferences on every resume, picks the avatar and background
 * drawables, and, when VoIP is enabled, asks the VoIP service for remaining minutes. Remote VoIP
 * callbacks only post messages to uiHandler, which changes views on the main looper; the non-VoIP
 * logout runs in an AsyncTask instead. The activity also serves as PushShrinkLayout's header and
 * scroll detector, so that layout drives the header fade and title-bar colors through
 * setHeaderProgress.
 */
package com.daltedex.touchlife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.eden.Activator;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdLogout;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.voip.aidl.IVoipRemainCallback;
import com.daltedex.smartdialer.voip.aidl.IVoipTaskCallback;
import com.daltedex.smartdialer.voip.aidl.VoipAIDL;
import com.daltedex.smartdialer.websearch.WebSearchUrlString;
import com.daltedex.touchlife.TouchLife;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.touchlife.utils.TouchLifeConstants;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.AnimationUtil;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.LoginUtil;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.ResourceIdUtil;
import com.daltedex.utils.TypefaceHelper;
import com.daltedex.utils.UiHelper;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.view.LockableScrollView;
import com.daltedex.view.PushShrinkLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both PushShrinkLayout interfaces so the shrink layout can ask whether the content is
 * scrolled to the top, toggle content scrolling, fetch the header view and report collapse
 * progress back here.
 */
public class PersonalCenterActivity extends Activity implements PushShrinkLayout.ContentScrollDetector, PushShrinkLayout.HeaderCallback
{
    private static final String TAG = "PersonalCenterActivity";
	private static final int DEFAULT_DELAY_MS = 3000;
	private static final int TIMEOUT_MS = 50000;
	/**
	 * Message codes for uiHandler, which switches on them, so each value must stay distinct. They
	 * are final ints with constant initializers, which makes them constant variables and lets them
	 * serve as case labels even though they are not static.
	 */
	private final int MSG_LOADING_START = 0;
	private final int MSG_BACKGROUND = 1;
	private final int MSG_LOGOUT_RESULT = 2;
	private final int MSG_LOADING_CANCEL = 3;
	private final int MSG_QUERY_RESULT = 4;

	private PushShrinkLayout shrinkLayout;
	private RelativeLayout headerLayout;
	private LockableScrollView scrollView;
	private ImageView backgroundImage;
	private View functionBar;
	private TextView phoneNumberView;

	/**
	 * Only one of these two headers is visible at a time; onResume and resetLoginState flip them
	 * together with the logout and gift-bag rows.
	 */
	private RelativeLayout defaultHeader;
	private RelativeLayout loggedHeader;
	
	private ImageView headerLogo;
	private TextView headerTitle;
	
	private View headerLogin;
	private View avatarView;
	
	private View remainLayout;
	
	private View voipItem;
	private View activityItem;
	private View historyItem;
	private View giftbagItem;
	private View feedbackItem;
	private View walletItem;
	private View logoutItem;
	private View brandDeclareArea;
	
	private View loadingAnimation;
	private View loadingContainer;
	private TextView loadingHint;
	
	// avatar id the header was last drawn for
	private int avatarState;
	
	// voip remain minutes
	private int remainMinutes;
	/**
	 * Both stay 0 until the first remain-minutes query answers. queryCallback writes total into
	 * remainMinutes and remain into effectiveMinutes, and the wallet click forwards both as intent
	 * extras.
	 */
	private int effectiveMinutes;
	
	// title bar
	private TextView backButton;
	private TextView titleText;

	/**
	 * Bound to the main looper, so messages posted from binder-thread callbacks are handled on the
	 * UI thread, where touching views is allowed.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public final void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Shows the loading overlay with an empty hint and starts its animation.
				case MSG_LOADING_START:
					AnimationUtil.startLoadingAnimation(loadingAnimation);
					loadingHint.setText("");
					loadingContainer.setVisibility(View.VISIBLE);
					break;
				// Posted by the VoIP task's onStarted callback; nothing changes on screen for it.
				case MSG_BACKGROUND:
					break;
				// arg1 carries the logout result code sent by voipCallback.onProgress. The overlay
				// is hidden before the code is checked, so every outcome ends with it gone.
				case MSG_LOGOUT_RESULT:
					int resultCode = msg.arg1;
					AnimationUtil.stopLoadingAnimation(loadingAnimation);
					loadingContainer.setVisibility(View.INVISIBLE);
					
					// Code 2000 returns the header to the logged-out look, 10000 shows the
					// network-error toast, and any other value shows the generic failure toast.
					if (resultCode == 2000) {
						resetLoginState();
					} else if (resultCode == 10000) {
						String text = ResourceIdUtil.getStringText(PersonalCenterActivity.this, "daltedex_tl_logout_network_error");
						Toast.makeText(PersonalCenterActivity.this, text, Toast.LENGTH_SHORT).show();
					} else {
						String text = ResourceIdUtil.getStringText(PersonalCenterActivity.this, "daltedex_tl_logout_fail");
						Toast.makeText(PersonalCenterActivity.this, text, Toast.LENGTH_SHORT).show();
					}
					break;
				case MSG_LOADING_CANCEL:
					AnimationUtil.stopLoadingAnimation(loadingAnimation);
					loadingContainer.setVisibility(View.INVISIBLE);
				   break;
				// arg1 (total) goes into the remain view and arg2 (remain) into the monthly-remain
				// view, each followed by the same unit suffix. Both views are looked up again on
				// every message, and they are updated even when remainLayout is hidden.
				case MSG_QUERY_RESULT:
					((TextView) findViewById(ResourceIdUtil.getResourceId(PersonalCenterActivity.this, "daltedex_item_remain",
							"id"))).setText(msg.arg1 + "分钟");
					((TextView) findViewById(ResourceIdUtil.getResourceId(PersonalCenterActivity.this, "daltedex_item_mouth_remain",
							"id"))).setText(msg.arg2 + "分钟");
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView; requesting a window feature after content is added makes
		// the framework throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int resourceId = ResourceIdUtil.getResourceId(this, "daltedex_activity_tl_individual", "layout");
        
		// One specific OEM_NAME selects an alternate layout. Both layouts must define every view
		// id looked up below, because all later lookups are shared and a missing id would give a
		// null view.
		if ("feixun".equals(PrefUtil.readString("OEM_NAME"))) {
			int id = ResourceIdUtil.getResourceId(this, "daltedex_activity_tl_individual_feixun", "layout");
			setContentView(id);
		} else {
			setContentView(resourceId);
		}
		
		int id = ResourceIdUtil.getResourceId(this, "function_bar", "id");
		functionBar = findViewById(id);
		id = ResourceIdUtil.getResourceId(this, "titlebar_back", "id");
		backButton = (TextView) findViewById(id);
		// The single letters set on this button and on the rows below select glyphs from the icon
		// typeface; they are not shown as text.
		backButton.setTypeface(TypefaceHelper.touchlifeTypeface);
		backButton.setText("F");
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		
		id = ResourceIdUtil.getResourceId(this, "titlebar_phonenumber", "id");
		phoneNumberView = (TextView) findViewById(id);
		id = ResourceIdUtil.getResourceId(this, "titlebar_text", "id");
		titleText = (TextView) findViewById(id);
		id = ResourceIdUtil.getResourceId(this, "daltedex_individual_head_title", "string");
		titleText.setText(getResources().getString(id));
		id = ResourceIdUtil.getResourceId(this, "bg_image", "id");
		backgroundImage = (ImageView) findViewById(id);
		
		id = ResourceIdUtil.getResourceId(this, "push_shrink_layout", "id");
		shrinkLayout = (PushShrinkLayout) findViewById(id);
		id = ResourceIdUtil.getResourceId(this, "header", "id");
		headerLayout = (RelativeLayout) findViewById(id);
		id = ResourceIdUtil.getResourceId(this, "header_default", "id");
		// Both header variants are looked up inside headerLayout, so they must be its descendants.
		defaultHeader = (RelativeLayout) headerLayout.findViewById(id);
		id = ResourceIdUtil.getResourceId(this, "header_logged", "id");
		loggedHeader = (RelativeLayout) headerLayout.findViewById(id);
		
		id = ResourceIdUtil.getResourceId(this, "content", "id");
		scrollView = (LockableScrollView) findViewById(id);
        // Registers this activity with the shrink layout. scrollView must already be assigned,
        // because canDragHeader and setInterceptingTouch read it when called back.
        shrinkLayout.setHeader(this);
        shrinkLayout.setContent(scrollView);
        shrinkLayout.setContentScrollDetector(this);
		
		id = ResourceIdUtil.getResourceId(this, "header_logo", "id");
		headerLogo = (ImageView) findViewById(id);
		// clickListener is a field initializer, so it exists from construction and is non-null
		// here even though it is declared below onCreate.
		headerLogo.setOnClickListener(clickListener);
		
		id = ResourceIdUtil.getResourceId(this, "header_login", "id");
		headerLogin = findViewById(id);
		headerLogin.setOnClickListener(clickListener);
		
		// Resolves the same header_logo id as headerLogo, so both fields refer to one view and
		// this second setOnClickListener replaces the first with the same listener.
		id = ResourceIdUtil.getResourceId(this, "header_logo", "id");
		avatarView = findViewById(id);
		avatarView.setOnClickListener(clickListener);
		
		id = ResourceIdUtil.getResourceId(this, "daltedex_loading_animation", "id");
		loadingAnimation = findViewById(id);
		
		id = ResourceIdUtil.getResourceId(this, "daltedex_loading_container", "id");
		loadingContainer = findViewById(id);
		
		id = ResourceIdUtil.getResourceId(this, "daltedex_loading_hint", "id");
		loadingHint = (TextView) findViewById(id);
		
		id = ResourceIdUtil.getResourceId(this, "header_title", "id");
		headerTitle = (TextView) findViewById(id);
		
		// The enlarged title needs both the full VoIP build and the C2P preference; otherwise the
		// plain title string is used.
		boolean voipAvailable = VoipAIDL.isVoipFullVersion()
				&& PrefUtil.readBoolean("ENABLE_VOIP_C2P");
		if (voipAvailable) {
			String channelCode = PrefUtil.readString("CHANNEL_CODE");
			// Builds the string name from the channel's model code. A channel code missing from
			// OEM_MODEL_CODES falls back to 2, giving "daltedex_individual_title2".
			String id_name = "daltedex_individual_title"
					+ (TouchLifeConstants.OEM_MODEL_CODES.containsKey(channelCode)
							? ((Integer) TouchLifeConstants.OEM_MODEL_CODES.get(channelCode)).intValue() : 2);
			SpannableString span = new SpannableString(ResourceIdUtil.getStringText(this, id_name));
			// Draws the characters at indices 5, 6 and 7 at double size. The chosen string must be
			// at least 8 characters long, or setSpan throws an index exception.
			span.setSpan(new RelativeSizeSpan(2f), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			headerTitle.setText(span);
		} else {
			headerTitle.setText(ResourceIdUtil.getStringText(this, "daltedex_individual_title"));
		}
		
		id = ResourceIdUtil.getResourceId(this, "daltedex_linearlayout_remain", "id");
		// Starts in whatever visibility the layout gives it; onResume shows it for logged-in users
		// with a VoIP calling preference and hides it for logged-out users.
		remainLayout = findViewById(id);
		
		id = ResourceIdUtil.getResourceId(this, "voip_item", "id");
		// Each row repeats the same setup: an icon glyph and color, a label from strings, a
		// trailing glyph from daltedex_item_more, and sometimes a visible notice glyph.
		voipItem = findViewById(id);
		voipItem.setOnClickListener(clickListener);
		TextView item_logo = (TextView) voipItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_logo", "id"));
		item_logo.setTypeface(TypefaceHelper.touchlifeTypeface);
		item_logo.setText("d");
		item_logo.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_individual_voipitem_textcolor", "color")));
		TextView item_text = (TextView) voipItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_text", "id"));
		id = ResourceIdUtil.getResourceId(this, "daltedex_individual_listitem_voip", "string");
		item_text.setText(getResources().getString(id));
		TextView item_more = (TextView) voipItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_more", "id"));
		item_more.setTypeface(TypefaceHelper.touchlifeTypeface);
		item_more.setText("i");
		// The VoIP row's notice view uses the daltedex_item_notice_voip id, while the activity row
		// below uses daltedex_item_notice, so each layout row must carry its own id.
		TextView item_new = (TextView) voipItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_notice_voip", "id"));
		item_new.setTypeface(TypefaceHelper.touchlifeTypeface);
		item_new.setText("o");
		item_new.setVisibility(View.VISIBLE);
		
		id = ResourceIdUtil.getResourceId(this, "activity_item", "id");
		activityItem = findViewById(id);
		activityItem.setOnClickListener(clickListener);
		item_logo = (TextView) activityItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_logo", "id"));
		item_logo.setTypeface(TypefaceHelper.touchlifeTypeface);
		item_logo.setText("e");
		item_logo.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_individual_activityitem_textcolor", "color")));
		item_text = (TextView) activityItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_text", "id"));
		id = ResourceIdUtil.getResourceId(this, "daltedex_individual_listitem_activity", "string");
		item_text.setText(getResources().getString(id));
		item_more = (TextView) activityItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_more", "id"));
		item_more.setTypeface(TypefaceHelper.touchlifeTypeface);
		item_more.setText("i");
		item_new = (TextView) activityItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_notice", "id"));
		item_new.setTypeface(TypefaceHelper.touchlifeTypeface);
		item_new.setText("j");
		item_new.setVisibility(View.VISIBLE);
		
		// Row visibility depends only on the full-version check, not on the C2P preference used
		// for the header title.
		if (VoipAIDL.isVoipFullVersion()) {
			voipItem.setVisibility(View.VISIBLE);
		} else {
			voipItem.setVisibility(View.GONE);
		}
		
		id = ResourceIdUtil.getResourceId(this, "history_item", "id");
		historyItem = findViewById(id);
		historyItem.setOnClickListener(clickListener);
		item_logo = (TextView) historyItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_logo", "id"));
		item_logo.setTypeface(TypefaceHelper.touchlifeTypeface);
		item_logo.setText("n");
		item_logo.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_individual_historyitem_textcolor", "color")));
		item_text = (TextView) historyItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_text", "id"));
		id = ResourceIdUtil.getResourceId(this, "daltedex_individual_listitem_history", "string");
		item_text.setText(getResources().getString(id));
		item_more = (TextView) historyItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_more", "id"));
		item_more.setTypeface(TypefaceHelper.touchlifeTypeface);
		item_more.setText("i");
		
		id = ResourceIdUtil.getResourceId(this, "giftbag_item", "id");
		giftbagItem = findViewById(id);
		giftbagItem.setOnClickListener(clickListener);
		item_logo = (TextView) giftbagItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_logo", "id"));
		item_logo.setTypeface(TypefaceHelper.touchlifeTypeface);
		item_logo.setText("H");
		item_logo.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_individual_giftbagitem_textcolor", "color")));
		item_text = (TextView) giftbagItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_text", "id"));
		id = ResourceIdUtil.getResourceId(this, "daltedex_individual_listitem_giftBag", "string");
		item_text.setText(getResources().getString(id));
		item_more = (TextView) giftbagItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_more", "id"));
		item_more.setTypeface(TypefaceHelper.touchlifeTypeface);
		item_more.setText("i");
		
		id = ResourceIdUtil.getResourceId(this, "feedback_item", "id");
		feedbackItem = findViewById(id);
		feedbackItem.setOnClickListener(clickListener);
		item_logo = (TextView) feedbackItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_logo", "id"));
		item_logo.setTypeface(TypefaceHelper.touchlifeTypeface);
		item_logo.setText("J");
		item_logo.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_individual_feedbackitem_textcolor", "color")));
		item_text = (TextView) feedbackItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_text", "id"));
		id = ResourceIdUtil.getResourceId(this, "daltedex_individual_listitem_feedback", "string");
		item_text.setText(getResources().getString(id));
		item_more = (TextView) feedbackItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_more", "id"));
		item_more.setTypeface(TypefaceHelper.touchlifeTypeface);
		item_more.setText("i");

		id = ResourceIdUtil.getResourceId(this, "wallet_item", "id");
		walletItem = findViewById(id);
		walletItem.setOnClickListener(clickListener);
		item_logo = (TextView) walletItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_logo", "id"));
		item_logo.setTypeface(TypefaceHelper.touchlifeTypeface);
		item_logo.setText("E");
		// The wallet row takes its icon color from the feedback row's color resource.
		item_logo.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_individual_feedbackitem_textcolor", "color")));
		item_text = (TextView) walletItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_text", "id"));
		id = ResourceIdUtil.getResourceId(this, "daltedex_individual_listitem_wallet", "string");
		item_text.setText(getResources().getString(id));
		item_more = (TextView) walletItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_more", "id"));
		item_more.setTypeface(TypefaceHelper.touchlifeTypeface);
		item_more.setText("i");
		
		// The logout row gets only a label; onResume and resetLoginState control whether it is
		// visible.
		id = ResourceIdUtil.getResourceId(this, "logout_item", "id");
		logoutItem = findViewById(id);
		logoutItem.setOnClickListener(clickListener);
		item_text = (TextView) logoutItem.findViewById(ResourceIdUtil.getResourceId(this, "daltedex_item_text", "id"));
		id = ResourceIdUtil.getResourceId(this, "daltedex_individual_logout", "string");
		item_text.setText(getResources().getString(id));
		
		id = ResourceIdUtil.getResourceId(this, "daltedex_brand_delare_area", "id");
		brandDeclareArea = findViewById(id);
		// Hidden at start; setHeaderProgress shows it only when the collapse ratio is exactly 0.
		brandDeclareArea.setVisibility(View.GONE);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
            // Resource ids are resolved at runtime by name, so they cannot be switch labels; the
            // id is compared through an if-chain, one lookup per branch on each click.
            int buttonId = v.getId();
            String buttonName = "";
            // A click that matches no branch leaves isButtonClicked false and records no usage
            // event.
            boolean isButtonClicked = false;
            if (buttonId == ResourceIdUtil.getResourceId(PersonalCenterActivity.this, "header_login", "id")) {
            	Intent intent = new Intent();
            	// The login screen is chosen by build type: the AIDL login for the full VoIP
            	// build, the other login otherwise. Both receive the stored SDK_INIT_NUMBER as the
            	// phone extra.
            	if (VoipAIDL.isVoipFullVersion()) {
            		intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), VoipLoginAIDLActivity.class.getName());
            	} else {
            		intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), YPLoginActivity.class.getName());
            	}
            	intent.putExtra("phone", PrefUtil.readString("SDK_INIT_NUMBER"));
            	IntentUtil.launchIntent(PersonalCenterActivity.this, intent, IntentUtil.TYPE_ACTIVITY);
            	buttonName = "action_click_header_login_item";
                isButtonClicked = true;
            } else if (buttonId == ResourceIdUtil.getResourceId(PersonalCenterActivity.this, "header_logo", "id")) {
            	TextView cancelText = (TextView) findViewById(ResourceIdUtil.getResourceId(PersonalCenterActivity.this, "titlebar_back", "id"));
            	// Passes the logo, background image and back-button text view to the avatar
            	// dialog, giving it the views it can update.
            	UiHelper.showAvatarDialog(PersonalCenterActivity.this, headerLogo, backgroundImage, cancelText);
            	buttonName = "action_click_avatar_item";
                isButtonClicked = true;
            } else if (buttonId == ResourceIdUtil.getResourceId(PersonalCenterActivity.this, "activity_item", "id")) {
                Intent intentMore = new Intent();
                intentMore.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), TouchLifePageActivity.class.getName());
                intentMore.putExtra("EXTRA_FROM", "personalcenter");
                intentMore.putExtra("EXTRA_TITLE", "活动大厅");
                intentMore.putExtra("EXTRA_URL_STRING", "http://oem.cdn.service.example/data/android/webpages/huodongdating/index.html");
                IntentUtil.launchIntent(PersonalCenterActivity.this, intentMore, IntentUtil.TYPE_ACTIVITY);
                buttonName = "action_click_activity_item";
                isButtonClicked = true;
            } else if (buttonId == ResourceIdUtil.getResourceId(PersonalCenterActivity.this, "giftbag_item", "id")) {
                // The auth token is read at click time and appended as the _token query parameter,
                // so each click uses whatever token Activator holds then.
                String url = "https://search.oem.service.example/page_v3/activity_recharge_price.html?_token=" + Activator.getAuthToken();
                Intent intentMore = new Intent();
                intentMore.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), TouchLifePageActivity.class.getName());
                intentMore.putExtra("EXTRA_FROM", "personalcenter");
                intentMore.putExtra("EXTRA_TITLE", "礼包专区");
                intentMore.putExtra("EXTRA_URL_STRING", url);
                IntentUtil.launchIntent(PersonalCenterActivity.this, intentMore, IntentUtil.TYPE_ACTIVITY);
                buttonName = "action_click_giftbag_item";
                isButtonClicked = true;
            } else if (buttonId == ResourceIdUtil.getResourceId(PersonalCenterActivity.this, "feedback_item", "id")) {
            	Intent intentMore = new Intent();
                intentMore.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), TouchLifePageActivity.class.getName());
                intentMore.putExtra("EXTRA_FROM", "personalcenter");
                intentMore.putExtra("EXTRA_TITLE", "问题反馈");
                intentMore.putExtra("EXTRA_URL_STRING", "http://search.oem.service.example/page_v3/feedback_inapp.html");
            	IntentUtil.launchIntent(PersonalCenterActivity.this, intentMore, IntentUtil.TYPE_ACTIVITY);
            	buttonName = "action_click_feedback_item";
                isButtonClicked = true;
            } else if (buttonId == ResourceIdUtil.getResourceId(PersonalCenterActivity.this, "voip_item", "id")) {
            	// A logged-in user goes straight to the VoIP center by broadcast. Otherwise the
            	// login screen opens with that same broadcast as target_intent and TYPE_BROADCAST
            	// as target_intent_type.
            	if (LoginUtil.isLogged()) {
	            	Intent i = new Intent("com.daltedex.smartdialer.action.launchVoipCenter");
	        	    IntentUtil.launchIntent(PersonalCenterActivity.this, i, IntentUtil.TYPE_BROADCAST);
            	} else {
            			Intent i;
        				if (VoipAIDL.isVoipFullVersion()) {
	        				i = new Intent(PersonalCenterActivity.this, VoipLoginAIDLActivity.class);
	            		} else {
	            			i = new Intent(PersonalCenterActivity.this, YPLoginActivity.class);
	            		}
	            		i.putExtra("phone", PrefUtil.readString("SDK_INIT_NUMBER"));
	            		i.putExtra("target_intent", new Intent("com.daltedex.smartdialer.action.launchVoipCenter"));
	            		i.putExtra("target_intent_type", IntentUtil.TYPE_BROADCAST);
	            		IntentUtil.launchIntent(PersonalCenterActivity.this, i, IntentUtil.TYPE_ACTIVITY);
            	}
            	buttonName = "action_click_voip_item";
                isButtonClicked = true;
            } else if (buttonId == ResourceIdUtil.getResourceId(PersonalCenterActivity.this, "wallet_item", "id")) {
            	// The minute counts are copied when the click happens; if no query result has
            	// arrived yet, both extras are 0.
            	if (LoginUtil.isLogged()) {
            		Intent intentWallet = new Intent();
            		intentWallet.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), WalletCenter.class.getName());
            		intentWallet.putExtra("remain_minutes", remainMinutes);
            		intentWallet.putExtra("effective_minutes", effectiveMinutes);
            		IntentUtil.launchIntent(PersonalCenterActivity.this, intentWallet, IntentUtil.TYPE_ACTIVITY);
            	} else {
            			Intent i;
        				if (VoipAIDL.isVoipFullVersion()) {
	        				i = new Intent(PersonalCenterActivity.this, VoipLoginAIDLActivity.class);
	            		} else {
	            			i = new Intent(PersonalCenterActivity.this, YPLoginActivity.class);
	            		}
	            		i.putExtra("phone", PrefUtil.readString("SDK_INIT_NUMBER"));
                		// A logged-out user gets the login screen, carrying a fully built wallet
                		// intent as target_intent with TYPE_ACTIVITY.
                		Intent intentWallet = new Intent();
                		intentWallet.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), WalletCenter.class.getName());
                		intentWallet.putExtra("remain_minutes", remainMinutes);
                		intentWallet.putExtra("effective_minutes", effectiveMinutes);
	            		i.putExtra("target_intent", intentWallet);
	            		i.putExtra("target_intent_type", IntentUtil.TYPE_ACTIVITY);
	            		IntentUtil.launchIntent(PersonalCenterActivity.this, i, IntentUtil.TYPE_ACTIVITY);
            	}
            	buttonName = "action_click_wallet_item";
                isButtonClicked = true;
            } else if (buttonId == ResourceIdUtil.getResourceId(PersonalCenterActivity.this, "logout_item", "id")) {
				// Checks the network before any logout. The early return also skips the usage
				// record. This Toast passes a string resource id rather than text, using the
				// makeText overload that takes an int.
				if (!NetUtil.isNetworkAvailable(PersonalCenterActivity.this)) {
					Toast.makeText(PersonalCenterActivity.this, ResourceIdUtil.getResourceId(PersonalCenterActivity.this.getApplicationContext(), "daltedex_tl_logout_network_error", "string"), Toast.LENGTH_SHORT).show();
					return;
				}
            	// The full VoIP build logs out through the VoIP service and reports back on
            	// voipCallback; other builds send an HTTP logout through LogoutTask. Both paths
            	// show the loading overlay and reset the header on success.
            	if (VoipAIDL.isVoipFullVersion()) {
            		VoipAIDL.logout(voipCallback);
            	} else {
            		new LogoutTask().execute();
            	}
            	buttonName = "action_click_logout_item";
                isButtonClicked = true;
            } else if (buttonId == ResourceIdUtil.getResourceId(PersonalCenterActivity.this, "history_item", "id")) {
                Intent intentHistory = new Intent();
                intentHistory.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), TouchLifePageActivity.class.getName());
                intentHistory.putExtra("EXTRA_FROM", "personalcenter");
                intentHistory.putExtra("EXTRA_TITLE", "浏览记录");
                intentHistory.putExtra("EXTRA_URL_STRING", WebSearchUrlString.getFootprintPageUrl());
                IntentUtil.launchIntent(PersonalCenterActivity.this, intentHistory, IntentUtil.TYPE_ACTIVITY);
                buttonName = "action_click_history_item";
                isButtonClicked = true;
            }
            // One usage event per handled click, keyed by "title" with the branch's action name.
            if (isButtonClicked) {
                HashMap<String, String> keyValues = new HashMap<String, String>();
                keyValues.put("title", buttonName);
                UsageUtil.getIns().record("phone_service_usage", "path_touchlife_usage", keyValues);
            }
			
		}
	};
	
	/**
	 * Maps the stored CHANNEL_CODE through OEM_MODEL_CODES, falling back to 2 when the code is
	 * absent. A code mapped to 5 returns 5, and an unknown or null code returns 2, matching the
	 * suffix logic inlined in onCreate.
	 */
	private static int getChannelId()
	{
		String channelCode = PrefUtil.readString("CHANNEL_CODE");
		if (TouchLifeConstants.OEM_MODEL_CODES.containsKey(channelCode))
		{
			return (Integer) TouchLifeConstants.OEM_MODEL_CODES.get(channelCode);
		} else
		{
			return 2;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// AVATAR_ID is read on every resume, so a choice made in the avatar dialog or on another
		// screen shows up the next time this screen returns.
		int oldId = PrefUtil.readInt("AVATAR_ID");
		if(LoginUtil.isLogged())
		{
			// avatarState is set to -1 just before the comparison, so the drawables are reapplied
			// on each logged-in resume unless the stored id is also -1.
			avatarState = -1;
			if (avatarState != oldId)
			{
				int resId;
				int bg;
				// Ids 0 and 2 use man avatars with the man background, 1 and 3 use woman avatars
				// with the woman background, and any other id uses the default avatar with the man
				// background. Each background also has an OEM-specific variant. For example, id 3
				// with a non-matching OEM_NAME gives daltedex_header_woman2 on
				// daltedex_header_woman_bg.
				switch (oldId)
				{
					case 0:
						resId = ResourceIdUtil.getResourceId(this, "daltedex_header_man", "drawable");
						if ("feixun".equals(PrefUtil.readString("OEM_NAME")))
						{
							bg = ResourceIdUtil.getResourceId(this, "daltedex_header_man_bg_feixun", "drawable");
						}
						else
						{
							bg = ResourceIdUtil.getResourceId(this, "daltedex_header_man_bg", "drawable");
						}
						break;
					case 1:
						resId = ResourceIdUtil.getResourceId(this, "daltedex_header_woman", "drawable");
						if ("feixun".equals(PrefUtil.readString("OEM_NAME")))
						{
							bg = ResourceIdUtil.getResourceId(this, "daltedex_header_woman_bg_feixun", "drawable");

						}
						else
						{
							bg = ResourceIdUtil.getResourceId(this, "daltedex_header_woman_bg", "drawable");
						}
						break;
					case 2:
						resId = ResourceIdUtil.getResourceId(this, "daltedex_header_man2", "drawable");
						if ("feixun".equals(PrefUtil.readString("OEM_NAME")))
						{
							bg = ResourceIdUtil.getResourceId(this, "daltedex_header_man_bg_feixun", "drawable");
						}
						else
						{
							bg = ResourceIdUtil.getResourceId(this, "daltedex_header_man_bg", "drawable");
						}
						break;
					case 3:
						resId = ResourceIdUtil.getResourceId(this, "daltedex_header_woman2", "drawable");
						if ("feixun".equals(PrefUtil.readString("OEM_NAME")))
						{
							bg = ResourceIdUtil.getResourceId(this, "daltedex_header_woman_bg_feixun", "drawable");

						}
						else
						{
							bg = ResourceIdUtil.getResourceId(this, "daltedex_header_woman_bg", "drawable");
						}
						break;
					default:
						resId = ResourceIdUtil.getResourceId(this, "daltedex_header_default", "drawable");
						if ("feixun".equals(PrefUtil.readString("OEM_NAME")))
						{
							bg = ResourceIdUtil.getResourceId(this, "daltedex_header_man_bg_feixun", "drawable");
						}
						else
						{
							bg = ResourceIdUtil.getResourceId(this, "daltedex_header_man_bg", "drawable");
						}
						break;
				}
				headerLogo.setImageResource(resId);
				backgroundImage.setBackgroundResource(bg);
			}
			
			// The remain layout appears only with a callback or C2P preference, but the query runs
			// whenever ENABLE_VOIP is set. Its answer arrives later on queryCallback, not within
			// this method.
			if (PrefUtil.readBoolean("ENABLE_VOIP"))
			{
				if (PrefUtil.readBoolean("ENABLE_VOIP_C2C_CALLBACK") || PrefUtil.readBoolean("ENABLE_VOIP_C2P"))
				{
					remainLayout.setVisibility(View.VISIBLE);
				}
				VoipAIDL.queryRemainMin(queryCallback);
			}
			phoneNumberView.setText(PrefUtil.readString("daltedex_phone_number_login"));
			defaultHeader.setVisibility(View.GONE);
			loggedHeader.setVisibility(View.VISIBLE);
			logoutItem.setVisibility(View.VISIBLE);
			giftbagItem.setVisibility(View.VISIBLE);
		}
		else
		{
			// The background is repainted only when the stored avatar id differs from avatarState,
			// which is then synced to it. For example, after resetLoginState sets -1, a resume
			// with id 0 repaints once and later resumes with id 0 skip this block.
			if (avatarState != oldId)
			{
				if ("feixun".equals(PrefUtil.readString("OEM_NAME")))
				{
					backgroundImage.setBackgroundResource(ResourceIdUtil.getResourceId(this, "daltedex_header_man_bg_feixun", "drawable"));
				}
				else
				{
					backgroundImage.setBackgroundResource(ResourceIdUtil.getResourceId(this, "daltedex_header_man_bg", "drawable"));
				}
				avatarState = oldId;
			}
			phoneNumberView.setText("");
			remainLayout.setVisibility(View.GONE);
			defaultHeader.setVisibility(View.VISIBLE);
			loggedHeader.setVisibility(View.GONE);
			logoutItem.setVisibility(View.GONE);
			giftbagItem.setVisibility(View.GONE);
		}
	}
	
    /**
     * Called by the VoIP service on a binder thread. It stores both counts in the fields for the
     * wallet click, then hands the display work to uiHandler as a message.
     */
    private IVoipRemainCallback queryCallback = new IVoipRemainCallback.Stub() {

		@Override
		public void onRemainUpdate(int total, int remain) throws RemoteException {
			DebugLog.error("voip aidl", "onQueryCompleted");

			// message
			Message msg = Message.obtain();
			msg.what = MSG_QUERY_RESULT;
			msg.arg1 = total;
			msg.arg2 = remain;
			remainMinutes = total;
			effectiveMinutes = remain;
			uiHandler.sendMessage(msg);
		};
	};
	/**
	 * Each VoIP task callback posts one message: onStarted sends MSG_BACKGROUND, onProgress sends
	 * MSG_LOGOUT_RESULT with the code, onFinished sends MSG_LOADING_START and onCancelled sends
	 * MSG_LOADING_CANCEL. The screen's reaction therefore follows the order in which the service
	 * calls them.
	 */
	private IVoipTaskCallback voipCallback = new IVoipTaskCallback.Stub() {
		
		@Override
		public void onStarted() throws RemoteException {
			DebugLog.error("voip aidl", "doInBackground");
			uiHandler.sendEmptyMessage(MSG_BACKGROUND);
		}
		
		@Override
		public void onProgress(int resultCode) throws RemoteException {
			DebugLog.error("voip aidl", "onPostExecute");

			// message
			Message msg = Message.obtain(uiHandler, MSG_LOGOUT_RESULT, resultCode, 0);
			uiHandler.sendMessage(msg);
		}
		
		@Override
		public void onFinished() throws RemoteException {
			DebugLog.error("voip aidl", "onPreExecute");
			uiHandler.sendEmptyMessage(MSG_LOADING_START);
		}
		
		@Override
		public void onCancelled() throws RemoteException {
			DebugLog.error("voip aidl", "onCancel");
			uiHandler.sendEmptyMessage(MSG_LOADING_CANCEL);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The action-bar home button closes the screen, the same as the title-bar back button.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
    
    /**
     * onPreExecute and onPostExecute run on the UI thread and touch views; doInBackground runs the
     * HTTP logout command on a worker thread.
     */
    private class LogoutTask extends AsyncTask<Void, Void, JSONObject>
    {

        @Override
        protected void onPreExecute()
        {
            AnimationUtil.startLoadingAnimation(loadingAnimation);
            loadingHint.setText("");
            loadingContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            HttpCmdLogout cmd = new HttpCmdLogout();
            cmd.execute();
            // A failed command is expected to leave a null result, which onPostExecute reports as
            // a network error.
            return (JSONObject) cmd.getResult();
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            AnimationUtil.stopLoadingAnimation(loadingAnimation);
            loadingContainer.setVisibility(View.INVISIBLE);
            
            // A null result shows the network-error toast and leaves login state untouched.
            if (result == null)
            {
				String text = ResourceIdUtil.getStringText(PersonalCenterActivity.this, "daltedex_tl_logout_network_error");
				Toast.makeText(PersonalCenterActivity.this, text, Toast.LENGTH_SHORT).show();
                if (DebugLog.DBG)
                {
                    DebugLog.info(TAG, "HttpChannel Logout: result=null");
                }
                return;
            }
            try
            {
                // getInt throws JSONException when result_code is missing or not numeric. That
                // case only prints the stack trace, so the overlay is already hidden but no toast
                // appears and login state stays.
                int resultCode = result.getInt("result_code");
                if (DebugLog.DBG)
                {
                    DebugLog.info(TAG, "HttpChannel Logout:resultCode=" + resultCode);
                }
                // On success the stored login keys are erased before the views are reset, so a
                // later onResume sees LoginUtil.isLogged() as false.
                if (resultCode == TouchLifeConstants.SUCCESS_CODE)
                {
                    LoginUtil.eraseLoginKeys();
                    resetLoginState();
                }
                else
                {
					String text = ResourceIdUtil.getStringText(PersonalCenterActivity.this, "daltedex_tl_logout_fail");
					Toast.makeText(PersonalCenterActivity.this, text, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Puts the screen in its logged-out look without waiting for onResume: the man background in
	 * the OEM variant, the default header, and the remain area, logout and gift-bag rows hidden.
	 * It also blanks both stored share short URLs. Setting avatarState to -1 makes the next
	 * logged-out onResume repaint the background unless AVATAR_ID is also -1.
	 */
	private void resetLoginState()
	{
		int resId;
		if ("feixun".equals(PrefUtil.readString("OEM_NAME")))
		{
			resId = ResourceIdUtil.getResourceId(PersonalCenterActivity.this,
					"daltedex_header_man_bg_feixun", "drawable");
		}
		else
		{
			resId = ResourceIdUtil.getResourceId(PersonalCenterActivity.this,
					"daltedex_header_man_bg", "drawable");
		}
		backgroundImage.setBackgroundResource(resId);
		remainLayout.setVisibility(View.GONE);
		phoneNumberView.setText("");
		defaultHeader.setVisibility(View.VISIBLE);
		loggedHeader.setVisibility(View.GONE);
		logoutItem.setVisibility(View.GONE);
		giftbagItem.setVisibility(View.GONE);
		PrefUtil.putString2("SHARE_WEIXIN_SHORT_URL", "");
		PrefUtil.putString2("SHARE_SMS_SHORT_URL", "");
		avatarState = -1;
	}

	/**
	 * The header may be dragged only while the content is scrolled to the top (scrollY of 0 or
	 * less). With no scroll view yet, dragging is always allowed.
	 */
	@Override
	public final boolean canDragHeader()
	{
		if (scrollView == null) return true;
		return scrollView.getScrollY() <= 0;
	}

	/**
	 * Passes the shrink layout's flag straight to the scroll view, turning its scrolling on or
	 * off; it does nothing before scrollView is set.
	 */
	@Override
	public final void setInterceptingTouch(boolean intercepting)
	{
		if (scrollView == null) return;
		scrollView.setScrollingEnabled(intercepting);
	}

	@Override
	public final View getHeaderView() {
		return headerLayout;
	}

    /**
     * Fades the visible header by ratio. When logged out, the title keeps alpha equal to ratio at
     * 0.9 or above and drops to ratio/100 below, so 0.5 gives 0.005. The login layout uses ratio
     * at 0.8 or above, ratio/5 from 0.6 (0.7 gives 0.14) and ratio/50 below (0.5 gives 0.01),
     * which makes it nearly invisible until the header is almost fully open.
     */
    @Override
    public final void setHeaderProgress(float ratio)
    {
    	if(DebugLog.DBG){
    		 DebugLog.error(TAG, "updateHeaderUI: " + ratio);
    	}
       
    	View loginLayout= null;
    	if(LoginUtil.isLogged()){
    		loginLayout= loggedHeader;
    	}else{
    		loginLayout= defaultHeader;
			if (headerTitle != null) {
				if (ratio >= 0.9f) {
					headerTitle.setAlpha(ratio);
				} else {
					headerTitle.setAlpha(ratio / 100);
				}
			}
    	}
    	if(loginLayout!= null){
    		if(ratio >= 0.8f){
    			loginLayout.setAlpha(ratio);
    		} else if (ratio >= 0.6f) {
				loginLayout.setAlpha(ratio / 5);
			}else{
				loginLayout.setAlpha(ratio / 50);
			}
    	}

		// This local back button hides the field of the same name and is looked up again on every
		// progress call.
		int id = ResourceIdUtil.getResourceId(this, "titlebar_back", "id");
		TextView backButton = (TextView) findViewById(id);
		if (functionBar != null)
		{
			// Only an exact ratio of 0 gives the opaque title-bar drawable, the brand area and the
			// dark text colors, with an OEM-specific color for the phone number and back button.
			// Any nonzero ratio, however small, switches to the transparent bar with white text
			// and hides the brand area.
			if (ratio == 0)
			{
				functionBar.setBackground(getResources().getDrawable(ResourceIdUtil.getResourceId(this, "daltedex_comp_titlebar2_bg", "drawable")));
				brandDeclareArea.setVisibility(View.VISIBLE);
				titleText.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_individual_backicon_textcolor", "color")));
				if ("feixun".equals(PrefUtil.readString("OEM_NAME")))
				{
					phoneNumberView.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_feixun_individual_backicon_textcolor", "color")));
					backButton.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_feixun_individual_backicon_textcolor", "color")));
				} else
				{
					phoneNumberView.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_individual_backicon_textcolor", "color")));
					backButton.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_individual_backicon_textcolor", "color")));
				}
			} else
			{
				// fully transparent white
				functionBar.setBackgroundColor(0x00FFFFFF);
				brandDeclareArea.setVisibility(View.GONE);
				backButton.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_TextColorWhite", "color")));
				titleText.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_TextColorWhite", "color")));
				phoneNumberView.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_TextColorWhite", "color")));
			}
		}
    }
}

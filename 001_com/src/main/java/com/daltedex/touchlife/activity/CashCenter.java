/*
 * Shows a cash balance screen. onCreate inflates the layout, fills the title bar, the balance and
 * two sections with text and icon glyphs, and wires the back view and the two action views to one
 * shared click listener. The starting balance comes from the CASH intent extra, in hundredths.
 * Tapping either action view opens another screen and sets needsRefresh. The next onResume then
 * starts a CashFetchThread, whose result is posted to a CashValueHandler on the main looper, and
 * that handler rewrites cashView.
 */
package com.daltedex.touchlife.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.touchlife.TouchLife;
import com.daltedex.touchlife.element.CTLink;
import com.daltedex.touchlife.utils.RewardDialogHelper;
import com.daltedex.utils.ResourceIdUtil;
import com.daltedex.utils.TypefaceHelper;

import java.util.Locale;

public class CashCenter extends Activity{
	private RelativeLayout rootLayout;
	/**
	 * Package-private so CashValueHandler can replace its text after a fetch; it is assigned from
	 * the inflated root in onCreate.
	 */
	TextView cashView;
	/**
	 * CashFetchThread fills these on its own thread from the result object of the account
	 * response, writing all five before it sends its message; CashValueHandler reads back only
	 * coinCount.
	 */
	long coinCount, bytesCount, minutesCount, cardCount, savedAmount;
	/**
	 * The action views set this and onResume checks it; starting false means the first resume
	 * after onCreate shows the intent value without fetching.
	 */
	private boolean needsRefresh = false;
	/**
	 * Wrapped in a CTLink and passed to TouchLife.startService when the second section's action
	 * view is tapped.
	 */
	private final String redirectUrl = "http://oem.touchlife.cootekservice.com/native_index/cash_button_redirect";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The layout, like every view id, colour and string in this method, is resolved from a
		// name and a type through ResourceIdUtil.
		int layoutId = ResourceIdUtil.getResourceId(this, "daltedex_activity_tl_cash_center", "layout");
		// With a null parent and attachToRoot false, the root's XML layout parameters are not
		// applied; the root is kept in rootLayout for the lookups below.
		rootLayout = (RelativeLayout) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null, false);

		setContentView(rootLayout);
		
		// findViewById on the activity works here only because setContentView has already run;
		// cash_color is also used for the section icons and action texts.
		findViewById(ResourceIdUtil.getResourceId(this, "titlebar", "id")).setBackgroundColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "cash_color", "color")));
		TextView title = (TextView) findViewById(ResourceIdUtil.getResourceId(this, "titlebar_text", "id"));
		title.setText(ResourceIdUtil.getStringText(this, "personal_center_cash_header")); 
		
		int backId = ResourceIdUtil.getResourceId(this, "titlebar_back", "id");
		int accountId = ResourceIdUtil.getResourceId(this, "account", "id");
		int instruction_titleId = ResourceIdUtil.getResourceId(this, "instruction_title", "id");
		int cash_iconId = ResourceIdUtil.getResourceId(this, "cash_icon", "id");
		int section_one_iconId = ResourceIdUtil.getResourceId(this, "section_one_icon", "id");
		int section_one_titleId = ResourceIdUtil.getResourceId(this, "section_one_title", "id");
		int section_one_actionId = ResourceIdUtil.getResourceId(this, "section_one_action", "id");
		int section_one_tip_oneId = ResourceIdUtil.getResourceId(this, "section_one_tip_one", "id");
		int section_one_tip_twoId = ResourceIdUtil.getResourceId(this, "section_one_tip_two", "id");
		int section_two_iconId = ResourceIdUtil.getResourceId(this, "section_two_icon", "id");
		int section_two_titleId = ResourceIdUtil.getResourceId(this, "section_two_title", "id");
		int section_two_actionId = ResourceIdUtil.getResourceId(this, "section_two_action", "id");
		int section_two_tip_oneId = ResourceIdUtil.getResourceId(this, "section_two_tip_one", "id");
		int section_two_tip_two_containerId = ResourceIdUtil.getResourceId(this, "section_two_tip_two_container", "id");
		
		// The letter F is drawn as a glyph by the icon typeface; the listener is shared with both
		// action views, which it tells apart by id.
		TextView back = (TextView) findViewById(backId);
		back.setTypeface(TypefaceHelper.iconTypeface);
		back.setText("F");
		back.setOnClickListener(clickListener);
		
		cashView = (TextView) rootLayout.findViewById(accountId);
		// For example, CASH=12345 shows as 123.45, and a missing extra shows 0.00; Locale.US keeps
		// the decimal separator a dot on every device locale.
		long total = getIntent().getLongExtra("CASH", 0);
		cashView.setText(String.format(Locale.US, "%.2f", total/100.0));
		
		TextView instruction_title = (TextView) rootLayout.findViewById(instruction_titleId);
		instruction_title.setText(ResourceIdUtil.getStringText(this, "personal_center_cash_info")); 
		
		TextView cash_icon = (TextView) rootLayout.findViewById(cash_iconId);
		cash_icon.setText("g");
		cash_icon.setTypeface(TypefaceHelper.iconTypeface);
		
		// Both section icons use the same letter in the icon typeface, tinted with cash_color.
		TextView section_one_icon = (TextView) rootLayout.findViewById(section_one_iconId);
		section_one_icon.setText("v");
		section_one_icon.setTypeface(TypefaceHelper.iconTypeface);
		section_one_icon.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "cash_color", "color")));
		
		TextView section_one_title = (TextView) rootLayout.findViewById(section_one_titleId);
		section_one_title.setText(ResourceIdUtil.getStringText(this, "personal_center_cash_info_title1")); 
		
		TextView section_one_action = (TextView) rootLayout.findViewById(section_one_actionId);
		section_one_action.setText(ResourceIdUtil.getStringText(this, "personal_center_earn")); 
		section_one_action.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "cash_color", "color")));
		section_one_action.setOnClickListener(clickListener);
		
		TextView section_one_tip_one = (TextView) rootLayout.findViewById(section_one_tip_oneId);
		section_one_tip_one.setText(ResourceIdUtil.getStringText(this, "personal_center_cash_earn_tip1")); 
		
		TextView section_one_tip_two = (TextView) rootLayout.findViewById(section_one_tip_twoId);
		section_one_tip_two.setText(ResourceIdUtil.getStringText(this, "personal_center_cash_earn_tip2")); 
		
		TextView section_two_icon = (TextView) rootLayout.findViewById(section_two_iconId);
		section_two_icon.setText("v");
		section_two_icon.setTypeface(TypefaceHelper.iconTypeface);
		section_two_icon.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "cash_color", "color")));
		
		TextView section_two_title = (TextView) rootLayout.findViewById(section_two_titleId);
		section_two_title.setText(ResourceIdUtil.getStringText(this, "personal_center_cash_info_title2")); 
		
		TextView section_two_action = (TextView) rootLayout.findViewById(section_two_actionId);
		section_two_action.setText(ResourceIdUtil.getStringText(this, "personal_center_use")); 
		section_two_action.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "cash_color", "color")));
		section_two_action.setOnClickListener(clickListener);
		
		TextView section_two_tip_one = (TextView) rootLayout.findViewById(section_two_tip_oneId);
		section_two_tip_one.setText(ResourceIdUtil.getStringText(this, "personal_center_cash_use_tip1")); 
		
		// GONE removes the second tip's container from layout entirely, so no empty space is left
		// under the first tip.
		rootLayout.findViewById(section_two_tip_two_containerId).setVisibility(View.GONE);
		
		
	}
	
	/**
	 * Runs on first start and on every return, but fetches only after an action view has set
	 * needsRefresh; clearing the flag means later resumes keep the shown value until another
	 * action is tapped.
	 */
	protected void onResume() {
		super.onResume();
		if (needsRefresh) {
			fetchCashInfo();
			needsRefresh = false;
		}
	}
	
	/**
	 * Ids are resolved by name again on each click and compared with the clicked view's id; a view
	 * matching none of the three does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int backId = ResourceIdUtil.getResourceId(CashCenter.this, "titlebar_back", "id");
			int section_one_actionId = ResourceIdUtil.getResourceId(CashCenter.this, "section_one_action", "id");
			int section_two_actionId = ResourceIdUtil.getResourceId(CashCenter.this, "section_two_action", "id");
			int id = v.getId();
			if (id == backId) {
				onBackPressed();
			} else if (id == section_one_actionId) {
				// Marks the balance for a refetch when this activity resumes after the profit
				// screen.
				RewardDialogHelper.openProfitCenter(CashCenter.this);
				needsRefresh = true;
			} else if (id == section_two_actionId) {
				CTLink link = new CTLink(redirectUrl, "", "");
				TouchLife.getInstance().startService(CashCenter.this, null, link, "");
				needsRefresh = true;
			}
		}
	};
	
	/**
	 * Repeats onCreate's view binding step for step; it reads rootLayout and the content view, so
	 * it can run only after onCreate has inflated the layout and called setContentView, and it
	 * resets the balance text from the CASH extra.
	 */
	private void setupViews() {
		findViewById(ResourceIdUtil.getResourceId(this, "titlebar", "id")).setBackgroundColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "cash_color", "color")));
		TextView title = (TextView) findViewById(ResourceIdUtil.getResourceId(this, "titlebar_text", "id"));
		title.setText(ResourceIdUtil.getStringText(this, "personal_center_cash_header")); 
		
		int backId = ResourceIdUtil.getResourceId(this, "titlebar_back", "id");
		int accountId = ResourceIdUtil.getResourceId(this, "account", "id");
		int instruction_titleId = ResourceIdUtil.getResourceId(this, "instruction_title", "id");
		int cash_iconId = ResourceIdUtil.getResourceId(this, "cash_icon", "id");
		int section_one_iconId = ResourceIdUtil.getResourceId(this, "section_one_icon", "id");
		int section_one_titleId = ResourceIdUtil.getResourceId(this, "section_one_title", "id");
		int section_one_actionId = ResourceIdUtil.getResourceId(this, "section_one_action", "id");
		int section_one_tip_oneId = ResourceIdUtil.getResourceId(this, "section_one_tip_one", "id");
		int section_one_tip_twoId = ResourceIdUtil.getResourceId(this, "section_one_tip_two", "id");
		int section_two_iconId = ResourceIdUtil.getResourceId(this, "section_two_icon", "id");
		int section_two_titleId = ResourceIdUtil.getResourceId(this, "section_two_title", "id");
		int section_two_actionId = ResourceIdUtil.getResourceId(this, "section_two_action", "id");
		int section_two_tip_oneId = ResourceIdUtil.getResourceId(this, "section_two_tip_one", "id");
		int section_two_tip_two_containerId = ResourceIdUtil.getResourceId(this, "section_two_tip_two_container", "id");
		
		TextView back = (TextView) findViewById(backId);
		back.setTypeface(TypefaceHelper.iconTypeface);
		back.setText("F");
		back.setOnClickListener(clickListener);
		
		cashView = (TextView) rootLayout.findViewById(accountId);
		long total = getIntent().getLongExtra("CASH", 0);
		cashView.setText(String.format(Locale.US, "%.2f", total/100.0));
		
		TextView instruction_title = (TextView) rootLayout.findViewById(instruction_titleId);
		instruction_title.setText(ResourceIdUtil.getStringText(this, "personal_center_cash_info")); 
		
		TextView cash_icon = (TextView) rootLayout.findViewById(cash_iconId);
		cash_icon.setText("g");
		cash_icon.setTypeface(TypefaceHelper.iconTypeface);
		
		TextView section_one_icon = (TextView) rootLayout.findViewById(section_one_iconId);
		section_one_icon.setText("v");
		section_one_icon.setTypeface(TypefaceHelper.iconTypeface);
		section_one_icon.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "cash_color", "color")));
		
		TextView section_one_title = (TextView) rootLayout.findViewById(section_one_titleId);
		section_one_title.setText(ResourceIdUtil.getStringText(this, "personal_center_cash_info_title1")); 
		
		TextView section_one_action = (TextView) rootLayout.findViewById(section_one_actionId);
		section_one_action.setText(ResourceIdUtil.getStringText(this, "personal_center_earn")); 
		section_one_action.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "cash_color", "color")));
		section_one_action.setOnClickListener(clickListener);
		
		TextView section_one_tip_one = (TextView) rootLayout.findViewById(section_one_tip_oneId);
		section_one_tip_one.setText(ResourceIdUtil.getStringText(this, "personal_center_cash_earn_tip1")); 
		
		TextView section_one_tip_two = (TextView) rootLayout.findViewById(section_one_tip_twoId);
		section_one_tip_two.setText(ResourceIdUtil.getStringText(this, "personal_center_cash_earn_tip2")); 
		
		TextView section_two_icon = (TextView) rootLayout.findViewById(section_two_iconId);
		section_two_icon.setText("v");
		section_two_icon.setTypeface(TypefaceHelper.iconTypeface);
		section_two_icon.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "cash_color", "color")));
		
		TextView section_two_title = (TextView) rootLayout.findViewById(section_two_titleId);
		section_two_title.setText(ResourceIdUtil.getStringText(this, "personal_center_cash_info_title2")); 
		
		TextView section_two_action = (TextView) rootLayout.findViewById(section_two_actionId);
		section_two_action.setText(ResourceIdUtil.getStringText(this, "personal_center_use")); 
		section_two_action.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "cash_color", "color")));
		section_two_action.setOnClickListener(clickListener);
		
		TextView section_two_tip_one = (TextView) rootLayout.findViewById(section_two_tip_oneId);
		section_two_tip_one.setText(ResourceIdUtil.getStringText(this, "personal_center_cash_use_tip1")); 
		
		rootLayout.findViewById(section_two_tip_two_containerId).setVisibility(View.GONE);
		
		
	}

	/**
	 * The handler is bound to the main looper so that its cashView update runs on the UI thread;
	 * each call starts a separate background thread.
	 */
	private void fetchCashInfo() {
		Handler cashValueHandler = new CashValueHandler(this, Looper.getMainLooper());
		new CashFetchThread(this, cashValueHandler).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

/*
 * Static helpers for activity title bars, toasts, an avatar picker dialog and a notice dialog.
 * Title bars follow the ENABLE_ACTIONBAR preference: when it is set, the stock ActionBar title and
 * up arrow are used; otherwise a custom title layout is put into the ActionBar and its back view
 * is wired to the caller's listener. Toasts reuse one shared Toast object and remember the last
 * text and time, so the same text is not shown again too soon. menuView holds the menu view from
 * the latest custom title bar so its visibility can be changed later. Resources are looked up by
 * name through ResourceIdUtil.
 */
package com.daltedex.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.pref.PrefUtil;
import com.daltedex.usage.UsageUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public final class UiHelper
{
	/**
	 * Created on the first showToast call with that call's context, then reused by every later
	 * call, which only changes its text.
	 */
	protected static Toast toast = null;
	/**
	 * Both times are wall-clock milliseconds; lastToastText is compared with each new text to
	 * decide whether a call is a repeat.
	 */
	private static long lastToastTime = 0;
	private static long currentToastTime = 0;
	private static String lastToastText;
	/**
	 * Set only in the custom branch of setupTitleBar and kept until another custom title bar
	 * replaces it.
	 */
	public static View menuView;
	
	/**
	 * The activity must have an ActionBar, since getActionBar's result is dereferenced directly.
	 */
	public static void setActionBarTitle(Activity activity, String title, OnClickListener backClickListener) {
		ActionBar action = activity.getActionBar();
		if (PrefUtil.readBoolean("ENABLE_ACTIONBAR")) {
			action.setDisplayHomeAsUpEnabled(true);		
			action.setDisplayShowHomeEnabled(false);
		
			action.setTitle(title);
		} else {		
			action.setDisplayHomeAsUpEnabled(false);		
			// Display options are reset to show only the custom view, which hides the stock title
			// and home icon.
			action.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			
			int layoutId;
			// One OEM_NAME value selects a separate title-bar layout; every other value, including
			// none, uses the default layout.
			if ("feixun".equals(PrefUtil.readString("OEM_NAME")))
				layoutId = ResourceIdUtil.getResourceId(activity, "daltedex_comp_titlebar_feixun", "layout");
			else
				layoutId = ResourceIdUtil.getResourceId(activity, "daltedex_comp_titlebar", "layout");
			int backId = ResourceIdUtil.getResourceId(activity, "titlebar_back", "id");
			int textId = ResourceIdUtil.getResourceId(activity, "titlebar_text", "id");
		
			// Replaces any custom view set earlier on this ActionBar, so the views found below
			// belong to the new layout.
			action.setCustomView(layoutId);
			View customView = action.getCustomView();
		
			View backView = customView.findViewById(backId);
			TextView textView = (TextView) customView.findViewById(textId);		
			textView.setText(title);
			backView.setOnClickListener(backClickListener);
		}
	}

	/**
	 * Works like setActionBarTitle, and in the custom branch also fills the bar's menu slot and
	 * wires its click listener.
	 */
	@SuppressWarnings("deprecation")
	private static void setupTitleBar(Activity activity, String title, OnClickListener backClickListener,
			  String menuTitle, String menuIcon, OnClickListener menuClickedListener) {
		ActionBar action = activity.getActionBar();
		if (PrefUtil.readBoolean("ENABLE_ACTIONBAR")) {
			action.setDisplayHomeAsUpEnabled(true);		
			action.setDisplayShowHomeEnabled(false);
		
			action.setTitle(title);
			
		} else {		
			action.setDisplayHomeAsUpEnabled(false);		
			action.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
			int layoutId = ResourceIdUtil.getResourceId(activity, "daltedex_comp_titlebar", "layout");
			int backId = ResourceIdUtil.getResourceId(activity, "titlebar_back", "id");
			int textId = ResourceIdUtil.getResourceId(activity, "titlebar_text", "id");
			int menuId = ResourceIdUtil.getResourceId(activity, "titlebar_menu", "id");
			int menuIconId = ResourceIdUtil.getResourceId(activity, "titlebar_menu_icon", "id");
			int menuTextId = ResourceIdUtil.getResourceId(activity, "titlebar_menu_text", "id");
		
			action.setCustomView(layoutId);
			View customView = action.getCustomView();
		
			View backView = customView.findViewById(backId);
			TextView textView = (TextView) customView.findViewById(textId);		
			textView.setText(title);
			backView.setOnClickListener(backClickListener);
		
			menuView = customView.findViewById(menuId);
			TextView menuTextView = (TextView) menuView.findViewById(menuTextId);
			ImageView menuIconView = (ImageView) menuView.findViewById(menuIconId);
			// An icon name that resolves to id 0 or less is ignored, which leaves the layout's
			// default icon and text visibility.
			if (menuIcon != null) {
				int m = ResourceIdUtil.getResourceId(activity, menuIcon, "drawable");
				if (m > 0) {
					menuIconView.setImageDrawable(activity.getResources().getDrawable(m));
					menuTextView.setVisibility(View.GONE);	
				}
			}
			// Checked after the icon, so when both an icon and a title are given the text is shown
			// and the icon hidden.
			if (menuTitle != null) {
				menuTextView.setText(menuTitle);
				menuTextView.setVisibility(View.VISIBLE);
				menuIconView.setVisibility(View.GONE);	
			}
			menuView.setOnClickListener(menuClickedListener);
		}
	}
	
	@SuppressWarnings("deprecation")
	private static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	
	@SuppressWarnings("deprecation")
	private static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}
	
	/**
	 * Repeats of the last text are shown again only when more than duration has passed since the
	 * previous call, measured in milliseconds. lastToastTime is updated even when a repeat is held
	 * back, so a run of identical calls, each closer than duration to the one before, all stay
	 * hidden. text must be non-null once the toast exists, since equals is called on it.
	 */
	private static void showToast(Context ctx, String text, int duration)
	{
		// Later calls reuse this toast even when they pass a different context.
		if (toast == null)
		{
			toast = Toast.makeText(ctx, text, duration);
			toast.show();
			
			lastToastText = text;
			currentToastTime = System.currentTimeMillis();
		}
		else
		{
			currentToastTime = System.currentTimeMillis();
			if (text.equals(lastToastText))
			{
				// Prevent the Toast from showing twice in short time.
				if ((currentToastTime - lastToastTime) > duration)
				{
					toast.show();
				}
			}
			else
			{
				// New text replaces the shared toast's text and is shown at once, whatever the
				// timing.
				lastToastText = text;
				toast.setText(text);
				toast.show();
			}
		}
		lastToastTime = currentToastTime;
	}
	
	/**
	 * Does nothing for an activity that has no ActionBar.
	 */
	private static void hideActionBar(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null)
			actionBar.hide();
	}
	
	
	/**
	 * Shows a dialog with no title bar and four avatar choices. A choice stores its index, 0 to 3,
	 * in AVATAR_ID, sets the avatar image and matching background, turns titleView's text white if
	 * it is given, marks task 101 done, records a usage event and dismisses. avatarView and bgView
	 * must be non-null; titleView may be null.
	 */
	public static void showAvatarDialog(final Context context, final ImageView avatarView, final View bgView, final TextView titleView) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		int layout = ResourceIdUtil.getResourceId(context, "daltedex_dialog_avatar", "layout");
		View dialogView = LayoutInflater.from(context).inflate(layout, null, false);
		dialog.setContentView(dialogView);
		
		OnClickListener listener = new OnClickListener(){

			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Each of the four branches below reassigns both ids to match the clicked view.
				int avatarId = -1, bgId = -1;
				// Both man choices share the man background and both woman choices the woman
				// background; the OEM_NAME check picks a variant of each background.
				if (id == ResourceIdUtil.getResourceId(context, "avatar_man", "id")) {
					PrefUtil.putInt2("AVATAR_ID", 0);
					avatarId = ResourceIdUtil.getResourceId(context, "daltedex_header_man", "drawable");
					if ("feixun".equals(PrefUtil.readString("OEM_NAME"))) {
						bgId = ResourceIdUtil.getResourceId(context, "daltedex_header_man_bg_feixun", "drawable");
					} else {
						bgId = ResourceIdUtil.getResourceId(context, "daltedex_header_man_bg", "drawable");
					}
				} else if (id == ResourceIdUtil.getResourceId(context, "avatar_woman", "id")) {
					PrefUtil.putInt2("AVATAR_ID", 1);
					avatarId = ResourceIdUtil.getResourceId(context, "daltedex_header_woman", "drawable");
					if ("feixun".equals(PrefUtil.readString("OEM_NAME"))) {
						bgId = ResourceIdUtil.getResourceId(context, "daltedex_header_woman_bg_feixun", "drawable");
					} else {
						bgId = ResourceIdUtil.getResourceId(context, "daltedex_header_woman_bg", "drawable");
					}
				} else if (id == ResourceIdUtil.getResourceId(context, "avatar_man2", "id")) {
					PrefUtil.putInt2("AVATAR_ID", 2);
					avatarId = ResourceIdUtil.getResourceId(context, "daltedex_header_man2", "drawable");
					if ("feixun".equals(PrefUtil.readString("OEM_NAME"))) {
						bgId = ResourceIdUtil.getResourceId(context, "daltedex_header_man_bg_feixun", "drawable");
					} else {
						bgId = ResourceIdUtil.getResourceId(context, "daltedex_header_man_bg", "drawable");
					}
				} else if (id == ResourceIdUtil.getResourceId(context, "avatar_woman2", "id")) {
					PrefUtil.putInt2("AVATAR_ID", 3);
					avatarId = ResourceIdUtil.getResourceId(context, "daltedex_header_woman2", "drawable");
					if ("feixun".equals(PrefUtil.readString("OEM_NAME"))) {
						bgId = ResourceIdUtil.getResourceId(context, "daltedex_header_woman_bg_feixun", "drawable");
					} else {
						bgId = ResourceIdUtil.getResourceId(context, "daltedex_header_woman_bg", "drawable");
					}
				}
				
				avatarView.setImageResource(avatarId);
				bgView.setBackgroundResource(bgId);
				if (titleView != null)
					titleView.setTextColor(context.getResources().getColor(ResourceIdUtil.getResourceId(context, "daltedex_TextColorWhite", "color")));
				
				// task_done_list is a JSON array of task numbers, and 101 is added once. Empty
				// gives [101], [5] gives [5,101], and [5,101] is written back unchanged.
				String record = PrefUtil.readString("task_done_list");
				
				boolean flag = true;
				
				if (TextUtils.isEmpty(record)) {
					try {
						JSONArray array = new JSONArray();
						array.put(101);
						record = array.toString();
						PrefUtil.putString2("task_done_list", record);
		
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						JSONArray array = new JSONArray(record);
						int count = array.length();
						for (int i=0; i<count; i++) {
						    // The cast expects every stored element to be an Integer. Any other
						    // element, or unparsable JSON, throws an exception that the catch
						    // swallows, and the stored list is left as it was.
						    if ((Integer)array.get(i) == 101) {
						    	flag = false;
						    	break;
						    }
						}
						if (flag)
						    array.put(101);
						record = array.toString();
						PrefUtil.putString2("task_done_list", record);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
				
				Map<String, Object> queryMap = new HashMap<String,Object>();
				queryMap.put("title", "action_choose_avatar");
				// AVATAR_ID is read back from preferences, so the event carries the index just
				// written above.
				queryMap.put("avatar_id", PrefUtil.readInt("AVATAR_ID"));
				UsageUtil.getIns().record("phone_service_usage","path_touchlife_usage",queryMap);
				dialog.dismiss();
			}
		};
	
		// All four choices share one listener, which tells them apart by view id.
		int id = ResourceIdUtil.getResourceId(context, "avatar_man", "id");
		View l = dialogView.findViewById(id);
		l.setOnClickListener(listener);
		l.setTag(1);
		
		id = ResourceIdUtil.getResourceId(context, "avatar_woman", "id");
		l = dialogView.findViewById(id);
		l.setOnClickListener(listener);
		l.setTag(2);
		
		id = ResourceIdUtil.getResourceId(context, "avatar_man2", "id");
		l = dialogView.findViewById(id);
		l.setOnClickListener(listener);
		l.setTag(3);
		
		id = ResourceIdUtil.getResourceId(context, "avatar_woman2", "id");
		l = dialogView.findViewById(id);
		l.setOnClickListener(listener);
		l.setTag(4);
		
		dialog.show();
	}
	
	/**
	 * Implemented by showNotifyDialog callers; each button press there calls one of these methods.
	 */
	public static interface DialogCallback {
		public abstract void onPositive();
		public abstract void onNegative();
		public abstract void onNeutral();
	}
	
	/**
	 * Does nothing until setupTitleBar has stored a menu view. GONE also frees the view's space in
	 * the layout.
	 */
	private static void setMenuVisible(boolean visible) {
		if (menuView != null) {
			if (visible)
				menuView.setVisibility(View.VISIBLE);
			else
				menuView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a dialog from the notify layout that shows message. Button clicks only call callback,
	 * which must be non-null. They do not dismiss the dialog, so the caller must dismiss the
	 * returned AlertDialog.
	 */
	public static AlertDialog showNotifyDialog(final Context context, String message, boolean isNeverNotify, final DialogCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
            
        int layout = ResourceIdUtil.getResourceId(context, "daltedex_dialog_notify", "layout");
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layout, null);
        
        builder.setView(view);
        
        TextView dialog_message = (TextView) view.findViewById(ResourceIdUtil.getResourceId(context, "dialog_message", "id"));
        dialog_message.setText(message);
        
        final CheckBox neverNotifyCheck = (CheckBox) view.findViewById(ResourceIdUtil.getResourceId(context, "dialog_neverNotify", "id"));
        
        neverNotifyCheck.setVisibility(View.GONE);
        
        view.findViewById(ResourceIdUtil.getResourceId(context, "btn_negative", "id")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onNegative();
			}
        	
        });
        
        view.findViewById(ResourceIdUtil.getResourceId(context, "btn_positive", "id")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onPositive();
				if (false) {
					neverNotifyCheck.isChecked();
				}
			}
        	
        });
        
		// Creates the dialog, shows it and returns it to the caller.
		return builder.show();
	}
}

/*
 * Wraps one actionable service entry shown for a looked-up number, such as a website, coupon,
 * phone, SMS, address or app-launch item, and passes it through a Parcel. An instance is built
 * from a network-layer entry, from plain strings, or from a Parcel. In each case the navigation
 * URL is kept both as a CTUrl and as a string, and only the string is parceled. doAction records a
 * tracking event, then dispatches on the type string to open a URL, launch an intent, dial, send
 * an SMS or open a map.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.smartdialer.phoneservice.PhoneServiceManager;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.touchlife.view.PermissionQueryDialog;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.TelephonyHelper;

public class ExtraService implements Parcelable {
	/**
	 * Not parceled; the Parcel constructor takes it from PhoneServiceManager instead, so restored
	 * objects act through that context in doAction.
	 */
	private Context mContext;

	/**
	 * Must be non-null, because doAction and getIconName call equals on it directly.
	 */
	private String mType;//one of the SLOT_TYPE_* values
	private String mTitle;
	private CTUrl mNavigationUrl;
	/**
	 * Parceled form of mNavigationUrl, and the value doAction hands on when opening a page; the
	 * network constructor sets it to "" when the entry has no URL.
	 */
	private String mNavigationUrlStr;

	private Uri mIconUrl;

	private Intent mLauchAppIntent;//this intent can be null
	private String mQueryNumber;//the number to be queried
	private String mTrackingId;//used when track
	private String mPhoneNumber;//use if type is sms
	private String mSmsContent;//use if type is sms

	public static final String SLOT_TYPE_PHONE = "phone";
	public static final String SLOT_TYPE_ADDRESS = "address";
	public static final String SLOT_TYPE_INTRODUCTION = "introduction";
	public static final String SLOT_TYPE_HOURS = "hours";
	public static final String SLOT_TYPE_COUPON = "coupon";
	public static final String SLOT_TYPE_DEAL = "deal";
	public static final String SLOT_TYPE_SMS = "sms";
	public static final String SLOT_TYPE_OFFICIALSITE = "officialsite";
	public static final String SLOT_TYPE_WEBSITE = "website";
	public static final String SLOT_TYPE_INTENT = "intent";

	/**
	 * Copies every field from the network entry, which must be non-null. A null navigation URL
	 * becomes an empty string, so a string is still there for writeToParcel and the Parcel
	 * constructor.
	 */
	public ExtraService(Context context, String queryNumber, com.daltedex.phoneservice.netservice.ExtraService extraService) {
		mContext = context;
		mType = extraService.getType();
		mTitle = extraService.getTitle();
		mIconUrl = extraService.getIcon();
		mNavigationUrl = extraService.getNavigationUrl();
		mNavigationUrlStr = mNavigationUrl != null ? mNavigationUrl.toString() : "";
		mLauchAppIntent = extraService.getIntent();
		mTrackingId = extraService.getTrackingId();
		mPhoneNumber = extraService.getPhone();
		mQueryNumber = queryNumber;
		mSmsContent = extraService.getSmsContent();
	}

	/**
	 * Builds an entry from plain strings. No launch intent is set here, so an intent-type entry
	 * built this way matches no branch in doAction and does nothing.
	 */
	protected ExtraService(Context context, String type, String title, String iconUrl, String navUrl, String smsContent, String queryNumber,
	                       String phoneNumber, String tid) {
		mContext = context;
		mType = type;
		mTitle = title;
		mIconUrl = Uri.parse(iconUrl);
		mNavigationUrl = new CTUrl(navUrl);
		mNavigationUrlStr = navUrl;
		mTrackingId = tid;
		mPhoneNumber = phoneNumber;
		mQueryNumber = queryNumber;
		mSmsContent = smsContent;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; changing one side without
	 * the other shifts every later value. The CTUrl is rebuilt from the parceled string.
	 */
	protected ExtraService(Parcel in) {
		mContext = PhoneServiceManager.getContext();
		mType = in.readString();
		mTitle = in.readString();
		mIconUrl = in.readParcelable(Uri.class.getClassLoader());
		mNavigationUrlStr = in.readString();
		mNavigationUrl = new CTUrl(mNavigationUrlStr);
		mLauchAppIntent = in.readParcelable(Intent.class.getClassLoader());
		mTrackingId = in.readString();
		mPhoneNumber = in.readString();
		mQueryNumber = in.readString();
		mSmsContent = in.readString();
	}

	public static final Creator<ExtraService> CREATOR = new Creator<ExtraService>() {
		@Override
		public ExtraService createFromParcel(Parcel in) {
			return new ExtraService(in);
		}

		@Override
		public ExtraService[] newArray(int size) {
			return new ExtraService[size];
		}
	};

	/**
	 * display_id is used only by the tracking call, which is skipped when no phone service is
	 * available; the action itself runs either way. An intent entry without an intent, and types
	 * with no branch such as hours and introduction, do nothing.
	 */
	public void doAction(int display_id) {
		DalteDexPhoneService dalteDexPhoneService = DalteDexPhoneService.getInstance();
		if (dalteDexPhoneService.getPhoneService() != null) {
			//track the action
			PhoneServiceManager.track(mTrackingId, display_id);
		}
		if (mType.equals(SLOT_TYPE_WEBSITE) || mType.equals(SLOT_TYPE_OFFICIALSITE) || mType.equals(SLOT_TYPE_COUPON) || mType.equals(SLOT_TYPE_DEAL)) {
			PermissionQueryDialog.openUrlOrQuery(mContext, mTitle, mNavigationUrlStr, "callerid");
		} else if (mType.equals(SLOT_TYPE_INTENT) && mLauchAppIntent != null) {
			IntentUtil.launchIntent(mContext, mLauchAppIntent, 0);
		} else if (mType.equals(SLOT_TYPE_PHONE)) {
			TelephonyHelper.callPhone(mContext, mPhoneNumber);
		} else if (mType.equals(SLOT_TYPE_SMS)) {
			// An explicit sms number takes priority; otherwise (null, or "" once read back from the
			// cache) the message goes to the number that was queried.
			String phoneNumber = !TextUtils.isEmpty(mPhoneNumber) ? mPhoneNumber : mQueryNumber;
			IntentUtil.sendSms(mContext, phoneNumber, mSmsContent);
		} else if (mType.equals(SLOT_TYPE_ADDRESS)) {
			// Address entries use the title as the address text, so a missing context or an empty
			// title ends the action with only a log line.
			if (mContext == null) {
				Log.e("IntentUtil", "Context is null");
				return;
			}
			if (TextUtils.isEmpty(mTitle)) {
				Log.e("IntentUtil", "address is null");
				return;
			}
			//show the address in a map app
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:0,0?q=%s", Uri.encode(mTitle))));
			// Example: a title of "1 Main St" becomes geo:0,0?q=1%20Main%20St, so the map app
			// searches for that text instead of using coordinates.
			IntentUtil.launchIntent(mContext, intent, 0);
		}
	}

	public CTUrl getUrl() {
		return mNavigationUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public Uri getIconUrl() {
		return mIconUrl;
	}

	/**
	 * Maps the type to a bundled icon file name. sms, intent and introduction entries, and any
	 * other unlisted type, get null.
	 */
	public String getIconName() {
		String iconName = null;
		if (mType.equals(SLOT_TYPE_DEAL)) {
			iconName = "detail_deal.png";
		} else if (mType.equals(SLOT_TYPE_COUPON)) {
			iconName = "detail_coupon.png";
		} else if (mType.equals(SLOT_TYPE_ADDRESS)) {
			iconName = "detail_address.png";
		} else if (mType.equals(SLOT_TYPE_OFFICIALSITE) || mType.equals(SLOT_TYPE_WEBSITE)) {
			iconName = "detail_website.png";
		} else if (mType.equals(SLOT_TYPE_PHONE)) {
			iconName = "detail_phone.png";
		} else if (mType.equals(SLOT_TYPE_HOURS)) {
			iconName = "detail_hours.png";
		}
		return iconName;
	}

	public String getTrackingId() {
		return mTrackingId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the Parcel constructor, and the Context is not written.
	 */
	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(mType);
		out.writeString(mTitle);
		out.writeParcelable(mIconUrl, flag);
		out.writeString(mNavigationUrlStr);
		out.writeParcelable(mLauchAppIntent, flag);
		out.writeString(mTrackingId);
		out.writeString(mPhoneNumber);
		out.writeString(mQueryNumber);
		out.writeString(mSmsContent);
	}

	public String getType() {
		return mType;
	}

	protected String getSmsContent() {
		return mSmsContent;
	}

	protected String getPhoneNumber() {
		return mPhoneNumber;
	}

	protected String getQueryNumber() {
		return mQueryNumber;
	}

	protected CTUrl getNavigationUrl() {
		return mNavigationUrl;
	}
}

/*
 * Builds a personal-center screen whose header collapses as its scrollable list of rows is pushed.
 * The rows open in-app web pages, a voip center, login screens, an avatar chooser or logout, and
 * each tap records a usage event. onCreate picks one of two layouts from the OEM_NAME preference,
 * registers this activity with the PushShrinkLayout as both header and scroll detector, and fills
 * each row's icon glyph, title and arrow. onResume switches the header, remain row, logout row and
 * gift-bag row between the logged-in and logged-out states. When voip is enabled it also asks the
 * voip service for remaining minutes. Logout goes either through the voip AIDL service, whose
 * callbacks are relayed as messages to a main-looper Handler, or through a local LogoutTask, and a
 * successful result ends in logout(), which puts the screen back in the logged-out state.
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
import com.daltedex.touchlife.utils.TouchLifeConst;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.AnimationUtil;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.LoginUtil;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.ResUtil;
import com.daltedex.utils.TouchPalTypeface;
import com.daltedex.utils.UIUtil;
import com.daltedex.utils.debug.TLog;
import com.daltedex.view.LockableScrollView;
import com.daltedex.view.PushShrinkLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends Activity implements PushShrinkLayout.PushShrinkHeader,
        PushShrinkLayout.ContentScrollDetector {
    private static final String TAG = "PersonalCenterActivity";
    /**
     * Given this activity as header and as scroll detector in onCreate, so it calls back into
     * getView, updateHeaderUI, isScrolledToTop and setContentEnable.
     */
    private PushShrinkLayout mPushShrinkLayout;
    private RelativeLayout mHeaderView;
    /**
     * Scroll view whose scrollY feeds isScrolledToTop and whose scrolling is switched on and off
     * by setContentEnable.
     */
    private LockableScrollView mContentView;
    /**
     * Background image of the screen; its background resource is swapped by onResume and logout()
     * according to the avatar and the OEM_NAME preference.
     */
    private ImageView mIndividualRoot;
    private View mTitlebar;
    private TextView mPhoneNumber;

    /**
     * Exactly one of the two header variants is made visible at a time: the default one when
     * logged out and the logged one when logged in, set in onResume and logout().
     */
    private RelativeLayout mHeaderDefaultView;
    private RelativeLayout mHeaderLoggedView;
    private ImageView mAvatar;
    private TextView mTitle;
    private View mLoginBtn;
    private View mLogoBtn;
    private View mRemainItem;
    private View mVoipItem;
    private View mActivityItem;
    private View mHistoryItem; // 浏览记录
    private View mGiftBagItem; // 充值优惠
    private View mFeedbackItem; // 问题反馈
    private View mWalletItem;
    private View mLogoutItem;
    private View mDeclare;
    /**
     * Loading overlay shown while a logout request runs and hidden when it finishes or is
     * cancelled.
     */
    private View mLoadingAnimation;
    private View mLoadingContainer;

    private TextView mLoadHint;
    /**
     * Avatar id last applied while logged out. It is reset to -1 at the start of each logged-in
     * onResume and by logout(), which forces the next logged-out onResume to reset the background.
     */
    private int mCurrentAvatarId;
    /**
     * Written from mRemainCallback, which may run on a binder thread; the values shown on screen
     * travel through the handler message instead.
     */
    private int mRemainMinute;
    private int mEffectiveMinute;
    private TextView backIcon;
    private TextView titleText;
    private static final int BANNER_CHANGE_INTERVAL = 3000;
    private static final int BANNER_MAX_WIDTH = 50000;
    /**
     * Looks up a fixed key in TouchLifeConst.REWARD_MAP and falls back to 2 when the key is
     * absent. The result becomes the suffix of the title string name, so 2 selects
     * "daltedex_individual_title2".
     */
    private int getRewardCount() {
        String brandOsIccOperation = "OEM 342 B50 100";
        if (TouchLifeConst.REWARD_MAP.containsKey(brandOsIccOperation)) {
            return TouchLifeConst.REWARD_MAP.get(brandOsIccOperation);
        } else {
            return 2;
        }
    }

    /**
     * Message codes posted by mLogoutTaskCallback and mRemainCallback; the handler turns each one
     * into view updates on the main thread.
     */
    private final int MSG_LOGOUT_PRE_EXECUTE = 0;
    private final int MSG_LOGOUT_DOING = 1;
    private final int MSG_LOGOUT_POST_EXECUTE = 2;
    private final int MSG_LOGOUT_CANCEL = 3;
    private final int MSG_QUERY_REMAIN = 4;
    /**
     * Bound to the main looper because AIDL stub methods can be invoked on binder threads, while
     * views may only be touched on the UI thread; every view change driven by the voip service
     * goes through here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
            case MSG_LOGOUT_PRE_EXECUTE:
                AnimationUtil.startLoadingAnimation(mLoadingAnimation);
                mLoadHint.setText("");
                mLoadingContainer.setVisibility(View.VISIBLE);
                break;
            // arg1 carries the int passed to onPostExecute of mLogoutTaskCallback. 2000 resets the
            // screen through logout(), 10000 shows the network-error toast, and any other value,
            // for example 500, shows the generic failure toast. The loading overlay is hidden in
            // all three cases.
            case MSG_LOGOUT_POST_EXECUTE:{
                int resultCode = msg.arg1;
                AnimationUtil.stopLoadingAnimation(mLoadingAnimation);
                mLoadingContainer.setVisibility(View.INVISIBLE);
                if (resultCode == 2000) {
                    logout();
                } else if (resultCode == 10000){
                    String toastString = ResUtil.getString(PersonalCenterActivity.this, "daltedex_tl_logout_network_error");
                    Toast.makeText(PersonalCenterActivity.this, toastString, Toast.LENGTH_SHORT).show();
                    
                } else {
                    String toastString = ResUtil.getString(PersonalCenterActivity.this, "daltedex_tl_logout_fail");
                    Toast.makeText(PersonalCenterActivity.this, toastString, Toast.LENGTH_SHORT).show();
                }
            }
                break;
            // Progress notification only; nothing on screen changes.
            case MSG_LOGOUT_DOING:
                break;
            // Hides the overlay without any toast and leaves the logged-in views as they are.
            case MSG_LOGOUT_CANCEL:
                AnimationUtil.stopLoadingAnimation(mLoadingAnimation);
                mLoadingContainer.setVisibility(View.INVISIBLE);
                break;
            // arg1 holds remaining minutes and arg2 effective minutes. For example, arg1 = 30
            // shows "30分钟" in daltedex_item_remain.
            case MSG_QUERY_REMAIN:
                // The rows are resolved by resource name each time this message arrives, so the
                // handler keeps no references to them.
                TextView remainItem = (TextView) findViewById(ResUtil.getTypeId(PersonalCenterActivity.this, "daltedex_item_remain"));
                String text = msg.arg1 + "分钟";
                remainItem.setText(text);
                
                // arg2 (effective minutes) goes to the daltedex_item_mouth_remain row with the
                // same suffix.
                TextView mouthRemainItem = (TextView) findViewById(ResUtil.getTypeId(PersonalCenterActivity.this, "daltedex_item_mouth_remain"));
                String text2 = msg.arg2 + "分钟";
                mouthRemainItem.setText(text2);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        // Must run before setContentView; Android rejects window features requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutResID = ResUtil.getLayoutId(PersonalCenterActivity.this, "daltedex_activity_tl_individual");
        final String feixun_oem = "feixun";
        // An OEM_NAME preference equal to this fixed string selects an alternate layout. The same
        // comparison picks alternate header backgrounds and title-bar colours elsewhere in this
        // class.
        if (feixun_oem.equals(PrefUtil.getKeyString("OEM_NAME"))) {
            setContentView(ResUtil.getLayoutId(this, "daltedex_activity_tl_individual_feixun"));
        } else {
            setContentView(layoutResID);
        }
        // Every view id in this class is resolved from a resource name through ResUtil at runtime
        // rather than from a compile-time constant.
        mTitlebar = findViewById(ResUtil.getTypeId(PersonalCenterActivity.this, "function_bar"));
        backIcon = (TextView) findViewById(ResUtil.getTypeId(PersonalCenterActivity.this, "titlebar_back"));
        // The back arrow is a glyph of the TOUCHLIFE typeface rather than an image; the rows'
        // logos, arrows and notices below use the same font with single-letter text.
        backIcon.setTypeface(TouchPalTypeface.TOUCHLIFE);
        backIcon.setText("F");
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPhoneNumber = (TextView) findViewById(ResUtil.getTypeId(PersonalCenterActivity.this, "titlebar_phonenumber"));
        titleText = (TextView) findViewById(ResUtil.getTypeId(PersonalCenterActivity.this, "titlebar_text"));
        int stringId = ResUtil.getStringId(PersonalCenterActivity.this, "daltedex_individual_head_title");
        titleText.setText(getResources().getString(stringId));
        
        int rootlayout = ResUtil.getTypeId(PersonalCenterActivity.this, "bg_image");
        mIndividualRoot = (ImageView) findViewById(rootlayout);
        
        int shrinklayout = ResUtil.getTypeId(PersonalCenterActivity.this, "push_shrink_layout");
        mPushShrinkLayout = (PushShrinkLayout) findViewById(shrinklayout);
        
        int headerlayout = ResUtil.getTypeId(this, "header");
        mHeaderView = (RelativeLayout) findViewById(headerlayout);
        
        int headerdefaultlayout = ResUtil.getTypeId(this, "header_default");
        // Both header variants are searched inside mHeaderView, the view handed to the
        // PushShrinkLayout by getView().
        mHeaderDefaultView = (RelativeLayout) mHeaderView.findViewById(headerdefaultlayout);
        
        int headerloggedlayout = ResUtil.getTypeId(this, "header_logged");
        mHeaderLoggedView = (RelativeLayout) mHeaderView.findViewById(headerloggedlayout);
        
        int contentlayout = ResUtil.getTypeId(this, "content");
        mContentView = (LockableScrollView) findViewById(contentlayout);
        
        // mHeaderView and mContentView are assigned above, so getView() and the scroll callbacks
        // find them set once the layout starts using this activity.
        mPushShrinkLayout.setHeader(this);
        mPushShrinkLayout.setContent(mContentView);
        mPushShrinkLayout.setContentScrollDetector(this);
        
        mAvatar = (ImageView) findViewById(ResUtil.getTypeId(this, "header_logo"));
        // Avatar taps go to the header_logo branch of clickListener, which opens the avatar
        // chooser.
        mAvatar.setOnClickListener(clickListener);
        
        mLoginBtn = findViewById(ResUtil.getTypeId(this, "header_login"));
        mLoginBtn.setOnClickListener(clickListener);
        // Same header_logo id as mAvatar, so this sets the same listener on the same view a second
        // time.
        mLogoBtn = findViewById(ResUtil.getTypeId(this, "header_logo"));
        mLogoBtn.setOnClickListener(clickListener);
        mLoadingAnimation = findViewById(ResUtil.getTypeId(this, "daltedex_loading_animation"));
        mLoadingContainer = findViewById(ResUtil.getTypeId(this, "daltedex_loading_container"));
        mLoadHint = (TextView)findViewById(ResUtil.getTypeId(this, "daltedex_loading_hint"));
        
        // Both the full voip version and the ENABLE_VOIP_C2P preference are required for the
        // reward title with its enlarged span; otherwise the plain daltedex_individual_title
        // string is shown.
        mTitle = (TextView) findViewById(ResUtil.getTypeId(this, "header_title"));
        //判断voip完整版及C2P是否启用
        if (VoipAIDL.isVoipFullVersion() && PrefUtil.getKeyBoolean("ENABLE_VOIP_C2P")) {
            String titleKey = "daltedex_individual_title" + getRewardCount();
            Spannable WordtoSpan = new SpannableString(ResUtil.getString(PersonalCenterActivity.this, titleKey));
            // Doubles the text size of the characters at indices 5, 6 and 7;
            // SpannableString.setSpan throws IndexOutOfBoundsException if the chosen string is
            // shorter than 8 characters.
            WordtoSpan.setSpan(new RelativeSizeSpan(2f), 5, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
            mTitle.setText(WordtoSpan);
        } else {
            mTitle.setText(ResUtil.getString(PersonalCenterActivity.this, "daltedex_individual_title"));
        }
        
        //用来控制剩余时长的显示
        mRemainItem = findViewById(ResUtil.getTypeId(this, "daltedex_linearlayout_remain"));
        
        // Reused for every row below; each is reassigned from the current row's own child views
        // before use.
        TextView logo = null;
        TextView title = null;
        TextView notice = null;
        TextView more = null;
        
        // voip Item
        mVoipItem = findViewById(ResUtil.getTypeId(this, "voip_item"));
        mVoipItem.setOnClickListener(clickListener);
        // Every list row uses the same child ids (daltedex_item_logo, daltedex_item_text,
        // daltedex_item_more). That is why each lookup is scoped to its own row view rather than the
        // activity.
        logo = (TextView)mVoipItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_logo"));
        logo.setTypeface(TouchPalTypeface.TOUCHLIFE);
        logo.setText("d");
        logo.setTextColor(getResources().getColor(ResUtil.getColorId(this, "daltedex_individual_voipitem_textcolor")));
        title = (TextView)mVoipItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_text"));
        stringId = ResUtil.getStringId(PersonalCenterActivity.this, "daltedex_individual_listitem_voip");
        title.setText(getResources().getString(stringId));
        more = (TextView)mVoipItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_more"));
        more.setTypeface(TouchPalTypeface.TOUCHLIFE);
        more.setText("i");
        // The voip row uses its own notice id, daltedex_item_notice_voip. The activity row uses
        // daltedex_item_notice.
        notice = (TextView)mVoipItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_notice_voip"));
        notice.setTypeface(TouchPalTypeface.TOUCHLIFE);
        notice.setText("o");
        notice.setVisibility(View.VISIBLE);
        // activity
        mActivityItem = findViewById(ResUtil.getTypeId(this, "activity_item"));
        mActivityItem.setOnClickListener(clickListener);
        logo = (TextView)mActivityItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_logo"));
        logo.setTypeface(TouchPalTypeface.TOUCHLIFE);
        logo.setText("e");
        logo.setTextColor(getResources().getColor(ResUtil.getColorId(this, "daltedex_individual_activityitem_textcolor")));
        title = (TextView)mActivityItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_text"));
        stringId = ResUtil.getStringId(PersonalCenterActivity.this, "daltedex_individual_listitem_activity");
        title.setText(getResources().getString(stringId));
        more = (TextView)mActivityItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_more"));
        more.setTypeface(TouchPalTypeface.TOUCHLIFE);
        more.setText("i");
        notice = (TextView)mActivityItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_notice"));
        notice.setTypeface(TouchPalTypeface.TOUCHLIFE);
        notice.setText("j");
        notice.setVisibility(View.VISIBLE);
        
        //非完整版voip时隐藏voip item
        if (VoipAIDL.isVoipFullVersion()) {
            // Visibility depends only on the full-version check; the row's click handling still
            // separates logged-in and logged-out users.
            mVoipItem.setVisibility(View.VISIBLE);
        } else {
            mVoipItem.setVisibility(View.GONE);
        }
        
        // 浏览记录
        mHistoryItem = findViewById(ResUtil.getTypeId(this, "history_item"));
        mHistoryItem.setOnClickListener(clickListener);
        logo = (TextView)mHistoryItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_logo"));
        logo.setTypeface(TouchPalTypeface.TOUCHLIFE);
        logo.setText("n");
        logo.setTextColor(getResources().getColor(ResUtil.getColorId(this, "daltedex_individual_historyitem_textcolor")));
        title = (TextView)mHistoryItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_text"));
        stringId = ResUtil.getStringId(PersonalCenterActivity.this, "daltedex_individual_listitem_history");
        title.setText(getResources().getString(stringId));
        more = (TextView)mHistoryItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_more"));
        more.setTypeface(TouchPalTypeface.TOUCHLIFE);
        more.setText("i");
        
        // 充值优惠
        mGiftBagItem = findViewById(ResUtil.getTypeId(this, "giftbag_item"));
        // onResume and logout() hide this row whenever no user is logged in.
        mGiftBagItem.setOnClickListener(clickListener);
        logo = (TextView)mGiftBagItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_logo"));
        logo.setTypeface(TouchPalTypeface.TOUCHLIFE);
        logo.setText("H");
        logo.setTextColor(getResources().getColor(ResUtil.getColorId(this, "daltedex_individual_giftbagitem_textcolor")));
        title = (TextView)mGiftBagItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_text"));
        stringId = ResUtil.getStringId(PersonalCenterActivity.this, "daltedex_individual_listitem_giftBag");
        title.setText(getResources().getString(stringId));
        more = (TextView)mGiftBagItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_more"));
        more.setTypeface(TouchPalTypeface.TOUCHLIFE);
        more.setText("i");

        // 问题反馈
        mFeedbackItem = findViewById(ResUtil.getTypeId(this, "feedback_item"));
        mFeedbackItem.setOnClickListener(clickListener);
        logo = (TextView)mFeedbackItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_logo"));
        logo.setTypeface(TouchPalTypeface.TOUCHLIFE);
        logo.setText("J");
        logo.setTextColor(getResources().getColor(ResUtil.getColorId(this, "daltedex_individual_feedbackitem_textcolor")));
        title = (TextView)mFeedbackItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_text"));
        stringId = ResUtil.getStringId(PersonalCenterActivity.this, "daltedex_individual_listitem_feedback");
        title.setText(getResources().getString(stringId));
        more = (TextView)mFeedbackItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_more"));
        more.setTypeface(TouchPalTypeface.TOUCHLIFE);
        more.setText("i");
        
        // 我的钱包
        mWalletItem = findViewById(ResUtil.getTypeId(this, "wallet_item"));
        mWalletItem.setOnClickListener(clickListener);
        logo = (TextView)mWalletItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_logo"));
        logo.setTypeface(TouchPalTypeface.TOUCHLIFE);
        logo.setText("E");
        logo.setTextColor(getResources().getColor(ResUtil.getColorId(this, "daltedex_individual_feedbackitem_textcolor")));
        title = (TextView)mWalletItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_text"));
        stringId = ResUtil.getStringId(PersonalCenterActivity.this, "daltedex_individual_listitem_wallet");
        title.setText(getResources().getString(stringId));
        more = (TextView)mWalletItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_more"));
        more.setTypeface(TouchPalTypeface.TOUCHLIFE);
        more.setText("i");
        
        // 退出登录
        mLogoutItem = findViewById(ResUtil.getTypeId(this, "logout_item"));
        // Only the title is filled for this row; onResume and logout() show it to logged-in users
        // and hide it otherwise.
        mLogoutItem.setOnClickListener(clickListener);
        title = (TextView)mLogoutItem.findViewById(ResUtil.getTypeId(this, "daltedex_item_text"));
        stringId = ResUtil.getStringId(PersonalCenterActivity.this, "daltedex_individual_logout");
        title.setText(getResources().getString(stringId));
        // Hidden at start; updateHeaderUI shows it only when the header ratio is exactly 0 and
        // hides it for any other ratio.
        mDeclare = findViewById(ResUtil.getTypeId(this, "daltedex_brand_delare_area"));
        mDeclare.setVisibility(View.GONE);
    }
    
    /**
     * Reads the login state and AVATAR_ID afresh on every resume, so changes made while another
     * screen was in front are reflected when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // AVATAR_ID chooses the header picture below. For example, 1 selects daltedex_header_woman
        // with the woman background, while any value outside 0..3, such as 7, falls to
        // daltedex_header_default with the man background.
        int avatarId = PrefUtil.getKeyInt("AVATAR_ID");
        boolean isLogged = LoginUtil.isLogged();
        if (isLogged) {
            int imgId = -1;
            int bgId = -1;
            // Reset to -1 right before the comparison, so the avatar and background are applied on
            // every logged-in resume unless AVATAR_ID itself is -1, in which case neither is
            // changed.
            mCurrentAvatarId = -1;
            
            if (mCurrentAvatarId != avatarId) {
                final String feixun_oem = "feixun";
                switch (avatarId) {
                case 0:
                    imgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_man");
                    if (feixun_oem.equals(PrefUtil.getKeyString("OEM_NAME"))) {
                        bgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_man_bg_feixun");
                    } else {
                        bgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_man_bg");
                    }
                    break;
                case 1:
                    imgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_woman");
                    if (feixun_oem.equals(PrefUtil.getKeyString("OEM_NAME"))) {
                        bgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_woman_bg_feixun");
                    } else {
                        bgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_woman_bg");
                    }
                    break;
                case 2:
                    imgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_man2");
                    if (feixun_oem.equals(PrefUtil.getKeyString("OEM_NAME"))) {
                        bgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_man_bg_feixun");
                    } else {
                        bgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_man_bg");
                    }
                    break;
                case 3:
                    imgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_woman2");
                    if (feixun_oem.equals(PrefUtil.getKeyString("OEM_NAME"))) {
                        bgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_woman_bg_feixun");
                    } else {
                        bgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_woman_bg");
                    }
                    break;
                default:
                    imgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_default");
                    if (feixun_oem.equals(PrefUtil.getKeyString("OEM_NAME"))) {
                        bgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_man_bg_feixun");
                    } else {
                        bgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_man_bg");
                    }
                    break;
                }
                mAvatar.setImageResource(imgId);
                mIndividualRoot.setBackgroundResource(bgId);
            }
            // With ENABLE_VOIP on, remaining minutes are queried on every logged-in resume even
            // when the remain row stays hidden; the reply arrives through mRemainCallback as a
            // MSG_QUERY_REMAIN message.
            if (PrefUtil.getKeyBoolean("ENABLE_VOIP")) {
                if (PrefUtil.getKeyBoolean("ENABLE_VOIP_C2C_CALLBACK") || PrefUtil.getKeyBoolean("ENABLE_VOIP_C2P")) {
                    mRemainItem.setVisibility(View.VISIBLE);
                }
                VoipAIDL.queryRemainMin(mRemainCallback);

            }
            // Fills the title-bar number field, which the logged-out branch and logout() clear.
            mPhoneNumber.setText(LoginUtil.getPhoneNumber());
            mHeaderDefaultView.setVisibility(View.GONE);
            mHeaderLoggedView.setVisibility(View.VISIBLE);
            mLogoutItem.setVisibility(View.VISIBLE);
            mGiftBagItem.setVisibility(View.VISIBLE);
        } else {
            // After this branch mCurrentAvatarId equals AVATAR_ID, so later logged-out resumes
            // skip resetting the background until AVATAR_ID changes or the field is set back to
            // -1.
            if (mCurrentAvatarId != avatarId) {
                final String feixun_oem = "feixun";
                if (feixun_oem.equals(PrefUtil.getKeyString("OEM_NAME"))) {
                    mIndividualRoot.setBackgroundResource(ResUtil.getDrawableId(this, "daltedex_header_man_bg_feixun"));
                } else {
                    mIndividualRoot.setBackgroundResource(ResUtil.getDrawableId(this, "daltedex_header_man_bg"));
                }
                mCurrentAvatarId = avatarId;
            }
            mPhoneNumber.setText("");
            mRemainItem.setVisibility(View.GONE);
            mHeaderDefaultView.setVisibility(View.VISIBLE);
            mHeaderLoggedView.setVisibility(View.GONE);
            mLogoutItem.setVisibility(View.GONE);
            mGiftBagItem.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes the screen just like the back glyph.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Ids are resolved by name on each click and compared in one if/else chain, so at most
            // one branch runs and unmatched views do nothing. titleString and willBeRecorded carry
            // the usage event that each branch sets for the code after the chain.
            int id = v.getId();
            Intent intent = null;
            String titleString = "";
            boolean willBeRecorded = false;
            if (id == ResUtil.getTypeId(PersonalCenterActivity.this, "header_login")) {
                intent = new Intent();
                if (VoipAIDL.isVoipFullVersion()) {
                    // Full voip builds use the voip login activity, others the plain login
                    // activity; both are addressed by class name inside the TouchLife assist
                    // package.
                    intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), VoipLoginAIDLActivity.class.getName());
                } else {
                    intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), YPLoginActivity.class.getName());
                }

                // Pre-fills the login screen with the number saved under SDK_INIT_NUMBER.
                intent.putExtra("phone", PrefUtil.getKeyString("SDK_INIT_NUMBER"));
                IntentUtil.startIntent(PersonalCenterActivity.this, intent);
                titleString = "action_click_header_login_item";
                willBeRecorded = true;
            } else if (id == ResUtil.getTypeId(PersonalCenterActivity.this, "header_logo")) {
                // Local lookup of the back glyph so the avatar dialog receives it together with
                // the avatar and background views it updates.
                TextView backIcon = (TextView) findViewById(ResUtil.getTypeId(PersonalCenterActivity.this, "titlebar_back"));
                UIUtil.showChooseAvatarDialog(PersonalCenterActivity.this, mAvatar, mIndividualRoot,backIcon);
                titleString = "action_click_avatar_item"; 
                willBeRecorded = true;
            } else if (id == ResUtil.getTypeId(PersonalCenterActivity.this, "activity_item")) {
                intent = new Intent();
                // Web rows open TouchLifePageActivity with three extras: EXTRA_FROM names this
                // screen, EXTRA_TITLE gives the page title and EXTRA_URL_STRING the page to load.
                intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), TouchLifePageActivity.class.getName());
                intent.putExtra("EXTRA_FROM", "personalcenter");
                intent.putExtra("EXTRA_TITLE", "活动大厅");
                intent.putExtra("EXTRA_URL_STRING",
                        "http://oem.cdn.service.example/data/android/webpages/huodongdating/index.html");
                IntentUtil.startIntent(PersonalCenterActivity.this, intent);
                titleString = "action_click_activity_item"; 
                willBeRecorded = true;
            } else if (id == ResUtil.getTypeId(PersonalCenterActivity.this, "giftbag_item")) {
                // The Activator token is appended as the _token query value, so the page gets
                // whatever token is current at tap time.
                String couponUrl = "https://search.oem.service.example/page_v3/activity_recharge_price.html?_token="
                        + Activator.getToken();
                intent = new Intent();
                intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), TouchLifePageActivity.class.getName());
                intent.putExtra("EXTRA_FROM", "personalcenter");
                intent.putExtra("EXTRA_TITLE", "礼包专区");
                intent.putExtra("EXTRA_URL_STRING", couponUrl);
                IntentUtil.startIntent(PersonalCenterActivity.this, intent);
                titleString = "action_click_giftbag_item"; 
                willBeRecorded = true;
            } else if (id == ResUtil.getTypeId(PersonalCenterActivity.this, "feedback_item")) {
                intent = new Intent();
                intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), TouchLifePageActivity.class.getName());
                intent.putExtra("EXTRA_FROM", "personalcenter");
                intent.putExtra("EXTRA_TITLE", "问题反馈");
                intent.putExtra("EXTRA_URL_STRING", "http://search.oem.service.example/page_v3/feedback_inapp.html");
                IntentUtil.startIntent(PersonalCenterActivity.this, intent);
                titleString = "action_click_feedback_item"; 
                willBeRecorded = true;
            } else if (id == ResUtil.getTypeId(PersonalCenterActivity.this, "voip_item")) {
                // 判断是否已经登录
                if (LoginUtil.isLogged()) {
                    intent = new Intent("com.daltedex.smartdialer.action.launchVoipCenter");
                    IntentUtil.startIntent(PersonalCenterActivity.this, intent, 1);
                } else {
                    if(VoipAIDL.isVoipFullVersion()){
                        intent = new Intent(PersonalCenterActivity.this, VoipLoginAIDLActivity.class);
                    }else{
                        intent = new Intent(PersonalCenterActivity.this, YPLoginActivity.class);
                    }
                    intent.putExtra("phone", PrefUtil.getKeyString("SDK_INIT_NUMBER"));

                    Intent targetIntent = new Intent("com.daltedex.smartdialer.action.launchVoipCenter");
                    intent.putExtra("target_intent", targetIntent);
                    intent.putExtra("target_intent_type", 1);
                    IntentUtil.startIntent(PersonalCenterActivity.this, intent);
                }
                titleString = "action_click_voip_item"; 
                willBeRecorded = true;
            } else if (id == ResUtil.getTypeId(PersonalCenterActivity.this, "logout_item")) {
                // Without a network a toast is shown and the method returns before the usage event
                // is recorded.
                if (!NetUtil.isNetworkAvailable(PersonalCenterActivity.this)) {
                    // Uses the resource-id overload of Toast.makeText, while the other toasts here
                    // pass an already resolved string.
                    Toast.makeText(PersonalCenterActivity.this, ResUtil.getStringId(getApplicationContext(), "daltedex_tl_logout_network_error"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Full voip builds hand logout to the voip service, whose progress comes back
                // through mLogoutTaskCallback; otherwise LogoutTask sends the request itself.
                if (VoipAIDL.isVoipFullVersion()) {
                    VoipAIDL.logout(mLogoutTaskCallback);
                } else {
                    new LogoutTask().execute();
                }
                titleString = "action_click_logout_item"; 
                willBeRecorded = true;
            } else if (id == ResUtil.getTypeId(PersonalCenterActivity.this, "history_item")) {
                intent = new Intent();
                intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), TouchLifePageActivity.class.getName());
                intent.putExtra("EXTRA_FROM", "personalcenter");
                intent.putExtra("EXTRA_TITLE", "浏览记录");
                intent.putExtra("EXTRA_URL_STRING", WebSearchUrlString.getFootprintPageUrl());
                IntentUtil.startIntent(PersonalCenterActivity.this, intent);
                titleString = "action_click_history_item"; 
                willBeRecorded = true;
            }
            // Every recognised tap except an offline logout produces one phone_service_usage
            // record whose map holds the branch's title.
            if (willBeRecorded) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", titleString);
                UsageUtil.getIns().record("phone_service_usage", "path_touchlife_usage", map);
            }
        }
    };
        
    /**
     * Logout for builds without the full voip version: sends HttpCmdLogout on the AsyncTask worker
     * thread and applies the result on the UI thread.
     */
    private class LogoutTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            // getResult is read right after execute() on the same worker thread; its value is cast
            // to JSONObject and handed to onPostExecute.
            HttpCmdLogout logout = new HttpCmdLogout();
            logout.execute();
            JSONObject response = (JSONObject) logout.getResult();
            return response;
        }
        /**
         * Same overlay steps as the MSG_LOGOUT_PRE_EXECUTE message used by the voip path.
         */
        @Override
        protected void onPreExecute() {
            AnimationUtil.startLoadingAnimation(mLoadingAnimation);
            mLoadHint.setText("");
            mLoadingContainer.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            AnimationUtil.stopLoadingAnimation(mLoadingAnimation);
            mLoadingContainer.setVisibility(View.INVISIBLE);
            // A null result is reported to the user as a network error.
            if (result == null) {
                String toastString = ResUtil.getString(PersonalCenterActivity.this, "daltedex_tl_logout_network_error");
                Toast.makeText(PersonalCenterActivity.this, toastString, Toast.LENGTH_SHORT).show();
                if (TLog.DBG) {
                    TLog.i(TAG, "HttpChannel Logout: result=null");
                }
            } else {
                try {
                    // getInt throws JSONException when result_code is missing or not numeric; that
                    // case only prints the trace, with the overlay already hidden and no toast
                    // shown.
                    int resultCode = result.getInt("result_code");
                    if (TLog.DBG) {
                        TLog.i(TAG, "HttpChannel Logout:resultCode=" + resultCode);
                    }
                    if (resultCode == 2000) {
                        // Login keys are erased before logout() resets the views, since logout()
                        // itself leaves them alone.
                        LoginUtil.eraseLoginKeys();
                        logout();
                    } else {
                        String toastString = ResUtil.getString(PersonalCenterActivity.this, "daltedex_tl_logout_fail");
                        Toast.makeText(PersonalCenterActivity.this, toastString, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Puts the screen in the logged-out state: default header, man background for the current
     * OEM_NAME, empty phone number, and hidden remain, logout and gift-bag rows. It also blanks
     * the two share short-URL preferences. Login keys are not touched here; LogoutTask erases them
     * before calling it.
     */
    private void logout() {
        int bgId = -1;
        final String feixun_oem = "feixun";
        if (feixun_oem.equals(PrefUtil.getKeyString("OEM_NAME"))) {
            bgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_man_bg_feixun");
        } else {
            bgId = ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_header_man_bg");
        }
        mIndividualRoot.setBackgroundResource(bgId);
        mRemainItem.setVisibility(View.GONE);
        mPhoneNumber.setText("");
        mHeaderDefaultView.setVisibility(View.VISIBLE);
        mHeaderLoggedView.setVisibility(View.GONE);
        mLogoutItem.setVisibility(View.GONE);
        mGiftBagItem.setVisibility(View.GONE);
        PrefUtil.setKey("SHARE_WEIXIN_SHORT_URL", "");
        PrefUtil.setKey("SHARE_SMS_SHORT_URL", "");
        // -1 makes the next logged-out onResume reapply the background and then store AVATAR_ID.
        mCurrentAvatarId = -1;
    }

    /**
     * Receives the voip service's reply to the queryRemainMin call made in onResume and forwards
     * both counts to the handler, because this method may run off the main thread.
     */
    private IVoipRemainCallback mRemainCallback = new IVoipRemainCallback.Stub() {

        @Override
        public void onQueryCompleted(int remainMinutes, int effectiveMinutes) throws RemoteException {
            TLog.e("voip aidl", "onQueryCompleted");
            Message msg = Message.obtain();
            msg.what = MSG_QUERY_REMAIN;
            msg.arg1 = remainMinutes;
            msg.arg2 = effectiveMinutes;
            mRemainMinute = remainMinutes;
            mEffectiveMinute = effectiveMinutes;
            handler.sendMessage(msg);
        }
    };

    /**
     * Forwards each logout stage reported by the voip service to the handler under its own message
     * code, in the order the service calls them.
     */
    private IVoipTaskCallback mLogoutTaskCallback = new IVoipTaskCallback.Stub() {

        @Override
        public void doInBackground() throws RemoteException {
            TLog.e("voip aidl", "doInBackground");
            handler.sendEmptyMessage(MSG_LOGOUT_DOING);
        }

        @Override
        public void onPreExecute() throws RemoteException {
            TLog.e("voip aidl", "onPreExecute");
            handler.sendEmptyMessage(MSG_LOGOUT_PRE_EXECUTE);
        }

        @Override
        public void onPostExecute(int result) throws RemoteException {
            TLog.e("voip aidl", "onPostExecute");
            // Message.obtain with the handler sets it as the target; the result code rides in arg1
            // and arg2 is left at 0.
            Message message = Message.obtain(handler, MSG_LOGOUT_POST_EXECUTE, result, 0);
            handler.sendMessage(message);
        }

        @Override
        public void onCancel() throws RemoteException {
            TLog.e("voip aidl", "onCancel");
            handler.sendEmptyMessage(MSG_LOGOUT_CANCEL);

        }
    };

    /**
     * Called by PushShrinkLayout; a missing content view counts as scrolled to top, as does any
     * scrollY of 0 or less.
     */
    @Override
    public boolean isScrolledToTop() {
        final boolean isScrolledToTop = mContentView == null || mContentView.getScrollY() <= 0;
        return isScrolledToTop;
    }

    /**
     * Lets the PushShrinkLayout lock the content's scrolling; it does nothing while mContentView
     * is null.
     */
    @Override
    public void setContentEnable(boolean enable) {
        if (mContentView != null) {
            mContentView.setScrollingEnabled(enable);
        }
    }

    /**
     * The header handed to PushShrinkLayout; both header variants live inside it.
     */
    @Override
    public View getView() {
        return mHeaderView;
    }

    /**
     * Fades the visible header variant in steps by ratio. At 0.8 or above alpha equals ratio, from
     * 0.6 up to below 0.8 it is ratio/5, and below 0.6 it is ratio/50. For example, 0.85 gives
     * 0.85, 0.7 gives 0.14, and 0.5 gives 0.01.
     */
    @Override
    public void updateHeaderUI(float ratio) {
        if (TLog.DBG) {
            TLog.e(TAG, "updateHeaderUI: " + ratio);
        }
        View view = null;
        if (LoginUtil.isLogged()) {
            view = mHeaderLoggedView;
        } else {
            view = mHeaderDefaultView;
            if (mTitle != null) {
                // When logged out, mTitle follows its own curve: alpha is ratio at 0.9 or above,
                // otherwise ratio/100, so 0.5 gives 0.005 and the title is nearly invisible.
                if (ratio >= 0.9f) {
                    mTitle.setAlpha(ratio);
                } else {
                    mTitle.setAlpha(ratio / 100f);
                }
            }
        }
        if (view != null) {
            if (ratio >= 0.8f) {
                view.setAlpha(ratio);
            } else if (ratio >= 0.6f) {
                view.setAlpha(ratio / 5f);
            } else {
                view.setAlpha(ratio / 50f);
            }
        }
        // Looked up again here instead of reading the backIcon field; both come from the
        // titlebar_back id.
        TextView backIcon = (TextView) findViewById(ResUtil.getTypeId(PersonalCenterActivity.this, "titlebar_back"));
        if (mTitlebar != null) {
            // Only an exact ratio of 0 gives the drawable title-bar background, shows the declare
            // area and applies the back-icon colours, with an alternate colour for the phone
            // number and back glyph under the alternate OEM_NAME. Any other ratio, even 0.01,
            // switches to a transparent bar with white text and hides the declare area.
            if(ratio==0){
                mTitlebar.setBackground(getResources().getDrawable(ResUtil.getDrawableId(PersonalCenterActivity.this, "daltedex_comp_titlebar2_bg")));
                mDeclare.setVisibility(View.VISIBLE);
                titleText.setTextColor(getResources().getColor(ResUtil.getColorId(PersonalCenterActivity.this, "daltedex_individual_backicon_textcolor")));
                final String feixun_oem = "feixun";
                if (feixun_oem.equals(PrefUtil.getKeyString("OEM_NAME"))) {
                    mPhoneNumber.setTextColor(getResources().getColor(ResUtil.getColorId(PersonalCenterActivity.this, "daltedex_feixun_individual_backicon_textcolor")));
                    backIcon.setTextColor(getResources().getColor(ResUtil.getColorId(PersonalCenterActivity.this, "daltedex_feixun_individual_backicon_textcolor")));
                } else {
                    mPhoneNumber.setTextColor(getResources().getColor(ResUtil.getColorId(PersonalCenterActivity.this, "daltedex_individual_backicon_textcolor")));
                    backIcon.setTextColor(getResources().getColor(ResUtil.getColorId(PersonalCenterActivity.this, "daltedex_individual_backicon_textcolor")));
                }
            }else{
                // An alpha byte of 0x00 makes the bar fully transparent over the header.
                mTitlebar.setBackgroundColor(0x00ffffff);
                mDeclare.setVisibility(View.GONE);
                backIcon.setTextColor(getResources().getColor(ResUtil.getColorId(PersonalCenterActivity.this, "daltedex_TextColorWhite")));
                titleText.setTextColor(getResources().getColor(ResUtil.getColorId(PersonalCenterActivity.this, "daltedex_TextColorWhite")));
                mPhoneNumber.setTextColor(getResources().getColor(ResUtil.getColorId(PersonalCenterActivity.this, "daltedex_TextColorWhite")));
            }
        }
    }
}

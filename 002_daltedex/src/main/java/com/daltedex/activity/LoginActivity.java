package com.daltedex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.pref.PrefUtil;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LoginActivity extends Activity implements PushShrinkLayout.PushShrinkHeader,
        PushShrinkLayout.ContentScrollDetector {

    public static final int RESULT_CODE_OK = 2000;
    public static final int RESULT_CODE_SERVICE_OVER_LIMIT = 4100;
    public static final int RESULT_CODE_PHONE_FORMAT_ERROR = 4101;
    public static final int RESULT_CODE_AUTH_VERIFICATION_EXPIRED = 4101;
    public static final int RESULT_CODE_INPUT_INSUFFIENT = 4102;
    public static final int RESULT_CODE_DATA_NOT_FOUND = 4103;
    public static final int RESULT_CODE_AUTH_AUTHORIZE_FAIL = 4104;
    public static final int RESULT_CODE_USER_PERMISSION_DENY = 20002;
    public static final int TYPE_LOGIN_DEFAULT = 0;

    public static final String TYPE_TOUCHLIFE_USAGE = "TYPE_TOUCHLIFE_USAGE";
    public static final String event_in_individual = "event_in_individual";

    public static final String LOGIN_TYPE = "type";
    public static final String SHOW_GUIDE = "show_guide";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PHONE = "phone";
    public static final String CALLBACK = "callback";
    public static final String TARGET_INTENT = "target_intent";
	public static final String TARGET_INTENT_TYPE = "target_intent_type";
    public static final String SOURCE = "source";

    protected View mTitlebar;
    protected View mLoadingAnimation;
    protected View mLoadingContainer;

	protected PushShrinkLayout mPushShrinkLayout;

    protected RelativeLayout mHeaderView;

    protected LockableScrollView mContentView;

    protected ImageView mIndividualRoot;
    protected ImageView mAvatar;

    protected EditText mPhoneInputView;
    protected EditText mCodeInputView;

    protected TextView mPhoneIcon;
    protected TextView mCodeIcon;

	protected TextView mLoginButton;
	protected TextView mSendCodeButton;
	protected TextView mClearIcon;

    protected Pattern mPattern;
	protected Pattern mCaptchaPattern;

    protected DaltedexCountDownTimer mTimer;

	protected Intent mTargetIntent;
	protected int mTargetIntentType;

	protected String mLoginNumber;
	protected String mCallback;
    protected String mPhoneNumber;

    protected AlertDialog dialog;

    private View mDeclare;

    public interface ILoginCallback {
        public int login(String number, String code);
        public int sendCode(String number);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        TLog.i("LoginActivity", "onCreate LoginActivity");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId(this, "daltedex_activity_login"));
		PrefUtil.setKey("AVATAR_ID", -1);
        mTitlebar = findViewById(ResUtil.getTypeId(this, "function_bar"));

        TextView backIcon = (TextView) findViewById(ResUtil.getTypeId(this, "titlebar_back"));
        TLog.i("LoginActivity", "backIcon:"+backIcon);
        backIcon.setTypeface(TouchPalTypeface.TOUCHLIFE);
        backIcon.setText("F");
        backIcon.setTextColor(getResources().getColor(ResUtil.getColorId(this, "daltedex_individual_backicon_textcolor")));
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.finish();
            }
        });
        TextView titleText = (TextView) findViewById(ResUtil.getTypeId(this, "titlebar_text"));
        titleText.setText(getResources().getString(ResUtil.getStringId(this, "daltedex_individual_head_title2")));
        titleText.setTextColor(getResources().getColor(ResUtil.getColorId(this, "daltedex_individual_backicon_textcolor")));

        int loadingAnimationId =  ResUtil.getTypeId(this, "daltedex_loading_animation");
        int loadingContainerId = ResUtil.getTypeId(this, "daltedex_loading_container");
        mLoadingAnimation = findViewById(loadingAnimationId);
        mLoadingContainer = findViewById(loadingContainerId);

		//set push-shrink header.
		int shrinklayout = ResUtil.getTypeId(this, "push_shrink_layout");
		mPushShrinkLayout = (PushShrinkLayout) findViewById(shrinklayout);
		int headerlayout = ResUtil.getTypeId(this, "header");
		mHeaderView = (RelativeLayout) findViewById(headerlayout);

		// set scroll
		int contentlayout = ResUtil.getTypeId(this, "content");
		mContentView = (LockableScrollView) findViewById(contentlayout);

		mPushShrinkLayout.setHeader(this);
		mPushShrinkLayout.setContent(mContentView);
		mPushShrinkLayout.setContentScrollDetector(this);

        mAvatar = (ImageView)findViewById(ResUtil.getTypeId(this, "daltedex_person_logo"));
        mAvatar.setOnClickListener(mClickListener);

        mPattern = Pattern.compile("(\\+86|)1\\d{10}");
		String template = ResUtil.getString(this, "daltedex_captcha_message_template");
		mCaptchaPattern = Pattern.compile(template);

        mPhoneInputView = (EditText) findViewById(ResUtil.getTypeId(this, "daltedex_phone_number"));
		mPhoneInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					mPushShrinkLayout.shrinkHeader();
					if(!TextUtils.isEmpty(mPhoneInputView.getText()))
                        mClearIcon.setVisibility(View.VISIBLE);
                    else
                        mClearIcon.setVisibility(View.GONE);
				}
                else if(!TextUtils.isEmpty(mPhoneInputView.getText())){
                    String number = mPhoneInputView.getText().toString();
                    judgeNumberAndAlert(number);
                    mClearIcon.setVisibility(View.GONE);
                }
			}
		});
        mPhoneInputView.addTextChangedListener(mPhoneNumberWatcher);

		mCodeInputView = (EditText) findViewById(ResUtil.getTypeId(this,
				"daltedex_validation_code"));
		mCodeInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPushShrinkLayout.shrinkHeader();
				}
			}
		});
		mCodeInputView.addTextChangedListener(mCodeInputWatcher);

		mPhoneIcon = (TextView)findViewById(ResUtil.getTypeId(this, "daltedex_phone_number_icon"));
        mPhoneIcon.setTypeface(TouchPalTypeface.TOUCHLIFE);
        mPhoneIcon.setText("b");
        mCodeIcon = (TextView)findViewById(ResUtil.getTypeId(this, "daltedex_validation_code_icon"));
        mCodeIcon.setTypeface(TouchPalTypeface.TOUCHLIFE);
        mCodeIcon.setText("c");

		mClearIcon = (TextView)findViewById(ResUtil.getTypeId(this, "daltedex_clear_icon"));
		mClearIcon.setTypeface(TouchPalTypeface.TOUCHLIFE);
		mClearIcon.setText("D");
        mClearIcon.setVisibility(View.GONE);
		mClearIcon.setOnClickListener(mClickListener);

		mSendCodeButton = (TextView)findViewById(ResUtil.getTypeId(this, "daltedex_query"));
        setButtonEnabled(mSendCodeButton, false);
		mSendCodeButton.setOnClickListener(mClickListener);

		mLoginButton = (TextView)findViewById(ResUtil.getTypeId(this, "daltedex_login_btn"));
		mLoginButton.setOnClickListener(mClickListener);
        setButtonEnabled(mLoginButton, false);

        mIndividualRoot = (ImageView)findViewById(ResUtil.getTypeId(this, "bg_image"));
	    mIndividualRoot.setBackgroundColor(getResources().getColor(ResUtil.getColorId(this, "daltedex_individual_login_background")));

        mDeclare = findViewById(ResUtil.getTypeId(this, "daltedex_brand_delare_area"));
        mDeclare.setVisibility(View.GONE);

		/*Listen for incoming SMS to fill in the verification code*/
		IntentFilter smsfilter = new IntentFilter();
		smsfilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		smsfilter.addCategory("android.intent.category.DEFAULT");
		smsfilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mReceiver, smsfilter);

		processIntent();
	}

	private void processIntent() {
		mTargetIntent = (Intent) getIntent().getParcelableExtra(TARGET_INTENT);
		mTargetIntentType = getIntent().getIntExtra(TARGET_INTENT_TYPE, -1);
        mLoginNumber = getIntent().getStringExtra(EXTRA_PHONE);
		mCallback = getIntent().getStringExtra(CALLBACK);
        if(TextUtils.isEmpty(mLoginNumber)){
            String number = PrefUtil.getKeyString("SDK_INIT_NUMBER");
            if(!TextUtils.isEmpty(number)){
               mLoginNumber = number;
            }
        }
		mPhoneInputView.setText(mLoginNumber);
	}

	protected void finish(boolean success) {
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(LoginActivity.CALLBACK, mCallback);
		resultIntent.putExtras(bundle);
		if (success) {
			setResult(RESULT_OK, resultIntent);
		} else {
			setResult(RESULT_CANCELED, resultIntent);
		}
		if (mTargetIntent != null) {
			IntentUtil.startIntent(this, mTargetIntent, mTargetIntentType);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
        TLog.i("LoginActivity", "onDestroy");
		super.onDestroy();
		unregisterReceiver(mReceiver);
		if(mTimer != null && !mTimer.isFinished()) {
            mTimer.cancel();
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish(false);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ResUtil.getTypeId(LoginActivity.this, "daltedex_query")) {
                if(!PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS")){
                    dialog = UIUtil.showNotiDialog(LoginActivity.this, ResUtil.getString(LoginActivity.this, "daltedex_dialog_login_noti"), false, new UIUtil.DialogCallback() {
                        @Override
                        public void positiveAction() {
                            PrefUtil.setKey("ENABLE_NETWORK_ACCESS", true);
                            dialog.dismiss();
                            doQuery();
                        }
                        @Override
                        public void negativeAction() {
                            dialog.dismiss();
                        }
                        @Override
                        public void neverNotiAction(boolean res) {
                        }
                    });

                } else
				    doQuery();
			} else if (id == ResUtil.getTypeId(LoginActivity.this,"daltedex_login_btn")) {
                if(!PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS")){
                    dialog = UIUtil.showNotiDialog(LoginActivity.this, ResUtil.getString(LoginActivity.this, "daltedex_dialog_login_noti"), false, new UIUtil.DialogCallback() {
                        @Override
                        public void positiveAction() {
                            PrefUtil.setKey("ENABLE_NETWORK_ACCESS", true);
                            dialog.dismiss();
                            doLogin();
                        }
                        @Override
                        public void negativeAction() {
                            dialog.dismiss();
                        }
                        @Override
                        public void neverNotiAction(boolean res) {
                        }
                    });

                } else
				    doLogin();
			} else if (id == ResUtil.getTypeId(LoginActivity.this, "daltedex_person_logo")) {
                TextView backIcon = (TextView) findViewById(ResUtil.getTypeId(LoginActivity.this, "titlebar_back"));
                UIUtil.showChooseAvatarDialog(LoginActivity.this, mAvatar, mIndividualRoot, backIcon);
            }
			else if (id == ResUtil.getTypeId(LoginActivity.this, "daltedex_clear_icon")) {
				mPhoneInputView.setText("");
				mClearIcon.setVisibility(View.GONE);
			}
        }
    };

    private BroadcastReceiver mReceiver =  new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
		    if (intent.getExtras() != null) {
			Object[] sms = (Object[]) intent.getExtras().get("pdus");
			if (sms != null) {
			    StringBuffer body = new StringBuffer();
			    for (Object x : sms) {
				byte[] smsContent = (byte[]) x;
				if (smsContent != null) {
				    try {
					SmsMessage message = SmsMessage.createFromPdu(smsContent);
					body.append(message.getMessageBody());
				    } catch (Exception e) {
				    } catch (OutOfMemoryError e) {
				    }
				}
			    }
			    String bodyStr = body.toString();

				Matcher matcher = mCaptchaPattern.matcher(bodyStr);
				if(matcher.find()){
					String captchat = matcher.group(1);
					if(mCodeInputView!=null) mCodeInputView.setText(captchat);
				}

			    if (!TextUtils.isEmpty(bodyStr)) {
			    }
			}
		    }
		}
	    }
	};

    private TextWatcher mCodeInputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
               setButtonEnabled(mLoginButton, false);
            } else if(!TextUtils.isEmpty(mPhoneInputView.getText())){
               setButtonEnabled(mLoginButton, true);
            }
        }
    };

    private TextWatcher mPhoneNumberWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
			Drawable[] drawables = mPhoneInputView.getCompoundDrawables();
			if (drawables != null && drawables[2] != null) {
				mPhoneInputView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], null, null, null);
			}

            if (TextUtils.isEmpty(s)) {
                setButtonEnabled(mSendCodeButton, false);
                setButtonEnabled(mLoginButton, false);
				mClearIcon.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(mCodeInputView.getText())) {
                    setButtonEnabled(mLoginButton, true);
                }
                if ((mTimer != null && mTimer.isFinished()) || mTimer == null) {
                    setButtonEnabled(mSendCodeButton, true);
                }
				mClearIcon.setVisibility(View.VISIBLE);
            }
        }
    };

    private void doQuery() {
        mCodeInputView.setFocusable(true);
        mCodeInputView.setFocusableInTouchMode(true);
        mCodeInputView.requestFocus();
        mCodeInputView.requestFocusFromTouch();

        if (!judgeNumberAndAlert(mPhoneInputView.getText().toString())) {
            return;
        }

        if(!NetUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, ResUtil.getString(this, "daltedex_network_unavailable"), Toast.LENGTH_SHORT).show();
        } else {
            sendCode();
        }
    }

    private void doLogin() {
        if (!judgeNumberAndAlert(mPhoneInputView.getText().toString())) {
            return;
        }

        if (TextUtils.isEmpty(mCodeInputView.getText()) || mCodeInputView.getText().length() != 4) {
            Toast.makeText(this, ResUtil.getString(this, "daltedex_login_authorize_fail"), Toast.LENGTH_SHORT).show();
            return;
        }

        mPhoneNumber = mPhoneInputView.getText().toString();
        login();
        /*write usage*/
        Map<String, Object> map = new HashMap<>();
        map.put("title", "action_click_login_button");
        UsageUtil.getIns().record("phone_service_usage", "path_touchlife_usage", map);
    }

    protected abstract void login();
    protected abstract void sendCode();

    public void defualtLogin(ILoginCallback callback){
        new LoginTask(callback).execute(mPhoneInputView.getText().toString(), mCodeInputView.getText().toString());
    }

    public void defualtSendCode(ILoginCallback callback){
        new SendCodeTask(callback).execute(mPhoneInputView.getText().toString());
    }


    private boolean judgeNumberAndAlert(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }

        Matcher matcher = mPattern.matcher(number);
        if (!matcher.matches()) {
            Toast.makeText(this, ResUtil.getString(this, "daltedex_number_invalid_hint"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public class LoginTask extends AsyncTask<String, Void, Integer> {

        private ILoginCallback mCallback;

        public LoginTask(ILoginCallback callback){
            this.mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            AnimationUtil.startLoadingAnimation(mLoadingAnimation);
            mLoadingContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(String... params) {
            String number = params[0];
            String code = params[1];

           return this.mCallback.login(number, code);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            AnimationUtil.stopLoadingAnimation(mLoadingAnimation);
            mLoadingContainer.setVisibility(View.INVISIBLE);

            String toastString = ResUtil.getString(LoginActivity.this, "daltedex_network_other");
            switch (resultCode) {
                case RESULT_CODE_OK:

					LoginUtil.setPhoneNumber(mPhoneNumber);
					finish(true);
                    return;
                case RESULT_CODE_INPUT_INSUFFIENT:
                    toastString = ResUtil.getString(LoginActivity.this, "daltedex_login_code_input_insuffient");
                    break;
                case RESULT_CODE_USER_PERMISSION_DENY:
                    toastString = ResUtil.getString(LoginActivity.this, "daltedex_login_no_permission");
                    break;
                case RESULT_CODE_AUTH_AUTHORIZE_FAIL:
                    toastString = ResUtil.getString(LoginActivity.this, "daltedex_login_authorize_fail");
                    break;
                case RESULT_CODE_AUTH_VERIFICATION_EXPIRED:
                    toastString = ResUtil.getString(LoginActivity.this, "daltedex_login_verification_expired");
                    break;
                case RESULT_CODE_DATA_NOT_FOUND:
                    toastString = ResUtil.getString(LoginActivity.this, "daltedex_login_data_not_found");
                    break;
            }
            Toast.makeText(LoginActivity.this, toastString, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled() {
            AnimationUtil.stopLoadingAnimation(mLoadingAnimation);
            mLoadingContainer.setVisibility(View.INVISIBLE);
        }
    }

    private class ValidateResult {

        private int resultCode;
        private int remainTimes;

        private ValidateResult(int resultCode, int remainTimes) {
            this.resultCode = resultCode;
            this.remainTimes = remainTimes;
        }

        public int getResultCode() {
            return resultCode;
        }

        public int getRemainTimes() {
            return remainTimes;
        }
    }

    private class SendCodeTask extends AsyncTask<String, Void, Integer> {

        private ILoginCallback mCallback;

        public SendCodeTask(ILoginCallback callback) {
            this.mCallback = callback;
        }

        protected void onPreExecute() {
            setButtonEnabled(mSendCodeButton, false);
            mTimer = new DaltedexCountDownTimer(60000, 1000);
            mTimer.start();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String number = params[0];

            return mCallback.sendCode(number);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            String toastString = ResUtil.getString(LoginActivity.this, "daltedex_network_other");
            switch (resultCode) {
                case RESULT_CODE_OK:
                    toastString = ResUtil.getString(LoginActivity.this, "daltedex_verification_send_ok");
                    break;
                case RESULT_CODE_PHONE_FORMAT_ERROR:
                    toastString = ResUtil.getString(LoginActivity.this, "daltedex_verification_phone_format_error");
                    break;
                case RESULT_CODE_SERVICE_OVER_LIMIT:
                    toastString = ResUtil.getString(LoginActivity.this, "daltedex_verification_over_limit");
                    break;
            }

            if (resultCode != RESULT_CODE_OK) {
				mSendCodeButton.setText(ResUtil.getString(LoginActivity.this, "daltedex_validation_code_requery"));
				setButtonEnabled(mSendCodeButton, true);
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
            Toast.makeText(LoginActivity.this, toastString, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled() {
			mSendCodeButton.setText(ResUtil.getString(LoginActivity.this, "daltedex_validation_code_requery"));
			setButtonEnabled(mSendCodeButton, true);
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    public class DaltedexCountDownTimer extends CountDownTimer {

        private boolean mIsFinished = false;

        public DaltedexCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mSendCodeButton.setText(String.format(ResUtil.getString(LoginActivity.this, "daltedex_validation_code_countdown"),
                    millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
			mSendCodeButton.setText(ResUtil.getString(LoginActivity.this, "daltedex_validation_code_requery"));
			setButtonEnabled(mSendCodeButton, true);

            mIsFinished = true;
        }

        public boolean isFinished() {
            return mIsFinished;
        }

    }

    @Override
    public boolean isScrolledToTop() {
        return this.mContentView == null ? true : mContentView.getScrollY() <= 0;
    }

    @Override
    public void setContentEnable(boolean enable) {
        if (this.mContentView != null) {
            mContentView.setScrollingEnabled(enable);
        }
    }

    @Override
    public View getView() {
        return this.mHeaderView;
    }

    @Override
    public void updateHeaderUI(float ratio) {

        if (this.mAvatar != null) {
            if(ratio >= 0.8f){
                mAvatar.setAlpha(ratio);
            }else if(ratio >= 0.75f){
                mAvatar.setAlpha(ratio/5);
            }
            else{
                mAvatar.setAlpha(ratio/50);
            }
        }

        TextView backIcon = (TextView) findViewById(ResUtil.getTypeId(this, "titlebar_back"));
        if (this.mTitlebar != null) {
            if (ratio == 0) {
                this.mTitlebar.setBackground(getResources().getDrawable(ResUtil.getDrawableId(this, "daltedex_comp_titlebar2_bg")));
                backIcon.setTextColor(getResources().getColor(ResUtil.getColorId(this, "daltedex_individual_backicon_textcolor")));
                mDeclare.setVisibility(View.VISIBLE);
            } else {
				this.mTitlebar.setBackgroundColor(0xffffff);
                if (PrefUtil.getKeyInt("AVATAR_ID") < 0) {
                    backIcon.setTextColor(getResources().getColor(ResUtil.getColorId(this, "daltedex_individual_backicon_textcolor")));
                } else {
                    backIcon.setTextColor(getResources().getColor(ResUtil.getColorId(this, "daltedex_TextColorWhite")));
                }
                mDeclare.setVisibility(View.GONE);
			}
        }
    }

    protected void setButtonEnabled(TextView button, boolean enable) {
        button.setEnabled(enable);
        if (enable) {
            button.getBackground().setAlpha(255);
        } else {
            button.getBackground().setAlpha(100);
        }
    }
}

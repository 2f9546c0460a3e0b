/*
 * Runs a phone-number and SMS-code login screen. Subclasses implement startSendCode and
 * startLogin, and the public sendCode and login methods run the matching AsyncTask with a
 * LoginCallback. Text watchers and focus listeners keep the send and login buttons enabled only
 * while the fields allow it. A click listener makes both actions wait for a stored network-access
 * consent, and an SMS receiver fills the code field from incoming messages. Each task reads the
 * field text on the UI thread and calls the callback on a background thread. It then maps the
 * integer status to a toast or, on login success, to finishWithResult. The shared countDownTimer
 * field ties the send button to a 60 second wait, while the PushShrinkLayout callbacks fade the
 * logo and restyle the title bar.
 */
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
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.ResourceIdUtil;
import com.daltedex.utils.TypefaceHelper;
import com.daltedex.utils.UiHelper;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.view.LockableScrollView;
import com.daltedex.view.PushShrinkLayout;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LoginActivity extends Activity implements PushShrinkLayout.ContentScrollDetector, PushShrinkLayout.HeaderCallback {

    /**
     * Status codes returned by LoginCallback. LoginTask also treats 2000 as login success, so one
     * value means success for both the send-code call and the login call.
     */
    public static final int SEND_CODE_OK = 2000;
    public static final int OVER_LIMIT = 4100;
    public static final int PHONE_FORMAT_ERROR = 4101;

    /**
     * These resolve to 4101, 4102, 4103 and 4104. VERIFICATION_EXPIRED shares 4101 with
     * PHONE_FORMAT_ERROR, so the meaning of 4101 depends on which task's switch reads it.
     */
    public static final int VERIFICATION_EXPIRED = OVER_LIMIT + 1;
    public static final int CODE_INPUT_INSUFFICIENT = OVER_LIMIT + 2;
    public static final int DATA_NOT_FOUND = OVER_LIMIT + 3;
    public static final int AUTHORIZE_FAILED = OVER_LIMIT + 4;
    public static final int NO_PERMISSION = 20002;
    /**
     * Value 0 is passed to setResult by finishWithResult when the result is false.
     */
    public static final int RESULT_CANCELED = 0;

    public static final String TOUCHLIFE_USAGE_TYPE = "TYPE_TOUCHLIFE_USAGE";

    public static final String EXTRA_EVENT_IN_INDIVIDUAL = "event_in_individual";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_SHOW_GUIDE = "show_guide";
    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_PHONE = "phone";
    public static final String EXTRA_CALLBACK = "callback";
    public static final String EXTRA_TARGET_INTENT = "target_intent";
    public static final String EXTRA_TARGET_INTENT_TYPE = "target_intent_type";
    public static final String EXTRA_SOURCE = "source";

    /**
     * Optional intent from EXTRA_TARGET_INTENT, launched by finishWithResult just before the
     * activity finishes.
     */
    protected Intent mTargetIntent;
    /**
     * Launch type passed to IntentUtil.launchIntent along with mTargetIntent. It is -1 when the
     * extra is absent.
     */
    protected int mTargetIntentType;
    /**
     * Phone number captured when login is clicked. LoginTask saves it to preferences on success,
     * while mPhone only holds the value used to prefill the field.
     */
    protected String mPhoneNumber;
    protected String mPhone;
    /**
     * Opaque string from EXTRA_CALLBACK, returned unchanged in the result bundle of
     * finishWithResult.
     */
    protected String mCallback;

    protected TextView phoneNumberIcon;
    protected TextView validationCodeIcon;
    protected TextView clearIcon;
    protected TextView sendCodeButton;
    protected TextView loginButton;
    protected EditText phoneNumberInput;
    protected EditText validationCodeInput;
    private View brandDeclareArea;
    protected Pattern phoneNumberPattern;
    protected Pattern captchaPattern;

    /**
     * Null until the first send request, and reset to null when a send fails or is cancelled. The
     * phone watcher treats null or finished as "send may be enabled".
     */
    protected CodeCountDownTimer countDownTimer;
    protected ImageView backgroundImage;

    protected PushShrinkLayout pushShrinkLayout;
    protected RelativeLayout header;
    protected LockableScrollView content;

    protected View functionBar;
    protected ImageView logo;
    /**
     * Kept in a field so the anonymous dialog callbacks can dismiss the dialog that
     * showNotifyDialog returned.
     */
    protected AlertDialog dialog;

    protected View loadingAnimation;
    protected View loadingContainer;

    /**
     * View ids are looked up by resource name at run time, so they are not compile-time constants
     * and the dispatch has to use if/else comparisons instead of a switch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ResourceIdUtil.getResourceId(LoginActivity.this, "daltedex_query", "id")) {
                // Sending a code and logging in both wait for the ENABLE_NETWORK_ACCESS
                // preference. Until it is true, a dialog asks first, and only its positive button
                // stores consent and continues with the original action.
                if (!PrefUtil.readBoolean("ENABLE_NETWORK_ACCESS")) {
                    dialog = UiHelper.showNotifyDialog(LoginActivity.this, ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_dialog_login_noti"), false, new UiHelper.DialogCallback() {

                        @Override
                        public void onPositive() {
                            PrefUtil.putBoolean2("ENABLE_NETWORK_ACCESS", true);
                            dialog.dismiss();
                            onSendCodeClick();
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNeutral() {
                        }
                    });
                } else {
                    onSendCodeClick();
                }
            } else if (id == ResourceIdUtil.getResourceId(LoginActivity.this, "daltedex_login_btn", "id")) {
                if (!PrefUtil.readBoolean("ENABLE_NETWORK_ACCESS")) {
                    dialog = UiHelper.showNotifyDialog(LoginActivity.this, ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_dialog_login_noti"), false, new UiHelper.DialogCallback() {

                        @Override
                        public void onPositive() {
                            PrefUtil.putBoolean2("ENABLE_NETWORK_ACCESS", true);
                            dialog.dismiss();
                            onLoginClick();
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNeutral() {
                        }
                    });
                } else {
                    onLoginClick();
                }
            } else if (id == ResourceIdUtil.getResourceId(LoginActivity.this, "daltedex_person_logo", "id")) {
                // The back icon is looked up again here because the shown code keeps no field for
                // it. The avatar dialog receives it together with the logo and background.
                TextView backIcon = (TextView) findViewById(ResourceIdUtil.getResourceId(LoginActivity.this, "titlebar_back", "id"));
                UiHelper.showAvatarDialog(LoginActivity.this, logo, backgroundImage, backIcon);
            } else if (id == ResourceIdUtil.getResourceId(LoginActivity.this, "daltedex_clear_icon", "id")) {
                // Clearing the text also fires phoneNumberWatcher, which disables both buttons.
                // Hiding the icon here repeats that outcome directly.
                phoneNumberInput.setText("");
                clearIcon.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only fills the code while this
     * activity exists. Any intent without extras or PDUs is ignored.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED") || intent.getExtras() == null) {
                return;
            }
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");
            if (pdus == null) {
                return;
            }
            // A long SMS arrives as several PDUs. Their bodies are joined in order so the code
            // pattern can match across parts, and a PDU that fails to parse is skipped instead of
            // aborting the whole message.
            StringBuffer sms = new StringBuffer();
            SmsMessage message;
            for (Object pdu : pdus) {
                byte[] bytes = (byte[]) pdu;
                if (bytes != null) {
                    try {
                        message = SmsMessage.createFromPdu(bytes);
                        sms.append(message.getMessageBody());
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                    }
                }
            }
            String body = sms.toString();

            // 验证码自动填充
            Matcher regexMatcher = captchaPattern.matcher(body);
            // Only the first match is used. captchaPattern comes from a string resource and must
            // contain at least one capturing group, otherwise group(1) throws.
            if (regexMatcher.find()) {
                String find = regexMatcher.group(1);
                if (validationCodeInput != null) {
                    validationCodeInput.setText(find);
                }
            }
            if (!TextUtils.isEmpty(body)) {
            }
        }
    };

    /**
     * Enables login when both fields have text, and disables it when the code is emptied.
     * Disabling because the phone field is empty is left to phoneNumberWatcher.
     */
    private TextWatcher validationCodeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                setButtonEnabled(loginButton, false);
            } else {
                if (!TextUtils.isEmpty(phoneNumberInput.getText())) {
                    setButtonEnabled(loginButton, true);
                }
            }
        }
    };

    private TextWatcher phoneNumberWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Index 2 is the right-hand compound drawable. Once the user edits, it is removed
            // while the left drawable is kept, and the top and bottom slots are cleared as well.
            Drawable[] ds = phoneNumberInput.getCompoundDrawables();
            if (ds != null) {
                if (ds[2] != null) {
                    phoneNumberInput.setCompoundDrawablesWithIntrinsicBounds(ds[0], null, null, null);
                }
            }

            // An empty number disables both actions and hides the clear icon. Otherwise login is
            // enabled only if a code is present.
            if (TextUtils.isEmpty(s)) {
                setButtonEnabled(sendCodeButton, false);
                setButtonEnabled(loginButton, false);
                clearIcon.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(validationCodeInput.getText())) {
                    setButtonEnabled(loginButton, true);
                }
                // Send-code is re-enabled only when no countdown is running. For example, after a
                // successful send the timer keeps ticking, so typing in the number field during
                // those 60 seconds leaves the button disabled.
                if ((countDownTimer != null && countDownTimer.isFinished()) || countDownTimer == null) {
                    setButtonEnabled(sendCodeButton, true);
                }

                clearIcon.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.info(LoginActivity.class.getSimpleName(), "onCreate " + LoginActivity.class.getSimpleName());
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, otherwise Android throws, so
        // these two lines cannot be reordered.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(ResourceIdUtil.getResourceId(this, "daltedex_activity_login", "layout"));
        // Resetting AVATAR_ID to -1 makes setHeaderProgress use the default back-icon color until
        // some other code stores a value of 0 or more.
        PrefUtil.putInt2("AVATAR_ID", -1);

        functionBar = findViewById(ResourceIdUtil.getResourceId(this, "function_bar", "id"));

        TextView backIcon = (TextView) findViewById(ResourceIdUtil.getResourceId(this, "titlebar_back", "id"));
        DebugLog.info(LoginActivity.class.getSimpleName(), "backIcon:" + backIcon);
        backIcon.setTypeface(TypefaceHelper.touchlifeTypeface);
        backIcon.setText("F");
        backIcon.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_individual_backicon_textcolor", "color")));

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        TextView titleIcon = (TextView) findViewById(ResourceIdUtil.getResourceId(this, "titlebar_text", "id"));
        titleIcon.setText(getResources().getString(ResourceIdUtil.getResourceId(this, "daltedex_individual_head_title2", "string")));
        titleIcon.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_individual_backicon_textcolor", "color")));

        loadingAnimation = findViewById(ResourceIdUtil.getResourceId(this, "daltedex_loading_animation", "id"));
        loadingContainer = findViewById(ResourceIdUtil.getResourceId(this, "daltedex_loading_container", "id"));

        pushShrinkLayout = (PushShrinkLayout) findViewById(ResourceIdUtil.getResourceId(this, "push_shrink_layout", "id"));
        header = (RelativeLayout) findViewById(ResourceIdUtil.getResourceId(this, "header", "id"));
        content = (LockableScrollView) findViewById(ResourceIdUtil.getResourceId(this, "content", "id"));
        // The activity itself provides the header view and progress callback. The scroll view is
        // the content whose scroll position decides, through canDragHeader, whether the header may
        // be dragged.
        pushShrinkLayout.setHeader(this);
        pushShrinkLayout.setContent(content);
        pushShrinkLayout.setContentScrollDetector(this);

        logo = (ImageView) findViewById(ResourceIdUtil.getResourceId(this, "daltedex_person_logo", "id"));
        logo.setOnClickListener(this.clickListener);

        // Accepts an optional +86 prefix followed by exactly eleven digits that start with 1.
        // matches() is used later, so surrounding text or spaces make the number invalid.
        phoneNumberPattern = Pattern.compile("(\\+86|)1\\d{10}");
        captchaPattern = Pattern.compile(ResourceIdUtil.getStringText(this, "daltedex_captcha_message_template"));
        phoneNumberInput = (EditText) findViewById(ResourceIdUtil.getResourceId(this, "daltedex_phone_number", "id"));
        phoneNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pushShrinkLayout.resetHeader();
                    if (!TextUtils.isEmpty(phoneNumberInput.getText())) {
                        clearIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearIcon.setVisibility(View.GONE);
                    }
                } else {
                    // Losing focus with text present validates the number, which shows the
                    // invalid-number toast if needed, and hides the clear icon. The result of the
                    // check is not used here.
                    if (!TextUtils.isEmpty(phoneNumberInput.getText())) {
                        String phoneNumber = phoneNumberInput.getText().toString();
                        isValidPhoneNumber(phoneNumber);
                        clearIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
        phoneNumberInput.addTextChangedListener(phoneNumberWatcher);

        validationCodeInput = (EditText) findViewById(ResourceIdUtil.getResourceId(this, "daltedex_validation_code", "id"));
        validationCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pushShrinkLayout.resetHeader();
                }
            }
        });
        validationCodeInput.addTextChangedListener(validationCodeWatcher);

        phoneNumberIcon = (TextView) findViewById(ResourceIdUtil.getResourceId(this, "daltedex_phone_number_icon", "id"));
        phoneNumberIcon.setTypeface(TypefaceHelper.touchlifeTypeface);
        phoneNumberIcon.setText("b");

        validationCodeIcon = (TextView) findViewById(ResourceIdUtil.getResourceId(this, "daltedex_validation_code_icon", "id"));
        validationCodeIcon.setTypeface(TypefaceHelper.touchlifeTypeface);
        validationCodeIcon.setText("c");

        clearIcon = (TextView) findViewById(ResourceIdUtil.getResourceId(this, "daltedex_clear_icon", "id"));
        clearIcon.setTypeface(TypefaceHelper.touchlifeTypeface);
        clearIcon.setText("D");
        clearIcon.setVisibility(View.GONE);
        clearIcon.setOnClickListener(this.clickListener);

        sendCodeButton = (TextView) findViewById(ResourceIdUtil.getResourceId(this, "daltedex_query", "id"));
        // Both buttons start disabled and are only enabled by the text watchers once the fields
        // have content.
        setButtonEnabled(sendCodeButton, false);
        sendCodeButton.setOnClickListener(this.clickListener);

        loginButton = (TextView) findViewById(ResourceIdUtil.getResourceId(this, "daltedex_login_btn", "id"));
        loginButton.setOnClickListener(this.clickListener);
        setButtonEnabled(loginButton, false);

        backgroundImage = (ImageView) findViewById(ResourceIdUtil.getResourceId(this, "bg_image", "id"));
        backgroundImage.setBackgroundColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_individual_login_background", "color")));

        brandDeclareArea = findViewById(ResourceIdUtil.getResourceId(this, "daltedex_brand_delare_area", "id"));
        brandDeclareArea.setVisibility(View.GONE);

        // Lets the receiver see incoming SMS while this screen is open. Integer.MAX_VALUE asks for
        // the highest priority among receivers of this ordered broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, filter);

        // Must run last. Setting the phone text fires phoneNumberWatcher, which uses clearIcon,
        // sendCodeButton, loginButton and validationCodeInput, so all of them have to be assigned
        // first. A prefilled number then enables the send button.
        loadIntentExtras();
    }

    private void loadIntentExtras() {
        Intent soureIntent = getIntent();
        mTargetIntent = soureIntent.getParcelableExtra(EXTRA_TARGET_INTENT);
        mTargetIntentType = soureIntent.getIntExtra(EXTRA_TARGET_INTENT_TYPE, -1);
        mPhone = soureIntent.getStringExtra(EXTRA_PHONE);
        mCallback = soureIntent.getStringExtra(EXTRA_CALLBACK);

        // A number in EXTRA_PHONE wins. Otherwise the stored SDK_INIT_NUMBER preference is used,
        // and if both are empty the field is set to the empty or null value unchanged.
        if (TextUtils.isEmpty(mPhone)) {
            String phone = PrefUtil.readString("SDK_INIT_NUMBER");
            if (!TextUtils.isEmpty(phone)) {
                mPhone = phone;
            }
        }
        phoneNumberInput.setText(mPhone);
    }

    // 关闭页面，并返回结果
    protected final void finishWithResult(boolean result) {
        // The callback string is returned for both outcomes, so the caller can match the result to
        // its request whether login succeeded or not.
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CALLBACK, mCallback);
        data.putExtras(bundle);
        if (result) {
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED, data);
        }

        // The target intent is launched on success and on failure alike, before this activity
        // finishes.
        if (mTargetIntent != null) {
            IntentUtil.launchIntent(LoginActivity.this, mTargetIntent, mTargetIntentType);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes without calling setResult, so the caller gets Android's default
        // cancelled result with no callback extra. The home item instead goes through
        // finishWithResult(false).
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        DebugLog.info(LoginActivity.class.getSimpleName(), "onDestroy");
        super.onDestroy();
        unregisterReceiver(smsReceiver);
        if (countDownTimer != null && !countDownTimer.isFinished()) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithResult(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onSendCodeClick() {
        // Focus moves to the code field before validation, so the user is placed there even when
        // the number is rejected or the network is down.
        validationCodeInput.setFocusable(true);
        validationCodeInput.setFocusableInTouchMode(true);
        validationCodeInput.requestFocus();
        validationCodeInput.requestFocusFromTouch();

        String phoneNumber = phoneNumberInput.getText().toString();
        // Checks run in order: number format, then network availability, then the subclass's
        // startSendCode. Each failure shows its own toast and stops.
        boolean valid = isValidPhoneNumber(phoneNumber);
        if (!valid) {
            return;
        }

        if (!NetUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, ResourceIdUtil.getStringText(this, "daltedex_network_unavailable"), Toast.LENGTH_SHORT).show();
            return;
        }
        startSendCode();
    }

    private void onLoginClick() {
        String phoneNumber = phoneNumberInput.getText().toString();
        boolean valid = isValidPhoneNumber(phoneNumber);
        if (!valid) {
            return;
        }

        // The code must be exactly 4 characters. For example, "123" or "12345" shows the
        // authorize-fail toast and never reaches startLogin.
        if (TextUtils.isEmpty(validationCodeInput.getText())
            || validationCodeInput.getText().length() != 4) {
            Toast.makeText(this, ResourceIdUtil.getStringText(this, "daltedex_login_authorize_fail"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Captured before startLogin so LoginTask can save this number when the callback reports
        // success.
        mPhoneNumber = phoneNumberInput.getText().toString();
        startLogin();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("title", "action_click_login_button");
        // A usage event is recorded after startLogin returns, whatever the later outcome of the
        // login.
        UsageUtil.getIns().record("phone_service_usage", "path_touchlife_usage", map);
        return;
    }

    protected abstract void startLogin();

    protected abstract void startSendCode();

    /**
     * Login with phone number and validation code
     */
    public final void login(final LoginCallback callback) {
        (new LoginTask(callback)).execute(phoneNumberInput.getText().toString(), validationCodeInput.getText().toString());
    }

    /**
     * Like login, reads the field text on the UI thread and hands the plain string to the task, so
     * the background call never touches views.
     */
    public final void sendCode(final LoginCallback callback) {
        (new SendCodeTask(callback)).execute(phoneNumberInput.getText().toString());
    }

    /**
     * @return Whether the phone number is validated
     */
    private boolean isValidPhoneNumber(String phoneNumber) {
        // An empty number returns false without a toast. Only a non-empty number that fails the
        // pattern shows the invalid-number hint.
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        Matcher regexMatcher = phoneNumberPattern.matcher(phoneNumber);
        if (!regexMatcher.matches()) {
            Toast.makeText(LoginActivity.this, ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_number_invalid_hint"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // ------------------ push shrink layout functions:
    @Override
    public final boolean canDragHeader() {
        // The header may be dragged only when the content is missing or scrolled to the top, so a
        // drag inside scrolled content scrolls it instead.
        return null == content || content.getScrollY() <= 0;
    }

    @Override
    public final void setInterceptingTouch(boolean intercepting) {
        if (content != null) {
            // The layout's flag passes straight through to the scroll view's scrolling switch.
            content.setScrollingEnabled(intercepting);
        }
    }

    @Override
    public final View getHeaderView() {
        return header;
    }

    @Override
    public final void setHeaderProgress(float progress) {
        if (logo != null) {
            // The logo fades sharply below 0.8. For example, progress 0.9 gives alpha 0.9, 0.77
            // gives 0.154, and 0.5 gives 0.01.
            if (progress >= 0.8f) {
                logo.setAlpha(progress);
            } else if (progress >= 0.75f) {
                logo.setAlpha(progress / 5);
            } else {
                logo.setAlpha(progress / 50);
            }
        }

        TextView backIcon = (TextView) findViewById(ResourceIdUtil.getResourceId(this, "titlebar_back", "id"));
        if (functionBar != null) {
            // Only at exactly 0 does the title bar get its drawable background, the default
            // back-icon color and a visible brand area. Any other value makes the bar fully
            // transparent (alpha byte 00) and hides the brand area.
            if (progress == 0) {
                functionBar.setBackground(getResources().getDrawable(ResourceIdUtil.getResourceId(LoginActivity.this, "daltedex_comp_titlebar2_bg", "drawable")));
                backIcon.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_individual_backicon_textcolor", "color")));
                brandDeclareArea.setVisibility(View.VISIBLE);
            } else {
                functionBar.setBackgroundColor(0x00ffffff);
                // A stored avatar id of 0 or more switches the back icon to white. The -1 written
                // in onCreate keeps the default color.
                if (PrefUtil.readInt("AVATAR_ID") >= 0) {
                    backIcon.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_TextColorWhite", "color")));
                } else {
                    backIcon.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "daltedex_individual_backicon_textcolor", "color")));
                }
                brandDeclareArea.setVisibility(View.GONE);
            }
        }
    }

    private final class IntPair {
        private int first;
        private int second;

        private IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }

        private int getFirst() {
            return first;
        }

        private int getSecond() {
            return second;
        }
    }

    /**
     * Both methods run inside doInBackground, on a worker thread. They must not touch views, and
     * their int result is autoboxed, so the task's switch never sees null.
     */
    public static interface LoginCallback {

        public int login(String phoneNumber, String code);

        public int sendCode(String phoneNumber);
    }

    /**
     * Shows the loading overlay while mCallback.login runs. Each status gets its own hint, and
     * unknown codes fall back to the generic network message.
     */
    public class LoginTask extends AsyncTask<String, Void, Integer> {

        private LoginCallback mCallback;

        public LoginTask(LoginCallback callback) {
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            AnimationUtil.startLoadingAnimation(loadingAnimation);
            loadingContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(String... params) {
            String phoneNumber = params[0];
            String code = params[1];
            return mCallback.login(phoneNumber, code);
        }

        @Override
        protected void onPostExecute(Integer result) {
            AnimationUtil.stopLoadingAnimation(loadingAnimation);
            loadingContainer.setVisibility(View.INVISIBLE);

            String hint = ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_network_other");
            switch (result) {
                case VERIFICATION_EXPIRED:
                    hint = ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_login_verification_expired");
                    break;
                case CODE_INPUT_INSUFFICIENT:
                    hint = ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_login_code_input_insuffient");
                    break;
                case DATA_NOT_FOUND:
                    hint = ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_login_data_not_found");
                    break;
                case AUTHORIZE_FAILED:
                    hint = ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_login_authorize_fail");
                    break;
                case NO_PERMISSION:
                    hint = ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_login_no_permission");
                    break;
                case SEND_CODE_OK:
                    // Success stores the number captured in onLoginClick and returns before the
                    // toast, because finishWithResult closes the screen.
                    PrefUtil.putString2("daltedex_phone_number_login", mPhoneNumber);
                    finishWithResult(true);
                    return;
                default:
                    break;
            }
            Toast.makeText(LoginActivity.this, hint, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled() {
            // Cancellation only hides the overlay and shows no toast.
            AnimationUtil.stopLoadingAnimation(loadingAnimation);
            loadingContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts the countdown before the request, so the send button is already disabled during the
     * call and repeated taps cannot fire a second request.
     */
    private class SendCodeTask extends AsyncTask<String, Void, Integer> {

        private LoginCallback mCallback;

        public SendCodeTask(LoginCallback callback) {
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            setButtonEnabled(sendCodeButton, false);
            countDownTimer = new CodeCountDownTimer(60000, 1000);
            countDownTimer.start();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String phoneNumber = params[0];
            return mCallback.sendCode(phoneNumber);
        }

        @Override
        protected void onPostExecute(Integer result) {
            String hint = ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_network_other");
            switch (result) {
                case SEND_CODE_OK:
                    hint = ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_verification_send_ok");
                    break;
                case OVER_LIMIT:
                    hint = ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_verification_over_limit");
                    break;
                case PHONE_FORMAT_ERROR:
                    hint = ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_verification_phone_format_error");
                    break;
                default:
                    break;
            }
            // On failure the countdown is cancelled and the field set to null. cancel() does not
            // mark the timer finished, so nulling it lets phoneNumberWatcher re-enable the button.
            // On success the timer keeps running and the button stays disabled until onFinish.
            if (result != SEND_CODE_OK) {
                sendCodeButton.setText(ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_validation_code_requery"));
                setButtonEnabled(sendCodeButton, true);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
            // A toast is shown for every outcome, including success.
            Toast.makeText(LoginActivity.this, hint, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled() {
            sendCodeButton.setText(ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_validation_code_requery"));
            setButtonEnabled(sendCodeButton, true);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * The button's background must be non-null. Disabled buttons are drawn at alpha 100 of 255,
     * about 39% opacity, and enabled ones fully opaque.
     */
    protected static void setButtonEnabled(TextView button, boolean enabled) {
        button.setEnabled(enabled);
        if (enabled) {
            button.getBackground().setAlpha(255);
        } else {
            button.getBackground().setAlpha(100);
        }
    }

    /**
     * Counts down 60 seconds in 1 second ticks and updates the send button label. Only onFinish
     * sets the finished flag.
     */
    public final class CodeCountDownTimer extends CountDownTimer {

        private boolean finished = false;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(60000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left come from integer division. For example, 59999 ms formats as 59
            // and 999 ms formats as 0.
            sendCodeButton.setText(String.format(ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_validation_code_countdown"), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // A natural finish restores the resend label, re-enables the button and marks the
            // timer finished, which phoneNumberWatcher checks before enabling sending.
            sendCodeButton.setText(ResourceIdUtil.getStringText(LoginActivity.this, "daltedex_validation_code_requery"));
            setButtonEnabled(sendCodeButton, true);
            finished = true;
        }

        public boolean isFinished() {
            return finished;
        }

    }
}

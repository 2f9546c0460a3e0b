/*
 * Runs a phone-number login against a remote VoIP service. startSendCode and startLogin pass the
 * typed text to VoipAIDL together with one of two callback stubs. Those stubs only forward each
 * event as a Message to uiHandler on the main looper, which drives the loading animation, the
 * send-code button, the countdown timer and the toasts. onCreate can instead hand login to an
 * authorize activity in the voip package, and onActivityResult reads its answer. onDestroy sets
 * mDestroyed and drops queued messages so late callbacks no longer reach the views.
 */
package com.daltedex.touchlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.daltedex.activity.LoginActivity;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.voip.aidl.IVoipTaskCallback;
import com.daltedex.smartdialer.voip.aidl.VoipAIDL;
import com.daltedex.utils.AnimationUtil;
import com.daltedex.utils.ResourceIdUtil;
import com.daltedex.utils.debug.DebugLog;

public class VoipLoginAIDLActivity extends LoginActivity{
    /**
     * Login codes 0–3 and verify codes 4–7 must stay distinct, because both callback stubs post to
     * the same handler and are told apart only by msg.what.
     */
    private final int msgLoginPreExecute = 0;
    private final int msgLoginBackground = 1;
    private final int msgLoginResult = 2;
    private final int msgLoginCancel = 3;

    private final int msgVerifyPreExecute = 4;
    private final int msgVerifyBackground = 5;
    private final int msgVerifyResult = 6;
    private final int msgVerifyCancel = 7;

    /**
     * Written only in onDestroy and read by uiHandler. It stops handling of messages that remote
     * callbacks post after the views are torn down.
     */
    private boolean mDestroyed = false;

    /**
     * Bound to the main looper because the stub methods below can be invoked on binder threads,
     * where views must not be touched.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {

	    @Override
	    public final void handleMessage(final Message msg) {
		if (mDestroyed) {
		    return;
		}
		switch (msg.what) {

		case msgLoginPreExecute:
		    AnimationUtil.startLoadingAnimation(loadingAnimation);
		    loadingContainer.setVisibility(View.VISIBLE);
		    break;

		case msgLoginResult:
		    // arg1 carries the int that loginCallback.onProgress received.
		    int retCode = msg.arg1;
		    AnimationUtil.stopLoadingAnimation(loadingAnimation);
		    loadingContainer.setVisibility(View.INVISIBLE);
		    // Default text for any code not listed below. For example, a code matching none of the
		    // cases leaves the network_other message to be toasted.
		    String errorMsg = ResourceIdUtil.getStringText(VoipLoginAIDLActivity.this, "daltedex_network_other");
		    switch (retCode) {
			case SEND_CODE_OK:
			    PrefUtil.putString2("daltedex_phone_number_login", mPhoneNumber);
			    // The return skips the toast below, so a successful login shows no message.
			    finishWithResult(true);
			    return;
			case VERIFICATION_EXPIRED:
			    errorMsg = ResourceIdUtil.getStringText(VoipLoginAIDLActivity.this, "daltedex_login_verification_expired");
			    break;

			case CODE_INPUT_INSUFFICIENT:
			    errorMsg = ResourceIdUtil.getStringText(VoipLoginAIDLActivity.this, "daltedex_login_code_input_insuffient");
			    break;

			case DATA_NOT_FOUND:
			    errorMsg = ResourceIdUtil.getStringText(VoipLoginAIDLActivity.this, "daltedex_login_data_not_found");
			    break;
			case AUTHORIZE_FAILED:
			    errorMsg = ResourceIdUtil.getStringText(VoipLoginAIDLActivity.this, "daltedex_login_authorize_fail");
			    break;
		    }

		    Toast.makeText(VoipLoginAIDLActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
		    break;
		case msgVerifyPreExecute:
		    setButtonEnabled(sendCodeButton, false);
		    // A new timer is created on each verify start, with arguments 60000L and 1000L.
		    countDownTimer = new CodeCountDownTimer(60000L, 1000L);
		    countDownTimer.start();
		    break;
		case msgVerifyResult:
		    int verifyRetCode = msg.arg1;
		    String resultMsg = ResourceIdUtil.getStringText(VoipLoginAIDLActivity.this, "daltedex_network_other");
		    switch (verifyRetCode) {
			case SEND_CODE_OK:
			    resultMsg = ResourceIdUtil.getStringText(VoipLoginAIDLActivity.this, "daltedex_verification_send_ok");
			    break;

			case OVER_LIMIT:
			    resultMsg = ResourceIdUtil.getStringText(VoipLoginAIDLActivity.this, "daltedex_verification_over_limit");
			    break;

			case PHONE_FORMAT_ERROR:
			    resultMsg = ResourceIdUtil.getStringText(VoipLoginAIDLActivity.this, "daltedex_verification_phone_format_error");
			    break;
		    }

		    // On any result other than SEND_CODE_OK, the button is re-enabled with the requery
		    // text and the timer is stopped so the user can ask again. On success the button stays
		    // disabled while the timer runs.
		    if (verifyRetCode != SEND_CODE_OK) {
			sendCodeButton.setText(ResourceIdUtil.getStringText(VoipLoginAIDLActivity.this, "daltedex_validation_code_requery"));
			setButtonEnabled(sendCodeButton, true);

			if (null != countDownTimer) {
			    countDownTimer.cancel();
			    countDownTimer = null;
			}
		    }

		    Toast.makeText(VoipLoginAIDLActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
		    break;

		case msgLoginCancel:
		    AnimationUtil.stopLoadingAnimation(loadingAnimation);
		    loadingContainer.setVisibility(View.INVISIBLE);
		    break;

		case msgVerifyCancel:
		    sendCodeButton.setText(ResourceIdUtil.getStringText(VoipLoginAIDLActivity.this, "daltedex_validation_code_requery"));
		    setButtonEnabled(sendCodeButton, true);

		    if (null != countDownTimer) {
			countDownTimer.cancel();
			countDownTimer = null;
		    }
		    break;
		}
	    }
	};

    /**
     * Login events map as follows: onFinished shows the loading view, onProgress delivers the
     * result code, and onCancelled hides the loading view.
     */
    private IVoipTaskCallback loginCallback = new IVoipTaskCallback.Stub() {

	@Override
	public void onStarted() throws RemoteException {
	    DebugLog.error ("voip aidl", "doInBackground");
	    uiHandler.sendEmptyMessage (msgLoginBackground);
	}

	@Override
	public void onFinished() throws RemoteException {
	    DebugLog.error ("voip aidl", "onPreExecute");
	    uiHandler.sendEmptyMessage (msgLoginPreExecute);
	}

	@Override
	public void onProgress(int error) throws RemoteException {
	    DebugLog.error ("voip aidl", "onPostExecute");
	    // arg1 holds the code; arg2 is unused and set to 0.
	    final Message msg = Message.obtain (uiHandler, msgLoginResult, error, 0);
	    uiHandler.sendMessage (msg);
	}

	@Override
	public void onCancelled() throws RemoteException {
	    DebugLog.error ("voip aidl", "onCancel");
	    uiHandler.sendEmptyMessage (msgLoginCancel);
	}
    };

    /**
     * Same mapping as loginCallback, but onto the verify messages, which drive the send-code
     * button and timer.
     */
    private IVoipTaskCallback verifyCallback = new IVoipTaskCallback.Stub() {

	@Override
	public void onStarted() throws RemoteException {
	    DebugLog.error ("voip aidl", "doInBackground");
	    uiHandler.sendEmptyMessage (msgVerifyBackground);
	}

	@Override
	public void onFinished() throws RemoteException {
	    DebugLog.error ("voip aidl", "onPreExecute");
	    uiHandler.sendEmptyMessage (msgVerifyPreExecute);
	}

	@Override
	public void onProgress(int error) throws RemoteException {
	    DebugLog.error ("voip aidl", "onPostExecute");
	    final Message msg = Message.obtain (uiHandler, msgVerifyResult, error, 0);
	    uiHandler.sendMessage (msg);
	}

	@Override
	public void onCancelled() throws RemoteException {
	    DebugLog.error ("voip aidl", "onCancel");
	    uiHandler.sendEmptyMessage (msgVerifyCancel);
	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Hand the login over to the configured authorize activity of the voip package, if any
	if (!TextUtils.isEmpty(VoipAIDL.sPkgName) && !TextUtils.isEmpty(PrefUtil.readString("AUTHORIZE_LOGIN_ACTIVITY"))){
	    Intent intent = new Intent();
	    intent.setClassName(VoipAIDL.sPkgName,PrefUtil.readString("AUTHORIZE_LOGIN_ACTIVITY"));
	    // Request code 9 is not checked in onActivityResult, so any result arriving there is
	    // treated as the authorize result.
	    startActivityForResult(intent,9);
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only RESULT_OK and RESULT_CANCELED are acted on; any other result code is ignored.
	if (resultCode == RESULT_OK) {
	    finishWithResult(true);
	} else if (resultCode == RESULT_CANCELED){
	    Toast.makeText(this, "授权登录失败", Toast.LENGTH_SHORT).show();
	}
    }


    @Override
    protected final void startLogin() {
	// Both fields are read as they are at call time, and the result comes back through
	// loginCallback.
	VoipAIDL.login(phoneNumberInput.getText().toString(), validationCodeInput.getText().toString(), loginCallback);
    }

    @Override
    protected final void startSendCode() {
	VoipAIDL.sendCode(phoneNumberInput.getText().toString(), verifyCallback);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// removeCallbacksAndMessages(null) clears only what is already queued. The flag covers
	// messages that stubs still alive in the remote service post afterwards.
	mDestroyed = true;
	uiHandler.removeCallbacksAndMessages(null);
	// Cancelled here as well, so a running countdown stops once the activity is gone.
	if (null != countDownTimer) {
	    countDownTimer.cancel();
	    countDownTimer = null;
	}
    }
}

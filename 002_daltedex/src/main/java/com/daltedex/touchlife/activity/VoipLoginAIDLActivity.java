/*
 * Drives phone-and-code login by handing the entered values to VoipAIDL and reacting to its
 * progress callbacks. Two IVoipTaskCallback stubs, one for login and one for code sending, turn
 * each remote callback into a message with its own code. They post it to a handler on the main
 * looper, where all screen changes happen. The handler shows or hides the loading view, starts or
 * cancels the resend countdown, and maps result codes to toast strings. On creation the screen may
 * first hand off to an authorize-login activity of the bound package, and onDestroy stops both the
 * queued messages and the timer.
 */
package com.daltedex.touchlife.activity;

import android.app.Activity;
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
import com.daltedex.utils.LoginUtil;
import com.daltedex.utils.ResUtil;
import com.daltedex.utils.debug.TLog;

public class VoipLoginAIDLActivity extends LoginActivity {
	/**
	 * Codes 0 to 3 belong to the login task and 4 to 7 to the code-sending task, so one handler
	 * can serve both callbacks; the values must stay distinct.
	 */
	private final int MSG_LOGIN_PRE_EXECUTE = 0;
	private final int MSG_LOGIN_DOING = 1;
	private final int MSG_LOGIN_POST_EXECUTE = 2;
	private final int MSG_LOGIN_CANCEL = 3;

	private final int MSG_SENDCODE_PRE_EXECUTE = 4;
	private final int MSG_SENDCODE_DOING = 5;
	private final int MSG_SENDCODE_POST_EXECUTE = 6;
	private final int MSG_SENDCODE_CANCEL = 7;

	/**
	 * Set in onDestroy and checked first in handleMessage, so a callback that arrives after
	 * destruction cannot touch the views of a finished activity.
	 */
	private boolean mDestroyed = false;

	/**
	 * Bound to the main looper because the stub methods below are called on binder threads, and
	 * views may only be changed on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (mDestroyed) {
				return;
			}
			switch (msg.what) {
				case MSG_LOGIN_PRE_EXECUTE:
					AnimationUtil.startLoadingAnimation(mLoadingAnimation);
					mLoadingContainer.setVisibility(View.VISIBLE);
					break;
				case MSG_LOGIN_DOING:
					break;
				case MSG_LOGIN_POST_EXECUTE: {
						// arg1 carries the int that the login callback received in onPostExecute.
						int result = msg.arg1;
						AnimationUtil.stopLoadingAnimation(mLoadingAnimation);
						mLoadingContainer.setVisibility(View.INVISIBLE);
						// Any code not matched below keeps this generic network message; only 2000
						// skips the toast, saving the phone number and closing the screen instead.
						String toastString = ResUtil.getString(VoipLoginAIDLActivity.this, "daltedex_network_other");
						switch (result) {
							case 2000:// 调用登录回调
								LoginUtil.setPhoneNumber(mPhoneNumber);
								finish(true);
								return;
							case 4101:// 验证码过期或不合法
								toastString = ResUtil.getString(VoipLoginAIDLActivity.this, "daltedex_login_verification_expired");
								break;
							case 4102:// 验证码未输入
								toastString = ResUtil.getString(VoipLoginAIDLActivity.this, "daltedex_login_code_input_insuffient");
								break;
							case 4103:// 验证码未找到
								toastString = ResUtil.getString(VoipLoginAIDLActivity.this, "daltedex_login_data_not_found");
								break;
							case 4104:// 授权失败
								toastString = ResUtil.getString(VoipLoginAIDLActivity.this, "daltedex_login_authorize_fail");
								break;
							default:
								break;
						}
						Toast.makeText(VoipLoginAIDLActivity.this, toastString, Toast.LENGTH_SHORT).show();
					}
					break;
				case MSG_LOGIN_CANCEL:
					AnimationUtil.stopLoadingAnimation(mLoadingAnimation);
					mLoadingContainer.setVisibility(View.INVISIBLE);
					break;
				case MSG_SENDCODE_PRE_EXECUTE: {
						// Disables the send button and starts a fresh countdown built with 60 *
						// 1000L = 60000 and 1000L; the reference is kept in mTimer so a failure, a
						// cancel or onDestroy can stop it.
						setButtonEnabled(mSendCodeButton, false);
						mTimer = new DaltedexCountDownTimer(60 * 1000L, 1000L);
						mTimer.start();
						break;
					}
				case MSG_SENDCODE_DOING:
					break;
				case MSG_SENDCODE_POST_EXECUTE: {
						int resultCode = msg.arg1;
						String toastString = ResUtil.getString(VoipLoginAIDLActivity.this, "daltedex_network_other");
						switch (resultCode) {
							case 2000:
								toastString = ResUtil.getString(VoipLoginAIDLActivity.this, "daltedex_verification_send_ok");
								break;
							case 4100:
								toastString = ResUtil.getString(VoipLoginAIDLActivity.this, "daltedex_verification_over_limit");
								break;
							case 4101:
								toastString = ResUtil.getString(VoipLoginAIDLActivity.this, "daltedex_verification_phone_format_error");
								break;

							default:
								break;
						}

						// Any code but 2000 restores the button at once; for example 4100 picks
						// the over-limit text, relabels and re-enables the button, cancels and
						// clears the timer, then shows the toast.
						if (resultCode != 2000) {// 发送失败
							mSendCodeButton.setText(ResUtil.getString(VoipLoginAIDLActivity.this, "daltedex_validation_code_requery"));
							setButtonEnabled(mSendCodeButton, true);
							if (null != mTimer) {
								mTimer.cancel();
								mTimer = null;
							}

						}
						Toast.makeText(VoipLoginAIDLActivity.this, toastString, Toast.LENGTH_SHORT).show();
					}
					break;
				// Same restore as a failed send, but without a toast.
				case MSG_SENDCODE_CANCEL:
					mSendCodeButton.setText(ResUtil.getString(VoipLoginAIDLActivity.this, "daltedex_validation_code_requery"));
					setButtonEnabled(mSendCodeButton, true);
					if (null != mTimer) {
						mTimer.cancel();
						mTimer = null;
					}
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Every method only logs and forwards to the handler, so the remote side never waits on UI
	 * work.
	 */
	private IVoipTaskCallback mLoginTaskCallback = new IVoipTaskCallback.Stub() {

		@Override
		public void doInBackground() throws RemoteException {
			TLog.e("voip aidl", "doInBackground");
			handler.sendEmptyMessage(MSG_LOGIN_DOING);
		}

		@Override
		public void onPreExecute() throws RemoteException {
			TLog.e("voip aidl", "onPreExecute");
			handler.sendEmptyMessage(MSG_LOGIN_PRE_EXECUTE);
		}

		@Override
		public void onPostExecute(int result) throws RemoteException {
			TLog.e("voip aidl", "onPostExecute");
			// Message.obtain takes a message from the pool and stores the result in arg1 for the
			// handler.
			Message msg = Message.obtain(handler, MSG_LOGIN_POST_EXECUTE, result, 0);
			handler.sendMessage(msg);
		}

		@Override
		public void onCancel() throws RemoteException {
			TLog.e("voip aidl", "onCancel");
			handler.sendEmptyMessage(MSG_LOGIN_CANCEL);
		}
	};

	private IVoipTaskCallback mSendCodeTaskCallback = new IVoipTaskCallback.Stub() {

		@Override
		public void doInBackground() throws RemoteException {
			TLog.e("voip aidl", "doInBackground");
			handler.sendEmptyMessage(MSG_SENDCODE_DOING);
		}

		@Override
		public void onPreExecute() throws RemoteException {
			TLog.e("voip aidl", "onPreExecute");
			handler.sendEmptyMessage(MSG_SENDCODE_PRE_EXECUTE);
		}

		@Override
		public void onPostExecute(int resultCode) throws RemoteException {
			TLog.e("voip aidl", "onPostExecute");
			Message msg = Message.obtain(handler, MSG_SENDCODE_POST_EXECUTE, resultCode, 0);
			handler.sendMessage(msg);
		}

		@Override
		public void onCancel() throws RemoteException {
			TLog.e("voip aidl", "onCancel");
			handler.sendEmptyMessage(MSG_SENDCODE_CANCEL);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!TextUtils.isEmpty(VoipAIDL.sPkgName)) {// open the bound package's authorize-login activity if one is stored
			if (!TextUtils.isEmpty(PrefUtil.getKeyString("AUTHORIZE_LOGIN_ACTIVITY"))) {
				Intent in = new Intent();
				in.setClassName(VoipAIDL.sPkgName, PrefUtil.getKeyString("AUTHORIZE_LOGIN_ACTIVITY"));
				// Request code 9 is not checked in onActivityResult; the result code alone decides
				// the outcome.
				startActivityForResult(in, 9);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// RESULT_OK closes the screen, RESULT_CANCELED shows a fixed failure toast, and any other
		// code leaves the screen as it is.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(VoipLoginAIDLActivity.this, "授权登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void login() {
		// Returns right away; progress and the result come back through mLoginTaskCallback.
		VoipAIDL.login(mPhoneInputView.getText().toString(), mCodeInputView.getText().toString(), mLoginTaskCallback);
	}

	@Override
	protected void sendCode() {
		// Sends only the phone text; the outcome arrives through mSendCodeTaskCallback.
		VoipAIDL.sendCode(mPhoneInputView.getText().toString(), mSendCodeTaskCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set as well as clearing the queue because binder callbacks may still post
		// messages after removeCallbacksAndMessages(null) has run.
		mDestroyed = true;
		handler.removeCallbacksAndMessages(null);

		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}

/*
 * Login screen that, on creation, launches an authorization activity if a stored preference names
 * one, and otherwise runs the base LoginActivity flow. startLogin and startSendCode override
 * LoginActivity hooks and pass LoginHandler to the base login and sendCode. Each handler method
 * runs one HTTP command and returns the response's result_code, or -1 when there is no usable
 * response. An OK result from the launched activity finishes this one with success.
 */
package com.daltedex.touchlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.daltedex.activity.LoginActivity;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdLogin;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdVerification;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.ResourceIdUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class YPLoginActivity extends LoginActivity
{
	private LoginActivity.LoginCallback loginCallback = new LoginHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The stored class name is used only when non-empty. Every occurrence of "authorize" in it
		// is replaced by "oauth", and the resulting class is launched with request code 8.
		if (!TextUtils.isEmpty(PrefUtil.readString("AUTHORIZE_LOGIN_ACTIVITY"))) {
			Intent intent = new Intent();
			String className = PrefUtil.readString("AUTHORIZE_LOGIN_ACTIVITY");
			className = className.replace("authorize", "oauth");
			intent.setClassName(this, className);
			startActivityForResult(intent, 8); }
		
		// Hides the base layout's login message view whether or not the other activity was
		// launched.
		findViewById(ResourceIdUtil.getResourceId(this, "daltedex_login_message", "id")).setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		// requestCode is not checked, so any returned result is handled here; result codes other
		// than OK and CANCELED are ignored. The toast text reports that authorized login failed.
		if (resultCode == RESULT_OK) { finishWithResult(true); }
		else if (resultCode == RESULT_CANCELED) {
			Toast.makeText(YPLoginActivity.this, "授权登录失败", Toast.LENGTH_SHORT).show(); }
	}
	
	@Override
	protected final void startLogin() {
		super.login(loginCallback);
	}
	
	@Override
	protected final void startSendCode() {
		super.sendCode(loginCallback);
	}
	
	private final class LoginHandler implements LoginActivity.LoginCallback
	{
		@Override
		public final int sendCode(final String name) {
			HttpCmdVerification sendCmd = new HttpCmdVerification(YPLoginActivity.this, name);
			sendCmd.execute();
			// The result is read right after execute returns. A null result, or a result_code that
			// is missing or not an integer, yields -1.
			JSONObject obj = (JSONObject) sendCmd.getResult();
			if (obj != null) {
				try { return obj.getInt("result_code"); }
				catch (final JSONException e) { e.printStackTrace(); } }			
			return -1;
		}
		
		@Override
		public final int login(final String name, final String token) {
			HttpCmdLogin loginCmd = new HttpCmdLogin(YPLoginActivity.this, name, token);
			loginCmd.execute();
			JSONObject obj = (JSONObject) loginCmd.getResult();
			if (obj != null) {
				try { return obj.getInt("result_code"); }
				catch (final JSONException e) { e.printStackTrace(); } }
			return -1;
		}
	}
}

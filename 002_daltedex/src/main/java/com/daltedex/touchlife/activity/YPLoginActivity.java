/*
 * Performs login and verification-code requests over HTTP instead of through a remote service,
 * handing a LoginCallback to defualtLogin and defualtSendCode. Each callback method builds a
 * command, executes it, and returns the int result_code from its JSON result, or -1 when there is
 * no result or no such field. The login message view is hidden on creation.
 */
package com.daltedex.touchlife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.daltedex.activity.LoginActivity;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdLogin;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdVerification;
import com.daltedex.utils.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class YPLoginActivity extends LoginActivity {

	private ILoginCallback mCallback = new LoginCallback();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(ResUtil.getTypeId(this, "daltedex_login_message")).setVisibility(View.GONE);
	}

	@Override
	protected void login() {
		defualtLogin(mCallback);
	}

	@Override
	protected void sendCode() {
		defualtSendCode(mCallback);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( resultCode == Activity.RESULT_OK ) {
			finish(true);
		} else if ( resultCode == Activity.RESULT_CANCELED ) {
			Toast.makeText(YPLoginActivity.this, "授权登录失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	private class LoginCallback implements ILoginCallback {

		@Override
		public int login(String number, String code) {
			HttpCmdLogin login = new HttpCmdLogin(YPLoginActivity.this, number, code);
			login.execute();
			
			// The result is read right after execute() returns and cast to JSONObject; a null
			// result and a missing or non-int result_code both end in -1.
			JSONObject result = (JSONObject)login.getResult();
			if ( result != null ) {
				try {
					return result.getInt("result_code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return -1;
		}

		@Override
		public int sendCode(String number) {
			HttpCmdVerification verification = new HttpCmdVerification(YPLoginActivity.this, number);
			verification.execute();
			JSONObject result = (JSONObject)verification.getResult();
			if ( result != null ) {
				try {
					return result.getInt("result_code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return -1;
		}
		
	}
}

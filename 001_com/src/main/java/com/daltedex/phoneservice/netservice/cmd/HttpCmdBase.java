/*
 * Base for commands sent to a single server. Subclasses supply the scheme, method, API path, body,
 * response handling and send policy, and execute ties them into one request. Every command except
 * activation needs a stored cookie: without one, execute queues a new ActivateCmd with
 * PostProcessor and fails. Any cookie in a reply is stored for later commands. Error codes in
 * replies set mAbort and mBlocking, which abort() and blocking() report to the caller, and mResult
 * holds whatever a subclass's processResp stores.
 */
package com.daltedex.phoneservice.netservice.cmd;

import android.text.TextUtils;
import android.util.Log;

import com.daltedex.phoneservice.net.CTHttpResponse;
import com.daltedex.phoneservice.net.HttpChannel;
import com.daltedex.phoneservice.netservice.PostProcessor;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpCmdBase implements Serializable
{
	protected boolean mAbort;
	protected boolean mBlocking;
	protected Object mResult;
	
	/**
	 * Outcome of execute. errorCode is the reply's error_code when it has one and is 0 otherwise.
	 */
	public final class CmdResult {
		public boolean  	success = false;
		public int      	errorCode = 0;
	}
	
	protected HttpCmdBase() {
	}

	/**
	 * The debug server switch sends every command to the stored test host and port instead.
	 */
	public String getHost() {
		if (PrefUtil.readBoolean("ENABLE_DEBUG_SERVER"))
			return PrefUtil.readString("TEST_SERVER");
	    return "server.example";
	}

	public int getPort() {
		if (PrefUtil.readBoolean("ENABLE_DEBUG_SERVER")) {
			return PrefUtil.readInt("TEST_SERVER_PORT");
		}
		// Without the debug switch, the port follows the scheme: 443 for HTTPS and 80 otherwise.
		return isHttps() ? 443 : 80;
	}

	public abstract boolean isHttps();
	public abstract String getMethod();
	public String getCookie() {
		return PrefUtil.readString("phone_service_cookie");
	}
	
	public void setCookie(String cookie) {
		if(DebugLog.enabled) Log.e("HttpCmdBase", "setCookie");
		
		// Writing only on a change leaves the stored values alone when the server echoes the same
		// cookie. The version written here is the value ActivateCmd compares against.
		if (!cookie.equals(getCookie())) {
			PrefUtil.putString2("phone_service_version", "55304");
			PrefUtil.putString2("phone_service_cookie", cookie);
		}
	}
	
	public abstract String getApi();
	public abstract String getMessage();
	
	public CmdResult execute()
	{
		CmdResult result = new CmdResult();
		
		// A "new" activation counts as done once a cookie is stored, and it reports success
		// without sending.
		if (this instanceof ActivateCmd) {
			if (!TextUtils.isEmpty(getCookie()) && ((ActivateCmd)this).isNew()) {
				Log.e("HttpCmdBase", getApi() + ": has activated!");
				result.success = true;
				return result;
			}
		} else if (TextUtils.isEmpty(getCookie())) {
			Log.e("HttpCmdBase", getApi() + ": has not activated, then activated first");
			// The current command fails without sending. The queued activation must store a cookie
			// before a retry of this command can pass this check.
			ActivateCmd newCmd = new ActivateCmd(ActivateCmd.ACTIVATE_TYPE_NEW);
			if(PostProcessor.getInstance() != null) {	
				PostProcessor.getInstance().insertCmd(newCmd);
			}
			result.success = false;
			return result;
		}
		
		HttpChannel conn = new HttpChannel();
		// The cookie is read before sending, so a cookie from this reply only affects later
		// commands.
		CTHttpResponse response = conn.send(isHttps(), true, getMethod(), getCookie(), getHost(), getPort(), getApi(), getMessage());
		if(response != null) {
			if (response.cookie != null && !"".equals(response.cookie))
					setCookie(response.cookie);
			
            try {
	            JSONObject jsonObj = new JSONObject(response.body);
	            // Replies with "error_code" use it directly. A code of 0 runs processResp and
	            // succeeds; any other code goes through processErrorCode and is returned as the
	            // failure code.
	            if (jsonObj.has("error_code")) { //new format
		            int errorCode = jsonObj.getInt("error_code");
		            if (errorCode == 0) {
		            	processResp(jsonObj);
		            	result.success = true;
		            	result.errorCode = errorCode;
		            	return result;
		            }
		            else {
		            	processErrorCode(errorCode);
		            	result.success = false;
		            	result.errorCode = errorCode;
		            	return result;
		            }
            	
	            }
	            else { // old format
	            	// In the older format, processResp runs before result_code is read, so its
	            	// side effects happen even when the code is not 2000. A missing result_code
	            	// throws and ends in the generic failure below.
	            	processResp(jsonObj);
	            	int resultCode = jsonObj.getInt("result_code");
	            	if (resultCode == 2000) {
	            		result.success = true;
	            		result.errorCode = 0;
	            		return result;
	            	}
	            	
	            }
	            
            } catch (JSONException e) {
            	if (DebugLog.enabled) e.printStackTrace();
            } catch (Exception e) {
            	if (DebugLog.enabled) e.printStackTrace();
            } 
		}

		// This is reached on a null response, a parse failure, or an old-format code other than
		// 2000. Clearing mAbort makes the base abort() report false after these failures.
		mAbort = false;
    	result.success = false;
    	result.errorCode = 0;
		return result;
	}
	
	public void processErrorCode(int errorCode)
	{
		// Codes 1000, 1005 and 1006 set abort without blocking. Codes 1001 and 1002 set blocking
		// without abort, and 1004 clears both. Any other code goes to processSpecificError and
		// leaves both flags as they were.
		if (errorCode == 1000) {
			mAbort = true;
			mBlocking = false;
		} else if (errorCode == 1001) {
			mAbort = false;
			mBlocking = true;
		} else if (errorCode == 1002) {
			mAbort = false;
			mBlocking = true;
		} else if (errorCode == 1004) {
			mAbort = false;
			mBlocking = false;
		} else if (errorCode == 1005) {
			mAbort = true;
			mBlocking = false;
		} else if (errorCode == 1006) {
			mAbort = true;
			mBlocking = false;
		} else {
			processSpecificError(errorCode);
		}
	}
	
	public abstract void processSpecificError(int errorCode);
	public abstract Object processResp(JSONObject result);
	
	public Object getResult()
	{
		return mResult;
	}
	
	/**
	 * Subclasses that override this or blocking() with a constant ignore these flags.
	 */
	public boolean abort()
	{
		return mAbort;
	}
	
	public boolean blocking()
	{
		return mBlocking;
	}

	public abstract boolean allowSend(int triedTimes);
}

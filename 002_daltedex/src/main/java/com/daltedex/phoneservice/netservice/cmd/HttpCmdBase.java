/*
 * Base for the server commands: subclasses supply the scheme, method, path and body, and execute
 * sends them over an HttpChannel and sorts the reply. Every command except activation needs a
 * stored cookie first; without one, execute starts a fresh activation and fails at once. A cookie
 * returned by the server is saved to preferences, and the new token is passed to the client
 * instance if one exists. A reply with error_code goes to processResp on zero or to
 * processErrorCode otherwise, while a reply without it is judged by result_code; the flags set
 * along the way are exposed through abort() and blocking().
 */
package com.daltedex.phoneservice.netservice.cmd;

import android.text.TextUtils;
import android.util.Log;

import com.daltedex.noah.PhoneassistClient;
import com.daltedex.phoneservice.net.CTHttpResponse;
import com.daltedex.phoneservice.net.HttpChannel;
import com.daltedex.phoneservice.netservice.CommonActivateHelper;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.TLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpCmdBase implements Serializable {

    /**
     * Set by processErrorCode and cleared on each fall-through failure of execute; subclasses that
     * override abort() ignore it.
     */
    protected boolean mAbort;

    protected boolean mBlocking;

    /**
     * Filled by a subclass's processResp and returned by getResult; it stays null for commands
     * that never set it.
     */
    protected Object mResult;

    protected HttpCmdBase() {

    }

    public abstract boolean isHttps();

    public String getHost() {
        // When the debug server preference is on, both host and port come from preferences instead
        // of the defaults.
        if (PrefUtil.getKeyBoolean("ENABLE_DEBUG_SERVER")) {
            return PrefUtil.getKeyString("TEST_SERVER");
        }
        return "ws2.cootekservice.com";
    }

    public int getPort() {
        if (PrefUtil.getKeyBoolean("ENABLE_DEBUG_SERVER")) {
            return PrefUtil.getKeyInt("TEST_SERVER_PORT");
        }

        // The default port follows isHttps: 443 for HTTPS, otherwise 80.
        if (isHttps()) {
            return 443;
        } else {
            return 80;
        }
    }

    public abstract String getMethod();

    public String getCookie() {
        return PrefUtil.getKeyString("phone_service_cookie");
    }

    public void setCookie(String cookie) {
        if (TLog.DBG) {
            Log.e("HttpCmdBase", "setCookie");
        }
        // Storing a new cookie also records the built-in version string, which HttpCmdActivate
        // later compares when choosing an upgrade. An unchanged cookie rewrites nothing. execute
        // only calls this with a non-empty cookie.
        if (!cookie.equals(getCookie())) {
            PrefUtil.setKey("phone_service_version", "55621");
            PrefUtil.setKey("phone_service_cookie", cookie);
        }
    }

    public abstract String getApi();

    public abstract String getMessage();

    /**
     * Result of execute; errorCode is 0 both on success and on a failure that carries no server
     * error code.
     */
    public class HttpResult {
        public boolean success;
        public int errorCode;
    }

    public HttpResult execute() {
        HttpResult result = new HttpResult();

        // Activation bypasses the cookie check because it is the call that obtains the cookie.
        if (this instanceof HttpCmdActivate) {
            Log.i("HttpCmdBase", "activate action");
        } else if (TextUtils.isEmpty(getCookie())) {
            Log.e("HttpCmdBase", getApi() + ": has not activated, then activated first");
            // This command is not retried here; it fails with errorCode 0 while activation is
            // started.
            CommonActivateHelper.activate(HttpCmdActivate.ACTIVATE_TYPE_NEW);
            result.success = false;
            return result;
        }

        HttpChannel hc = new HttpChannel();
        // getCookie is the subclass's version, so a fresh activation sends null here.
        CTHttpResponse resp = hc.send(isHttps(), true, getMethod(), getCookie(), getHost(), getPort(), getApi(), getMessage());
        if (resp != null) {
            if (!TextUtils.isEmpty(resp.cookie)) {
                // The cookie is stored before the body is parsed, so it is kept even when the body
                // is not valid JSON.
                setCookie(resp.cookie);
                if (PhoneassistClient.getInstance() != null) {
                    PhoneassistClient.getInstance().updateAuthToken(PrefUtil.getToken());
                }
            }
            try {
                JSONObject json = new JSONObject(resp.body);
                if (json.has("error_code")) {
                    int errorCode = json.getInt("error_code");
                    // Example: error_code 0 runs processResp and returns success with 0;
                    // error_code 1001 runs processErrorCode and returns failure with 1001.
                    if (errorCode == 0) {
                        this.processResp(json);
                        result.success = true;
                        result.errorCode = errorCode;
                        return result;
                    } else {
                        this.processErrorCode(errorCode);
                        result.success = false;
                        result.errorCode = errorCode;
                        return result;
                    }

                } else {
                    this.processResp(json);
                    // processResp runs before result_code is checked. Only 2000 counts as success;
                    // any other value, or a missing key, falls through to the failure below.
                    int resultCode = json.getInt("result_code");
                    if (resultCode == 2000) {
                        result.success = true;
                        result.errorCode = 0;
                        return result;
                    }
                }
            } catch (JSONException e) {
                if (TLog.DBG) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                if (TLog.DBG) {
                    e.printStackTrace();
                }
            }
        }

        // Reached on a null response, a parse failure, or a result_code other than 2000. The base
        // abort() then reports false.
        mAbort = false;
        result.success = false;
        result.errorCode = 0;
        return result;
    }

    public void processErrorCode(int errorCode) {
        // Codes 1000, 1005 and 1006 set abort; 1001 and 1002 set blocking; 1004 clears both. Any
        // other code goes to the subclass.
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
            this.processSpecificError(errorCode);
        }
    }

    public abstract void processSpecificError(int errorCode);

    public abstract Object processResp(JSONObject json);

    public Object getResult() {
        return mResult;
    }

    public boolean abort() {
        return mAbort;
    }

    public boolean blocking() {
        return mBlocking;
    }

    public abstract boolean allowSend(int taskPrefStop);
}

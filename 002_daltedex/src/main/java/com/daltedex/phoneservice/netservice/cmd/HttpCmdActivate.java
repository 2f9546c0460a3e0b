/*
 * Builds the HTTPS POST to the activation endpoint, sending the device activation info with an
 * added activate_type field. A request for a fresh activation becomes an upgrade when a stored
 * service version exists and differs from the built-in one. A fresh activation sends no cookie.
 * The base class's execute skips its cookie check for this class, so it can run before any cookie
 * is stored.
 */
package com.daltedex.phoneservice.netservice.cmd;

import android.text.TextUtils;

import com.daltedex.eden.Activator;
import com.daltedex.phoneservice.netservice.PostProcesser;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.debug.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCmdActivate extends HttpCmdBase {
    /**
     * Set by the constructor; it is the type sent by getMessage and the value tested by isNew, and
     * therefore by getCookie.
     */
    protected String mActivateType;

    public static final String ACTIVATE_TYPE_NEW = "new";

    public static final String ACTIVATE_TYPE_UPGRADE = "upgrade";

    public static final String ACTIVATE_TYPE_EFFECTIVE = "effective";

    public static final String ACTIVATE_TYPE_RENEW = "renew";

    public HttpCmdActivate(String activateType) {
        mActivateType = activateType;

        // Example: a "new" request with a stored version that is non-empty and unequal to the
        // built-in value becomes "upgrade". An empty stored version keeps "new". The base class's
        // setCookie writes that stored version whenever the cookie changes.
        if (isNew()) {
            String oldVersion = PrefUtil.getKeyString("phone_service_version");
            String newVersion = "55621";
            if (!TextUtils.isEmpty(oldVersion) && !oldVersion.equals(newVersion)) {
                mActivateType = ACTIVATE_TYPE_UPGRADE;
            }
        }
    }

    @Override
    public boolean isHttps() {
        return true;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getApi() {
        return "/auth/activate";
    }

    @Override
    public String getMessage() {
        // If adding the type fails, the error is printed only in debug builds and the body is sent
        // without activate_type.
        JSONObject json = Activator.getActivationInfo(PostProcesser.getContext(), "daltedex.contactplus.android.oem");
        try {
            json.put("activate_type", mActivateType);
        } catch (JSONException e) {
            if (TLog.DBG) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    @Override
    public void processSpecificError(int errorCode) {
    }

    @Override
    public Object processResp(JSONObject json) {
        return null;
    }

    @Override
    public boolean blocking() {
        // Overrides the base flag, so this command reports blocking whatever processErrorCode has
        // set.
        return true;
    }

    @Override
    public boolean allowSend(int taskPrefStop) {
        // The forced background flag alone is enough here; taskPrefStop is not checked.
        return NetworkAccessUtil.enableNetworkAccess() || NetworkAccessUtil.isBackgroundTaskForceOpen();
    }

    public boolean isNew() {
        return ACTIVATE_TYPE_NEW.equals(mActivateType);
    }

    @Override
    public String getCookie() {
        // A fresh activation sends no cookie; execute then stores any cookie the server returns
        // through setCookie.
        if (isNew()) {
            return null;
        } else {
            return super.getCookie();
        }
    }
}

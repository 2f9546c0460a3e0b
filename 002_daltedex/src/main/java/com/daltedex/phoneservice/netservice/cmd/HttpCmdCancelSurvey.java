/*
 * Sends a POST asking the server to cancel the survey for one number, wrapped as a one-element
 * "phones" array. The reply body is not parsed and abort is fixed false. Sending is allowed when
 * network access is on, or when background tasks are forced open and taskPrefStop is 0.
 */
package com.daltedex.phoneservice.netservice.cmd;

import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.debug.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCmdCancelSurvey extends HttpCmdBase {

    private final String mNumber;

    public HttpCmdCancelSurvey(String number) {
        mNumber = number;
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
        return "/ugc/cancelsurvey";
    }

    @Override
    public String getMessage() {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // Example: number "123" gives {"phones":["123"]}.
            array.put(mNumber);
            json.put("phones", array);
        } catch (JSONException e) {
            if (TLog.DBG) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    @Override
    public Object processResp(JSONObject json) {
        return null;
    }

    @Override
    public boolean abort() {
        return false;
    }

    @Override
    public void processSpecificError(int errorCode) {
    }

    @Override
    public boolean allowSend(int taskPrefStop) {
        if (NetworkAccessUtil.enableNetworkAccess()) {
            return true;
        } else {
            // Any nonzero taskPrefStop shuts off the forced background path.
            return (taskPrefStop == 0 && NetworkAccessUtil.isBackgroundTaskForceOpen());
        }
    }
}

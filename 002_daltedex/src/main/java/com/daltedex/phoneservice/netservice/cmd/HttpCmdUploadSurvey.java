/*
 * Uploads a user's answer about a number's label as a POST JSON body. When isSurvey is true, the
 * body reports whether the system label was correct, plus the system tag or name. Otherwise it
 * carries the user's own name and tag. The reply is not parsed, abort is fixed false, and sending
 * follows the same network and taskPrefStop rule as HttpCmdCancelSurvey.
 */
package com.daltedex.phoneservice.netservice.cmd;

import android.text.TextUtils;

import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.debug.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCmdUploadSurvey extends HttpCmdBase {
    private final String mNumber;

    private final boolean mIsSurvey;

    /**
     * Sent only when isSurvey is false, each one only if non-empty.
     */
    private final String mUserName, mUserTag;

    private final boolean mSystemCorrect;

    /**
     * Sent only when isSurvey is true, and never both at once.
     */
    private final String mSystemName, mSystemTag;

    public HttpCmdUploadSurvey(String number, boolean isSurvey,
                               String userName, String userTag,
                               boolean systemCorrect,
                               String systemName, String systemTag) {
        mNumber = number;
        mIsSurvey = isSurvey;
        mUserName = userName;
        mUserTag = userTag;
        mSystemCorrect = systemCorrect;
        mSystemName = systemName;
        mSystemTag = systemTag;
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
        return "/ugc/survey";
    }

    @Override
    public String getMessage() {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", mNumber);
            json.put("is_survey", mIsSurvey);
            if (mIsSurvey) {
                json.put("system_correct", mSystemCorrect);
                // The tag wins over the name: with both set only system_tag is sent; with neither,
                // the body stops at system_correct.
                if (!TextUtils.isEmpty(mSystemTag)) {
                    json.put("system_tag", mSystemTag);
                } else if (!TextUtils.isEmpty(mSystemName)) {
                    json.put("system_name", mSystemName);
                }
            } else {
                if (!TextUtils.isEmpty(mUserName)) {
                    // Example: isSurvey false, userName "x" and an empty userTag give phone,
                    // is_survey false and custom_tag "x"; the user name goes out under the key
                    // custom_tag.
                    json.put("custom_tag", mUserName);
                }
                if (!TextUtils.isEmpty(mUserTag)) {
                    json.put("user_tag", mUserTag);
                }
            }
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

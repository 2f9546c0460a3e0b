/*
 * Requests a task bonus with a GET whose query string is passed in whole by the caller.
 * processResp reads result_code to set giveRes, which is readable through getGiveRes once execute
 * has run. Sending is always allowed.
 */
package com.daltedex.phoneservice.netservice.cmd;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.TLog;

import org.json.JSONObject;

public class HttpCmdGiveReward extends HttpCmdBase {
    String message;
    /**
     * False until processResp sees a granted bonus or a finished task; nothing here resets it
     * afterwards.
     */
    boolean giveRes;

    public HttpCmdGiveReward(String task) {
        message = task;
        giveRes = false;
    }

    public boolean getGiveRes() {
        return giveRes;
    }

    @Override
    public boolean isHttps() {
        return true;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getApi() {
        return "/voip/task_bonus";
    }

    @Override
    public String getMessage() {
        // Returned unchanged, so any query formatting and encoding come from the caller.
        return message;
    }

    @Override
    public void processSpecificError(int errorCode) {

    }

    @Override
    public Object processResp(JSONObject json) {
        try {
            int result_code = json.getInt("result_code");
            // Code 2000 counts as granted. Code 4323 counts only when today_finish or finish is
            // true in the result object. Any other code is logged and leaves giveRes false.
            if (result_code == 2000) {
                JSONObject resObject = json.getJSONObject("result");
                TLog.i("RewardUtil", "response:" + resObject.toString());
                // The notification preference and the bonus key only produce a debug log line
                // here.
                if (PrefUtil.getKeyBoolean("ENABLE_SHOW_BONUS_NOTIFICATION") && resObject.has("bonus")) {
                    TLog.d("NotificationCheck", "免费分钟数获取提醒");
                }
                giveRes = true;
            } else if (result_code == 4323) {
                JSONObject resObject = json.getJSONObject("result");
                TLog.i("RewardUtil", "response:" + resObject.toString());
                if (resObject.getBoolean("today_finish") || resObject.getBoolean("finish")) {
                    giveRes = true;
                }
            } else {
                TLog.e("RewardUtil", "request failure result_code:" + result_code);
            }
        } catch (Exception e) {
            TLog.e("RewardUtil", "response:" + json);
        }
        return null;
    }

    @Override
    public boolean allowSend(int taskPrefStop) {
        return true;
    }

}

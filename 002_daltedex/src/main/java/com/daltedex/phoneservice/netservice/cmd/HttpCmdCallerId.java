/*
 * Looks up caller details for one or more phone numbers. It sends a GET whose path depends on the
 * country code and whose query lists each number, then parses the "res" array into
 * CallerIdDetailEntity objects stored as the result. abort is fixed true, and sending needs
 * network access to be enabled.
 */
package com.daltedex.phoneservice.netservice.cmd;

import com.daltedex.phoneservice.netservice.CallerIdDetailEntity;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.NetworkAccessUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCmdCallerId extends HttpCmdBase {
    private final int mCountryCode;

    private final String[] mNumbers;

    private final boolean mAcceptSurvey;

    public HttpCmdCallerId(int countryCode, String[] numbers, boolean acceptSurvey) {
        mCountryCode = countryCode;
        mNumbers = numbers;
        mAcceptSurvey = acceptSurvey;
    }

    @Override
    public boolean isHttps() {
        // HTTPS is used only when the OEM_NAME preference equals one fixed value; otherwise the
        // request goes over plain HTTP, on port 80 by default.
        return PrefUtil.getKeyString("OEM_NAME").equals("asus");
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getApi() {
        // Country code 86 selects one path and every other code the other; non-86 codes also add a
        // country parameter in getMessage.
        if (mCountryCode == 86) {
            return "/yellowpage/info";
        }  else {
            return "/dhb/info";
        }
    }

    @Override
    public String getMessage() {
        boolean isQueryStart = true;
        StringBuilder sb = new StringBuilder();
        // Example: numbers {"a","b"} with survey true and country 1 give
        // "?phone=a&phone=b&survey=true&need_slots=true&country=1". An empty array writes no "?",
        // so the query starts with "&".
        for (String number : mNumbers) {
            if (isQueryStart) {
                sb.append("?");
                isQueryStart = false;
            } else {
                sb.append("&");
            }
            try {
                sb.append("phone=" + URLEncoder.encode(number, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        sb.append("&survey=" + mAcceptSurvey);
        sb.append("&need_slots=true");
        if (mCountryCode != 86) {
            sb.append("&country=" + mCountryCode);
        }
        return sb.toString();
    }

    @Override
    public Object processResp(JSONObject json) {
        // Stays null when "res" is missing, so getResult then returns null rather than an empty
        // list.
        ArrayList<CallerIdDetailEntity> result = null;
        try {
            JSONArray res = json.getJSONArray("res");
            int len = res.length();
            result = new ArrayList<CallerIdDetailEntity>();
            for (int i = 0; i < len; i++) {
                JSONObject obj = (JSONObject)res.get(i);
                CallerIdDetailEntity entity = new CallerIdDetailEntity();
                entity.parseFromJson(obj);
                result.add(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mResult = result;
        return mResult;
    }

    @Override
    public boolean abort() {
        // Always true, ignoring the flag that processErrorCode sets.
        return true;
    }

    @Override
    public void processSpecificError(int errorCode) {
    }

    @Override
    public boolean allowSend(int taskPrefStop) {
        // Only the network-access setting counts; the forced background flag is not checked.
        return NetworkAccessUtil.enableNetworkAccess();
    }
}

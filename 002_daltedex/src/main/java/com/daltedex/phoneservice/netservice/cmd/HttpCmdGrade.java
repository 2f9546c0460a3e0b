/*
 * Fetches reviews for a grade type with a GET whose query carries the type and every key of a JSON
 * params object. The "res.reviews" array is turned into CommentEntity objects, each given the same
 * optional more_reviews_url link. The result is always a list, possibly empty, and sending needs
 * network access.
 */
package com.daltedex.phoneservice.netservice.cmd;

import android.net.Uri;

import com.daltedex.phoneservice.netservice.CommentEntity;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.debug.TLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCmdGrade extends HttpCmdBase {

    private final String mType;

    /**
     * Each key becomes a query parameter; values are read with getString, so non-string values are
     * sent as text.
     */
    private final JSONObject mParams;

    public HttpCmdGrade(String type, JSONObject params) {
        mType = type;
        mParams = params;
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
        return "/yellowpage/grade";
    }

    @Override
    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        // Example: type "a b" with params {"id":"7"} gives "?type=a%20b&id=7". Only values are
        // encoded, not keys, and parameter order follows the JSONObject key iterator.
        sb.append("?type=" + Uri.encode(mType));

        try {
            Iterator<String> iter = mParams.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // A JSON error stops the loop but keeps the parameters already appended.
                String value = mParams.getString(key);
                sb.append("&" + key + "=" + Uri.encode(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    @Override
    public void processSpecificError(int errorCode) {
    }

    @Override
    public Object processResp(JSONObject json) {
        List<CommentEntity> commentRes = new LinkedList<CommentEntity>();
        try {
            JSONObject res = json.getJSONObject("res");
            // Stays null when additional_info or more_reviews_url is missing, and each entity is
            // then built with null.
            String morelink = null;
            if (res.has("additional_info")) {
                JSONObject info = res.getJSONObject("additional_info");
                if (info.has("more_reviews_url")) {
                    morelink = info.getString("more_reviews_url");
                }
            }
            // With no reviews key the list stays empty; a JSON error partway through keeps the
            // entities already added.
            if (res.has("reviews")) {
                JSONArray reviews = res.getJSONArray("reviews");
                int length = reviews.length();
                JSONObject review;
                for (int i = 0; i < length; i++) {
                    review = reviews.getJSONObject(i);
                    CommentEntity entity = new CommentEntity(morelink);
                    entity.parseFromJson(review);
                    commentRes.add(entity);
                }
            }
        } catch (JSONException e) {
            if (TLog.DBG) {
                e.printStackTrace();
            }
        }

        // Stored even after a parse error, so getResult returns a list, not null, once processResp
        // has run.
        mResult = commentRes;
        return mResult;
    }

    @Override
    public boolean allowSend(int taskPrefStop) {
        return NetworkAccessUtil.enableNetworkAccess();
    }
}

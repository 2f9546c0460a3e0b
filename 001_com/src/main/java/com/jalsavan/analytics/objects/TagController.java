/*
 * Sends one custom tag to the server or keeps it for later. PostTag builds a tag object with
 * Poster, turns it into JSON, and posts it at once only when the report policy mode is 1 and a
 * network is available; in every other case, and when the post fails, the tag JSON is handed to
 * CommonUtil.saveInfoToFile under "tag_list".
 */
package com.jalsavan.analytics.objects;

import android.content.Context;
import android.os.Handler;

import com.jalsavan.analytics.common.AssembJSONObj;
import com.jalsavan.analytics.common.CommonUtil;
import com.jalsavan.analytics.common.HMTConstants;
import com.jalsavan.analytics.common.NetworkUitlity;
import com.jalsavan.analytics.dao.Poster;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fuction用于将tag推送给服务器
 */
public class TagController {
	private static final String POSTURL = HMTConstants.preUrl;//上传服务器的地址
	
	/**
	 * 进行数据的上传并根据具体的网络情况进行判断上传或存储
	 * @param context	上下文
	 * @param tagInfo	自定义标签信息
	 * @param handler	消息队列的句柄
	 */
	public static void PostTag(Context context, String tagInfo, Handler handler) {

		PostTag _postTag = Poster.GenerateTagObj(context, tagInfo);
		JSONObject _tagjson = AssembJSONObj.getpostTagsJSONObj(_postTag,
				context);
		if (1 == CommonUtil.getReportPolicyMode(context)) {
			if (CommonUtil.isNetworkAvailable(context)) {
				try {
					// The post body wraps the single tag as {"tag_list":[tag]}, while the saved
					// copy is the bare tag object.
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(0, _tagjson);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("tag_list", jsonArray);
					boolean postsccess = NetworkUitlity.Post(POSTURL,
							jsonObject.toString());
					if (!postsccess) {
						CommonUtil.saveInfoToFile(handler,
								"tag_list", _tagjson,
								context);
					}
				} catch (JSONException e) {
					// A JSON error is only logged; the tag is then neither posted nor saved.
					CommonUtil.printLog("UmsAgent", "fail to post tagController");
				}

			} else {
				CommonUtil.saveInfoToFile(handler,
						"tag_list", _tagjson, context);
			}

		} else {

			CommonUtil.saveInfoToFile(handler, "tag_list",
					_tagjson, context);
		}

	}

}

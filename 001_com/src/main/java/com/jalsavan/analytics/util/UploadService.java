/*
 * Splits a cached analytics payload into size-limited batches and posts them. The constructor
 * decodes every list from the JSON string; start then runs dispach, which keeps moving entries
 * from the five event lists into one batch per round until they are all empty, and afterwards
 * sends request entries through dispachReq in their own batches to a separate URL. Batches whose
 * post fails are merged into existJSON by saveFailureData and handed to SaveInfoExec once
 * everything has been tried, after the cached file is deleted.
 */
package com.jalsavan.analytics.util;

import android.content.Context;

import com.jalsavan.analytics.common.CommonUtil;
import com.jalsavan.analytics.common.HMTConstants;
import com.jalsavan.analytics.common.NetworkUitlity;
import com.jalsavan.analytics.dao.SaveInfoExec;
import com.jalsavan.analytics.objects.ActList;
import com.jalsavan.analytics.objects.ActivityList;
import com.jalsavan.analytics.objects.ClientDataList;
import com.jalsavan.analytics.objects.ErrorList;
import com.jalsavan.analytics.objects.PostObjTag;
import com.jalsavan.analytics.objects.ReqList;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is work of upload
 */
public class UploadService {

	/**
	 * Pending entries per list; dispach and dispachReq remove each entry as it is placed in a
	 * batch, so these shrink to empty as uploading proceeds.
	 */
	ArrayList acts;
	ArrayList errors;
	ArrayList activities;
	ArrayList clients;
	ArrayList tag;
	ArrayList req;
	Context context;
	ArrayList result = new ArrayList();
	/**
	 * Batch budget, in the kilobyte units that decodeParam stores as each entry's size.
	 */
	final double MAXSIZE = 32;
	/**
	 * Collects every batch whose post failed, keyed by list name; null while no post has failed.
	 */
	JSONObject existJSON = null;

	/**
	 * context is assigned last inside the try, so if any decode throws it stays null and start
	 * then does nothing.
	 */
	public UploadService(Context context, String json) {
		try {
			acts = JSON2Bean.decodeActList(json);
			errors = JSON2Bean.decodeErrorList(json);
			activities = JSON2Bean.decodeActivityList(json);
			clients = JSON2Bean.decodeClientData(json);
			tag = JSON2Bean.decodeTagData(json);
			req = JSON2Bean.decodeReqData(json);
			this.context = context;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void start() {
		if (context == null) {
			return;
		}
		try {
			dispach();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <h1>Task of spicing cached file</h1> Get cached beans of instance and the
	 * groups necessary cached beans within maximum permissible bytes
	 * 
	 * @throws JSONException
	 *             when encoding fails
	 */

	public void dispach() throws JSONException {
		// One running total is shared by all five loops, so acts fill the batch first, then
		// errors, and so on. When a loop breaks, the total already includes the entry that did not
		// fit and is at least 32, so the later loops take nothing this round.
		double sum = 0;
		ArrayList post_act = new ArrayList();
		ArrayList post_error = new ArrayList();
		ArrayList post_activity = new ArrayList();
		ArrayList post_client_data = new ArrayList();
		ArrayList post_tag = new ArrayList();

		for (Iterator<ActList> iterator = acts.iterator(); iterator.hasNext();) {
			ActList act = iterator.next();
			sum = sum + act.getSize();
			// The total must stay strictly below the budget. Sizes 20, 10 and 5 give totals 20, 30
			// and 35, so the first two are sent and the third stays in its list for the next
			// round. An entry that alone reaches the budget goes first into a batch of its own.
			if (sum < MAXSIZE || sum == act.getSize()) {
				post_act.add(act);
				iterator.remove();
			} else {
				break;
			}
		}
		for (Iterator<ErrorList> iterator = errors.iterator(); iterator
				.hasNext();) {
			ErrorList error = iterator.next();
			sum = sum + error.getSize();
			if (sum < MAXSIZE || sum == error.getSize()) {
				post_error.add(error);
				iterator.remove();
			} else {
				break;
			}
		}
		for (Iterator<ActivityList> iterator = activities.iterator(); iterator
				.hasNext();) {
			ActivityList activity = iterator.next();
			sum = sum + activity.getSize();
			if (sum < MAXSIZE || sum == activity.getSize()) {
				post_activity.add(activity);
				iterator.remove();
			} else {
				break;
			}
		}
		for (Iterator<ClientDataList> iterator = clients.iterator(); iterator
				.hasNext();) {
			ClientDataList client = iterator.next();
			sum = sum + client.getSize();
			if (sum < MAXSIZE || sum == client.getSize()) {
				post_client_data.add(client);
				iterator.remove();
			} else {
				break;
			}
		}
		for (Iterator<PostObjTag> iterator = tag.iterator(); iterator.hasNext();) {
			PostObjTag t = iterator.next();
			sum = sum + t.getSize();
			if (sum < MAXSIZE || sum == t.getSize()) {
				post_tag.add(t);
				iterator.remove();
			} else {
				break;
			}
		}

		// The batch always carries all five keys, with empty arrays for lists that gave nothing,
		// and is posted even when every list was empty.
		JSONObject json = new JSONObject();
		Bean2JSON.rejectEventArray(json, post_act);
		Bean2JSON.rejectErrorArray(json, post_error);
		Bean2JSON.rejectActivityArray(json, post_activity);
		Bean2JSON.rejectClientDataArray(json, post_client_data);
		Bean2JSON.rejectTagDataArray(json, post_tag);

		boolean success = NetworkUitlity.Post(HMTConstants.preUrl,
				json.toString());
		if (!success) {
			saveFailureData(json);
		}
		// Each round removes at least the first remaining entry, because with a total of zero it
		// passes the equality check, so the recursion ends after one call per batch.
		int count = acts.size() + errors.size() + activities.size()
				+ clients.size() + tag.size();
		if (count > 0) {
			dispach();
		} else {
			// Request entries go only after the event lists are empty; dispachReq returns how many
			// remain, and the loop runs until it reports zero.
			int ret = dispachReq();
			while (ret > 0) {
				ret = dispachReq();
			}
			File file = new File(context.getFilesDir() + "/hmt_agent_cached_"
					+ context.getPackageName());
			file.delete();
			CommonUtil.printLog("UploadService",
					"hmt_agent_cached_ is deleted");
			// Failed batches from both event and request posts are saved together in this one
			// call.
			if (existJSON != null) {
				SaveInfoExec.saveFailureData(context, existJSON);
				CommonUtil.printLog("uploadError", "uploadLog Error");
			}
		}
	}

	/**
	 * Fills one batch from req using only the strict below-32 check and posts it to the request
	 * URL, then returns the number of entries still waiting.
	 */
	public int dispachReq() throws JSONException {
		double sum = 0;
		ArrayList postReq = new ArrayList();
		for (Iterator<ReqList> iterator = req.iterator(); iterator.hasNext();) {
			ReqList act = iterator.next();
			sum = sum + act.getSize();
			if (sum < MAXSIZE) {
				postReq.add(act);
				iterator.remove();
			} else {
				break;
			}
		}
		// No post is made when nothing was taken into the batch.
		if (!postReq.isEmpty()) {
			JSONObject json = new JSONObject();
			Bean2JSON.rejectReqDataArray(json, postReq);
			boolean success = NetworkUitlity.Post(HMTConstants.preReqUrl,
					json.toString());
			if (!success) {
				saveFailureData(json);
			}
		}
		return req.size();
	}
	
	/**
	 * The first failed batch is kept as the same object; later ones have each array appended to
	 * the array under the same key, or added as a new key. For example {act_list:[a]} then
	 * {act_list:[b], req_list:[r]} gives {act_list:[a,b], req_list:[r]}. Every key in a batch must
	 * hold an array, since getJSONArray is used on it.
	 */
	public void saveFailureData(JSONObject json){
		if (existJSON==null){
			existJSON = json;
		}else{
			try {
				Iterator<String> iterator = json.keys();
				while (iterator.hasNext()){
					String key = iterator.next();
					JSONArray array = json.getJSONArray(key);
					if (existJSON.has(key)){
						JSONArray array2 = existJSON.getJSONArray(key);
						int length = array.length();
						for (int i = 0; i < length; i++){
							array2.put(array.get(i));
						}
					}else{
						existJSON.put(key, json.getJSONArray(key));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

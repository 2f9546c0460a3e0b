/*
 * Builds outgoing tag and event payload objects by stamping the caller's data with the app key, a
 * timestamp and other values from CommonUtil; neither method sends anything.
 */
package com.jalsavan.analytics.dao;

import android.content.Context;

import com.jalsavan.analytics.common.CommonUtil;
import com.jalsavan.analytics.objects.PostObjAction;
import com.jalsavan.analytics.objects.PostObjTag;

public class Poster {

	/**
	 * 生成标签Tag发送object
	 * 
	 * @param context
	 * @param tagName
	 * @return
	 */
	public static PostObjTag GenerateTagObj(Context context, String tagName) {
		PostObjTag tagObj = new PostObjTag();
		tagObj.setTagName(tagName);
		// A tag object carries the device ID, which the event object built below does not set.
		tagObj.setUa(CommonUtil.getAppKey(context));
		tagObj.setDeviceId(CommonUtil.getDeviceID(context));
		tagObj.setTs(CommonUtil.getTime());
		return tagObj;
	}

	/**
	 * 生成事件Event发送object
	 * 
	 * @param context
	 * @param action
	 * @return
	 */
	public static PostObjAction GenerateEventObj(Context context, PostObjAction action) {
		// A new PostObjAction is built from the given action, and the fields below are set on that
		// new object, not on the argument.
		PostObjAction object = new PostObjAction(action);
		object.setActivity(CommonUtil.getActivityName(context));
		object.setUa(CommonUtil.getAppKey(context));
		object.setTs(CommonUtil.getTime());
		object.setAppVersion(CommonUtil.getAppVersion(context));

		return object;
	}
}

/*
 * Carries one event to report: its name and count, plus the time it was produced, the current
 * activity, the app version and the app key. The context constructor fills that metadata through
 * CommonUtil at creation time, the six-argument constructor takes it ready-made, and the copy
 * constructor keeps only the name and count. verification() accepts or rejects an event by its
 * count, and equals and hashCode compare the same six string fields, leaving out the Context.
 */
package com.jalsavan.analytics.objects;

import android.content.Context;

import com.jalsavan.analytics.common.CommonUtil;

/**
 * 上送到服务器的事件数据
 */
public class PostObjAction {
	private String act_name;
	private String act_count;
	/**
	 * Set only by the context constructor and left out of equals and hashCode, so two events with
	 * different contexts but equal fields count as equal.
	 */
	private Context context;

	private String ts;// 日志产生时间
	private String activity;
	private String app_version;
	private String _ua;// app key

	/**
	 * Copies only name and count; ts, activity, app version, app key and context stay null. A null
	 * source gives empty strings, which verification() then rejects.
	 */
	public PostObjAction(PostObjAction post_obj_event) {
		if (post_obj_event == null) {
			this.act_name = "";
			this.act_count = "";
		} else {
			this.act_count = post_obj_event.getActCount();
			this.act_name = post_obj_event.getActName();
		}
	}

	public PostObjAction(String act_name, String act_count, Context context) {
		this.act_name = act_name;
		this.act_count = act_count;
		this.context = context;
		// The timestamp is taken when the object is constructed, not when it is sent.
		this.ts = CommonUtil.getTime();
		this.activity = CommonUtil.getActivityName(context);
		this._ua = CommonUtil.getAppKey(context);
		this.app_version = CommonUtil.getAppVersion(context);
	}

	public PostObjAction(String act_name, String act_count, String ts,
			String activity, String app_version, String _ua) {
		super();
		this.act_name = act_name;
		this.act_count = act_count;
		this.ts = ts;
		this.activity = activity;
		this.app_version = app_version;
		this._ua = _ua;

	}

	public boolean verification() {
		// The null test must come first or contains would throw on a null count. Any count
		// containing a minus sign fails, so "-3" and "" both return false while "5" returns true;
		// non-numeric text without a minus still passes.
		if (this.getActCount() == null || this.getActCount().contains("-")
				|| this.getActCount().equals("")) {
			CommonUtil.printLog("test", this.getActCount());
			return false;
		} else {
			return true;
		}
	}

	public String getTs() {
		return this.ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public String getActivity() {
		return this.activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getAppVersion() {
		return this.app_version;
	}

	public void setAppVersion(String app_version) {
		this.app_version = app_version;
	}

	public String getUa() {
		return this._ua;
	}

	public void setUa(String _ua) {
		this._ua = _ua;
	}

	public String getActName() {
		return this.act_name;
	}

	public void setActName(String act_name) {
		this.act_name = act_name;
	}

	public String getActCount() {
		return this.act_count;
	}

	public void setActCount(String act_count) {
		this.act_count = act_count;
	}

	/**
	 * Mixes the same six fields that equals compares, with null counted as 0, so equal objects get
	 * equal hash codes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.act_count == null) ? 0 : this.act_count.hashCode());
		result = prime * result
				+ ((this.activity == null) ? 0 : this.activity.hashCode());
		result = prime * result
				+ ((this._ua == null) ? 0 : this._ua.hashCode());
		result = prime * result
				+ ((this.act_name == null) ? 0 : this.act_name.hashCode());
		result = prime * result + ((this.ts == null) ? 0 : this.ts.hashCode());
		result = prime * result
				+ ((this.app_version == null) ? 0 : this.app_version.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PostObjAction other = (PostObjAction) obj;
		if (this.act_count == null) {
			if (other.act_count != null)
				return false;
		} else if (!this.act_count.equals(other.act_count))
			return false;
		if (this.activity == null) {
			if (other.activity != null)
				return false;
		} else if (!this.activity.equals(other.activity))
			return false;
		if (this._ua == null) {
			if (other._ua != null)
				return false;
		} else if (!this._ua.equals(other._ua))
			return false;
		if (this.act_name == null) {
			if (other.act_name != null)
				return false;
		} else if (!this.act_name.equals(other.act_name))
			return false;
		if (this.ts == null) {
			if (other.ts != null)
				return false;
		} else if (!this.ts.equals(other.ts))
			return false;
		if (this.app_version == null) {
			if (other.app_version != null)
				return false;
		} else if (!this.app_version.equals(other.app_version))
			return false;
		return true;
	}

}

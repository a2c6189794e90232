/*
 * Holds an activity's title and detail text. parseJson copies the Title and Detail keys from a
 * JSON object into this instance and returns it; keys that are missing or null leave the earlier
 * values in place.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonObjectParser;
import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 活动属性(标题与详情)
 */
public class ActivitySchema implements JsonObjectParser<ActivitySchema>, Serializable {

	private static final long serialVersionUID = -5251607338972821094L;

	/**
	 * @Description 标题
	 */
	public String Title;
	/**
	 * @Description 详情
	 */
	public String Detail;

	@Override
	public ActivitySchema parseJson(JSONObject json) throws JSONException,
			ParseJsonException {
		// A null object raises ParseJsonException instead of failing later with a
		// NullPointerException.
		if (json == null)
			throw new ParseJsonException("JSONObject is null");
		if (!json.isNull("Title"))
			this.Title = json.getString("Title");
		if (!json.isNull("Detail"))
			this.Detail = json.getString("Detail");
		return this;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		this.Detail = detail;
	}

	/**
	 * Either field that was never set prints as null.
	 */
	@Override
	public String toString() {
		return "Title:" + Title + " " +
			   "Detail:" + Detail;
	}
}

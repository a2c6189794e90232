/*
 * Packages a batch of recorded events with terminal, order and ware identifiers into one event
 * statistics message; EventReporter fills it and posts the result of getJSONObject.
 */
package com.pelsanex.statistics;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**事件统计信息类*/
 class EventInfo  extends BaseInfo{

	private static final long serialVersionUID = -6481535691241814478L;

	/** 事件结构变量 */
	public String waresid;
	public String transseq;// 订单号
	/**
	 * -1 means unset; getJSONObject sends eventnum only when it is above zero.
	 */
	public int eventnum = -1;

	public ArrayList<EventSchema> eventlist;

	@Override
	JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msgtype", msgtype);
		json.put("terminalid", terminalid);
		if (!TextUtils.isEmpty(transseq))
			json.put("transseq", transseq);
		if (!TextUtils.isEmpty(waresid))
			json.put("waresid", waresid);

		if (eventnum > 0)
			json.put("eventnum", eventnum);
		// eventlist is added only when it has entries, so an empty batch produces no eventlist key
		// instead of an empty array.
		if (eventlist != null && !eventlist.isEmpty()) {
			json.put("eventlist", getJsonArray());
		}
		return json;
	}

	JSONArray getJsonArray() throws JSONException {
		JSONArray array = new JSONArray();

		if (eventlist != null) {
			for (EventSchema schema : eventlist) {
				JSONObject json = schema.getJSONObject();
				array.put(json);
			}
		}

		return array;
	}

	/**
	 * Returns the JSON text, or an empty string if serialization throws.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(getJSONObject().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}
}

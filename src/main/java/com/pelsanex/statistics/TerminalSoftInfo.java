/*
 * Builds the software-list statistics message: msgtype and datatype are always written, and each
 * SoftSchema in softlist becomes one element of the softlist array through its own getJSONObject.
 */
package com.pelsanex.statistics;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 终端软件信息统计 */
public class TerminalSoftInfo extends BaseInfo {

	private static final long serialVersionUID = -5283700881384348139L;
	/** 基值列表 */
	public int datatype;
	public ArrayList<SoftSchema> softlist = new ArrayList<SoftSchema>();
	public int softnum;

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msgtype", msgtype);
		json.put("datatype", datatype);
		if (!TextUtils.isEmpty(terminalid))
			json.put("terminalid", terminalid);
		// softlist is written even when empty, as an empty array; softnum is set separately by
		// callers and is not taken from the list size.
		json.put("softlist", getJsonArray());
		if (softnum > 0)
			json.put("softnum", softnum);
		return json;
	}

	private JSONArray getJsonArray() throws JSONException {
		JSONArray array = new JSONArray();
		if (softlist != null) {
			for (SoftSchema schema : softlist) {
				JSONObject json = schema.getJSONObject();
				array.put(json);
			}
		}
		return array;
	}

}

/*
 * Contract for request parts that supply their content as a JSON array.
 */
package com.pelsanex.pay.mobile.message.jsoninterface;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Description 用于发送请求时获取Json数组
 */

public interface JsonArrayProvider {
	public JSONArray getJsonArray() throws JSONException;
}

/*
 * Contract for objects that supply their request content as one JSON object.
 */
package com.pelsanex.pay.mobile.message.jsoninterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 用于发送请求时获取Json对象
 */
public interface JsonObjectProvider {
    public JSONObject getJSONObject() throws JSONException;
}

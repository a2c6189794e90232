/*
 * Contract for types that fill a T from a JSON object; each implementation in this package returns
 * itself after filling.
 */
package com.pelsanex.pay.mobile.message.jsoninterface;

import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 使Java类对象可以通过Json自获得属性
 */
public interface JsonObjectParser<T> {

    public T parseJson(JSONObject json) throws JSONException, ParseJsonException;

}

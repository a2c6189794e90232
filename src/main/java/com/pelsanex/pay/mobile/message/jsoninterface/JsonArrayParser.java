/*
 * Contract for types that turn a JSON array into a list of T, reporting bad input by throwing
 * ParseJsonException or JSONException.
 */
package com.pelsanex.pay.mobile.message.jsoninterface;

import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Description 使Java类的列表可以通过Json自获得属性
 */
public interface JsonArrayParser<T> {

    public List<T> parseJsonArray(JSONArray arry) throws ParseJsonException, JSONException;

}

/*
 * Fills the implementing object from a raw JSON string; errors surface as JSONException or
 * android.net.ParseException.
 */
package com.pelsanex.pay.mobile.message.jsoninterface;

import android.net.ParseException;

import org.json.JSONException;

public interface JsonStringParser{

	public void parseJson(String json)throws JSONException, ParseException;
}

/*
 * Loads a key/value table from a JSON file into one static list and answers lookups against it.
 * init reads the file, parseJsonArray builds one ConfigParam per array element through parseJson,
 * and getValue scans the list. Until init has loaded a file, every lookup returns an empty string.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConfigParam {
	private String key;
	private String value;

	private static ArrayList<ConfigParam> params = null;

	public static void init(String StrPath) {
		String strLine = null;
		StringBuilder strBuffer = new StringBuilder();
		BufferedReader bufferedReader = null;
		// Clearing before the read means a file that fails to load or parse leaves an empty table
		// rather than the previous entries; if the first call fails, params stays null.
		if (null != params) {
			params.clear();
		}
		try {
			bufferedReader = new BufferedReader(new FileReader(StrPath));
			// readLine strips line breaks, so the lines are joined with nothing between them
			// before parsing.
			while ((strLine = bufferedReader.readLine()) != null) {
				strBuffer.append(strLine);
			}
			// The top-level value must be a JSON array, for example [{"k":"a","v":"1"}]; anything
			// else makes the cast throw, and the catch below handles it.
			JSONArray jsonArray = (JSONArray) new JSONTokener(
					strBuffer.toString()).nextValue();
			params = parseJsonArray(jsonArray);
		} catch (Exception e) {
		} finally {
			try {
				if (null != bufferedReader) {
					bufferedReader.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public ConfigParam parseJson(JSONObject json) throws JSONException,
			ParseJsonException {
		if (json != null) {
			// A missing or JSON-null "k" or "v" leaves that field null.
			if (!json.isNull("k")) {
				key = json.getString("k");
			}
			if (!json.isNull("v")) {
				value = json.getString("v");
			}
			return this;
		} else {
			throw new ParseJsonException("JSONObject is null");
		}
	}

	private static ArrayList<ConfigParam> parseJsonArray(JSONArray array)
			throws ParseJsonException, JSONException {
		if (array != null) {
			ArrayList<ConfigParam> paramLists = new ArrayList<ConfigParam>();
			ConfigParam list;
			int len = array.length();
			for (int i = 0; i < len; i++) {
				list = new ConfigParam();
				list.parseJson(array.getJSONObject(i));
				paramLists.add(list);
			}
			return paramLists;
		} else {
			throw new ParseJsonException("JSONArray is null");
		}
	}

	public static String getValue(String key) {
		if (null != params) {
			Iterator<ConfigParam> iterator = params.iterator();
			while (iterator.hasNext()) {
				ConfigParam element = iterator.next();
				// This is a linear scan: with duplicate keys the first entry in file order wins,
				// and an unknown key yields "".
				if (element.key.equals(key)) {
					return element.value;
				}
			}
		}
		return "";
	}
}

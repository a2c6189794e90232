/*
 * Wraps a single pay transaction id into the JSON body of command 520.
 */
package com.pelsanex.pay.mobile.message.request;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryResultMessageRequest extends BaseRequest {

	private static final long serialVersionUID = -3918854885321307626L;

	public String PayTransID;

	public QueryResultMessageRequest() {
		super();
		CommandID = 520;
	}

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		// Unlike most string fields in these requests, this one has no emptiness check, so an
		// empty id is still sent.
		json.put("PayTransID", PayTransID);
		return json;
	}

	public String getPayTransID() {
		return PayTransID;
	}

	public void setPayTransID(String transID) {
		PayTransID = transID;
	}

}

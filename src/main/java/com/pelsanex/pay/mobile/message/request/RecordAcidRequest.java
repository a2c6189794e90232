/*
 * Sends a terminal id, app id and ACID under command 274. The three private fields are set through
 * setters, and getJSONObject writes each one only when it is non-empty.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordAcidRequest extends BaseRequest {
	private static final long serialVersionUID = 3399289380036650365L;
	private String TerminalID;
	private String AppID;
	private String ACID;

	public RecordAcidRequest() {
		super();
		CommandID = 274;
	}

	public String getTerminalID() {
		return TerminalID;
	}

	public void setTerminalID(String TerminalID) {
		this.TerminalID = TerminalID;
	}

	public String getAppID() {
		return AppID;
	}

	public void setAppID(String appID) {
		this.AppID = appID;
	}

	public String getACID() {
		return ACID;
	}

	public void setACID(String aCID) {
		this.ACID = aCID;
	}

	@Override
	public JSONObject getJSONObject() throws JSONException {
		// With all three fields unset, the method returns an empty JSON object rather than null or
		// an exception.
		JSONObject mJsonObject = new JSONObject();
		if (!TextUtils.isEmpty(TerminalID)) {
			mJsonObject.put("TerminalID", TerminalID);
		}

		if (!TextUtils.isEmpty(AppID)) {
			mJsonObject.put("AppID", AppID);
		}

		if (!TextUtils.isEmpty(ACID)) {
			mJsonObject.put("ACID", ACID);
		}

		return mJsonObject;
	}

}

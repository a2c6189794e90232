/*
 * Builds the body of command 23 from an activity type, a parameter count and an optional
 * UserActiveParamList. The list's own getJsonArray supplies the "ParamList" array.
 */
package com.pelsanex.pay.mobile.message.request;

import com.pelsanex.pay.mobile.message.paramlist.UserActiveParamList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActiveMessageRequest extends BaseRequest {
	private static final long serialVersionUID = -3971218441320354169L;

	public int ActiveType;

	/**
	 * Not derived from ParamList but sent exactly as set, so callers must keep it consistent with
	 * the list they attach.
	 */
	public int ParamNum = 0;

	public UserActiveParamList ParamList;

	public UserActiveMessageRequest() {
		super();
		CommandID = 23;
	}

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ActiveType", ActiveType);
		// A null list omits the key entirely, while ParamNum is still sent.
		if (ParamList != null) {
			json.put("ParamList", ParamList.getJsonArray());
		}
		json.put("ParamNum", ParamNum);

		return json;
	}

	public int getActiveType() {
		return ActiveType;
	}

	public void setActiveType(int activeType) {
		ActiveType = activeType;
	}

	public int getParamNum() {
		return ParamNum;
	}

	public void setParamNum(int paramNum) {
		ParamNum = paramNum;
	}

	public UserActiveParamList getParamList() {
		return ParamList;
	}

	public void setParamList(UserActiveParamList paramList) {
		ParamList = paramList;
	}
}

/*
 * Reads the AppKey string from a reply's Body after the shared header parse in BaseResponse, but
 * only when RetCode is the success code. On any other code the key keeps its empty-string default.
 */
package com.pelsanex.pay.mobile.message.respones;

import android.net.ParseException;

import org.json.JSONException;

public class AppCheckResponse extends BaseResponse {

	private static final long serialVersionUID = 7623762114877913103L;

	private String AppKey ="";

	public AppCheckResponse(){
	}
	@Override
	public void parseJson(String json) throws JSONException, ParseException {
		super.parseJson(json);
		if (RetCode == RETCODE_SUCCESS){
			// A success code with no Body object counts as a malformed reply and is rejected.
			if (mBodyJsonObject ==null){
				throw new ParseJsonException("body is null");
			}
			if (!mBodyJsonObject.isNull("AppKey")) {
				this.setAppKey(mBodyJsonObject.getString("AppKey"));
			}
		}
	}
	public String getAppKey() {
		return AppKey;
	}

	public void setAppKey(String appKey) {
		AppKey = appKey;
	}
}

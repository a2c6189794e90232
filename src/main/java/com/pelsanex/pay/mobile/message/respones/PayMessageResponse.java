/*
 * Parses a payment reply that holds a PayTransID string and an integer PayAccount in its Body.
 * Both are read only when RetCode is the success code; otherwise they stay null and 0.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

/**
 * 类PayMessageResponse.java的实现描述：支付响应消息
 */
public class PayMessageResponse extends BaseResponse {

	private static final long serialVersionUID = 4032828578429058666L;

	public String PayTransID;
	public int PayAccount;

	public PayMessageResponse(){
		// Preset command ID; a CommandID key in the reply overwrites it.
		CommandID = 33281;
	}

	@Override
	public void parseJson(String json) throws JSONException,ParseJsonException {
		super.parseJson(json);
		if (RetCode == RETCODE_SUCCESS){
			if (mBodyJsonObject==null){
				throw new ParseJsonException("body is null");
			}
			if (!mBodyJsonObject.isNull("PayTransID")){
				PayTransID = mBodyJsonObject.getString("PayTransID");
			}
			// An absent key and an explicit 0 both leave PayAccount at 0.
			if (!mBodyJsonObject.isNull("PayAccount")){
				PayAccount = mBodyJsonObject.getInt("PayAccount");
			}
		}
	}

	@Override
	public String toString() {
		// Called for its side effect of rebuilding mBuffer; the fields below are appended to it.
		super.toString();
		return mBuffer.append(" PayTransID:" + PayTransID)
				.append(" PayAccount:" + PayAccount)
				.toString();
	}
}

/*
 * Parses an order reply whose Body holds a PayTransID and a PayInfo string. Both are read only
 * when RetCode is the success code, and each stays null if its key is missing.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

/**
 * 类OrderMsgResponse.java的实现描述：网银支付消息返回类
 */
public class OrderMsgResponse extends BaseResponse {

	private static final long serialVersionUID = 2592371059080718002L;

	public String PayTransID;

	public String PayInfo;

	public OrderMsgResponse() {
		// Preset command ID; a CommandID key in the reply replaces it.
		CommandID = 33315;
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
			if (!mBodyJsonObject.isNull("PayInfo")){
				PayInfo = mBodyJsonObject.getString("PayInfo");
			}
		}
	}

	@Override
	public String toString() {
		super.toString();

		// Appends to the buffer that super.toString() just rebuilt with the header text.
		return mBuffer.append(" PayTransID:" + PayTransID).append(" PayInfo:" + PayInfo)
				.toString();
	}
}

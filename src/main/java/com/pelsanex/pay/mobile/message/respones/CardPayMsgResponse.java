/*
 * Parses a payment reply that carries a PayTransID string in its Body. The ID is read only when
 * RetCode is the success code and otherwise stays null.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

/**
 * 类CardPayMsgResponse.java的实现描述：一卡通的消息的返回类
 */
public class CardPayMsgResponse extends BaseResponse {

	private static final long serialVersionUID = 2592371059080718002L;

	public String PayTransID;

	/**
	 * Preset command ID; the header parse overwrites it only if the reply has a CommandID key.
	 */
	public CardPayMsgResponse() {
		CommandID = 33301;
	}


	public String getPayTransID() {
		return PayTransID;
	}


	public void setPayTransID(String payTransID) {
		PayTransID = payTransID;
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
		}
	}

	@Override
	public String toString() {
		super.toString();
		// Depends on super.toString() having just rebuilt mBuffer.
		return mBuffer.append(" PayTransID:" + PayTransID).toString();
	}
}

/*
 * Parses the reply to an initialisation request: a key sequence number, two key strings and a
 * version URL from the Body, read only on a success RetCode. A second constructor fills the same
 * fields directly for building an instance without JSON.
 */
package com.pelsanex.pay.mobile.message.respones;

import android.net.ParseException;

import org.json.JSONException;

/**
 * 类InitMessageResponse.java的实现描述：初始化请求返回消息类
 */
public class InitMessageResponse extends BaseResponse {

	private static final long serialVersionUID = -8590308250327726405L;

	public int SignKeySeq;
	public String ServPublicKey;
	public String ServModKey;
	public String VersionURL;

	public InitMessageResponse() {
		CommandID = 33537;
	}

	/**
	 * Sets the fields without any parsing. RetCode keeps its default of -1 unless set separately.
	 */
	public InitMessageResponse(int signKeySeq, String servPublicKey, String servModKey, String versionURL,
			int ifMust) {
		CommandID = 33537;
		SignKeySeq = signKeySeq;
		ServPublicKey = servPublicKey;
		ServModKey = servModKey ;
		VersionURL = versionURL;
	}

	@Override
	public void parseJson(String json) throws JSONException,ParseException {
		super.parseJson(json);
		if (RetCode == RETCODE_SUCCESS){
			if (mBodyJsonObject ==null){
				throw new ParseJsonException("body is null");
			}
			// SignKeySeq is an int, so a missing key leaves it at 0, and a non-numeric value makes
			// getInt throw JSONException.
			if (!mBodyJsonObject.isNull("SignKeySeq")){
				SignKeySeq = mBodyJsonObject.getInt("SignKeySeq");
			}
			if (!mBodyJsonObject.isNull("ServPublicKey")){
				ServPublicKey = mBodyJsonObject.getString("ServPublicKey");
			}
			if (!mBodyJsonObject.isNull("ServModKey")){
				ServModKey = mBodyJsonObject.getString("ServModKey");
			}
			if (!mBodyJsonObject.isNull("VersionURL")){
				VersionURL = mBodyJsonObject.getString("VersionURL");
			}
		}
	}
}

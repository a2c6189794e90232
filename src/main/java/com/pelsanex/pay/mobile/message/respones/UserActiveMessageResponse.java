/*
 * Decodes the reply to a user activation request. NeedUpdateDc, UserDC and UserName are copied
 * from the body only when RetCode is 0 and each key is present and non-null. A missing body with
 * RetCode 0 raises ParseJsonException.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

public class UserActiveMessageResponse extends BaseResponse {

	/** 用户开赴表示 */
	public String UserDC;
	/** 是否更新用户dc*/
	public int NeedUpdateDc;
	
	public String UserName;
	
	private static final long serialVersionUID = 361440516258800423L;

	public UserActiveMessageResponse() {
		super();
		CommandID = 0x8017;
	}

	@Override
	public void parseJson(String json) throws JSONException, ParseJsonException {
		super.parseJson(json);
		if (RetCode == 0) {
			if (mBodyJsonObject == null) {
				throw new ParseJsonException("body is null");
			}
			if (!mBodyJsonObject.isNull("NeedUpdateDc")) {
				NeedUpdateDc = mBodyJsonObject.getInt("NeedUpdateDc");
			}
			if (!mBodyJsonObject.isNull("UserDC")) {
				UserDC = mBodyJsonObject.getString("UserDC");
			}
			if (!mBodyJsonObject.isNull("UserName")) {
				UserName = mBodyJsonObject.getString("UserName");
			}

		}
	}

	@Override
	public String toString() {
		// Appends to the inherited mBuffer after super.toString() runs and returns that buffer's
		// whole text, so whatever it already held comes before these three fields.
		super.toString();
		mBuffer.append(" NeedUpdateDc:" + NeedUpdateDc);
		mBuffer.append(" UserDC:" + UserDC);
		mBuffer.append(" UserName:" + UserName);
		return mBuffer.toString();
	}
	
	public String getUserDC() {
		return UserDC;
	}

	public void setUserDC(String userDC) {
		UserDC = userDC;
	}

	public int getNeedUpdateDc() {
		return NeedUpdateDc;
	}

	public void setNeedUpdateDc(int needUpdateDc) {
		NeedUpdateDc = needUpdateDc;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

}

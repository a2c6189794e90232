/*
 * Decodes the reply to a user authentication request into public fields for the user's type, name,
 * login name, balance and several integer markers. parseJson defers to the base parse and then,
 * only when RetCode is 0, copies each of nine keys from the body if present and non-null, leaving
 * the rest at their previous values. toString appends most of these fields to the inherited
 * mBuffer.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

public class UserAuthMessageResponse extends BaseResponse {

	private static final long serialVersionUID = 2483680067135420447L;

	// 用户类型
	public int UserType;
	
	public String UserName;
	// 用户开赴表示
	public String UserDC;
	// 是否更新用户dc
	public int NeedUpdateDc;
	// 是否下发msisdn
	public int IfGetMsisdn;
	// SP特殊字段
	public String ChannelInfo;
	
	public int IfActive;
	
	public String LoginName;
	
	public int Balance;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int getUserType() {
		return UserType;
	}

	public void setUserType(int userType) {
		UserType = userType;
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

	public int getIfGetMsisdn() {
		return IfGetMsisdn;
	}

	public void setIfGetMsisdn(int ifGetMsisdn) {
		IfGetMsisdn = ifGetMsisdn;
	}

	public String getChannelInfo() {
		return ChannelInfo;
	}

	public void setChannelInfo(String channelInfo) {
		ChannelInfo = channelInfo;
	}

	public UserAuthMessageResponse() {
		super();
		CommandID = 0x8007;
	}

	public int getIfActive() {
		return IfActive;
	}

	public void setIfActive(int ifActive) {
		IfActive = ifActive;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		LoginName = loginName;
	}

	public int getBalance() {
		return Balance;
	}

	public void setBalance(int balance) {
		Balance = balance;
	}

	@Override
	public void parseJson(String json) throws JSONException,
			ParseJsonException {
		super.parseJson(json);
		if (RetCode == 0) {
			// With RetCode 0 an absent body is an error; with any other code the method returns
			// without touching these fields.
			if (mBodyJsonObject == null) {
				throw new ParseJsonException("body is null");
			}
			if (!mBodyJsonObject.isNull("UserType")) {
				UserType = mBodyJsonObject.getInt("UserType");
			}
			if (!mBodyJsonObject.isNull("NeedUpdateDc")) {
				NeedUpdateDc = mBodyJsonObject.getInt("NeedUpdateDc");
			}
			if (!mBodyJsonObject.isNull("IfGetMsisdn")) {
				IfGetMsisdn = mBodyJsonObject.getInt("IfGetMsisdn");
			}
			if (!mBodyJsonObject.isNull("UserDC")) {
				UserDC = mBodyJsonObject.getString("UserDC");
			}
			if (!mBodyJsonObject.isNull("ChannelInfo")) {
				ChannelInfo = mBodyJsonObject.getString("ChannelInfo");
			}
			if (!mBodyJsonObject.isNull("IfActive")) {
				IfActive = mBodyJsonObject.getInt("IfActive");
			}
			if (!mBodyJsonObject.isNull("LoginName")) {
				LoginName = mBodyJsonObject.getString("LoginName");
			}
			// Balance is read with getInt, so a fractional number in the body is truncated and a
			// non-numeric string throws JSONException.
			if (!mBodyJsonObject.isNull("Balance")) {
				Balance = mBodyJsonObject.getInt("Balance");
			}
			if (!mBodyJsonObject.isNull("UserName")) {
				UserName = mBodyJsonObject.getString("UserName");
			}
		}
	}

	@Override
	public String toString() {
		// The String from super.toString() is discarded, but the appends go to the inherited
		// mBuffer, so its existing contents precede these fields. UserName is parsed but not
		// appended.
		super.toString();
		mBuffer.append(" UserType:" + UserType);
		mBuffer.append(" UserDC:" + UserDC);
		mBuffer.append(" NeedUpdateDc:" + NeedUpdateDc);
		mBuffer.append(" IfGetMsisdn:" + IfGetMsisdn);
		mBuffer.append(" ChannelInfo:" + ChannelInfo);
		
		mBuffer.append(" IfActive:" + IfActive);
		mBuffer.append(" LoginName:" + LoginName);
		mBuffer.append(" Balance:" + Balance);
		return mBuffer.toString();
	}
}

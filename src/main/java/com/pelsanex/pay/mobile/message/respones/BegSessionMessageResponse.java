/*
 * Parses the reply to a session-opening request. After the shared header parse it copies seven
 * Body keys into public fields, but only when RetCode is the success code. Otherwise those fields
 * stay null, or zero for IfMust.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

/**
 * 类BegSessionMessageResponse.java的实现描述：开户消息返回消息类
 */
public class BegSessionMessageResponse extends BaseResponse {

	private static final long serialVersionUID = -231983019638294587L;

	public String ServerTime;
	public String CfgVersion;
	public String UserID;
	public String HelpVersion;

	public String VersionURL;
	public int IfMust;
	public String KeyVersion;

	public BegSessionMessageResponse() {
		// Sets the expected command ID up front. The header parse overwrites it only if the reply
		// carries its own CommandID.
		CommandID = 32769;
	}

	@Override
	public void parseJson(String json) throws JSONException,ParseJsonException {
		super.parseJson(json);
		// Each Body key is optional: a missing or null key leaves its field at its previous value.
		if (RetCode == RETCODE_SUCCESS){
			if (mBodyJsonObject ==null){
				throw new ParseJsonException("body is null");
			}
			if (!mBodyJsonObject.isNull("ServerTime")) {
				ServerTime = mBodyJsonObject.getString("ServerTime");
			}
			if (!mBodyJsonObject.isNull("CfgVersion")) {
				CfgVersion = mBodyJsonObject.getString("CfgVersion");
			}
			if (!mBodyJsonObject.isNull("UserID")) {
				UserID = mBodyJsonObject.getString("UserID");
			}
			if (!mBodyJsonObject.isNull("HelpVersion")) {
				HelpVersion = mBodyJsonObject.getString("HelpVersion");
			}
			if (!mBodyJsonObject.isNull("VersionURL")) {
				VersionURL = mBodyJsonObject.getString("VersionURL");
			}
			// IfMust is an int, so an absent key and an explicit 0 both leave it at 0.
			if (!mBodyJsonObject.isNull("IfMust")) {
				IfMust = mBodyJsonObject.getInt("IfMust");
			}
			if (!mBodyJsonObject.isNull("KeyVersion")) {
				KeyVersion = mBodyJsonObject.getString("KeyVersion");
			}
		}
	}

	public String getServerTime() {
		return ServerTime;
	}

	public void setServerTime(String serverTime) {
		ServerTime = serverTime;
	}

	public String getCfgVersion() {
		return CfgVersion;
	}

	public void setCfgVersion(String cfgVersion) {
		CfgVersion = cfgVersion;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getHelpVersion() {
		return HelpVersion;
	}

	public void setHelpVersion(String helpVersion) {
		HelpVersion = helpVersion;
	}

	public String getVersionURL() {
		return VersionURL;
	}

	public void setVersionURL(String versionURL) {
		VersionURL = versionURL;
	}

	public int getIfMust() {
		return IfMust;
	}

	public void setIfMust(int ifMust) {
		IfMust = ifMust;
	}

	public String getKeyVersion() {
		return KeyVersion;
	}

	public void setKeyVersion(String keyVersion) {
		KeyVersion = keyVersion;
	}

	@Override
	public String toString() {
		// super.toString() is called for its side effect of rebuilding mBuffer with the header
		// text; its return value is discarded and the extra fields are appended to that buffer.
		super.toString();
		return mBuffer.append(" ServerTime:" + ServerTime).append(" CfgVersion:" + CfgVersion)
				.append(" UserID:" + UserID).append(" HelpVersion:" + HelpVersion)
				.append(" VersionURL:" + VersionURL).append(" IfMust:" + IfMust)
				.append(" KeyVersion:" + KeyVersion).toString();
	}
}

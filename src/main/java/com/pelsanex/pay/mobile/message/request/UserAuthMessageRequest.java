/*
 * Builds the authentication body for command 7 from an auth type, auth name, password and an
 * optional user name, and writes each one only if it is set.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthMessageRequest extends BaseRequest {
	private static final long serialVersionUID = -2245219198711542894L;

	private String UserName;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	/**
	 * Boxed as Integer so getJSONObject can tell a value that was never set (null, key omitted)
	 * from a real 0. The int setter and the three-argument constructor box the value.
	 */
	private Integer AuthType;
	private String AuthName;
	private String Password;

	public int getAuthType() {
		return AuthType;
	}

	public void setAuthType(int authType) {
		AuthType = authType;
	}

	public String getAuthName() {
		return AuthName;
	}

	public void setAuthName(String authName) {
		AuthName = authName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public UserAuthMessageRequest() {
		super();
		CommandID = 7;
	}

	public UserAuthMessageRequest(int AuthType, String AuthName, String Password) {
		super();
		CommandID = 7;
		this.AuthType = AuthType;
		this.AuthName = AuthName;
		this.Password = Password;
	}

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		// Uses a null check rather than an emptiness check because AuthType is a number, so any
		// set value, including 0, is sent.
		if (AuthType != null) {
			json.put("AuthType", AuthType);
		}

		if (!TextUtils.isEmpty(AuthName)) {
			json.put("AuthName", AuthName);
		}

		if (!TextUtils.isEmpty(Password)) {
			json.put("Password", Password);
		}

		if (!TextUtils.isEmpty(UserName)) {
			json.put("UserName", UserName);
		}

		return json;
	}
}

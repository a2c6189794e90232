/*
 * Builds the JSON body of a request that acts on a child account, given a user, an operation and
 * the child account's name or ID. The constructor sets CommandID to 0x0403, the same value as
 * IntConstants.REQ_0403. getJSONObject adds only the fields that hold a value, so an untouched
 * instance yields an empty object.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import android.text.TextUtils;

import com.pelsanex.pay.mobile.message.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 子账号操作请求
 */
public class ChildAccountRequest extends BaseRequest {

	private static final long serialVersionUID = 8681645188799252774L;

	/**
	 * @Description 用户ID
	 */
	public String UserID;

	/**
	 * @Description 操作类型
	 */
	public int Operation;

	public String Child_Account_Name;

	public String Child_Account_ID;

	public ChildAccountRequest() {
		super();
		CommandID = 0x0403;
	}

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		// Both null and "" leave the key out entirely rather than sending an empty string.
		if (!TextUtils.isEmpty(UserID)) {
			jsonObject.put("UserID", UserID);
		}

		// An Operation of 0 counts as unset and is left out, so 0 can never be sent as an
		// operation code.
		if (Operation != 0) {
			jsonObject.put("Operation", Operation);
		}

		if (!TextUtils.isEmpty(Child_Account_Name)) {
			jsonObject.put("Child_Account_Name", Child_Account_Name);
		}

		if (!TextUtils.isEmpty(Child_Account_ID)) {
			jsonObject.put("Child_Account_ID", Child_Account_ID);
		}
		return jsonObject;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public int getOperation() {
		return Operation;
	}

	public void setOperation(int operation) {
		Operation = operation;
	}

	public String getChild_Account_Name() {
		return Child_Account_Name;
	}

	public void setChild_Account_Name(String child_Account_Name) {
		Child_Account_Name = child_Account_Name;
	}

	public String getChild_Account_ID() {
		return Child_Account_ID;
	}

	public void setChild_Account_ID(String child_Account_ID) {
		Child_Account_ID = child_Account_ID;
	}

}

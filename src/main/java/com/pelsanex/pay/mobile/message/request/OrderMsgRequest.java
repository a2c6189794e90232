/*
 * Builds the JSON body for command 547 from public fields that the caller fills in directly, since
 * only the no-arg constructor exists. Null or empty strings are left out, but PayAccount, Fee and
 * Denomination are always written. For example, an untouched request yields
 * {"PayAccount":0,"Fee":0,"Denomination":0}.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMsgRequest extends BaseRequest {

	private static final long serialVersionUID = 4139422962035868149L;
	public int Denomination;
	public String FeeID;
	public int PayAccount;
	public int Fee;
	public String OrderDesc;
	public String TransID;
	public String OldPayTransID;

	public OrderMsgRequest() {
		super();
		CommandID = 547;
	}

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();

		if (!TextUtils.isEmpty(OldPayTransID)) {
			json.put("OldPayTransID", OldPayTransID);
		}

		if (!TextUtils.isEmpty(TransID)) {
			json.put("TransID", TransID);
		}
		if (!TextUtils.isEmpty(FeeID)) {
			json.put("FeeID", FeeID);
		}
		json.put("PayAccount", PayAccount);
		json.put("Fee", Fee);
		json.put("Denomination", Denomination);

		if (!TextUtils.isEmpty(OrderDesc)) {
			json.put("OrderDesc", OrderDesc);
		}
		return json;
	}
}

/*
 * Builds the body of command 513 from a transaction id, fee id, fee amount, pay account and an
 * optional earlier pay transaction id. Values can come from the public fields, the setters or the
 * five-argument constructor; getJSONObject reads whatever is set when it is called.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMessageRequest extends BaseRequest {

	private static final long serialVersionUID = 8157763752581847456L;
	public String TransID;
	public String FeeID;
	public int Fee;
	public int PayAccount;
	public String OldPayTransID;

	public String getTransID() {
		return TransID;
	}

	public void setTransID(String transID) {
		TransID = transID;
	}

	public String getFeeID() {
		return FeeID;
	}

	public void setFeeID(String feeID) {
		FeeID = feeID;
	}

	public int getFee() {
		return Fee;
	}

	public void setFee(int fee) {
		Fee = fee;
	}

	public int getPayAccount() {
		return PayAccount;
	}

	public void setPayAccount(int payAccount) {
		PayAccount = payAccount;
	}

	public String getOldPayTransID() {
		return OldPayTransID;
	}

	public void setOldPayTransID(String oldPayTransID) {
		OldPayTransID = oldPayTransID;
	}

	public PayMessageRequest() {
		super();
		CommandID = 513;
	}

	public PayMessageRequest(String transID, String feeID, int fee,
			int payAccount, String oldPayTransID) {
		super();
		CommandID = 513;
		TransID = transID;
		FeeID = feeID;
		Fee = fee;
		PayAccount = payAccount;
		OldPayTransID = oldPayTransID;
	}

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		if (!TextUtils.isEmpty(TransID)) {
			json.put("TransID", TransID);
		}

		if (!TextUtils.isEmpty(FeeID)) {
			json.put("FeeID", FeeID);
		}

		// Written only when non-empty, so a request with null or "" here sends no OldPayTransID
		// key at all rather than an empty value.
		if (!TextUtils.isEmpty(OldPayTransID)) {
			json.put("OldPayTransID", OldPayTransID);
		}

		// Always sent, even when never set, in which case both go out as 0.
		json.put("Fee", Fee);
		json.put("PayAccount", PayAccount);
		return json;
	}

}

/*
 * Carries a payment outcome for command 259. Its fields can be set through the public fields, the
 * setters or the eight-argument constructor, and getJSONObject reads them at call time. The five
 * string identifiers are included only when non-empty, while Price, PayAccount and PayResult are
 * always present.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayConfirmMessageRequest extends BaseRequest {
	private static final long serialVersionUID = 5437044696810327603L;

	public String FeeID;
	public String TransID;
	public String PayTransID;
	public String ACID;
	public String CPOrderID;
	public int Price;
	public int PayAccount;
	public int PayResult;

	public String getFeeID() {
		return FeeID;
	}

	public void setFeeID(String FeeID) {
		this.FeeID = FeeID;
	}

	public String getTransID() {
		return TransID;
	}

	public void setTransID(String TransID) {
		this.TransID = TransID;
	}

	public String getPayTransID() {
		return PayTransID;
	}

	public void setPayTransID(String PayTransID) {
		this.PayTransID = PayTransID;
	}

	public String getACID() {
		return ACID;
	}

	public void setACID(String ACID) {
		this.ACID = ACID;
	}

	public String getCPOrderID() {
		return CPOrderID;
	}

	public void setCPOrderID(String CPOrderID) {
		this.CPOrderID = CPOrderID;
	}

	public int getPrice() {
		return Price;
	}

	public void setPrice(int Price) {
		this.Price = Price;
	}

	public int getPayAccount() {
		return PayAccount;
	}

	public void setPayAccount(int PayAccount) {
		this.PayAccount = PayAccount;
	}

	public int getPayResult() {
		return PayResult;
	}

	public void setPayResult(int PayResult) {
		this.PayResult = PayResult;
	}

	public PayConfirmMessageRequest() {
		super();
		CommandID = 259;
	}

	/**
	 * Argument order matters here: Price, PayAccount and PayResult are all int, so swapping two of
	 * them still compiles and sends the wrong values.
	 */
	public PayConfirmMessageRequest(String FeeID, String TransID,
			String PayTransID, String ACID, String CPOrderID, int Price,
			int PayAccount, int PayResult) {
		super();
		CommandID = 259;

		this.FeeID = FeeID;
		this.TransID = TransID;
		this.PayTransID = PayTransID;
		this.ACID = ACID;
		this.CPOrderID = CPOrderID;
		this.Price = Price;
		this.PayAccount = PayAccount;
		this.PayResult = PayResult;
	}

	@Override
	public JSONObject getJSONObject() throws JSONException {
		// A fresh object is built on each call, so two calls return independent snapshots of the
		// field values at each moment.
		JSONObject json = new JSONObject();

		if (!TextUtils.isEmpty(FeeID)) {
			json.put("FeeID", FeeID);
		}

		if (!TextUtils.isEmpty(TransID)) {
			json.put("TransID", TransID);
		}

		if (!TextUtils.isEmpty(PayTransID)) {
			json.put("PayTransID", PayTransID);
		}

		if (!TextUtils.isEmpty(ACID)) {
			json.put("ACID", ACID);
		}

		if (!TextUtils.isEmpty(CPOrderID)) {
			json.put("CPOrderID", CPOrderID);
		}

		// Ints cannot be null, so these three keys cannot be omitted, and a request built with the
		// no-arg constructor sends 0 for each.
		json.put("Price", Price);

		json.put("PayAccount", PayAccount);

		json.put("PayResult", PayResult);

		return json;
	}

}

/*
 * Collects the pricing parameters of a purchase for command 258 and serialises them in
 * getJSONObject: ware id, charge point, quantity, price, order id, signature, cache count and
 * related ids. All fields are private, so callers use the ten-argument constructor or the setters.
 * NotifyUrl has no constructor parameter and gets its value only from its setter. Some keys are
 * written unconditionally and others only when non-empty, so the key set varies per request.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.PayStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PricingMessageRequest extends BaseRequest {
	private static final long serialVersionUID = -5581516243355675245L;

	private String WaresID;
	private int ChargePoint;
	private int Quantity;
	private int Price;
	private String CPOrderID;
	private String AppSign;
	private int CacheAuthTimes;
	/**
	 * Defaults to "" rather than null, so a request built with the no-arg constructor still sends
	 * an "ACID" key with an empty value.
	 */
	private String ACID = "";

	private String IMSI;
	private String NotifyUrl;
	private String CpPrivate;

	public PricingMessageRequest() {
		super();
		CommandID = 258;
	}

	/**
	 * Positional: exOrderId is stored as CPOrderID and appSign as AppSign, so callers must pass
	 * values in exactly this order.
	 */
	public PricingMessageRequest(String WaresID, int ChargePoint,
			int Quantity, int Price, String exOrderId, String appSign,
			int CacheAuthTimes, int KeyFlag, String acid, String imsi) {
		super();
		CommandID = 258;
		this.WaresID = WaresID;
		this.ChargePoint = ChargePoint;
		this.Quantity = Quantity;
		this.Price = Price;
		this.CPOrderID = exOrderId;
		this.AppSign = appSign;
		this.CacheAuthTimes = CacheAuthTimes;
		this.ACID = acid;
		this.IMSI = imsi;
		this.CpPrivate = CpPrivate;
	}

	public String getWaresID() {
		return WaresID;
	}

	public void setWaresID(String WaresID) {
		this.WaresID = WaresID;
	}

	public int getChargePoint() {
		return ChargePoint;
	}

	public void setChargePoint(int ChargePoint) {
		this.ChargePoint = ChargePoint;
	}

	public int getQuantity() {
		return Quantity;
	}

	public void setQuantity(int Quantity) {
		this.Quantity = Quantity;
	}

	public int getPrice() {
		return Price;
	}

	public void setPrice(int Price) {
		this.Price = Price;
	}

	public String getCPOrderID() {
		return CPOrderID;
	}

	public void setCPOrderID(String CPOrderID) {
		this.CPOrderID = CPOrderID;
	}

	public String getAppSign() {
		return AppSign;
	}

	public void setAppSign(String AppSign) {
		this.AppSign = AppSign;
	}

	public int getCacheAuthTimes() {
		return CacheAuthTimes;
	}

	public void setCacheAuthTimes(int CacheAuthTimes) {
		this.CacheAuthTimes = CacheAuthTimes;
	}

	public String getACID() {
		return ACID;
	}

	public void setACID(String aCID) {
		this.ACID = aCID;
	}

	public String getIMSI() {
		return IMSI;
	}

	public void setIMSI(String iMSI) {
		IMSI = iMSI;
	}

	public String getNotifyUrl() {
		return NotifyUrl;
	}

	public void setNotifyUrl(String NotifyUrl) {
		this.NotifyUrl = NotifyUrl;
	}

	public String getCpPrivate() {
		return CpPrivate;
	}

	public void setCpPrivate(String cpPrivate) {
		CpPrivate = cpPrivate;
	}

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		if (!TextUtils.isEmpty(WaresID)) {
			json.put("WaresID", WaresID);
		}

		json.put("ChargePoint", ChargePoint);
		json.put("Quantity", Quantity);
		json.put("Price", Price);
		// Put without an emptiness check, so the key is present even when the order id is an empty
		// string.
		json.put("CPOrderID", CPOrderID);

		// From here the optional strings are tested with PayStringUtils.isEmpty rather than
		// TextUtils.isEmpty, so that helper decides which of these keys are sent.
		if (!PayStringUtils.isEmpty(AppSign)) {
			json.put("AppSign", AppSign);
		}

		json.put("CacheAuthTimes", CacheAuthTimes);

		json.put("ACID", ACID);

		if (!PayStringUtils.isEmpty(IMSI)) {
			json.put("IMSI", IMSI);
		}
		if (!PayStringUtils.isEmpty(NotifyUrl)) {
			json.put("NotifyUrl", NotifyUrl);
		}
		if (!PayStringUtils.isEmpty(CpPrivate)) {
			json.put("CpPrivate", CpPrivate);
		}

		return json;
	}
}

/*
 * Decodes the reply to an order-status query. After the base parse, OrderStatus and Amount are
 * read only when RetCode is 0, while ErrorMsg is read whenever a body exists, whatever the code.
 */
package com.pelsanex.pay.mobile.message.respones;

import android.net.ParseException;

import org.json.JSONException;

public class QueryResultMessageResponse extends BaseResponse {

	private static final long serialVersionUID = -3269361847937412122L;
	/** 订单状态*/
	public int OrderStatus;
	/** 金额*/
	public int Amount;
	
	public String ErrorMsg;
	public QueryResultMessageResponse() {
		super();
		CommandID = 0x8208;
	}

	/**
	 * Builds a response directly from values; it does not set CommandID, so that field keeps
	 * whatever the base constructor gives it.
	 */
	public QueryResultMessageResponse(int orderStatus, int amount,String ErrorMsg) {
		this.OrderStatus = orderStatus;
		this.Amount = amount;
		this.ErrorMsg = ErrorMsg;
	}

	@Override
	public void parseJson(String json) throws JSONException, ParseException {
		super.parseJson(json);
		if (RetCode == 0) {
			if (mBodyJsonObject == null) {
				throw new ParseJsonException("body is null");
			}
			if (!mBodyJsonObject.isNull("OrderStatus")) {
				OrderStatus = mBodyJsonObject.getInt("OrderStatus");
			}
			if (!mBodyJsonObject.isNull("Amount")) {
				Amount = mBodyJsonObject.getInt("Amount");
			}
		}
		if (mBodyJsonObject != null && !mBodyJsonObject.isNull("ErrorMsg")) {
			ErrorMsg = mBodyJsonObject.getString("ErrorMsg");
		}
	}

	public int getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.OrderStatus = orderStatus;
	}

	public int getAmount() {
		return Amount;
	}

	public void setAmount(int amount) {
		this.Amount = amount;
	}
	public String getErrormsg(){
		return ErrorMsg;
	}	
	/**
	 * Overrides the base setter so the value lands in this class's ErrorMsg, which getErrormsg
	 * returns.
	 */
	@Override
	public void setErrorMsg(String errorMsg){
		ErrorMsg = errorMsg;
	}
	

}

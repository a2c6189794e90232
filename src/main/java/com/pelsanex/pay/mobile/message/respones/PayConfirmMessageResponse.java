/*
 * Reply to a payment confirmation. It only presets the command ID and relies on the header parse
 * in BaseResponse.
 */
package com.pelsanex.pay.mobile.message.respones;

/**
 * 类PayConfirmMessageResponse.java的实现描述：支付确认消息
 */
public class PayConfirmMessageResponse extends BaseResponse {

	private static final long serialVersionUID = 679674440983061073L;

	public PayConfirmMessageResponse() {
		CommandID = 33027;
	}
}

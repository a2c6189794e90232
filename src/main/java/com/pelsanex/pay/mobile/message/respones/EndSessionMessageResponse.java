/*
 * Reply to a session-closing request; it only presets the command ID and relies on the header
 * parse in BaseResponse.
 */
package com.pelsanex.pay.mobile.message.respones;

/**
 * 类EndSessionMessageResponse.java的实现描述：关闭消息返回类
 */
public class EndSessionMessageResponse extends BaseResponse {
	private static final long serialVersionUID = -239649913945496846L;

	public EndSessionMessageResponse() {
		CommandID = 32770;
	}
}

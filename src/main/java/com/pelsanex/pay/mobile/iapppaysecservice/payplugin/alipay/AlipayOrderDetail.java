package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

/**
 * 支付宝/财付通订单的商品信息
 */
public class AlipayOrderDetail {

	/** 商品名称 */
	public String subject;
	/** 商品描述 */
	public String body;
	/** 总金额（元，两位小数） */
	public String totalFee;
}

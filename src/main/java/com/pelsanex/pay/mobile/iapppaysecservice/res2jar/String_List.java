package com.pelsanex.pay.mobile.iapppaysecservice.res2jar;

/**
 * 界面文字表，由 ResourceLoader 按字段名反射读取；%1$s 等占位符由 ResourceLoader.getString 依次替换。
 */
public class String_List {

	public static String pay_network_unconnent = "网络连接失败，请检查网络设置后重试";
	public static String pay_paying = "正在支付，请稍候...";
	public static String pay_paying_confirm = "正在确认支付结果，请稍候...";
	public static String pay_shenzhoufu_paying = "正在提交充值卡支付，请稍候...";
	public static String pay_querying_payresult = "正在查询支付结果，请稍候...";
	public static String pay_query_payresult_time_out = "暂未查询到支付结果，是否继续查询？";
	public static String pay_tenpay_loading = "正在加载，请稍候...";
	/** %2$s 商品金额，%3$s 附加说明，%4$s 手续费 */
	public static String pay_charge_rate_msg = "使用该支付方式需支付手续费%4$s，商品金额%2$s%3$s，是否继续支付？";
	public static String aipay_not_enough = "余额不足，请充值后再支付";
	public static String pay_no_tip = "不再提醒";
	public static String pay_btn_sure = "确定";
	public static String pay_btn_cancel = "取消";
}

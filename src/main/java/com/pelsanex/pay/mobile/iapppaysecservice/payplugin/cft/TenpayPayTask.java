package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.cft;

import android.app.Activity;
import android.content.Intent;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.PageCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQuerier;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.OrderPayTask;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayResultCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.AlipayOrderDetail;

/**
 * 财付通支付：向网关下单（547），把订单（应答中的 PayInfo 与商户号 bargainor_id）交给财付通服务应用，
 * 再向网关查询这笔支付的结果（520）。
 * 第三个参数（调用方总是传 false）不被读取。结果经 onTenpayResult(t, payTransId) 返回：t 为空表示成功，
 * 否则 t 是结果码，payTransId 是本次的支付流水号。
 */
public abstract class TenpayPayTask extends OrderPayTask {

	public static final String TENPAY_SERVICE_PACKAGE = "com.tenpay.android.service";

	public TenpayPayTask(Activity activity, AlipayOrderDetail orderDetail,
			boolean reserved, int price, String transId, String feeId,
			int payAccount) {
		super(activity, orderDetail, reserved, price, transId, feeId, payAccount);
	}

	public abstract void onTenpayResult(String t, String payTransId);

	public void startTenpay() {
		order();
	}

	@Override
	protected void onOrder(String payInfo) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(
				TENPAY_SERVICE_PACKAGE);
		if (intent == null) {
			onTenpayResult(PayResultCallback.CODE_2, payTransId);
			return;
		}
		intent.putExtra("token_id", payInfo);
		intent.putExtra("bargainor_id", PayConfigHelper.getInstance(activity)
				.getTenPayBargainorId());
		intent.putExtra("order_desc", orderDetail.subject);
		intent.putExtra("total_fee", orderDetail.totalFee);
		activity.startActivity(intent);

		new PayResultQuerier(activity).queryPayResultWithDialog(false,
				payAccount, payTransId, true, new PageCallback() {
					@Override
					public void onPageEvent() {
						onTenpayResult("", payTransId);
					}
				});
	}
}

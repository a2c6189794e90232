package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.app.Activity;

import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.OrderPayTask;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayResultCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

/**
 * 支付宝支付：向网关下单（547），把订单的支付页面（应答中的 PayInfo）在 AliPayWebViewDialog 中打开，
 * 页面跳到回调地址（ali_wappay_callback_url）即支付完成。
 * 第三个参数（调用方总是传 false）不被读取。结果经 onAlipayResult(t, payTransId) 返回：t 为空表示成功，否则 t 是结果码，payTransId 是本次的支付流水号。
 */
public abstract class AlipayPayTask extends OrderPayTask {

	public AlipayPayTask(Activity activity, AlipayOrderDetail orderDetail,
			boolean reserved, int price, String transId, String feeId,
			int payAccount) {
		super(activity, orderDetail, reserved, price, transId, feeId, payAccount);
	}

	public abstract void onAlipayResult(String t, String payTransId);

	public void startAlipay() {
		order();
	}

	@Override
	protected void onOrder(String payUrl) {
		AliPayWebViewDialog dialog = new AliPayWebViewDialog(activity, payUrl);
		dialog.SetCallBackUrl(PayConfigHelper.getInstance(activity)
				.getAliPayConfig().wapCallbackUrl);
		dialog.SetPayCallback(new AliPayWebViewDialog.AliPayCallback() {
			@Override
			public void onPaySuccess() {
				onAlipayResult("", payTransId);
			}

			@Override
			public void onPayCancel() {
				onAlipayResult(PayResultCallback.CODE_3, payTransId);
			}

			@Override
			public void onPayError(String error) {
				Logger.e("alipay page error: " + error);
				onAlipayResult(PayResultCallback.CODE_2, payTransId);
			}
		});
		try {
			dialog.show();
		} catch (Throwable e) {
		}
	}
}

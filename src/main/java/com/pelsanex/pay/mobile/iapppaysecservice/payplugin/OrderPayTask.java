package com.pelsanex.pay.mobile.iapppaysecservice.payplugin;

import android.app.Activity;
import android.text.TextUtils;

import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.DataCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayOrderHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQuerier;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.AlipayOrderDetail;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.message.request.OrderMsgRequest;
import com.pelsanex.pay.mobile.message.respones.OrderMsgResponse;

/**
 * 外部支付（支付宝、财付通）的下单：向网关下单（547），把应答中的 PayInfo 交给 onOrder。
 * 构造的第三个参数（调用方总是传 false）不被读取。
 */
public abstract class OrderPayTask {

	protected Activity activity;
	protected AlipayOrderDetail orderDetail;
	protected int price;
	protected String transId;
	protected String feeId;
	protected int payAccount;

	protected String payTransId = "";

	protected OrderPayTask(Activity activity, AlipayOrderDetail orderDetail,
			boolean reserved, int price, String transId, String feeId,
			int payAccount) {
		this.activity = activity;
		this.orderDetail = orderDetail;
		this.price = price;
		this.transId = transId;
		this.feeId = feeId;
		this.payAccount = payAccount;
	}

	/** 得到订单后打开支付页面或应用。 */
	protected abstract void onOrder(String payInfo);

	protected void order() {
		OrderMsgRequest request = new OrderMsgRequest();
		request.TransID = transId;
		request.Fee = price;
		request.OrderDesc = orderDetail.subject;
		request.PayAccount = payAccount;
		if (TextUtils.isEmpty(feeId)) {
			// 充值：没有计费点
			request.Denomination = price;
		} else {
			request.FeeID = feeId;
			request.OldPayTransID = PayResultQuerier.unfinishedPayTransId;
		}

		new PayOrderHelper().createOrder(activity, request, new DataCallback() {
			@Override
			public void onData(Object object) {
				OrderMsgResponse resp = (OrderMsgResponse) object;
				payTransId = resp.PayTransID;
				PayOrderHelper.lastPayTransId = payTransId;
				Logger.trace(getClass().getSimpleName(), "order()", "order " + payTransId);
				onOrder(resp.PayInfo);
			}
		});
	}
}

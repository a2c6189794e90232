/*
 * Parses the payment result string carried by a Message, takes the status code between
 * "statecode={" and "};order_no=", and acts on it. Status "0" starts a result query with a dialog.
 * Statuses "1" and "2" mark the last transaction as unfinished for non-charge payments, then
 * resumeOrder chooses between the failure page and a result query. Statuses "3" to "6" and "9632"
 * only mark the transaction as unfinished, in a static field of PayResultQuerier that is copied
 * from PayOrderHelper.lastPayTransId.
 */
package com.pelsanex.pay.mobile.iapppaysecservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.android.pay.util.LogUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PageCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CashdeskTab;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayOrderHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQuerier;
import com.pelsanex.plat.MyApplication;

/**
 * Uses the implicit no-argument Handler constructor, so messages are handled on the looper of the
 * thread that creates this handler.
 */
public class PayResultHandler extends Handler {
	protected static final int MSG_FIRST = 1;
	protected static final int MSG_SECOND = 2;
	protected static final int MSG_THIRD = 3;

	public PayResultHandler(CashdeskTab tab,boolean isCharge,int paytypeAccount,
			PageCallback callBack) {
		this.tab = tab;
		// The tab's host activity is the context for the toast and the result querier; the tab
		// itself is kept so resumeOrder can show the failure page.
		this.mContext = tab.hostActivity ;
		this.isCharge = isCharge;
		this.payType = paytypeAccount;
		this.callBack = callBack;
	}

	private boolean isCharge;

	private int payType;

	private CashdeskTab tab;

	private PageCallback callBack;
	
	private Activity mContext;

	@Override
	public void handleMessage(Message msg) {
		String tradeStatus = "statecode={";
		try {
			String payResult = msg.obj.toString();

			LogUtil.d("pay result string = " + payResult);
				
			// 截取 "statecode={" 与 "};order_no=" 之间的状态码
			int imemoStart = payResult.indexOf("statecode=");
			// Adds the 11 characters of "statecode={" so the start skips the opening brace; for
			// "statecode={0};order_no=123" the start is 0+11=11, the end is 12 and the code is
			// "0".
			imemoStart += tradeStatus.length();

			int imemoEnd = payResult.indexOf("};order_no=");
			// If "};order_no=" is absent, indexOf returns -1 and substring throws, which lands in
			// the catch block and shows the failure toast.
			tradeStatus = payResult.substring(imemoStart, imemoEnd);
			
			// Any code other than the eight listed matches no branch, so nothing happens and no
			// toast is shown.
			if("0".equals(tradeStatus)) {
				dealTradeStatus("0");
			}else if("1".equals(tradeStatus)) {
				dealTradeStatus("1");
			} else if("2".equals(tradeStatus)) {
				dealTradeStatus("2");
			}else if("3".equals(tradeStatus)) {
				dealTradeStatus("3");
			}else if("4".equals(tradeStatus)) {
				dealTradeStatus("4");
			}else if("5".equals(tradeStatus)) {
				dealTradeStatus("5");
			}else if("6".equals(tradeStatus)) {
				dealTradeStatus("6");
			}else if("9632".equals(tradeStatus)) {
				dealTradeStatus("9632");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Charge flows leave unfinishedPayTransId untouched; only non-charge payments record
			// the last transaction before the failure toast.
			if(!isCharge){
			 	PayResultQuerier.unfinishedPayTransId=PayOrderHelper.lastPayTransId;
			}
			showToast("支付失败");
		}
	}

	/**
	 * 处理订单状态
	 * 
	 * @param tradeStatus
	 */
	private void dealTradeStatus(String tradeStatus) {
		if ("0".equals(tradeStatus)) { // 支付成功，到查询页面
			new PayResultQuerier(mContext).queryPayResultWithDialog(isCharge,
					payType, PayOrderHelper.lastPayTransId, true, callBack);
		} else if ("1".equals(tradeStatus)) { // 支付失败!
			if (!isCharge) {
				PayResultQuerier.unfinishedPayTransId = PayOrderHelper.lastPayTransId;
			}
			resumeOrder();
		} else if ("2".equals(tradeStatus)) {
			if (!isCharge) {
				PayResultQuerier.unfinishedPayTransId = PayOrderHelper.lastPayTransId;
			}
			resumeOrder();
		} else if ("3".equals(tradeStatus)) {
			if (!isCharge) {
				PayResultQuerier.unfinishedPayTransId = PayOrderHelper.lastPayTransId;
			}
		} else if ("4".equals(tradeStatus)) {
			if (!isCharge) {
				PayResultQuerier.unfinishedPayTransId = PayOrderHelper.lastPayTransId;
			}
		} else if ("5".equals(tradeStatus)) {
			if (!isCharge) {
				PayResultQuerier.unfinishedPayTransId = PayOrderHelper.lastPayTransId;
			}
		} else if ("6".equals(tradeStatus)) {
			if (!isCharge) {
				PayResultQuerier.unfinishedPayTransId = PayOrderHelper.lastPayTransId;
			}
		} else if ("9632".equals(tradeStatus)) {
			if (!isCharge) {
				PayResultQuerier.unfinishedPayTransId = PayOrderHelper.lastPayTransId;
			}
		}
	}

	/**
	 * 恢复订单
	 */
	private void resumeOrder() {
		boolean isSync = false;
		// A syncflag of 0 on the application singleton counts as synchronous mode; any other value
		// does not.
		if (MyApplication.getInstance().syncflag == 0) {
			isSync = true;
		} else {
			isSync = false;
		}
		// A non-charge payment outside synchronous mode goes straight to the failure page; a
		// charge, or any payment in synchronous mode, queries the server result instead.
		if (!isCharge && !isSync) {
			tab.cashdeskActivity.showPayFailed();
		} else {
			new PayResultQuerier(mContext).queryPayResultWithDialog(isCharge,
					payType, PayOrderHelper.lastPayTransId, true, callBack);
		}
	}

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}

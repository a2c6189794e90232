/*
 * Turns the payment SDK's reply message into a result code for the abstract onResult, which
 * subclasses implement. The StateHandler inner class receives the message and cuts out its status
 * code. It reports that code to one of two statistics collectors, chosen by SDKApi.mEntryType, and
 * maps it to a result. It then dismisses the loading dialog on the UI thread. When a fee ID is
 * set, the order number stays in PayResultQuerier.unfinishedPayTransId unless the payment is
 * confirmed.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.ebpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQuerier;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayResultCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.AlipayOrderDetail;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.statistics.EventReporter;
import com.pelsanex.statistics.EventStatistics;

import java.io.UnsupportedEncodingException;

public abstract class PayHandler extends Handler implements
		PayResultCallback {

	public static final int ACTION_ONE = 1;
	public static final int ACTION_TWO = 2;

	private IPayLoadingDialog loadingDialog = null;

	private Activity activity;
	private String orderNo;

	private String feeId;

	public PayHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Of these arguments, only the activity, transID (kept as the order number) and feeId are
	 * stored.
	 */
	public PayHandler(Activity activity, String access_token, int cardType,
                      AlipayOrderDetail productDetail, boolean isCharge, int price,
                      String transID, String feeId) {
		this.activity = activity;
		this.orderNo = transID;
		this.feeId = feeId;
	}

	@Override
	public abstract void onResult(String result);

	/**
	 * Encodes to UTF-8 and back twice, then to GBK and back, so characters GBK cannot hold come
	 * back as the encoder's replacement character; an unsupported charset gives an empty string,
	 * and a null input throws.
	 */
	public static String convertToGbk(String t) {
		String str = "";
		try {
			String temp = new String(t.getBytes("UTF-8"), "UTF-8");
			String t_utf8 = new String(temp.getBytes("UTF-8"), "UTF-8");
			str = new String(t_utf8.getBytes("GBK"), "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return str;
	}

	public static byte[] encodeUtf8(String s) {
		int sublen = s.length();
		// A char below 0x80 takes one byte and any other char takes three, so three bytes per char
		// is the most the buffer can need; "ab中" writes 61 62 E4 B8 AD, and the 9-byte buffer is
		// trimmed to 5.
		int maxlen = sublen * 3;
		byte[] bytes = new byte[maxlen];
		int bytelen = 0;
		for (int i = 0; i < sublen; i++) {
			int c = s.charAt(i);
			if (c < 0x80 && c >= 0) {
				bytes[bytelen++] = (byte) c;
			} else {
				bytes[bytelen++] = (byte) (0xe0 | (c >> 12));
				bytes[bytelen++] = (byte) (0x80 | ((c >> 6) & 0x3f));
				bytes[bytelen++] = (byte) (0x80 | (c & 0x3f));
			}
		}
		if (bytelen < maxlen) {
			byte[] bytes2 = new byte[bytelen];
			System.arraycopy(bytes, 0, bytes2, 0, bytelen);
			bytes = bytes2;
		}
		return bytes;
	}

	/**
	 * Reads the channel entry from the application's manifest meta-data and returns an empty
	 * string when the package is not found.
	 */
	public String getChannel() {
		String ret = "";
		try {
			ApplicationInfo info = this.activity.getPackageManager()
					.getApplicationInfo(this.activity.getPackageName(),
							PackageManager.GET_META_DATA);
			ret = info.metaData.getString("BaiduMobAd_CHANNEL");
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return ret;
	}

	@SuppressLint("HandlerLeak")
	class StateHandler extends Handler {
		protected static final int MSG_ONE = 1;
		protected static final int MSG_TWO = 2;
		protected static final int MSG_THREE = 3;

		@Override
		public void handleMessage(Message msg) {

			String status = "statecode={";

			try {
				// The order is marked unfinished before any parsing, so every early exit,
				// including an exception, leaves it set.
				if (!TextUtils.isEmpty(feeId)) {
					PayResultQuerier.unfinishedPayTransId = orderNo;
				}

				if (msg.obj == null) {
					if (SDKApi.mEntryType == 1) {
						EventReporter.getInstance(activity).addEvent(2101,
								"error");
					} else {
						EventStatistics.getInstance(activity).addEvent(2505,
								"error");
					}
					onResult("02");
					return;
				}
				String res = msg.obj.toString();
				Logger.log("PayHandler", "handleMessage", "PayHandler msg:" + res);
				// 截取 statecode={ 与 };order_no= 之间的状态码
				int start = res.indexOf("statecode=") + status.length();
				int end = res.indexOf("};order_no=");
				status = res.substring(start, end);
				if (SDKApi.mEntryType == 1) {
					EventReporter.getInstance(activity).addEvent(2101, status);
				} else {
					EventStatistics.getInstance(activity).addEvent(2505, status);
				}
				// Status 0 yields "0" only when EbPayResultParser.getPayState also returns 2, and
				// only that path clears the unfinished order; otherwise it yields "01". Statuses 1
				// to 6 pass through unchanged, and any other status becomes "02".
				if (status.equals("0")) {
					if (EbPayResultParser.getPayState(res) == 2) {
						if (!TextUtils.isEmpty(feeId)) {
							PayResultQuerier.unfinishedPayTransId = "";
						}
						onResult("0");
					} else {
						onResult("01");
					}
				} else if (status.equals("1")) {
					onResult(status);
				} else if (status.equals("2")) {
					onResult(status);
				} else if (status.equals("3")) {
					onResult(status);
				} else if (status.equals("4")) {
					onResult(status);
				} else if (status.equals("5")) {
					onResult(status);
				} else if (status.equals("6")) {
					onResult(status);
				} else {
					onResult("02");
				}
			} catch (Exception e) {
				onResult("02");
				e.printStackTrace();
			}

			finally{
				// The finally block runs even after the early return on a null message, so the
				// dialog is dismissed on every path.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (loadingDialog != null) {
							try {
								loadingDialog.dismiss();
							} catch (Throwable e) {
								;
							}
							loadingDialog = null;
						}
					}
				});
			}
		}

	}
}

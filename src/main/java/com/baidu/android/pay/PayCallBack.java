package com.baidu.android.pay;

/**
 * What the client of EbpayPayer hears from the pay service while a payment runs.
 */
public interface PayCallBack {

    void onPayResult(boolean isSucceeded, String content);

    boolean isHideLoadingDialog();
}

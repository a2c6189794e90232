package com.baidu.android.pay.model;

/**
 * Reply of a balance payment.
 */
public class BalancePayResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public BalancePayResult content;
}

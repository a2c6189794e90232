package com.baidu.android.pay.model;

/**
 * Reply of a bank-card payment, and of the pay-password repair.
 */
public class FastPayResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public FastPayResult content;
}

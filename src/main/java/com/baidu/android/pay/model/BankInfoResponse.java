package com.baidu.android.pay.model;

/**
 * Reply of the bank lookup by card number.
 */
public class BankInfoResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public BankInfo content;
}

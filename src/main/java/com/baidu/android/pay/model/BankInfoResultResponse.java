package com.baidu.android.pay.model;

/**
 * Reply of the supported-bank list.
 */
public class BankInfoResultResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public BankInfoResult content;
}

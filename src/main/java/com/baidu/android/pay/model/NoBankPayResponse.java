package com.baidu.android.pay.model;

/**
 * Reply of a prepaid-card or SMS payment.
 */
public class NoBankPayResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public NoBankPayResult content;
}

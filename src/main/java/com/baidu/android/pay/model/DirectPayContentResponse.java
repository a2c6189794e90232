package com.baidu.android.pay.model;

/**
 * Reply of the direct-pay order request (android_direct).
 */
public class DirectPayContentResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public DirectPayContent content;
}

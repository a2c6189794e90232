package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * Reply of the state poll of a prepaid-card or SMS payment.
 */
public class NoEasyResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public PayState content;

    public static class PayState implements Serializable {
        private static final long serialVersionUID = 1L;

        public String notify;
    }
}

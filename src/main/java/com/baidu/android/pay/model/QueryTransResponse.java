package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * Reply of the trans-state poll of a card payment.
 */
public class QueryTransResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public TransState content;

    public static class TransState implements Serializable {
        private static final long serialVersionUID = 1L;

        /** "0" when the payment is done. */
        public String trans_state;
        public String notify;
    }
}

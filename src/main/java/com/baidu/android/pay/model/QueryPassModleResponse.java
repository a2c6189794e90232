package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * Reply of the pay-password query.
 */
public class QueryPassModleResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public PassMode content;

    public static class PassMode implements Serializable {
        private static final long serialVersionUID = 1L;

        /** "0" when no pay password has been set. */
        public String paypass;
    }
}

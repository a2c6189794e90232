package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * What a finished payment reports to its caller besides the state code.
 */
public class PayStateContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public String notify;
    public String order_no;
}

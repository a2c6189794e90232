package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * The order and bank numbers with which the trans state of a card payment is polled.
 */
public class FastPayResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public String order_no;
    public String bank_no;
}

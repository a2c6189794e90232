package com.baidu.android.pay.model;

import java.io.Serializable;

public class BalancePayResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public String notify;
    public String order_no;
}

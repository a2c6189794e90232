package com.baidu.android.pay.model;

import java.io.Serializable;

public class BankInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String bankname;
    public String bankcode;
    /** 0 unknown, 1 credit card, 2 debit card. */
    public int cardtype;
    public String logourl;
}

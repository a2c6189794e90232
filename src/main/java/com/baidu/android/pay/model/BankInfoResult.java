package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * The supported banks, per card kind.
 */
public class BankInfoResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public BankInfo[] credit;
    public BankInfo[] debit;
    public BankInfo[] unionpay;
}

package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * The pay modes of a direct-pay order; a mode the order does not offer stays null.
 */
public class DirectPayPay implements Serializable {
    private static final long serialVersionUID = 1L;

    public Balance balance;
    public EasyPay easypay;
    public NoBankMode pcard;
    public NoBankMode yxcard;
    public NoBankMode nobanksms;

    public static class Balance implements Serializable {
        private static final long serialVersionUID = 1L;

        public String total_amount;
        public String balance_amount;
        public DirectPayPostInfo post_info;
    }

    public static class EasyPay implements Serializable {
        private static final long serialVersionUID = 1L;

        public String total_amount;
        public DirectPayPostInfo post_info;
        public BondCard[] bind_card_arr;
    }
}

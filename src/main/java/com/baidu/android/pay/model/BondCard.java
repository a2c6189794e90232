package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * A card bound to the wallet account, as listed in easypay.bind_card_arr.
 */
public class BondCard implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 1 credit card, 2 debit card. */
    public int card_type;
    public String mobile;
    public String account_no;
    public String bank_code;
    public String bank_name;
    public String bank_url;
}

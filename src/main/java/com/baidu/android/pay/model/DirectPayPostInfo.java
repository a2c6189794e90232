package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * The signed form fields of a pay mode, sent back unchanged with the payment request.
 */
public class DirectPayPostInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String reqip;
    public String post_noise_value;
    public String sign;
    public String buyer_login_name;
    public String buyer_user_id;
    public String pay_type;
    public String service;
    public String ret_url;
    public long amount;
    public int count;
    public String trans_need_to_pay;
    public long every_amount_tpl;
    public String every_order_no;
    public String first_sp_id_tpl;
    public String first_seller_login_name;
    public String first_seller_user_id;
    public String mobile_lock_idt;
    public long mobile_amount;
    public String noise_value;
    public int recv_type;
    public long deposit_amount;
}

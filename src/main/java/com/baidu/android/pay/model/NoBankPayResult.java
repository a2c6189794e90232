package com.baidu.android.pay.model;

import java.io.Serializable;

public class NoBankPayResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Token with which the payment state is polled. */
    public String checkno;
    /** SMS payment: the number the SMS goes to. */
    public String num;
    /** SMS payment: the text of the SMS. */
    public String content;
}

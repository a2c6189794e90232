package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * The order as the pay screens show it on the result page.
 */
public class SimpleOrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mGoodsName;
    public String mSPName;
    /** In fen. */
    public String mPrice;
    public String mOrderNo;
}

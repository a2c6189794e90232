package com.baidu.android.pay.model;

/**
 * The result string handed to the caller of a payment. Its form is
 * "statecode={N};order_no={...};notify={...}": the caller cuts the code out from between
 * "statecode={" and "};order_no=", and reads each value between its braces. A missing value is
 * left empty.
 */
public class PayStateModle {

    private int statecode;
    private PayStateContent content;

    public void setStatecode(int statecode) {
        this.statecode = statecode;
    }

    public void setContent(PayStateContent content) {
        this.content = content;
    }

    @Override
    public String toString() {
        String orderNo = null;
        String notify = null;
        if (content != null) {
            orderNo = content.order_no;
            notify = content.notify;
        }
        return "statecode={" + statecode + "};order_no={" + (orderNo == null ? "" : orderNo)
                + "};notify={" + (notify == null ? "" : notify) + "}";
    }
}

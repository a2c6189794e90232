// Stand-in for the UnionPay payment plugin's order model (com.unionpay.uppay.PayData): the pay
// options, the options saved from earlier payments, and the one picked.
package com.unionpay.uppay;

import java.util.ArrayList;
import java.util.List;

public class PayData {

    public List<String> options = new ArrayList<String>();
    public List<String> savedOptions = new ArrayList<String>();
    public int selectedIndex = -1;
}

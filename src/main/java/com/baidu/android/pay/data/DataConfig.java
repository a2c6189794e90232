/*
 * A lazily created singleton that maps the carrier codes 6001, 6002 and 6003 to full and short
 * Chinese carrier names. getInstance is synchronized, so concurrent first calls still share one
 * instance. Lookups for any other code return null.
 */
package com.baidu.android.pay.data;

import android.annotation.SuppressLint;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public final class DataConfig {

    private static final int CHINA_MOBILE = 6001;
    private static final int CHINA_UNINCOM = 6002;
    private static final int CHINA_TELECOM = 6003;

    /**
     * Full names; Operator.init reads these when the server gives an operator no name.
     */
    HashMap<Integer, String> operators;
    HashMap<Integer, String> simpleoperators;

    private static DataConfig instance;

    private DataConfig() {
        operators = new HashMap<Integer, String>();
        operators.put(CHINA_MOBILE, "中国移动");
        operators.put(CHINA_UNINCOM, "中国联通");
        operators.put(CHINA_TELECOM, "中国电信");

        simpleoperators = new HashMap<Integer, String>();
        simpleoperators.put(CHINA_MOBILE, "移动");
        simpleoperators.put(CHINA_UNINCOM, "联通");
        simpleoperators.put(CHINA_TELECOM, "电信");
    }

    public synchronized static DataConfig getInstance() {
        if (instance == null) {
            instance = new DataConfig();
        }
        return instance;
    }

    public String getOperatorNameByType(int type) {
        return operators.get(type);
    }

    public String getOperatorSimpleNameByType(int type) {
        return simpleoperators.get(type);
    }
}

/*
 * Describes one payment method: an account code, its description, a fee rate kept as text, lower
 * and upper limits, and extra account info. parseJson fills these from a JSON object in place and
 * returns the same instance. Fields whose keys are missing or null keep their earlier values.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonObjectParser;
import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 支付方式属性
 */
public class ChargetypeSchema implements JsonObjectParser<ChargetypeSchema>, Serializable {

    /**
     * @Description 序列号
     */
    private static final long serialVersionUID = 4651852573320459973L;

    public int PayAccount;

    public String PayAccountDesc;

    /**
     * Kept as a String, so parseJson does no numeric check on the rate.
     */
    public String FeeRate;

    public int upperlimit;

    public int lowerlimit;
    
    public String payAccountInfo;

    @Override
    public ChargetypeSchema parseJson(JSONObject json) throws JSONException, ParseJsonException {
        // A null object is rejected with ParseJsonException before any field changes.
        if (json == null) {
            throw new ParseJsonException("JSONObject is null");
        }

        // getInt accepts a JSON number or numeric string and throws JSONException for anything
        // else, which stops parsing with the earlier fields already set.
        if (!json.isNull("PayAccount")) {
            PayAccount = json.getInt("PayAccount");
        }

        if (!json.isNull("PayAccountDesc")) {
            PayAccountDesc = json.getString("PayAccountDesc");
        }

        if (!json.isNull("FeeRate")) {
            FeeRate = json.getString("FeeRate");
        }

        // A fractional limit such as 99.9 becomes 99, because getInt truncates toward zero.
        if (!json.isNull("upperlimit")) {
            upperlimit = json.getInt("upperlimit");
        }

        if (!json.isNull("lowerlimit")) {
            lowerlimit = json.getInt("lowerlimit");
        }

        // payAccountInfo is read here, but it has no getter or setter and is left out of toString.
        if (!json.isNull("payAccountInfo")) {
            payAccountInfo = json.getString("payAccountInfo");
        }

        return this;
    }

    @Override
    public String toString() {
        return "PayAccount:" + PayAccount + " " + "PayAccountDesc:" + PayAccountDesc + " " + "FeeRate:" + FeeRate + " "
                + "upperlimit:" + upperlimit + " " + "lowerlimit:" + lowerlimit;
    }

    public int getPayAccount() {
        return PayAccount;
    }

    public void setPayAccount(int payAccount) {
        PayAccount = payAccount;
    }

    public String getPayAccountDesc() {
        return PayAccountDesc;
    }

    public void setPayAccountDesc(String payAccountDesc) {
        PayAccountDesc = payAccountDesc;
    }

    public String getFeeRate() {
        return FeeRate;
    }

    public void setFeeRate(String feeRate) {
        FeeRate = feeRate;
    }

    public int getUpperlimit() {
        return upperlimit;
    }

    public void setUpperlimit(int upperlimit) {
        this.upperlimit = upperlimit;
    }

    public int getLowerlimit() {
        return lowerlimit;
    }

    public void setLowerlimit(int lowerlimit) {
        this.lowerlimit = lowerlimit;
    }
}

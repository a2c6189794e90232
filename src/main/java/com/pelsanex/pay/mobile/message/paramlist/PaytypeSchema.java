/*
 * Describes one payment channel offer. parseJson fills the channel code, description, amount,
 * discount, split and primary flags and extra info from a JSON object. The static helpers check a
 * channel code against two fixed arrays, one for paying and one for charging, and the integer
 * constants are the codes used by those arrays and by PayAccount. createPaytypeSchema builds a
 * default entry with code 0 and a discount of 100.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonObjectParser;
import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytypeSchema implements JsonObjectParser<PaytypeSchema>,
        Serializable
{
    
    /** 序列化id */
    private static final long serialVersionUID = -7657037072264915294L;
    /** 跟用户绑定的支付方式 */
    public final static int PAY_ACCOUNT_MORE = 0;
    /** 支付宝支付 */
    public final static int PAY_ACCOUNT_ALIPAY = 1;
    /** 支付宝浏览器支付 */
    public final static int PAY_ACCOUNT_ALIPAY_WAP = 24;
    /** 神州付支付 */
    public final static int PAY_ACCOUNT_SHENZHOUFU = 2;
    /** 应用豆 */
    public final static int PAY_ACCOUNT_YINGYONGDOU = 7;
    /**
     * 账户余额支付
     */
    public final static int PAY_ACCOUNT_BFB_YUE_V2 = 23;
    /** 电卡话费 */
    public final static int PAY_ACCOUNT_DIANKA = 8;
    /** 财付通Android客户端支付 */
    public final static int PAY_ACCOUNT_CAIFUTONG_CLIENT = 9;
    public final static int PAY_ACCOUNT_HUAFEI_V2 = 19;
    public final static int Pay_ACCOUNT_FAST_DEPOSTPAY = 17;
    public final static int Pay_ACCOUNT_FAST_XINYONGPAY = 18;
    /** 银联 */
    public final static int PAY_ACCOUNT_YINLIAN = 25;
    /** 所有支付渠道保存的数组 */
    public final static int[] ALL_PAY_ACCOUNT_ARRAY = {
            PAY_ACCOUNT_ALIPAY, PAY_ACCOUNT_SHENZHOUFU,
            PAY_ACCOUNT_YINGYONGDOU, PAY_ACCOUNT_DIANKA,
            PAY_ACCOUNT_YINLIAN, PAY_ACCOUNT_CAIFUTONG_CLIENT,
            Pay_ACCOUNT_FAST_DEPOSTPAY, Pay_ACCOUNT_FAST_XINYONGPAY};
    /**
     * The charge array differs from the pay array: it adds codes 19 and 23 and leaves out 7. Code
     * 7 therefore passes isAliablePaytype but not isAliableChargetype.
     */
    public final static int[] ALL_CHARGE_ACCOUNT_ARRAY = {
            PAY_ACCOUNT_ALIPAY, PAY_ACCOUNT_SHENZHOUFU, PAY_ACCOUNT_DIANKA,
            PAY_ACCOUNT_YINLIAN, PAY_ACCOUNT_CAIFUTONG_CLIENT,
            Pay_ACCOUNT_FAST_DEPOSTPAY, Pay_ACCOUNT_FAST_XINYONGPAY,
            PAY_ACCOUNT_HUAFEI_V2, PAY_ACCOUNT_BFB_YUE_V2};
    
    public int PayAccount;
    public String PayAccountDesc;
    public int Amount;
    /**
     * Discount defaults to 100 and the two flags to 1 and 0; parseJson keeps these defaults when
     * their keys are missing.
     */
    public int Discount = 100;
    public int IfSplit = 1;
    public int IfPrimary = 0;
    public float ChargeDiscount;
    public String PayAccountInfo;
    
    public int getPayAccount()
    {
        return PayAccount;
    }
    
    public void setPayAccount(int payAccount)
    {
        this.PayAccount = payAccount;
    }
    
    public String getPayAccountDesc()
    {
        return PayAccountDesc;
    }
    
    public void setPayAccountDesc(String payAccountDesc)
    {
        this.PayAccountDesc = payAccountDesc;
    }
    
    public int getDiscount()
    {
        return Discount;
    }
    
    public void setDiscount(int discount)
    {
        this.Discount = discount;
    }
    
    public int getAmount()
    {
        return Amount;
    }
    
    public void setAmount(int amount)
    {
        this.Amount = amount;
    }
    
    public int getIfSplit()
    {
        return IfSplit;
    }
    
    public void setIfSplit(int ifSplit)
    {
        this.IfSplit = ifSplit;
    }
    
    public int getIfPrimary()
    {
        return IfPrimary;
    }
    
    public void setIfPrimary(int ifPrimary)
    {
        this.IfPrimary = ifPrimary;
    }
    
    @Override
    public PaytypeSchema parseJson(JSONObject json) throws JSONException,
            ParseJsonException
    {
        if (json == null)
            throw new ParseJsonException("JSONObject is null");
        // Only present, non-null keys overwrite fields. A non-numeric value for an int key throws
        // JSONException after the earlier keys have already been stored.
        if (!json.isNull("PayAccount"))
        {
            PayAccount = json.getInt("PayAccount");
        }
        if (!json.isNull("PayAccountDesc"))
        {
            PayAccountDesc = json.getString("PayAccountDesc");
        }
        if (!json.isNull("Amount"))
        {
            Amount = json.getInt("Amount");
        }
        if (!json.isNull("Discount"))
        {
            Discount = json.getInt("Discount");
        }
        if (!json.isNull("IfSplit"))
        {
            IfSplit = json.getInt("IfSplit");
        }
        if (!json.isNull("IfPrimary"))
        {
            IfPrimary = json.getInt("IfPrimary");
        }
        if (!json.isNull("PayAccountInfo"))
        {
            PayAccountInfo = json.getString("PayAccountInfo");
        }
        return this;
    }
    
    @Override
    public String toString()
    {
        // ChargeDiscount and PayAccountInfo are left out of this text.
        String str = "";
        str += " PayAccount:" + PayAccount + " PayAccountDesc:"
                + PayAccountDesc;
        str += " Amount:" + Amount + " Discount:" + Discount;
        str += " IfSplit:" + IfSplit + " IfPrimary:" + IfPrimary;
        return str;
    }
    
    public static boolean isAliablePaytype(int paytype)
    {
        // Does a linear scan of ALL_PAY_ACCOUNT_ARRAY and returns true on the first equal code.
        // For example, 1 or 25 gives true, while 24 and 0 give false because neither appears in
        // the array.
        boolean isAliable = false;
        for (int i = 0; i < ALL_PAY_ACCOUNT_ARRAY.length; i++)
        {
            int itemPaytype = ALL_PAY_ACCOUNT_ARRAY[i];
            if (itemPaytype == paytype)
            {
                isAliable = true;
                break;
            }
        }
        return isAliable;
    }
    
    public static boolean isAliableChargetype(int paytype)
    {
        // Does the same scan over ALL_CHARGE_ACCOUNT_ARRAY: 19 gives true here but false from
        // isAliablePaytype, and 7 gives the reverse.
        boolean isAliable = false;
        for (int i = 0; i < ALL_CHARGE_ACCOUNT_ARRAY.length; i++)
        {
            int itemPaytype = ALL_CHARGE_ACCOUNT_ARRAY[i];
            if (itemPaytype == paytype)
            {
                isAliable = true;
                break;
            }
        }
        return isAliable;
    }
    
    public static PaytypeSchema createPaytypeSchema()
    {
        // The default entry uses code 0 with discount 100. Setting Discount repeats the field
        // initializer's value, and IfSplit and IfPrimary keep their defaults of 1 and 0.
        PaytypeSchema mSchema = new PaytypeSchema();
        mSchema.PayAccount = PAY_ACCOUNT_MORE;
        mSchema.Discount = 100;
        return mSchema;
    }
    
}

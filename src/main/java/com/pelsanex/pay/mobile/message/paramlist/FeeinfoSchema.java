/*
 * Describes one fee item read from a JSON object: parseJson copies seven known keys into the
 * public fields and returns the same instance, so it can be chained after construction. A static
 * lookup turns a numeric FeeType into one of the text labels declared as constants. Fields can
 * also be read and written directly or through accessors, and toString prints all seven for
 * logging.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonObjectParser;
import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeinfoSchema implements JsonObjectParser<FeeinfoSchema>, Serializable
{
    
    /** 序列化id */
    private static final long serialVersionUID = -1060949630977161576L;
    /** 按次免费试用 */
    public final static String FEE_AN_CI_MIAN_FEI_SHI_YONG = "按次免费试用";
    /** 按时长免费试用 */
    public final static String FEE_SHI_CHANG_MIAN_FEI_SHI_YONG = "按时长免费试用";
    /** 买断 */
    public final static String FEE_MAI_DUAN = "买断";
    /** 包自然时长 */
    public final static String FEE_BAO_ZI_RANG_SHI_CHANG = "包自然时长";
    /** 包活跃时长 */
    public final static String FEE_BAO_HUO_YUE_SHI_CHANG = "包活跃时长";
    /** 包账期 */
    public final static String FEE_BAO_ZHANG_QI = "包账期";
    /** 包次数 */
    public final static String FEE_BAO_CI_SHU = "包次数";
    /**
     * Field names mirror the JSON key strings that parseJson reads.
     */
    public String FeeID;
    public String FeeUrl;
    public String FeeTip;
    public int FeeType;
    public int Price;
    public int Count;
    public int Unit;
    
    /**
     * 获取费用类型的文字表述
     * 
     * @param feeType
     * @return 费用类型的文字表述, 未知类型时为null
     */
    public static String getFeeValueByType(int feeType)
    {
        // The result starts as null and stays null for any code not matched below, so 7 or 102
        // gives null; both 3 and 8 give the same natural-duration label.
        String feeValue = null;
        switch (feeType)
        {
            case 3:// 包自然时长
                feeValue = FEE_BAO_ZI_RANG_SHI_CHANG;
                break;
            case 8:// 包自然时长
                feeValue = FEE_BAO_ZI_RANG_SHI_CHANG;
                break;
            case 4:// 包账期
                feeValue = FEE_BAO_ZHANG_QI;
                break;
            case 5:// 买断
                feeValue = FEE_MAI_DUAN;
                break;
            case 6:// 包次数
                feeValue = FEE_BAO_CI_SHU;
                break;
            case 100:// 按次免费试用
                feeValue = FEE_AN_CI_MIAN_FEI_SHI_YONG;
                break;
            case 101:// 按时长免费试用
                feeValue = FEE_SHI_CHANG_MIAN_FEI_SHI_YONG;
                break;
                
            default:
                break;
        }
        return feeValue;
    }
    
    public FeeinfoSchema()
    {
        
    }
    
    /**
     * Sets only FeeType; the other fields keep their null or 0 defaults until they are set or
     * parsed.
     */
    public FeeinfoSchema(int feeType)
    {
        FeeType = feeType;
    }
    
    public String getFeeID()
    {
        return FeeID;
    }
    
    public void setFeeID(String feeID)
    {
        FeeID = feeID;
    }
    
    public String getFeeUrl()
    {
        return FeeUrl;
    }
    
    public void setFeeUrl(String feeUrl)
    {
        FeeUrl = feeUrl;
    }
    
    public String getFeeTip()
    {
        return FeeTip;
    }
    
    public void setFeeTip(String feeTip)
    {
        FeeTip = feeTip;
    }
    
    public int getFeeType()
    {
        return FeeType;
    }
    
    public void setFeeType(int feeType)
    {
        FeeType = feeType;
    }
    
    public int getPrice()
    {
        return Price;
    }
    
    public void setPrice(int price)
    {
        Price = price;
    }
    
    public int getCount()
    {
        return Count;
    }
    
    public void setCount(int count)
    {
        Count = count;
    }
    
    public int getUnit()
    {
        return Unit;
    }
    
    public void setUnit(int unit)
    {
        Unit = unit;
    }
    
    @Override
    public FeeinfoSchema parseJson(JSONObject json) throws JSONException,
            ParseJsonException
    {
        // A null argument is reported as ParseJsonException rather than failing later with a
        // NullPointerException.
        if (json == null)
            throw new ParseJsonException("JSONObject is null");
        // Each key is copied only when it is present and not JSON null. Parsing into an existing
        // instance therefore keeps earlier values for missing keys, while on a fresh instance
        // those fields stay null or 0.
        if (!json.isNull("FeeID"))
        {
            FeeID = json.getString("FeeID");
        }
        if (!json.isNull("FeeUrl"))
        {
            FeeUrl = json.getString("FeeUrl");
        }
        if (!json.isNull("FeeTip"))
        {
            FeeTip = json.getString("FeeTip");
        }
        if (!json.isNull("FeeType"))
        {
            // getInt also accepts numeric strings. A value it cannot convert throws JSONException,
            // and fields assigned earlier in this call keep their new values.
            FeeType = json.getInt("FeeType");
        }
        if (!json.isNull("Price"))
        {
            Price = json.getInt("Price");
        }
        if (!json.isNull("Count"))
        {
            Count = json.getInt("Count");
        }
        if (!json.isNull("Unit"))
        {
            Unit = json.getInt("Unit");
        }
        // Returning this lets a caller write new FeeinfoSchema().parseJson(obj) in one expression.
        return this;
    }
    
    @Override
    public String toString()
    {
        return "FeeID:" + FeeID + " FeeUrl:" + FeeUrl + " FeeTip:" + FeeTip
                + " FeeType:" + FeeType + " Price:" + Price + " Count:"
                + Count + " Unit:" + Unit;
    }
    
}

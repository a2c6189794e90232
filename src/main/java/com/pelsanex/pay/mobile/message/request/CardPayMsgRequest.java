/*
 * Card payment request, command 533. Callers fill the public fields, and getJSONObject turns them
 * into the body. String fields are sent only when non-empty, while the int fields are always sent.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡类支付请求
 */
public class CardPayMsgRequest extends BaseRequest
{
    private static final long serialVersionUID = 4139422962035868149L;
    
    public String OldPayTransID;
    /**
     * 计费点交易流水号
     */
    public String TransID;
    /**
     * 交易记录ID或计费点ID
     */
    public String FeeID;
    public int PayAccount;
    public int Fee;
    /**
     * 支付渠道号
     */
    public String PmID;
    /**
     * 支付渠道的子渠道号
     */
    public String PcID;
    public int Denomination;
    /**
     * 支付卡号
     */
    public String CardID;
    /**
     * 支付卡密码
     */
    public String CardPwd;
    public String CardType;
    
    public CardPayMsgRequest()
    {
        CommandID = 533;
    }
    
    @Override
    public JSONObject getJSONObject() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(OldPayTransID))
        {
            jsonObject.put("OldPayTransID", OldPayTransID);
        }
        if (!TextUtils.isEmpty(TransID))
        {
            jsonObject.put("TransID", TransID);
        }
        if (!TextUtils.isEmpty(FeeID))
        {
            jsonObject.put("FeeID", FeeID);
        }
        // PayAccount, Fee and Denomination have no empty check, so an unset value goes out as 0
        // instead of being left out.
        jsonObject.put("PayAccount", PayAccount);
        jsonObject.put("Fee", Fee);
        if (!TextUtils.isEmpty(PmID))
        {
            jsonObject.put("PmID", PmID);
        }
        if (!TextUtils.isEmpty(PcID))
        {
            jsonObject.put("PcID", PcID);
        }
        jsonObject.put("Denomination", Denomination);
        if (!TextUtils.isEmpty(CardID))
        {
            jsonObject.put("CardID", CardID);
        }
        if (!TextUtils.isEmpty(CardPwd))
        {
            jsonObject.put("CardPwd", CardPwd);
        }
        if (!TextUtils.isEmpty(CardType))
        {
            jsonObject.put("CardType", CardType);
        }
        return jsonObject;
    }
}

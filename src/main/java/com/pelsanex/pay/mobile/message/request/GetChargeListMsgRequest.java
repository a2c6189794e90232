/*
 * Charge list request, command 550. The body holds IMSI only when it is non-empty and is otherwise
 * an empty object, which toJson sends as Body {}.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取充值列表请求
 */
public class GetChargeListMsgRequest extends BaseRequest
{
    private static final long serialVersionUID = -687980289666700482L;
    
    public String IMSI;
    
    public GetChargeListMsgRequest()
    {
        CommandID = 550;
    }
    
    @Override
    public JSONObject getJSONObject() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(IMSI))
        {
            jsonObject.put("IMSI", IMSI);
        }
        return jsonObject;
    }
}

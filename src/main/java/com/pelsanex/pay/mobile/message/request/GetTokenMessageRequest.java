/*
 * Token request, command 1028. Callers set UserID, LoginName and AccessToken directly, and
 * getJSONObject puts each one into the body only when it is non-null and non-empty, so an unset
 * instance sends an empty body object.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取token请求
 */
public class GetTokenMessageRequest extends BaseRequest
{
    private static final long serialVersionUID = 4139422962035868149L;
    
    public String UserID;
    public String LoginName;
    public String AccessToken;
    
    public GetTokenMessageRequest()
    {
        CommandID = 1028;
    }
    
    @Override
    public JSONObject getJSONObject() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(UserID))
        {
            jsonObject.put("UserID", UserID);
        }
        if (!TextUtils.isEmpty(LoginName))
        {
            jsonObject.put("LoginName", LoginName);
        }
        if (!TextUtils.isEmpty(AccessToken))
        {
            jsonObject.put("AccessToken", AccessToken);
        }
        return jsonObject;
    }
}

/*
 * Application check request, command 1025. The body holds AppID, TerminalID, AppVersion and ACID,
 * each only when non-empty, and is an empty object when none of them is set.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查app信息
 */
public class CheckAppInfoRequest extends BaseRequest
{
    private static final long serialVersionUID = 4139422962035868149L;
    
    public String AppID;
    public String TerminalID;
    public String AppVersion;
    public String ACID;
    /**
     * SdkID is a public field, but getJSONObject does not write it to the body.
     */
    public int SdkID;
    
    public CheckAppInfoRequest()
    {
        CommandID = 1025;
    }
    
    @Override
    public JSONObject getJSONObject() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(AppID))
        {
            jsonObject.put("AppID", AppID);
        }
        if (!TextUtils.isEmpty(TerminalID))
        {
            jsonObject.put("TerminalID", TerminalID);
        }
        if (!TextUtils.isEmpty(AppVersion))
        {
            jsonObject.put("AppVersion", AppVersion);
        }
        if (!TextUtils.isEmpty(ACID))
        {
            jsonObject.put("ACID", ACID);
        }
        return jsonObject;
    }
}

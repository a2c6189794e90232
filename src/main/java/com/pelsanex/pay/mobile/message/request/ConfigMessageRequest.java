/*
 * Configuration request, command 17, whose body carries CfgVersion when one is set.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置信息请求
 */
public class ConfigMessageRequest extends BaseRequest
{
    /**
     * 序列化serialVersionUID
     */
    private static final long serialVersionUID = 2837539754060877849L;
    
    public String getCfgVersion()
    {
        return CfgVersion;
    }
    
    public void setCfgVersion(String cfgVersion)
    {
        this.CfgVersion = cfgVersion;
    }
    
    /**
     * Declared after its accessors; it stays null when the no-argument constructor is used.
     */
    private String CfgVersion;
    
    public ConfigMessageRequest()
    {
        CommandID = 17;
    }
    
    public ConfigMessageRequest(String CfgVersion)
    {
        CommandID = 17;
        this.CfgVersion = CfgVersion;
    }
    
    @Override
    public JSONObject getJSONObject() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        // With no version the method still returns an empty object, so toJson sends Body as {}
        // rather than omitting it.
        if (!TextUtils.isEmpty(CfgVersion))
        {
            jsonObject.put("CfgVersion", CfgVersion);
        }
        return jsonObject;
    }
}

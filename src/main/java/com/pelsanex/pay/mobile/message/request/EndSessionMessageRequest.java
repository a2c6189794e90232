/*
 * Session-end request, command 2, which has no body of its own.
 */
package com.pelsanex.pay.mobile.message.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该消息是会话的结束消息
 * 
 */
public class EndSessionMessageRequest extends BaseRequest
{
    
    /**
     * 序列化serialVersionUID
     */
    private static final long serialVersionUID = -338851597692532544L;
    
    public EndSessionMessageRequest()
    {
        CommandID = 2;
    }
    
    @Override
    public JSONObject getJSONObject() throws JSONException
    {
        // Returning null makes toJson omit the Body key, so the message carries only the header.
        return null;
    }
    
}

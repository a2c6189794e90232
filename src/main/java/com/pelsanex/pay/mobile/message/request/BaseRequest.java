/*
 * Common envelope for outgoing messages. Subclasses set CommandID and supply their body through
 * getJSONObject, and toJson wraps that body with the header fields into one JSON string. Header
 * values start from the field defaults and can be changed by constructors or setters before toJson
 * runs. The JSON builder is transient and is rebuilt after deserialization.
 */
package com.pelsanex.pay.mobile.message.request;

import com.pelsanex.pay.mobile.message.jsoninterface.IntConstants;
import com.pelsanex.pay.mobile.message.jsoninterface.JsonObjectProvider;
import com.pelsanex.pay.mobile.message.jsoninterface.JsonStringable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息要求的基础类, 这个类里面包含了发送的所有消息要求的通用部分
 */
public abstract class BaseRequest implements IntConstants, JsonObjectProvider,
        JsonStringable, Serializable
{
    /**
     * 序列化serialVersionUID
     */
    private static final long serialVersionUID = 1064766153542759928L;
    
    /** 统一消息版本的号 */
    public String Version = "2.3.1";
    /** 本次消息协议命令词 */
    public int CommandID = 1;
    /** 本次消息标识的id,用来标识本次消息请求 */
    public int MsgID = 0;
    /** 本次消息发起点的节点类型 0代表用户界面, 1代表业务 */
    public int NodeType = NODE_TYPE_UI;
    /** 节点标识 */
    public String NodeID = "absc";
    /** token的id */
    public String TokenID = "";
    /** 调用返回的代码 */
    public int RetCode = 0;
    /** 错误的消息描述 */
    public String ErrorMsg = "";
    /** 用于组装消息的Json对象 */
    protected transient JSONObject mJsonObject = new JSONObject();
    /** 本次消息发起点的节点类型 0代表用户界面, 1代表业务 */
    public static final int NODE_TYPE_UI = 0;
    public static final int NODE_TYPE_SERVICE = 1;
    
    public BaseRequest()
    {
    }
    
    public BaseRequest(int commandID, int msgID)
    {
        CommandID = commandID;
        MsgID = msgID;
    }
    
    public BaseRequest(int commandID, int msgID, int nodeType,
            String nodeID, String tokenID)
    {
        this.CommandID = commandID;
        this.MsgID = msgID;
        this.NodeType = nodeType;
        this.NodeID = nodeID;
        this.TokenID = tokenID;
    }
    
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException
    {
        // mJsonObject is transient, so default deserialization leaves it null. Recreating it keeps
        // toJson from failing on a restored instance.
        in.defaultReadObject();
        mJsonObject = new JSONObject();
    }
    
    public void setTokenId(String tokenID)
    {
        this.TokenID = tokenID;
    }
    
    public void setNodeId(String nodeID)
    {
        this.NodeID = nodeID;
    }
    
    public void setMessageId(int MsgID)
    {
        this.MsgID = MsgID;
    }
    
    /**
     * 返回消息的Json字符串
     * 
     * @return 消息的Json字符串
     * @throws JSONException
     */
    @Override
    public String toJson() throws JSONException
    {
    	// Keys go into the shared mJsonObject, so a second call replaces the same keys in that
    	// object instead of starting from an empty one.
    	mJsonObject.put("CommandID", CommandID);
    	mJsonObject.put("MsgID", MsgID);
        mJsonObject.put("NodeType", NodeType);
        mJsonObject.put("RetCode", RetCode);
        // NodeID and TokenID are omitted when null or empty. TokenID starts empty, so it appears
        // only after setTokenId or a constructor gives it a value.
        if (NodeID != null && !"".equals(NodeID))
        {
        	mJsonObject.put("NodeID", NodeID);
        }
        mJsonObject.put("Version", Version);
        if (TokenID != null && !"".equals(TokenID))
        {
        	mJsonObject.put("TokenID", TokenID);
        }
        
        JSONObject jsonObject = getJSONObject();
        // A subclass that returns null sends no Body key at all, while an empty object is still
        // sent as Body {}.
        if (jsonObject != null)
        {
        	mJsonObject.put("Body", jsonObject);
        }
        return mJsonObject.toString();
    }
    
    protected JSONArray arrayToJsonArray(String[] array)
    {
        int i;
        int len;
        JSONArray jsonArray = null;
        // Null or zero-length input returns null, not an empty JSONArray. For {"a","b"} the result
        // is ["a","b"] in the same order.
        if (array != null && array.length > 0)
        {
            len = array.length;
            jsonArray = new JSONArray();
            for (i = 0; i < len; i++)
            {
                jsonArray.put(array[i]);
            }
        }
        return jsonArray;
    }
}

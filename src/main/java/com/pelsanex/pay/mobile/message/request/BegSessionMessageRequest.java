/*
 * Builds the session-start request, command 1. Its body carries the client name, the client DC, an
 * optional temporary key, and an optional parameter list together with its count. The constructors
 * differ in which of message id, node type, node and token ids and list they set; every one fixes
 * CommandID at 1. ParamNum is recomputed from the list each time getJSONObject runs, so its stored
 * value matters only until the body is built.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import com.pelsanex.pay.mobile.message.paramlist.BegSessionParamList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于会话的发起, 把客户端的信息和密钥信息(DC信息)发给服务端以便服务端建立相对应的会话
 * 
 */
public class BegSessionMessageRequest extends BaseRequest
{
    /**
     * 序列化serialVersionUID
     */
    private static final long serialVersionUID = -5042834137562608923L;
    /** 客户端名称 */
    private String ClientName = "000000000000000";
    /** 客户端的加密DC */
    private String ClientDC = "";
    /** 临时密钥 */
    private String TempKey = "";
    /** 用于标识自己将要上送的客户端信息项的数目 */
    private int ParamNum = 2;
    /** 客户端需要会话时上送的一些可选的字段 */
    private BegSessionParamList ParamList;
    
    public BegSessionMessageRequest()
    {
        CommandID = 1;
    }
    
    /**
     * NodeType is set after the super call, which leaves it at NODE_TYPE_UI. ParamNum is cleared
     * to 0 because no list is given.
     */
    public BegSessionMessageRequest(int msgID, int nodeType,
            String clientName, String clientDC)
    {
        super(1, msgID);
        this.ClientName = clientName;
        this.ClientDC = clientDC;
        this.ParamNum = 0;
        this.NodeType = nodeType;
    }
    
    public BegSessionMessageRequest(int msgID, int nodeType,
            String clientName, String clientDC, BegSessionParamList list)
    {
        super(1, msgID);
        this.ClientName = clientName;
        this.ClientDC = clientDC;
        // The count comes from the list's getParamNumber; a null list gives 0.
        this.ParamNum = list != null ? list.getParamNumber() : 0;
        this.ParamList = list;
        this.NodeType = nodeType;
    }
    
    public BegSessionMessageRequest(int msgID, int nodeType,
            String nodeID, String tokenID, String clientName, String clientDC)
    {
        // Node and token ids go through the base constructor; NodeType comes from the argument,
        // and ParamList stays null.
        super(1, msgID, nodeType, nodeID, tokenID);
        this.ClientName = clientName;
        this.ClientDC = clientDC;
        this.ParamNum = 0;
    }
    
    public BegSessionMessageRequest(int msgID, String clientName,
            String clientDC)
    {
        super(1, msgID);
        this.ClientName = clientName;
        this.ClientDC = clientDC;
        this.ParamNum = 0;
    }
    
    public BegSessionMessageRequest(int msgID, String clientName,
            String clientDC, BegSessionParamList list)
    {
        super(1, msgID);
        this.ClientName = clientName;
        this.ClientDC = clientDC;
        this.ParamNum = list != null ? list.getParamNumber() : 0;
        this.ParamList = list;
    }
    
    public String getClientDC()
    {
        return ClientDC;
    }
    
    public void setClientDC(String clientDC)
    {
        this.ClientDC = clientDC;
    }
    
    public String getTempKey()
    {
        return TempKey;
    }
    
    public void setTempKey(String tmpKey)
    {
        this.TempKey = tmpKey;
    }
    
    public int getParamNum()
    {
        return ParamNum;
    }
    
    /**
     * Any value set here is replaced when getJSONObject recomputes ParamNum from ParamList.
     */
    public void setParamNum(int paramNum)
    {
        this.ParamNum = paramNum;
    }
    
    public String getClientName()
    {
        return ClientName;
    }
    
    public BegSessionParamList getParamList()
    {
        return ParamList;
    }
    
    public void setClientName(String ClientName)
    {
        this.ClientName = ClientName;
    }
    
    public void setParamList(BegSessionParamList ParamList)
    {
        this.ParamList = ParamList;
    }
    
    @Override
    public JSONObject getJSONObject() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        // Null or empty strings are omitted. TempKey starts empty, so it is sent only after
        // setTempKey.
        if (!TextUtils.isEmpty(ClientName))
        {
            jsonObject.put("ClientName", ClientName);
        }
        if (!TextUtils.isEmpty(ClientDC))
        {
            jsonObject.put("ClientDC", ClientDC);
        }
        if (!TextUtils.isEmpty(TempKey))
        {
            jsonObject.put("TempKey", TempKey);
        }
        if (ParamList != null)
        {
            jsonObject.put("ParamList", ParamList.getJsonArray());
        }
        // ParamNum is always sent and always reflects the current list. For example, it is 0 when
        // ParamList is null, even if setParamNum stored a different value.
        ParamNum = ParamList != null ? ParamList.getParamNumber() : 0;
        jsonObject.put("ParamNum", ParamNum);
        return jsonObject;
    }
}

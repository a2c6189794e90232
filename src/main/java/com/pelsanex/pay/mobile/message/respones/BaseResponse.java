/*
 * Base parser for the server's JSON replies. parseJson reads a fixed set of top-level header keys
 * and keeps the Body object in mBodyJsonObject. Subclasses call it first, then check RetCode and
 * read their own Body keys. toString builds the header text into mBuffer, and subclasses call it
 * first and then append their own fields to that same buffer.
 */
package com.pelsanex.pay.mobile.message.respones;

import android.net.ParseException;
import android.util.Log;

import com.pelsanex.pay.mobile.message.jsoninterface.IntConstants;
import com.pelsanex.pay.mobile.message.jsoninterface.JsonStringParser;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 类BaseResponse.java的实现描述：总的报文解析类
 */
public class BaseResponse implements IntConstants, JsonStringParser, Serializable {

    private static final long serialVersionUID = -9202709350423042613L;

    /**
     * Return codes zero and above come from the reply's RetCode key. The negative ones are never
     * assigned here and are set only through setRetCode or outside these classes.
     */
    public static final int RETCODE_SUCCESS = 0;
    public static final int RETCODE_LESS_PARAM = 2;
    public static final int RETCODE_OPEN_SESSION_OLD = 9;

    public static final int RETCODE_NETWORK_EXCEPTION = -1;
    public static final int RETCODE_UNNCONNECT = -2;

    /**
     * The header fields are transient, so Java serialization drops them. Of this class's fields,
     * only RetCode survives, plus any non-transient fields a subclass adds.
     */
    public transient int CommandID;
    public transient int MsgID;
    public transient int NodeType;
    public transient String NodeID = "";
    public transient String Version = "";

    public transient String TokenID = "";

    public transient String ErrorMsg = "";
    /**
     * Starts at -1, equal to RETCODE_NETWORK_EXCEPTION, so an object that was never parsed, or
     * whose reply had no RetCode, reads as that code.
     */
    public int RetCode = -1;
    public transient String jsonPk;

    protected transient JSONObject mJsonObject;
    public transient JSONObject mBodyJsonObject;
    /**
     * Shared scratch buffer: toString replaces it on each call, and subclass toString methods
     * append to it.
     */
    protected transient StringBuffer mBuffer;

    public BaseResponse() {

    }

    public int getRetCode() {
        return RetCode;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    @Override
    public void parseJson(String json) throws JSONException, ParseException {
        Log.d("", "###parseJson.");
        // ParseJsonException extends IllegalArgumentException, so this unchecked failure is thrown
        // before any field is touched.
        if (json ==null ||"".equals(json)) {
            throw new ParseJsonException("response is null.");
        }
        // The text must be a JSON object at top level. An array or a bare literal fails the cast,
        // and invalid JSON makes the tokener throw JSONException.
        mJsonObject = (JSONObject) new JSONTokener(json).nextValue();
        // isNull is true both for a missing key and for JSON null, so absent keys leave earlier
        // values or defaults unchanged. getJSONObject throws JSONException if Body is present but
        // is not an object.
        if (!mJsonObject.isNull("Body")) {
            mBodyJsonObject = mJsonObject.getJSONObject("Body");
        }
        if (!mJsonObject.isNull("CommandID")) {
            CommandID = mJsonObject.getInt("CommandID");
        }
        if (!mJsonObject.isNull("MsgID")) {
            MsgID = mJsonObject.getInt("MsgID");
        }
        if (!mJsonObject.isNull("NodeType")) {
            NodeType = mJsonObject.getInt("NodeType");
        }
        if (!mJsonObject.isNull("NodeID")) {
            NodeID = mJsonObject.getString("NodeID");
        }
        if (!mJsonObject.isNull("Version")) {
            Version = mJsonObject.getString("Version");
        }
        if (!mJsonObject.isNull("TokenID")) {
            TokenID = mJsonObject.getString("TokenID");
        }
        if (!mJsonObject.isNull("RetCode")) {
            RetCode = mJsonObject.getInt("RetCode");
        }
        if (!mJsonObject.isNull("ErrorMsg")) {
            ErrorMsg = mJsonObject.getString("ErrorMsg");
        }
    }

    @Override
    public String toString() {
        // Rebuilding mBuffer here is what lets subclasses call super.toString() and then append.
        // Calling a subclass append without this step would use a stale or null buffer.
        mBuffer = new StringBuffer();
        return mBuffer.append("CommandID:" + CommandID).append(" MsgID:" + MsgID).append(" NodeType:" + NodeType)
                .append(" NodeID:" + NodeID).append(" Version:" + Version).append(" TokenID:" + TokenID)
                .append(" RetCode:" + RetCode).toString();
    }

    /**
     * Returns null, not an empty array, when the array is null or has length zero. Each element
     * goes through getString, so a non-string element is converted to its string form; for
     * example, [1, "a"] gives {"1", "a"}.
     */
    public String[] parseArray(JSONArray jsonArray) throws JSONException {
        int len;
        if (jsonArray != null && (len = jsonArray.length()) != 0) {
            String[] apps = new String[len];
            for (int i = 0; i < len; i++) {
                apps[i] = jsonArray.getString(i);
            }
            return apps;
        }
        return null;
    }

    public int getCommandID() {
        return CommandID;
    }

    public void setCommandID(int commandID) {
        CommandID = commandID;
    }

    public int getMsgID() {
        return MsgID;
    }

    public void setMsgID(int msgID) {
        MsgID = msgID;
    }

    public int getNodeType() {
        return NodeType;
    }

    public void setNodeType(int nodeType) {
        NodeType = nodeType;
    }

    public String getNodeID() {
        return NodeID;
    }

    public void setNodeID(String nodeID) {
        NodeID = nodeID;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getTokenID() {
        return TokenID;
    }

    public void setTokenID(String tokenID) {
        TokenID = tokenID;
    }

    public void setErrorMsg(String errorMsg) {
        ErrorMsg = errorMsg;
    }

    public void setRetCode(int retCode) {
        RetCode = retCode;
    }

    public String getJsonPk() {
        return jsonPk;
    }

    public void setJsonPk(String jsonPk) {
        this.jsonPk = jsonPk;
    }
}

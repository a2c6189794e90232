/*
 * Holds one name/value pair parsed from a JSON object with ParamName and ParamValue keys.
 * parseJson fills both fields in place and returns the same instance, and toString prints both for
 * logging.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonObjectParser;
import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamList implements JsonObjectParser<ParamList>, Serializable
{
    
    private static final long serialVersionUID = 9001487866809673482L;
    public String ParamName;
    public String ParamValue;
    
    @Override
    public ParamList parseJson(JSONObject json) throws JSONException,
            ParseJsonException
    {
        if (json == null)
            throw new ParseJsonException("JSONObject is null");
        // A missing or JSON-null key leaves its field unchanged, which is null on a new instance.
        if (!json.isNull("ParamName"))
        {
            ParamName = json.getString("ParamName");
        }
        if (!json.isNull("ParamValue"))
        {
            ParamValue = json.getString("ParamValue");
        }
        return this;
    }
    
    @Override
    public String toString()
    {
        return "ParamName:" + ParamName + " ParamValue:" + ParamValue;
    }
}

/*
 * Supplies a user name and password as a JSON array of ParamName/ParamValue objects, the same pair
 * shape that ParamList parses. The fields are set directly or through accessors before
 * getJsonArray is called.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonArrayProvider;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActiveParamList implements JsonArrayProvider, Serializable
{
    private static final long serialVersionUID = 6449924410587932999L;
    public String UserName;
    public String Password;
    
    public String getUserName()
    {
        return UserName;
    }
    
    public void setUserName(String userName)
    {
        this.UserName = userName;
    }
    
    public String getPassword()
    {
        return Password;
    }
    
    public void setPassword(String password)
    {
        this.Password = password;
    }
    
    @Override
    public JSONArray getJsonArray() throws JSONException
    {
        JSONArray jsonArray = new JSONArray();
        // Null or empty values are skipped, so the array holds zero, one or two entries. UserName
        // comes first when present; for example, a name with an empty password yields a single
        // element.
        if (UserName != null && !"".equals(UserName))
        {
          JSONObject json=new JSONObject();
            json.put("ParamName", "UserName");
            json.put("ParamValue", UserName);
            jsonArray.put(json);
        }
        if (Password != null && !"".equals(Password))
        {
          JSONObject json=new JSONObject();
          json.put("ParamName", "Password");
          json.put("ParamValue", Password);
        	jsonArray.put(json);
        }
        return jsonArray;
    }
}

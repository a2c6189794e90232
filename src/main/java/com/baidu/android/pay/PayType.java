/*
 * Serializable holder for a custom pay type, filled from JSON by JsonUtil and passed to
 * WelcomeActivity in a Bundle under custom_pay_type.
 */
package com.baidu.android.pay;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayType implements Serializable{
    private static final long serialVersionUID = 1L;
    public int type;
    public String parameter1;
    public String parameter2;

    public PayType() {
    }

    public PayType(int type, String parameter1, String parameter2){
        this.type = type;
        this.parameter1 = parameter1;
        this.parameter2 = parameter2;
    }
    
    public String getParameter1() {
        return parameter1;
    }
    
    public String getParameter2() {
        return parameter2;
    }
    
    public int getType() {
        return type;
    }
    
    @Override
    public String toString() {
    	// Emits JSON with keys type, parameter1 and parameter2; JSONObject.put with a null value
    	// leaves that key out.
    	JSONObject obj = new JSONObject();
    	try {
			obj.put("type",type);
			obj.put("parameter1", parameter1);
			obj.put("parameter2", parameter2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return obj.toString();
    }
}

/*
 * Builds the result string returned to clients: getPayResult wraps a state code and optional
 * content in a PayStateModle and returns its toString.
 */
package com.baidu.android.pay;

import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.model.PayStateModle;

public final class PayStateManager {
	
    private PayStateManager() {}
    
    public static String getPayResult(int statecode,PayStateContent value) {
    	PayStateModle modle = new PayStateModle();
    	// Every case, default included, sets the same two fields, so any integer code is accepted
    	// and stored unchanged.
    	switch(statecode){
    		case 0:
    			modle.setStatecode(statecode);
    			modle.setContent(value);
    			break;
    		case 1:
    			modle.setStatecode(statecode);
    			modle.setContent(value);
    			break;
    		case 2:
    			modle.setStatecode(statecode);
    			modle.setContent(value);
    			break;
    		case 3:
    			modle.setStatecode(statecode);
    			modle.setContent(value);
    			break;
    		default:
    			modle.setStatecode(statecode);
    			modle.setContent(value);
    	}
        return modle.toString();
    }
}

/*
 * Builds RequestInfo descriptors for the pay HTTP layer without sending anything. Each static
 * factory fixes the endpoint, the method (GET or POST), the parameter list, compression, cache use
 * and auth level. Sensitive fields such as phone, card and identity numbers go through
 * SafePay.encrypt and are sent with a key parameter from SafePay.getpw, so those factories depend
 * on the SafePay singleton. Some factories also read session or app state from the Account and
 * MyApplication singletons at build time.
 */
package com.baidu.android.pay.api;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.cache.CacheConstants;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.ResMethod;
import com.baidu.android.pay.cache.ResType;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.codec.MD5;
import com.pelsanex.plat.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This methods is for create RequestInfo objects. All the available access APIs
 * of the HTTP communication layer, as well as the requesting parameters are
 * collected here.
 */
public final class ApiRequest {

    /**
     * Private so the class is only used through its static factories.
     */
    private ApiRequest() {
    }

    public static RequestInfo getImageRequest(String url) {
        String uri = url;
        // Absolute http or https URLs are used as they are, and any other string is treated as
        // relative. For example, "img/a.png" becomes CacheConstants.API_SECRET followed by
        // "img/a.png". Image requests are uncompressed GETs with caching on and auth level 0.
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            uri = CacheConstants.API_SECRET + url;
        }
        return new RequestInfo(ResType.image, uri).setMethod(ResMethod.get).setCompress(false)
                .setUseCache(true).setAuthLevel(0);
    }
    
    public static RequestInfo getDirectPayRequest(String params){
    	// The caller's params string is appended after '?' verbatim, so any encoding is the
    	// caller's job, and no params list is set.
    	return new RequestInfo(ResType.api, "https://www.pelsanex.com/api/0/pay/0/android_direct/0?" + params).setMethod(ResMethod.get).setCompress(true).setAuthLevel(2);    	
    }

    public static RequestInfo getCashdeskRequest(String spNo, int payType, String version){
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("sp_no", spNo));
    	// payType becomes text by string concatenation, so 2 is sent as "2".
    	params.add(new BasicNameValuePair("pay_type", payType + ""));
    	params.add(new BasicNameValuePair("version", version));

    	return new RequestInfo(ResType.api, "https://www.pelsanex.com/android/0/cashdesk/0").setParams(params).setMethod(ResMethod.get).setCompress(true).setAuthLevel(2);
    }
    /**
     * 重新发送验证码请求
     * @param context 上下文环境
     * @param mobile 手机号 手机号和卡号为加密内容，需要使用SafePay加密
     * @param card 卡号
     * @param cardType 银行卡类型
     * @param status 绑定状态
     */
    public static RequestInfo getSendSmsRequest(Context context,
    		String mobile,
    		String card,
    		String cardType, 
    		boolean status, 
    		String realName, 
    		String idCardNo, 
    		String orderNo,
    		String spNo, 
    		String totalAmount){
    	
    	// Empty or null phone, card and identity numbers are sent as empty strings instead of
    	// being encrypted, so the server still receives each field name.
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	if(TextUtils.isEmpty(mobile)){
    		params.add(new BasicNameValuePair("phone_number", ""));    		
    	} else {
    		params.add(new BasicNameValuePair("phone_number", SafePay.getInstance().encrypt(mobile)));
    	}
    	
    	if(TextUtils.isEmpty(card)){
    		params.add(new BasicNameValuePair("card_no",""));    		
    	} else {
    		params.add(new BasicNameValuePair("card_no", SafePay.getInstance().encrypt(card)));
    	}
    	
    	if(TextUtils.isEmpty(idCardNo)){
    		params.add(new BasicNameValuePair("identity_code", ""));
    	}else{
    		params.add(new BasicNameValuePair("identity_code", SafePay.getInstance().encrypt(idCardNo)));
    	}
        
        // The key from SafePay.getpw is sent with the encrypted fields above.
        String keyidx = SafePay.getInstance().getpw();
    	params.add(new BasicNameValuePair("key", keyidx));
    	
    	params.add(new BasicNameValuePair("true_name", realName));
    	// identity_type is fixed to "1" whatever idCardNo holds.
    	params.add(new BasicNameValuePair("identity_type", "1"));
    	if(TextUtils.isEmpty(idCardNo)){
    		
    	}  
    	params.add(new BasicNameValuePair("card_type", cardType));
    	
    	// bind_flag maps true to "1" and false to "0".
    	params.add(new BasicNameValuePair("bind_flag", String.valueOf(status?1:0)));
    	// The token is read from the context's Account through getBfbToken when the request is
    	// built.
    	params.add(new BasicNameValuePair("token",Account.getInstance(context).getBfbToken()));
    	params.add(new BasicNameValuePair("order_no", orderNo));
    	params.add(new BasicNameValuePair("sp_no", spNo));
    	params.add(new BasicNameValuePair("total_amount", totalAmount));
    	
    	return new RequestInfo(ResType.api, "https://www.pelsanex.com/easypay/0/android_sendsms/0").setMethod(ResMethod.get).setParams(params).setCompress(true).setAuthLevel(2);  	
    }
    
    public static RequestInfo getCashDeskRequest(List<NameValuePair> params)
    {
    	// Posts a list the caller builds itself; compression and cache are not set here.
    	return new RequestInfo(ResType.api, "https://www.pelsanex.com/_u/cashdesk/android_pay").setMethod(ResMethod.post).setParams(params).setAuthLevel(2);
    	
    }

    /**
     * pay
     */
    public static RequestInfo doPay(List<NameValuePair> params, String keyidx) {
        // keyidx is appended raw after '?' in the URL, while params travel in the POST body.
        return new RequestInfo(ResType.api, "https://www.pelsanex.com/android/0/pay/0?"
                + keyidx).setMethod(ResMethod.post).setParams(params)
                .setAuthLevel(2).setCompress(false);
    }
    
    /**
     * 轮询接口
     */
    public static RequestInfo getPayResultRequest(String name, String orderNo,  String bank_no){
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
     	params.add(new BasicNameValuePair("name", name));
     	params.add(new BasicNameValuePair("order_no", orderNo));
     	params.add(new BasicNameValuePair("bank_no", bank_no));
     	// The signed text joins order_no, name and bank_no in that order, as query text, with a
     	// trailing key field. This order differs from the order the params are added, so changing
     	// either the concatenation or the values changes the signature.
     	params.add(new BasicNameValuePair("sign", MD5.toMD5("order_no=" + orderNo + "&name=" + name + "&bank_no=" + bank_no + "&key=YOUR_SIGN_KEY")));
     	return new RequestInfo(ResType.api,"https://www.pelsanex.com/mc/0/android_interface/0").setMethod(ResMethod.get).setParams(params).setAuthLevel(2).setCompress(false);
     }
    
    public static RequestInfo getPayResultRequest(String token){
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
     	params.add(new BasicNameValuePair("token", token));
     	// Token-only polling variant; unlike the signed overload, it turns compression on.
     	return new RequestInfo(ResType.api,"https://www.pelsanex.com/phone_card/0/loading_pay_info_android").setMethod(ResMethod.get).setParams(params).setAuthLevel(2).setCompress(true);
     }
    
    public static RequestInfo getIsRepairResultRequest(String loginname)
    {
       	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("login_name", loginname));
    	
    	return new RequestInfo(ResType.api, "https://www.pelsanex.com/_u/easypay/query_repair_android").setMethod(ResMethod.post).setParams(params)
        		.setAuthLevel(2);
    }
    
    
    
    /* 查询银行卡列表 */ 
    public static RequestInfo getBankInfoListRequest(){
    	
    	// Enables the cache, unlike the other API factories here, so a stored response can be
    	// reused; the query is fixed in the URL.
    	return new RequestInfo(ResType.api,"http://www.pelsanex.com/android/0/bank/0?query_name=query_bank_list&source_flag=3").setMethod(ResMethod.get).setAuthLevel(2).setUseCache(true).setCompress(true);
    }
    
    /*解除绑定银行卡*/
    public static RequestInfo unbindingCardRequest(String bankCard){
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add( new BasicNameValuePair("account_no", bankCard));
    	
    	// Posts the raw account_no, with the cache and compression both turned off.
    	return new RequestInfo(ResType.api,"https://www.pelsanex.com/_u/android/easypay/cancelbind").setMethod(ResMethod.post).setParams(params).setAuthLevel(2).setUseCache(false).setCompress(false);
    }
     
    public static RequestInfo getBankInfoRequest(String bank_card){
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("card_no", bank_card));
    	// new_version is always "1".
    	params.add(new BasicNameValuePair("new_version", "1"));
    	return new RequestInfo(ResType.api,"https://www.pelsanex.com/android/0/bankCode/0").setMethod(ResMethod.get).setParams(params).setAuthLevel(2);
    }
    
    public static RequestInfo getDebitListRequest(){
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// The list stays empty because the query is fixed in the URL.
    	return new RequestInfo(ResType.api,"http://www.pelsanex.com/android/0/debitbank/0?query_name=query_bank_list&source_flag=3").setMethod(ResMethod.get).setParams(params).setAuthLevel(2);
    }

    public static RequestInfo getUpgradeRequest(String vCode) {
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("app_version", vCode));
    	params.add(new BasicNameValuePair("source_flag", "3"));
        // app_no is fixed in the URL; app_version and source_flag go as parameters.
        return new RequestInfo(ResType.api, "https://www.pelsanex.com/android/0/update/0?app_no=pelsanex").setMethod(ResMethod.get).setParams(params).setAuthLevel(2);
    }
    /**
     * 修改支付密码*/
    public static RequestInfo rePair(String loginName,String tureName,String payPwd,
			String who, String type, String answer,String token){
		
	    	List<NameValuePair> params = new ArrayList<NameValuePair>();
	    	
			params.add(new BasicNameValuePair("login_name",loginName));
			params.add(new BasicNameValuePair("true_name",tureName));
			// spp is read once for confirm_pay_pwd, while pay_pwd makes its own getSafeStr(1)
			// call.
			String spp = SafePay.getInstance().getSafeStr(1);
			params.add(new BasicNameValuePair("key", SafePay.getInstance().getpw()));
			params.add(new BasicNameValuePair("pay_pwd",SafePay.getInstance().getSafeStr(1)));
			params.add(new BasicNameValuePair("confirm_pay_pwd",spp));
			
			params.add(new BasicNameValuePair("who", who));
			params.add(new BasicNameValuePair("type",type));
			params.add(new BasicNameValuePair("answer",answer));
			params.add(new BasicNameValuePair("token", token));
					
		return new RequestInfo(ResType.api,"https://www.pelsanex.com/_u/easypay/repair_android" ).setMethod(ResMethod.post).setParams(params).setParams(params).setAuthLevel(2);
    }
    
    public static RequestInfo getUserInfo(String bduss){
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// The bduss value is prefixed with "BDUSS=" before encryption. appdi, timestamp and sign
    	// are read from fields of the MyApplication instance. Auth level is 0 here, unlike the
    	// other API factories.
    	params.add(new BasicNameValuePair("bduss" , SafePay.getInstance().encrypt("BDUSS=" +bduss)));
    	params.add(new BasicNameValuePair("key",SafePay.getInstance().getpw() ));
    	params.add(new BasicNameValuePair("appdi", MyApplication.getInstance().mAppID));
    	params.add(new BasicNameValuePair("timestamp", MyApplication.getInstance().mTimestamp));
    	params.add(new BasicNameValuePair("sign", MyApplication.getInstance().mSign));

    	return new RequestInfo(ResType.api,"https://www.pelsanex.com/android/0/login_ab/0" ).setMethod(ResMethod.get).setParams(params).setCompress(false).setUseCache(false).setAuthLevel(0);
    }
    
}

/*
 * Contract for starting a payment: one generic doPay taking a pay type and a DoPayReq.PayParam,
 * plus one method per pay type that fills the parameters and delegates to it in DoPayReq. The
 * PAY_TYPE_* constants pick the branch in DoPayReq.doPay and come back in the result Bundle under
 * "extra_pay_type", where both bind types are reported as PAY_TYPE_FAST. Every method takes the
 * Handler that receives the result messages.
 */
package com.baidu.android.pay.network;

import android.os.Handler;

public interface DoPay {

    /**
     * Values are sparse; DoPayReq.doPay adds no fields for any other value yet still sends the
     * request.
     */
    public static final int PAY_TYPE_SURPLUS = 1;
    public static final int PAY_TYPE_FAST = 4;
    public static final int PAY_TYPE_PHONE_CARD = 5;
    public static final int PAY_TYPE_GAME_CARD = 6;
    public static final int PAY_TYPE_SMS = 7;
    
    /**
     * Both bind types take the easypay path, sending card_type "1" and "2" respectively.
     */
    public final static int PAY_TYPE_BIND_CREDIT = 20;  // 捆绑支付---信用卡
    public final static int PAY_TYPE_BIND_DEPOSIT = 21; // 捆绑支付---借记卡
    
    // 快捷支付
    public void fastPay(String totalPrice, 
            String orderNo, 
            String card_number, 
            String card_type,
            boolean isSecureSupportOff, 
            String phone,
            String smsCode, 
            String real_name, 
            String pay_password,
            Handler handler);

    /**
     * A new pay type needs a case both in DoPayReq.doPay and in its onCacheSuccess.
     */
    public void doPay(int paytype, 
            String totalPrice, 
            String orderNo, 
            DoPayReq.PayParam params,
            Handler handler);

    // 余额支付
    public void banacePay(String totalPrice,
            String orderNo,
            boolean isSecureSupportOff,
            String pay_password,
            Handler handler);

    // 银联手机充值卡
    public void smsPay(String totalPrice, 
            String orderNo, 
            String card_type, 
            String card_number,
            Handler handler);
    
    // 游戏充值卡
    public void gameCardPay(String totalPrice, 
            String orderNo, 
            String card_type, 
            String card_number,
            String card_pwd, 
            String card_amount,
            Handler handler);
    
    // 手机充值卡
    public void phoneCardPay(String totalPrice, 
            String orderNo, 
            String card_type, 
            String card_number,
            String card_pwd,
            String card_amount,
            Handler handler);
    
    // 信用卡捆绑支付
    public void creditBindAndPay(String totalPrice, String orderNo, String credit_card,
            String credit_expired_time, String cvvCode, String phone,
            String need_bind_card, String idcard_number, String true_name, String phone_code, Handler handler);
    
    // 储蓄卡捆绑支付
    public void depositBindAndPay(String totalPrice, String orderNo, String deposit_card,
            String idcard_number, String true_name, String phone,
            String phone_code, String need_bind_card, Handler handler);
}

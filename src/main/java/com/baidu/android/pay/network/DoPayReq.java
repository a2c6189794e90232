/*
 * Builds the POST fields for a payment, passing card numbers, phone, passwords and SMS codes
 * through SafePay.encrypt, and registers the request with the cache manager; the answer comes back
 * through onCacheSuccess or onCacheFailed. Each typed method fills a PayParam and delegates to
 * doPay, which records mPayType and mHandler before sending. The callbacks read mPayType to choose
 * the response model and post either REQUEST_OK with a Bundle holding the parsed model and pay
 * type, or an error code. Because both fields live on the instance, one instance handles one
 * payment at a time.
 */
package com.baidu.android.pay.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.BalancePayResponse;
import com.baidu.android.pay.model.BaseResponse;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.model.NoBankPayResponse;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.mobstat.a_2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 进行支付
 */
public class DoPayReq extends BaseRequest implements DoPay {

    /**
     * Set by doPay and read by both callbacks; a later doPay on the same instance replaces it
     * before an earlier response is handled.
     */
    private int mPayType;
    
    public DoPayReq(Context context) {
        super(context);
    }
    
    // 余额支付
    @Override
    public void banacePay(String totalPrice, String orderNo,
            boolean isSecureSupportOff, String secure, Handler handler) {
        // Only avoidPw and payPass are set; doPay sends key and pay_password only when avoidPw is
        // false.
        PayParam params = new PayParam();
        params.avoidPw = isSecureSupportOff;
        params.payPass = secure;
        doPay(DoPay.PAY_TYPE_SURPLUS, totalPrice, orderNo, params, handler);
    }

    // 信用卡捆绑支付
    @Override
    public void creditBindAndPay(String totalPrice, String orderNo, String credit_card,
            String credit_expired_time, String cvvCode, String phone,
            String need_bind_card, String idcard_number, String true_name, String phone_code, Handler handler) {
        // In doPay, trueName and need_bind_card are sent as given; the other fields go through
        // SafePay, the CVV through getSafeStr(2) when empty.
        PayParam params = new PayParam();
        params.cardno = credit_card;
        params.date = credit_expired_time;
        params.cvv = cvvCode;
        params.trueName = true_name;
        params.phone = phone;
        params.need_bind_card = need_bind_card;
        params.smsCode = phone_code;
        params.idcard= idcard_number;
        doPay(DoPay.PAY_TYPE_BIND_CREDIT, totalPrice, orderNo, params, handler);
    }

    // 快捷支付
    @Override
    public void fastPay(String totalPrice, String orderNo, String card_number,
            String card_type,
            boolean isSecureSupportOff, String phone, String smsCode,
            String real_name,
            String pay_password, Handler handler) {
        // card_type is sent as passed, where the bind types fix it; date, cvv and idcard stay
        // null.
        PayParam params = new PayParam();
        params.cardno = card_number;
        params.avoidPw = isSecureSupportOff;
        params.phone = phone;
        params.trueName = real_name;
        params.card_type = card_type;
        params.smsCode = smsCode;
        params.payPass = pay_password;
        doPay(DoPay.PAY_TYPE_FAST, totalPrice, orderNo, params, handler);
    }
    
    // 储蓄卡捆绑支付
    @Override
    public void depositBindAndPay(String totalPrice, String orderNo, String deposit_card,
            String idcard_number, String true_name, String phone,
            String phone_code, String need_bind_card, Handler handler) {
        // No date or cvv: the deposit branch of doPay sends neither.
        PayParam params = new PayParam();
        params.cardno = deposit_card;
        params.idcard = idcard_number;
        params.trueName = true_name;
        params.phone = phone;
        params.smsCode = phone_code;
        params.need_bind_card = need_bind_card;
        doPay(DoPay.PAY_TYPE_BIND_DEPOSIT, totalPrice, orderNo, params, handler);
    }

    @Override
    public void smsPay(String totalPrice, String orderNo, String card_type, 
            String card_amount, Handler handler) {
        // The fourth argument is stored as card_amount; this branch sends no card number, password
        // or key.
        PayParam params = new PayParam();
        params.card_type = card_type;
        params.card_amount = card_amount;
        doPay(DoPay.PAY_TYPE_SMS, totalPrice, orderNo, params, handler);
    }
    
    @Override
    public void gameCardPay(String totalPrice, String orderNo, String card_type,
            String card_number, String card_pwd, String card_amount, Handler handler) {
        // Same fields as phoneCardPay; only the pay type, and so android_pay_type, differs.
        PayParam params = new PayParam();
        params.card_type = card_type;
        params.card_number = card_number;
        params.card_pwd = card_pwd;
        params.card_amount = card_amount;
        doPay(DoPay.PAY_TYPE_GAME_CARD, totalPrice, orderNo, params, handler);
    }

    @Override
    public void phoneCardPay(String totalPrice, String orderNo, String card_type,
            String card_number, String card_pwd, String card_amount,
            Handler handler) {
        PayParam params = new PayParam();
        params.card_type = card_type;
        params.card_number = card_number;
        params.card_pwd = card_pwd;
        params.card_amount = card_amount;
        doPay(DoPay.PAY_TYPE_PHONE_CARD, totalPrice, orderNo, params, handler);
    }
    
    
    @Override
    public void doPay(int paytype, String totalPrice, String orderNo,
            PayParam params, Handler handler) {
        // With no network a Toast is shown and the method returns without any message, so the
        // handler gets no result and mPayType and mHandler keep their old values.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, Res.string(mContext, "ebpay_no_network"), 
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        mPayType = paytype;
        mHandler =  handler;
        // A paytype with no case leaves postData empty but still registers the request, whose
        // success then ends in the default branch of onCacheSuccess.
        switch (paytype) {

            case PAY_TYPE_BIND_CREDIT:
                a_2.c(mContext, "event_enter_fast_ebind", Res.getString(mContext, "ebpay_credit_startpay"));
                postData.add(new BasicNameValuePair("android_pay_type", "easypay"));
                String cvv2_no;
                // An empty CVV is replaced by getSafeStr(2) rather than encrypted.
                if(!TextUtils.isEmpty(params.cvv)){
                    cvv2_no =  SafePay.getInstance().encrypt(params.cvv);
                }else{
                    cvv2_no =  SafePay.getInstance().getSafeStr(2);
                }
                
                postData.add(new BasicNameValuePair("cvv2", cvv2_no));
                // key is declared here but scoped to the whole switch, so the SURPLUS, FAST and
                // card cases assign and reuse it; each assigns before reading.
                String key = SafePay.getInstance().getpw();
                postData.add(new BasicNameValuePair("key", key));
                // Credit is card_type "1"; the deposit case sends "2".
                postData.add(new BasicNameValuePair("card_type",
                        "1"));
                postData.add(new BasicNameValuePair("card_no",
                        SafePay.getInstance()
                                .encrypt(params.cardno)));
                // true_name is sent only when non-empty, and unencrypted.
                if(!TextUtils.isEmpty(params.trueName)){
                    postData.add(new BasicNameValuePair("true_name", params.trueName));
                }
                postData.add(new BasicNameValuePair("identity_type", "1"));
                postData.add(new BasicNameValuePair("identity_code",
                        SafePay.getInstance().encrypt(params.idcard)));
                postData.add(new BasicNameValuePair("reser",
                        SafePay.getInstance().encrypt(params.phone)));
                postData.add(new BasicNameValuePair("valid_date",
                        SafePay.getInstance().encrypt(params.date)));
                postData.add(new BasicNameValuePair("need_bind_card", params.need_bind_card));
                postData.add(new BasicNameValuePair(
                        "message_vcode",
                        SafePay.getInstance().encrypt(params.smsCode)));
                // The bind paths send bind_flag "0", the fast pay path "1"; all three easypay
                // paths send the same bank_code.
                postData.add(new BasicNameValuePair(
                        "bind_flag",
                        "0"));
                postData.add(new BasicNameValuePair(
                        "bank_code",
                        "1801"));
                
                break;
                
            // Same fields as the credit case minus cvv2 and valid_date, with card_type "2".
            case PAY_TYPE_BIND_DEPOSIT:
                a_2.c(mContext, "event_enter_fast_dbind", Res.getString(mContext, "ebpay_debit_startpay"));
                postData.add(new BasicNameValuePair("android_pay_type", "easypay"));
                postData.add(new BasicNameValuePair("card_type",
                        "2"));
                postData.add(new BasicNameValuePair("card_no",
                        SafePay.getInstance()
                                .encrypt(params.cardno)));
                if(!TextUtils.isEmpty(params.trueName)){
                    postData.add(new BasicNameValuePair("true_name", params.trueName));
                }
                postData.add(new BasicNameValuePair("identity_type", "1"));
                postData.add(new BasicNameValuePair("identity_code",
                        SafePay.getInstance().encrypt(params.idcard)));
                postData.add(new BasicNameValuePair("reser",
                        SafePay.getInstance().encrypt(params.phone)));
                postData.add(new BasicNameValuePair(
                        "message_vcode",
                        SafePay.getInstance().encrypt(params.smsCode)));
                postData.add(new BasicNameValuePair("need_bind_card", params.need_bind_card));
                
                String key0 = SafePay.getInstance().getpw();
                postData.add(new BasicNameValuePair("key", key0));
                postData.add(new BasicNameValuePair(
                        "bind_flag",
                        "0"));
                postData.add(new BasicNameValuePair(
                        "bank_code",
                        "1801"));
                
                break;
            
            case PAY_TYPE_SURPLUS:

                a_2.c(mContext, "event_enter_blance",
                        Res.getString(mContext, "ebpay_blance_startpay"));
                postData.add(new BasicNameValuePair("pc_mac",
                        "balance"));
                postData.add(new BasicNameValuePair("android_pay_type",
                        "balance"));
                // With avoidPw true neither key nor pay_password is added, so only pc_mac and
                // android_pay_type are sent.
                String secure = null;
                if (!params.avoidPw) {
                    // An empty password is replaced by getSafeStr(1) rather than encrypted.
                    if (TextUtils.isEmpty(params.payPass))
                        secure = SafePay.getInstance().getSafeStr(
                                1);
                    else
                        secure = SafePay.getInstance().encrypt(params.payPass);

                    key = SafePay.getInstance().getpw();
                    postData.add(new BasicNameValuePair("key", key));
                    postData.add(new BasicNameValuePair("pay_password",
                            secure));
                }
                break;
            case PAY_TYPE_FAST:

                a_2.c(mContext, "event_enter_fast_bond",
                        Res.getString(mContext, "ebpay_bond_startpay"));
                postData.add(new BasicNameValuePair("android_pay_type",
                        "easypay"));
                // card_type comes from the caller here, where the bind cases hard-code it.
                postData.add(new BasicNameValuePair(
                        "card_type", params.card_type));
                
                String cardNo = SafePay.getInstance().encrypt(params.cardno);

                postData.add(new BasicNameValuePair("card_no",
                        cardNo));

                postData.add(new BasicNameValuePair(
                        "reser",
                        SafePay.getInstance().encrypt(params.phone)));

                key = SafePay.getInstance().getpw();
                postData.add(new BasicNameValuePair("key", key));

                postData.add(new BasicNameValuePair(
                        "bind_flag",
                        "1"));
                
                postData.add(new BasicNameValuePair(
                        "bank_code",
                        "1801"));

                String reser = null;
                // The plain true name is added only when non-empty, as in the bind cases.
                if (params.trueName != null && params.trueName.length() != 0) {
                    reser = params.trueName;
                    postData.add(new BasicNameValuePair("true_name", reser));
                }

                // When a password is required, the repaired flag picks the credential: before it
                // is set the SMS code goes as message_vcode, afterwards (FillSecurePWDReq sets it
                // on success) the pay password goes as pay_password instead.
                if (!params.avoidPw) {
                    boolean repaired = PreferencesManager.getPreferencesManager(
                            mContext).isRepaired();
                    if (!repaired) {
                        postData.add(new BasicNameValuePair(
                                "message_vcode",
                                SafePay.getInstance().encrypt(params.smsCode)));
                                
                    } else {
                        // secure was declared in the SURPLUS case and is assigned here before use.
                        if (TextUtils.isEmpty(params.payPass))
                            secure = SafePay.getInstance().getSafeStr(
                                    1);
                        else
                            secure = SafePay.getInstance().encrypt(params.payPass);
                        postData.add(new BasicNameValuePair("pay_password",
                                secure));
                    }
                }
                break;
            case PAY_TYPE_SMS:
                a_2.c(mContext, "event_enter_sms_pay",
                        Res.getString(mContext, "ebpay_sms_startpay"));
                // SMS pay sends only the charge card type and amount: no key and nothing through
                // SafePay.
                postData.add(new BasicNameValuePair(
                        "android_pay_type",
                        "nobanksms"));
                postData.add(new BasicNameValuePair(
                        "charge_card_type", params.card_type));
                postData.add(new BasicNameValuePair(
                        "card_amount",
                        params.card_amount));
                break;
            case PAY_TYPE_PHONE_CARD:
                // Phone and game card cases differ only in android_pay_type, "pcard" against
                // "yxcard".
                postData.add(new BasicNameValuePair(
                        "android_pay_type",
                        "pcard"));
                postData.add(new BasicNameValuePair(
                        "charge_card_type", params.card_type));
                postData.add(new BasicNameValuePair(
                        "card_amount",
                        params.card_amount));
                postData.add(new BasicNameValuePair("card_number",
                        SafePay.getInstance().encrypt(params.card_number)));
                postData.add(new BasicNameValuePair(
                        "card_pwd", SafePay.getInstance()
                        .encrypt(params.card_pwd)));
                key = SafePay.getInstance().getpw();
                postData.add(new BasicNameValuePair("key", key));
                
                break;
            case PAY_TYPE_GAME_CARD:
                postData.add(new BasicNameValuePair(
                        "android_pay_type",
                        "yxcard"));
                postData.add(new BasicNameValuePair(
                        "charge_card_type", params.card_type));
                postData.add(new BasicNameValuePair(
                        "card_amount",
                        params.card_amount));
                postData.add(new BasicNameValuePair("card_number",
                        SafePay.getInstance().encrypt(params.card_number)));
                postData.add(new BasicNameValuePair(
                        "card_pwd", SafePay.getInstance()
                        .encrypt(params.card_pwd)));
                key = SafePay.getInstance().getpw();
                postData.add(new BasicNameValuePair("key", key));
                break;
                
        }
        // The same request id is used for every pay type, so the callbacks learn the type only
        // from mPayType.
        mCacheManager.register(40992, ApiRequest.doPay(postData, orderNo), this);
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
        // payType goes into the Bundle; it starts as mPayType and changes only for the bind types.
        int payType = mPayType;
        BaseResponse result = null;
        switch (mPayType) {
        case DoPay.PAY_TYPE_SURPLUS:   // 余额支付
            a_2.c(mContext,
                    "event_enter_blance",
                    Res.getString(mContext, "ebpay_blance_paysuccess"));
            try {
                // A JSON error leaves result null, which is reported below as ERROR_CODE_NOT_DATA
                // instead of being thrown.
                result = JsonUtil.fromJson((String) response, BalancePayResponse.class);
            } catch (JSONException e) {
                
            }
            break;
        case DoPay.PAY_TYPE_FAST:     // 快捷支付
            a_2.c(mContext,
                    "event_enter_fast_bond",
                    Res.getString(mContext, "ebpay_bond_paysuccess"));
            try {
                result = JsonUtil.fromJson((String) response, FastPayResponse.class);
            } catch (JSONException e) {
                
            }
            break;
            
        // The SMS, game card and phone card types share NoBankPayResponse and the same a_2.c
        // event.
        case DoPay.PAY_TYPE_SMS:      // 银联手机卡短信充值
        case DoPay.PAY_TYPE_GAME_CARD:   // 游戏点卡
        case DoPay.PAY_TYPE_PHONE_CARD: // 电信卡
            a_2.c(mContext,
                    "event_enter_sms_pay", Res.getString(
                            mContext, "ebpay_sms_paysuccess"));
            try {
                result = JsonUtil
                        .fromJson((String) response, NoBankPayResponse.class);
            } catch (JSONException e) {

            }
            break;
        // No break: a credit bind also runs the deposit case, so both a_2.c calls are made,
        // payType becomes PAY_TYPE_FAST and FastPayResponse is parsed.
        case DoPay.PAY_TYPE_BIND_CREDIT:  // 信用卡捆绑支付
            a_2.c(mContext,
                    "event_enter_fast_ebind", Res.getString(
                            mContext, "ebpay_credit_paysuccess"));
        case DoPay.PAY_TYPE_BIND_DEPOSIT:  // 储蓄卡捆绑支付
            a_2.c(mContext,
                    "event_enter_fast_dbind", Res.getString(
                            mContext, "ebpay_debit_paysuccess"));
            // Bind results are reported with extra_pay_type PAY_TYPE_FAST, so receivers see them
            // as fast pay.
            payType = DoPay.PAY_TYPE_FAST;
            try {
                result = JsonUtil
                        .fromJson((String) response, FastPayResponse.class);
            } catch (JSONException e) {
            }
            break;
        // Reached when doPay ran with a type that has no case here; nothing is parsed.
        default:
            onResult(ERROR_CODE_NUKNOW, requestId, "");
            return;
        }
        // Success is what = REQUEST_OK, arg1 = requestId, arg2 = 0, with the model under
        // "extra_pay_result" and the type under "extra_pay_type".
        if (result != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_pay_type", payType);
            bundle.putSerializable("extra_pay_result", result);
            onResult(REQUEST_OK, requestId, 0, "", bundle);
        } else {
            onResult(ERROR_CODE_NOT_DATA, requestId, "");
        }
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
        // The error code goes to a_2.c as text for each known type; the credit case falls through
        // here too, making both the ebind and dbind calls.
        switch (mPayType) {
        case DoPay.PAY_TYPE_SURPLUS:
            a_2.c(mContext,"event_enter_blance",
                    error.getErrorCode()+"");
            break;
        case DoPay.PAY_TYPE_FAST:
            a_2.c(mContext,
                    "event_enter_fast_bond",
                    error.getErrorCode()+"");
            break;
        case DoPay.PAY_TYPE_SMS: 
        case DoPay.PAY_TYPE_GAME_CARD: 
        case DoPay.PAY_TYPE_PHONE_CARD:
            a_2.c(mContext,
                    "event_enter_sms_pay",
                    error.getErrorCode()+"");
            break;
        case DoPay.PAY_TYPE_BIND_CREDIT:
            a_2.c(mContext,
                    "event_enter_fast_ebind",
                    error.getErrorCode()+"");
        case DoPay.PAY_TYPE_BIND_DEPOSIT: // 储蓄卡捆绑支付
            a_2.c(mContext,
                    "event_enter_fast_dbind",
                    error.getErrorCode()+"");
            break;
        
        default:
            break;
        }
        // Unmapped failures go out as ERROR_CODE_BASE with the raw code in arg2 and the localized
        // message as obj; unlike CashdeskReq, arg1 is the request id.
        if (!doCacheFailed(requestId, requestInfo, error)) {
            onResult(ERROR_CODE_BASE, requestId, error.getErrorCode(), error.getLocalizedMessage());
        }
    }
    
    /**
     * Inputs of one payment; each pay type in doPay reads its own subset, unused fields stay null
     * and avoidPw false. The fields are package-private, so only this package sets them.
     */
    public static class PayParam {
        
        // 余额支付
        boolean avoidPw;
        /**
         * Read by the SURPLUS and FAST cases; encrypted, or replaced by getSafeStr(1) when empty.
         */
        String payPass;
        
        // 快捷支付（信用卡/储蓄卡）
        String cardno;
        /**
         * Sent encrypted as the "reser" field by the fast and both bind cases.
         */
        String phone;
        String smsCode;
        /**
         * date and cvv are read only by the credit bind case, as valid_date and cvv2.
         */
        String date;
        String cvv;
        
        /**
         * Sent as card_type in fast pay and as charge_card_type in the SMS and card cases.
         */
        String card_type;
        String card_number;
        String card_pwd;
        String card_amount;
        /**
         * The only identity value sent unencrypted, and only when non-empty.
         */
        String trueName;

        String idcard;
        
        /**
         * Sent unchanged by both bind cases.
         */
        String need_bind_card;
        
        @Override
        public String toString() {
            // Lists all fourteen fields as name=value lines; null fields print as "null".
            StringBuilder sb = new StringBuilder();
            sb.append("payPass=").append(payPass).append('\n');
            sb.append("avoidPw=").append(avoidPw).append('\n');
            sb.append("cardno=").append(cardno).append('\n');
            sb.append("date=").append(date).append('\n');
            sb.append("cvv=").append(cvv).append('\n');
            sb.append("phone=").append(phone).append('\n');
            sb.append("card_type=").append(card_type).append('\n');
            sb.append("card_amount=").append(card_amount).append('\n');
            sb.append("smsCode=").append(smsCode).append('\n');
            sb.append("trueName=").append(trueName).append('\n');
            sb.append("card_number=").append(card_number).append('\n');
            sb.append("card_pwd=").append(card_pwd).append('\n');
            sb.append("need_bind_card=").append(need_bind_card).append('\n');
            sb.append("idcard=").append(idcard).append('\n');
            return sb.toString();
        }
    }
}

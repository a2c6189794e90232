/*
 * Drives one of three card-less payment modes, picked by mCurrentPayMode (5, 6 or 7), each backed
 * by its own NoBankMode taken from mContent.pay. The expected call order is isDataValid,
 * setTotalAmount, setting mCurrentPayMode, initData, then chooseOperators for the operator dialog,
 * isFormValid to check the chosen face value and card fields, and realDoPay, which registers
 * request 40980 with the list from buildParams. The reply arrives in onCacheSuccess or
 * onCacheFailed, which post handler messages keyed to the mode. In mode 7 a good reply carries a
 * number and text that are sent as an SMS before the result screen is requested. Fields stored by
 * isFormValid are read later by buildParams, so validation must come before payment.
 */
package com.baidu.android.pay.agent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.model.NoBankMode;
import com.baidu.android.pay.model.NoBankPayResponse;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("NewApi")
public class NoCardPayAgent extends AbstractPayAgent {

    /**
     * Starts at -1, which no switch in this class handles, so it must be set to 5, 6 or 7 before
     * initData and every later step.
     */
    public int mCurrentPayMode = -1; //设计这个变量是用来存储当前使用的具体的哪一种免充值支付方式
    
    /**不通过充值支付的相关数据**/
    public NoBankMode pcard, yxcard, nobanksms;
    /**
     * Parsed with new BigDecimal in isFormValid and buildParams, so it must be a decimal string;
     * null or non-numeric text makes those calls throw.
     */
    private String mTotalAmount; //支付总金额，通过setTotalAmount传入
   
    /**
     * Stored by isFormValid before any check runs and sent as card_number and card_pwd by
     * buildParams.
     */
    public String mCardNo, mCardPass;
    
    /**
     * Copied by isFormValid only once the face value covers the amount plus fee; buildParams sends
     * them as card_amount and adds the fee into coupon_amount.
     */
    public long lastedSelectedFaceValue;
    public long lastedSelectedFee;
    
    /**
     * Set by chooseOperators just before it posts its message, so they hold the data for that
     * message.
     */
    public String dialogStrings[] = null;
    
    /**
     * Stays -1 when the mode is not 5, 6 or 7; otherwise it takes the mode's selectedOPos.
     */
    public int dialogSelPos = 0;
    
    public long dialogfaceValues[] = null;

    public NoCardPayAgent(Context context, int sourceId, Handler handler) {
        super(context, sourceId, handler);
    }
    
    /**
     * Keeps the first content it is given: once mContent is set, a later call with other content
     * does not replace it. When content, user, account or pay is missing it ends the payment
     * through finishPay with code 2 and returns false.
     */
    public boolean isDataValid(DirectPayContent content) {
        if (mContent == null) {
            mContent = content;
        }
        boolean isRight = true;
        if (mContent == null || mContent.user == null
                || mContent.user.account == null || mContent.pay == null) {
            finishPay(2,
                    generatePayResult(2, null));
            isRight = false;
        }
        return isRight;
    }
    
    public void setTotalAmount(String totalAmount) {
        mTotalAmount = totalAmount;
    }
      
    /**
     * Copies the mode's NoBankMode out of mContent.pay and initializes it with the context, the
     * total amount and the mode, so setTotalAmount must be called first or init receives null. Any
     * other mode does nothing.
     */
    public void initData() {
        LogUtil.logd("initData mCurrentPayMode=" + mCurrentPayMode);
        switch (mCurrentPayMode) {
            case 5: //手机固话充值卡支付
                pcard = mContent.pay.pcard;
                if (pcard != null) {
                    pcard.init(mContext,mTotalAmount,mCurrentPayMode);
                }
                break;
            case 6: //游戏点卡支付
                yxcard = mContent.pay.yxcard;
                if (yxcard != null) {
                    yxcard.init(mContext,mTotalAmount,mCurrentPayMode);
                }
                break;
            case 7: //无卡支付
                nobanksms = mContent.pay.nobanksms;
                if (nobanksms != null) {
                    nobanksms.init(mContext,mTotalAmount,mCurrentPayMode);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * 准备运营商选择对话框的数据，并通知界面显示
     */
    public void chooseOperators() {
        dialogSelPos = -1; //初始化选中项
        dialogStrings = null;
        // If the mode is not 5, 6 or 7, no branch runs: dialogStrings stays null, dialogSelPos
        // stays -1 and no message is posted.
        switch (mCurrentPayMode) {
            case 5: //手机固话充值卡支付
                dialogStrings = pcard.getOperatorArryNames();
                dialogSelPos = pcard.selectedOPos; //传递已选中项
                // Each mode posts its own what code (24577, 24578, 24576). The same codes are used
                // in buildParams, onCacheSuccess and onCacheFailed, with arg1 0, 1 and 2 there and
                // 24579 here.
                mHandler.sendMessage(mHandler.obtainMessage(24577, 24579, 0));
                break;
            case 6: //游戏点卡支付
                dialogStrings = yxcard.getOperatorArryNames();
                dialogSelPos = yxcard.selectedOPos; //传递已选中项
                mHandler.sendMessage(mHandler.obtainMessage(24578, 24579, 0));
                break;
            case 7: //无卡支付
                dialogStrings = nobanksms.getOperatorArryNames();
                dialogSelPos = nobanksms.selectedOPos; //传递已选中项
                mHandler.sendMessage(mHandler.obtainMessage(24576, 24579, 0));
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns false with no message when no operator is selected, posts 4/81 when no face value is
     * selected, and posts 4/84 when the face value is below amount plus fee. In modes 5 and 6 it
     * then checks the card number and password against the operator's patterns, posting 4/85 or
     * 4/86 on a mismatch. Otherwise it returns true.
     */
    public boolean isFormValid(String cardno ,String cardpswd) {
        this.mCardNo = cardno;
        this.mCardPass = cardpswd;
        boolean isValid = false;
        NoBankMode.Operator tmpOperator = null;
        switch (mCurrentPayMode) {
            case 5: //手机固话充值卡支付
                tmpOperator = pcard.getSelectedOperator();
                break;
            case 6: //游戏点卡支付
                tmpOperator = yxcard.getSelectedOperator();
                break;
            case 7: //无卡支付
                tmpOperator = nobanksms.getSelectedOperator();
                break;
            default:
                break;
        }
        if (tmpOperator == null) {
            isValid = false;  
        } else {
            NoBankMode.FaceValue fValue = tmpOperator.getSelectedFaceValue(); 
            if (fValue == null) {
                mHandler.sendMessage(mHandler.obtainMessage(4, 81, 0));
                isValid = false;
            } else {//面额选中先，开始验证
              long tmpFaceValue = fValue.faceValue; //获得充值卡面额
              long tmpfee = fValue.fee;
              BigDecimal bigtmpFaceValue = new BigDecimal(tmpFaceValue);
              BigDecimal bigTotalAmount = new BigDecimal(mTotalAmount);
              BigDecimal bigtmpfee = new BigDecimal(tmpfee);
              // BigDecimal.compareTo returns -1, 0 or 1 and ignores scale, so equal totals pass.
              // Example: amount "10.00" with fee 2 gives 12.00, and face value 10 is rejected with
              // 84. Face value 12 or 20 is accepted.
              if (bigtmpFaceValue.compareTo(bigTotalAmount.add(bigtmpfee)) == -1) { //面额太小
                  mHandler.sendMessage(mHandler.obtainMessage(4, 84, 0));
                  isValid = false;
              } else {//开始校验卡号和密码格式
                  // Face value and fee are recorded before the pattern checks, so they stay set
                  // even when a later check fails.
                  lastedSelectedFaceValue = fValue.faceValue;
                  lastedSelectedFee = fValue.fee;
                  // In mode 7 nothing about the card is checked, so any card number and password
                  // pass once the face value is large enough.
                  if (mCurrentPayMode != 7) {
                    String nolen = tmpOperator.getNolen();
                    if(!TextUtils.isEmpty(nolen)){
                      LogUtil.logd("nolen="+nolen+"#card_number="+cardno);
                      // nolen is compiled as a regular expression on each call and must match the
                      // whole card number; an invalid pattern throws PatternSyntaxException.
                      Pattern p = Pattern.compile(nolen);
                      Matcher m = p.matcher(cardno);
                      if(!m.matches()){
                          mHandler.sendMessage(mHandler.obtainMessage(4, 85, 0));
                          return false;
                      }
                    }
                    String pwdlen = tmpOperator.getPwdlen();
                    if(!TextUtils.isEmpty(pwdlen)){
                      LogUtil.logd("pwdlen="+pwdlen);
                      Pattern p = Pattern.compile(pwdlen);
                      Matcher m = p.matcher(cardpswd);
                      if (!m.matches()) {
                          mHandler.sendMessage(mHandler.obtainMessage(4, 86, 0));
                          return false;
                      }
                    }
                  }
                  isValid = true;
              }
            }
        }
        return isValid;
    }
    
    /**
     * 执行支付
     */
    public void realDoPay() {
        // buildParams runs first and posts the mode's arg1 0 message; it relies on the fields a
        // successful isFormValid stored.
        mCacheManager.register(40980, ApiRequest.getCashDeskRequest(buildParams()), this);
    }
    
    
    /***
     * id 为 40980 时表示请求的是收银台支付
     */
    @Override
    public void onCacheSuccess(int id, RequestInfo requestInfo, Object result) {
        // The result is cast to String for logging and parsing. Message 3/1 is posted for every id
        // before the id is checked.
        LogUtil.logd("onCacheSuccess. response = " + ((String) result));
        mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
        if (id == 40980) {
            NoBankPayResponse response = null;
            try {
                // A parse failure leaves response null; modes 5 and 6 still pass that null to
                // startPayResultActivity.
                response =  JsonUtil.fromJson((String) result, NoBankPayResponse.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            boolean isShowResult = true;
            switch (mCurrentPayMode) {
                case 5: //手机固话充值卡支付
                    mHandler.sendMessage(mHandler.obtainMessage(24577, 1, 0));
                    break;
                case 6: //游戏点卡支付
                    mHandler.sendMessage(mHandler.obtainMessage(24578, 1, 0));
                    break;
                case 7: //无卡支付
                    mHandler.sendMessage(mHandler.obtainMessage(24576, 1, 0));
                    boolean isOk = false;
                    // An SMS is sent only when checkno, num and content are all non-empty.
                    if(response != null && response.content != null) {
                        if (!TextUtils.isEmpty(response.content.checkno)
                                && !TextUtils.isEmpty(response.content.num)
                                && !TextUtils.isEmpty(response.content.content)) {
                            isOk = true;
                        }
                    }
                    if(isOk) {
                        try {
                            LogUtil.logd("手机号："+response.content.num + "#发送内容："+response.content.content);
                            SmsManager sms = SmsManager.getDefault();
                            // No sent or delivery intents are passed, so reaching the next line
                            // only means the call did not throw, not that the message arrived.
                            sms.sendTextMessage(response.content.num, null, response.content.content, null, null);
                            LogUtil.logd("短信已经发出！！！");
                        } catch (SecurityException se) {
                            isShowResult = false; //不跳转结果页了
                            mHandler.sendMessage(mHandler.obtainMessage(0, 172, 0));
                            LogUtil.logd("发送短信异常="+se.toString());
                        } catch (Exception e) {
                            isShowResult = false; //不跳转结果页了
                            mHandler.sendMessage(mHandler.obtainMessage(4, 87, 0));
                            LogUtil.logd("发送短信异常="+e.toString());
                        }
                    } else {
                        isShowResult = false; //不跳转结果页了
                        LogUtil.errord("木有数据呀，亲，让我怎么处理，还是把我杀了吧，哭。。。");
                        // Posts 88/13 and skips the result screen.
                        mHandler.sendMessage(mHandler.obtainMessage(88, 13, 0));
                    }
                    break;
                default:
                    break;
            }
            
            if(isShowResult) {
                startPayResultActivity(response,mCurrentPayMode);
            }
        } else { //其它非支付的情况
            super.onCacheSuccess(id, requestInfo, result);
        }
    }
    
    /**
     * Needs mContext to be an Activity and its launching intent to have extras. Adds the response
     * and mode to that bundle and posts message 5 with args 8 and 20 carrying it, so the handler
     * rather than this method opens the screen.
     */
    private void startPayResultActivity(NoBankPayResponse response, int payMode) {
        Intent data = ((Activity) mContext).getIntent();
        Bundle bundle = data.getExtras();
        
        bundle.putSerializable("extra_pay_result", response);
        bundle.putInt("extra_pay_type", payMode);
        mHandler.sendMessage(mHandler.obtainMessage(5, 8, 20, bundle));
    }
    
    @Override
    public void onCacheFailed(int id, RequestInfo requestInfo, CacheException exception) {
        // Posts 3/1 and runs the base handling first. Error code -8 then gets nothing more. Errors
        // that CheckUtils marks for the exit dialog post 0/7 with code and message. For request
        // 40980 only, other errors post the mode's arg1 2 message, then 88/2197.
        mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
        super.onCacheFailed(id, requestInfo, exception);
        if (exception.getErrorCode() != -8) {
            if (CheckUtils.isShowExitDialog(exception)) {
                mHandler.sendMessage(mHandler.obtainMessage(0, 7, exception.getErrorCode(), exception.getMessage()));
            } else {
                if (id == 40980) {
                    switch (mCurrentPayMode) {
                    case 5: //手机固话充值卡支付
                        mHandler.sendMessage(mHandler.obtainMessage(24577, 2, 0));
                        break;
                    case 6: //游戏点卡支付
                        mHandler.sendMessage(mHandler.obtainMessage(24578, 2, 0));
                        break;
                    case 7: //无卡支付
                        mHandler.sendMessage(mHandler.obtainMessage(24576, 2, 0));
                        break;
                    default:
                        break;
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(88, 2197, exception.getErrorCode(), exception.getMessage()));
                } 
            }
        }
    }
    
    /**
     * mCurrentPayMode must be 5, 6 or 7 here, since the operator and post_info come from that
     * mode's branch. The parameter list holds the signed post_info fields, followed by the card
     * fields stored by isFormValid.
     */
    private List<NameValuePair> buildParams() {
        DirectPayPostInfo postInfo = null;
        List<NameValuePair> parames = new ArrayList<NameValuePair>();
        NoBankMode.Operator tmpOperator = null;
        switch (mCurrentPayMode) {
            case 5: //手机固话充值卡支付
                postInfo = mContent.pay.pcard.post_info;
                tmpOperator = pcard.getSelectedOperator();
                mHandler.sendMessage(mHandler.obtainMessage(24577, 0, 0));
                break;
            case 6: //游戏点卡支付
                postInfo = mContent.pay.yxcard.post_info;
                tmpOperator = yxcard.getSelectedOperator();
                mHandler.sendMessage(mHandler.obtainMessage(24578, 0, 0));
                break;
            case 7: //无卡支付
                postInfo = mContent.pay.nobanksms.post_info;
                tmpOperator = nobanksms.getSelectedOperator();
                mHandler.sendMessage(mHandler.obtainMessage(24576, 0, 0));
                break;
            default:
                break;
        }
        int type = tmpOperator.getcType();
        parames.add(new BasicNameValuePair("charge_card_type", type+""));
        parames.add(new BasicNameValuePair("reqip", postInfo.reqip));
        parames.add(new BasicNameValuePair("post_noise_value", postInfo.post_noise_value));
        parames.add(new BasicNameValuePair("sign", postInfo.sign));
        parames.add(new BasicNameValuePair("buyer_login_name", postInfo.buyer_login_name));
        parames.add(new BasicNameValuePair("buyer_user_id", postInfo.buyer_user_id));
        parames.add(new BasicNameValuePair("pay_type", postInfo.pay_type));
        parames.add(new BasicNameValuePair("service", postInfo.service));
        parames.add(new BasicNameValuePair("ret_url", postInfo.ret_url));
        parames.add(new BasicNameValuePair("amount", String.valueOf(postInfo.amount))); 
        parames.add(new BasicNameValuePair("count", String.valueOf(postInfo.count)));
        parames.add(new BasicNameValuePair("trans_need_to_pay", postInfo.trans_need_to_pay));
        parames.add(new BasicNameValuePair("every_amount_tpl", String.valueOf(postInfo.every_amount_tpl)));
        parames.add(new BasicNameValuePair("every_order_no", postInfo.every_order_no));
        parames.add(new BasicNameValuePair("first_sp_id_tpl", postInfo.first_sp_id_tpl));
        parames.add(new BasicNameValuePair("first_seller_login_name", postInfo.first_seller_login_name));
        parames.add(new BasicNameValuePair("first_seller_user_id", postInfo.first_seller_user_id));
        parames.add(new BasicNameValuePair("recv_type", String.valueOf(postInfo.recv_type)));
        // coupon_strategy is always sent as an empty string.
        parames.add(new BasicNameValuePair("coupon_strategy", ""));
        parames.add(new BasicNameValuePair("card_number", mCardNo));
        parames.add(new BasicNameValuePair("card_pwd", mCardPass));
        parames.add(new BasicNameValuePair("card_amount", lastedSelectedFaceValue+""));
        // The sum is taken in BigDecimal, so amount "10.00" with fee 2 gives "12.00".
        parames.add(new BasicNameValuePair("coupon_amount", new BigDecimal(mTotalAmount).add(new BigDecimal(lastedSelectedFee)).toString()));
        LogUtil.logd("charge_card_type="+ type+"#card_number="+mCardNo+"#card_amount="+lastedSelectedFaceValue+"#coupon_amount="+mTotalAmount+lastedSelectedFee);
        return parames;
    }
}

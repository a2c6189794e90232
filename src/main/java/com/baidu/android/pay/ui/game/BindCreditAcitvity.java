/*
 * Screen that collects a credit card's number, expiry, CVV2, phone, SMS code, real name and ID
 * number, plus a protocol checkbox, and then binds that card and pays in one request. Each field's
 * text watcher calls checkNext, which enables the pay button only while every field is non-empty
 * and the box is checked; the clear icons follow whether their field is empty. Tapping the
 * get-code control runs getMessageCode, which validates fields in a fixed order before asking the
 * inherited code for an SMS, and the sendSms callbacks then drive that control's label and enabled
 * state. On pay, isFormValid checks formats and stores the space-free card number in mCardNoText,
 * which doPay reads, so doPay depends on isFormValid having run first.
 */
package com.baidu.android.pay.ui.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.ui.SupportedCreditsActivity;
import com.baidu.android.pay.ui.WebViewActivity;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.view.SafeEditText;

/**
 * 绑定支付
 */
public class BindCreditAcitvity extends AbstractPayActivity implements TextWatcher{
	
    /** 卡号输入框 */
    private EditText mCardNo;
    /** 卡号 */
    private String mCardNoText;
    /** 卡号清除按钮 */
    private ImageView mClear;
    /** 手机号清除按钮 */
    private ImageView mPhoneClear;
    /** 身份证清除按钮 */
    private ImageView mIdCardClear;
    /** 有效期 */
    private EditText mDate;
    /** CVV 2 */
    private SafeEditText mCvv2;
    /** 手机号 */
    private EditText mMobilePhone;
    /** 协议 */
    private CheckBox mProtocol;
    /** 获取验证码 */
    private TextView mGetVcode;
    /** 信息验证码 */
    private EditText mMessageNcode;
    /** 真实姓名 */
    private EditText mTrueName;
    /** 身份证号 */
    private EditText mIdCard;
    /** 协议 */
    private TextView mPortocolText;
    /**
     * Row that opens the list of supported credit cards when tapped.
     */
    private View showCredits;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If super.onCreate has already finished the activity, stop here so no views are looked up
        // or listeners attached.
        if (isFinishing()) {
            return;
        }
        // The saved bundle is passed on but initData does nothing with it.
        initData(savedInstanceState);
        // The layout is added into the base activity's content rather than replacing it, so base
        // views such as mOrderInfoView and mPayBtn stay available.
        addContentView(Res.layout(this, "ebpay_layout_bind_credit"));
        initView();
        initEvent();
        // Run once after the listeners are attached so the pay button starts out in the right
        // state, which is disabled because the card number starts empty even when name and ID are
        // prefilled.
        checkNext();
    }
    
    private void initData(Bundle savedInstanceState) {}
    /**
     * Looks up every input view, hides the base order summary, and prefills name and ID from the
     * user record in mPayContent.
     */
    private void initView() {
        mOrderInfoView.setVisibility(View.GONE);
        showCredits = findViewById(Res.id(this, "show_all_credit"));
        mCardNo = (EditText) findViewById(Res.id(this, "ebpay_card_no_id"));
        // The card field is passed to inherited formatting, and every read of mCardNo strips
        // spaces before using the number.
        bankCardNumAddSpace(mCardNo);
        mClear = (ImageView) findViewById(Res.id(this, "clear"));
        mClear.setVisibility(View.GONE);
        mPhoneClear = (ImageView) findViewById(Res.id(this, "phone_clear"));
        mPhoneClear.setVisibility(View.GONE);
        mDate = (EditText) findViewById(Res.id(this, "valid_data"));
        mCvv2 = (SafeEditText) findViewById(Res.id(this, "ebpay_cvv2_id"));
        mMobilePhone = (EditText) findViewById(Res.id(this, "ebpay_mobile_phone_id"));
        mProtocol = (CheckBox) findViewById(Res.id(this, "ebpay_protocol"));
        mPortocolText = (TextView) findViewById(Res.id(this, "ebpay_protocol_text"));
        mGetVcode = (TextView) findViewById(Res.id(this, "ebpay_get_vcode_id"));
        mMessageNcode = (EditText) findViewById(Res.id(this, "ebpay_message_vcode_id"));
        mIdCardClear = (ImageView) findViewById(Res.id(this, "id_card_clear"));
        mIdCardClear.setVisibility(View.GONE);
        mTrueName = (EditText) findViewById(Res.id(this, "ebpay_true_name_id"));
        mIdCard = (EditText) findViewById(Res.id(this, "id_card"));
        
        // Prefill the real name only when the profile has one, so an empty profile never blanks
        // what the layout holds.
        if (!TextUtils.isEmpty(mPayContent.user.true_name)) {
            mTrueName.setText(mPayContent.user.true_name);
        }
        
        // The ID is prefilled only when certificate_type equals 1 and a code exists.
        if (mPayContent.user.certificate_type == 1 
                && !TextUtils.isEmpty(mPayContent.user.certificate_code)) {
            mIdCard.setText(mPayContent.user.certificate_code);
            // The ID text watcher is not attached until initEvent, so this setText does not update
            // the clear icon, and it has to be shown by hand here.
            mIdCardClear.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Wires every listener. Most text changes end in checkNext, so the pay button tracks the form
     * after each edit.
     */
    private void initEvent() {
        showCredits.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindCreditAcitvity.this, 
                        SupportedCreditsActivity.class);
                startActivity(intent);
            }
        });
        
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the card watcher below, which hides this icon and
                // disables the pay button.
                mCardNo.setText(""); 
            }
        });
        
        mIdCardClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIdCard.setText("");
            }
        });
        
        mCardNo.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable edit) {
                // Spaces are removed first, so a field holding only spaces counts as empty and
                // hides the clear icon.
                String str = edit.toString().replace(" ", "").trim();
                checkNext();
                if (TextUtils.isEmpty(str)) {
                    mClear.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
            }
        });
       
        mCardNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus updates the icon; losing focus leaves it as it was.
                if (hasFocus) {
                    if (TextUtils.isEmpty(mCardNo.getText().toString())) {
                        mClear.setVisibility(View.GONE);
                    } else {
                        mClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mGetVcode.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Validation and the cooldown check happen inside getMessageCode, not here.
               getMessageCode();
           }
        });
        
        // The code, CVV2 and name fields share this activity's own watcher, whose only job is to
        // call checkNext.
        mMessageNcode.addTextChangedListener(this);
        // 横屏时验证码框获得焦点且其他信息有效，自动获取验证码
        mMessageNcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE) {
                        String phone = mMobilePhone.getText().toString().trim();
                        // Phone, card number, CVV2 and a four-character expiry are checked here in
                        // turn, and any failure simply skips the request without a message. Name
                        // and ID are not checked here, so getMessageCode can still stop with a
                        // toast for those.
                        if (CheckUtils.isMobileAvailable(phone)) {
                            String tmpcardno = mCardNo.getText().toString().replace(" ", "").trim();
                            if (CheckUtils.isBandCardAvailable(tmpcardno)) {
                                if (CheckUtils.isBandCardEndAvailable(mCvv2.getText().toString())) {
                                    String time = mDate.getText().toString();
                                    // Only the length is tested: "1225" passes, while "125" or an
                                    // empty field does not.
                                    if (!TextUtils.isEmpty(time) && time.length() == 4) {
                                        getMessageCode();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        
        mCvv2.addTextChangedListener(this);
        
        mMobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable edit) {
                // Same pattern as the card watcher: recheck the pay button, then show the clear
                // icon only for non-blank text.
                String str = edit.toString().replace(" ", "").trim();
                checkNext();
                if (TextUtils.isEmpty(str)) {
                    mPhoneClear.setVisibility(View.GONE);
                } else {
                    mPhoneClear.setVisibility(View.VISIBLE);
                }
            }
        });
        
        mPhoneClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the phone watcher, which hides this icon and disables the pay
                // button.
                mMobilePhone.setText(""); 
            }
        });
        
       mMobilePhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
           @Override
           public void onFocusChange(View v, boolean hasFocus) {
               if (hasFocus) {
                   if (TextUtils.isEmpty(mMobilePhone.getText().toString())) {
                       mPhoneClear.setVisibility(View.GONE);
                   } else {
                       mPhoneClear.setVisibility(View.VISIBLE);
                   }
               }
           }
        });
        
       // Ticking or unticking the protocol changes one of checkNext's conditions, so it is
       // rechecked at once.
       mProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkNext();
            }
        });
        
        mPortocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WebViewActivity with no extras attached.
                Intent intent = new Intent();
                intent.setClass(BindCreditAcitvity.this, WebViewActivity.class);
                startActivity(intent);
            }
        });
        
        // The name field has no clear icon, so it only needs the shared watcher.
        mTrueName.addTextChangedListener(this);
        mIdCard.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable edit) {
                // Same pattern as the card and phone watchers, applied to the ID field and its
                // clear icon.
                String str = edit.toString().replace(" ", "").trim();
                checkNext();
                if (TextUtils.isEmpty(str)) {
                    mIdCardClear.setVisibility(View.GONE);
                } else {
                    mIdCardClear.setVisibility(View.VISIBLE);
                }
            }
        });
       
        mIdCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(mIdCard.getText().toString())) {
                        mIdCardClear.setVisibility(View.GONE);
                    } else {
                        mIdCardClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
 
    /**
     * 控制支付按钮是否可用
     */
    private void checkNext() {
        // Only emptiness is tested here, never format. Card text is stripped of spaces, but the
        // other fields are not trimmed, so a date of "  " counts as filled. Example: every field
        // is filled but the box is unchecked, so the button stays disabled.
        String tmp = mCardNo.getText().toString().replace(" ", "").trim();
        if (TextUtils.isEmpty(tmp)) {
            mPayBtn.setEnabled(false);
        } else if (TextUtils.isEmpty(mDate.getText().toString())) {
            mPayBtn.setEnabled(false);
        } else if (TextUtils.isEmpty(mCvv2.getText().toString())) {
            mPayBtn.setEnabled(false);
        } else if (TextUtils.isEmpty(mMobilePhone.getText().toString())) {
            mPayBtn.setEnabled(false);
        } else if (TextUtils.isEmpty(mMessageNcode.getText().toString())) {
            mPayBtn.setEnabled(false);
        } else if (!mProtocol.isChecked()) {
            mPayBtn.setEnabled(false);
        } else if (TextUtils.isEmpty(mTrueName.getText().toString())) {
            mPayBtn.setEnabled(false);
        } else if (TextUtils.isEmpty(mIdCard.getText().toString())) {
            mPayBtn.setEnabled(false);
        } else {
            // Reached only when all eight conditions hold: seven non-empty fields and the checked
            // protocol.
            mPayBtn.setEnabled(true);
        }
    }

    /**
     * Checks formats in the order card, expiry, CVV2, name, ID, phone, SMS code. The first failure
     * shows a toast and, except for the expiry cases, moves focus to that field, then the method
     * returns false.
     */
    @Override
    protected boolean isFormValid() {
        boolean valid = false;
        // Stored even when validation fails, and it is the card number that doPay later sends.
        mCardNoText = mCardNo.getText().toString().replace(" ", "").trim();
        String time = mDate.getText().toString();
        if (!CheckUtils.isBandCardAvailable(mCardNoText)) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_card_len")), 
                    Toast.LENGTH_SHORT).show();
            mCardNo.requestFocus();
        } else if (TextUtils.isEmpty(time)) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_date")), 
                    Toast.LENGTH_SHORT).show(); 
        } else if (time.length() != 4) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_format_date")), 
                    Toast.LENGTH_SHORT).show();
        } else if (!CheckUtils.isBandCardEndAvailable(mCvv2.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_cvv")), 
                    Toast.LENGTH_SHORT).show();
            mCvv2.requestFocus();
        } else if (!CheckUtils.isUserNameAvailable(mTrueName.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_name")), 
                    Toast.LENGTH_SHORT).show();
            mTrueName.requestFocus();
        } else if (!CheckUtils.isIDcardAvailable(mIdCard.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_id")), 
                    Toast.LENGTH_SHORT).show();
            mIdCard.requestFocus(); 
        } else if (!CheckUtils.isMobileAvailable(mMobilePhone.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_phone")), 
                    Toast.LENGTH_SHORT).show();
            mMobilePhone.requestFocus();
        } else if (!CheckUtils.isVodeAvailable(mMessageNcode.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_cer")), 
                    Toast.LENGTH_SHORT).show();
            mMessageNcode.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }
    
    /**
     * Assumes isFormValid passed, which guarantees the four-character expiry that the substrings
     * below need and sets mCardNoText.
     */
    @Override
    protected void doPay() {
        String time = mDate.getText().toString();
        // The first two characters are taken as the month and the last two as the year, and they
        // are sent as year then month: "1225" becomes "2512".
        String month = time.substring(0, 2);
        String year = time.substring(2, 4);
        String id = mIdCard.getText().toString();
        String name = mTrueName.getText().toString();
        String smsCode = mMessageNcode.getText().toString();
        String cvv = mCvv2.getText().toString();
        // The ID is uppercased before sending, so a trailing lowercase letter goes out as
        // uppercase; the result returns through mDopayHandler.
        mDopayReq.creditBindAndPay(mTotalAmount, mOrder, mCardNoText,  year+ month, cvv, 
                mMobilePhone.getText().toString(), "1", id.toUpperCase(), name, smsCode, mDopayHandler);
    }
    
    /**
     * Does nothing unless canSend() allows it. Fields are checked in the order phone, card, CVV2,
     * expiry, name, ID, and each has a separate empty check so an empty field gets its own
     * message. The first failure shows a toast, focuses that field and stops.
     */
    private void getMessageCode() {
        if (canSend()) {
            String phone = mMobilePhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, getString(Res.string(this, "ebpay_error_phone_null")), 
                        Toast.LENGTH_SHORT).show();
                mMobilePhone.requestFocus();
            } else if (!CheckUtils.isMobileAvailable(phone)) {
                Toast.makeText(this, getString(Res.string(this, "ebpay_error_phone")), 
                        Toast.LENGTH_SHORT).show();
                mMobilePhone.requestFocus();
            } else {
                // Spaces are stripped the same way as in checkNext and isFormValid, so the SMS
                // request uses the same card number the payment will.
                String tmpcardno = mCardNo.getText().toString().replace(" ", "").trim();
                if (TextUtils.isEmpty(tmpcardno)) {
                    Toast.makeText(this, getString(Res.string(this, "ebpay_error_card_null")), 
                            Toast.LENGTH_SHORT).show();
                    mCardNo.requestFocus();
                } else if (!CheckUtils.isBandCardAvailable(tmpcardno)) {
                    Toast.makeText(this, getString(Res.string(this, "ebpay_error_card_len")), 
                            Toast.LENGTH_SHORT).show();
                    mCardNo.requestFocus();
                } else if (TextUtils.isEmpty(mCvv2.getText().toString())) {
                    Toast.makeText(this, getString(Res.string(this, "ebpay_error_cvv_null")), 
                            Toast.LENGTH_SHORT).show();
                    mCvv2.requestFocus();
                } else if (!CheckUtils.isBandCardEndAvailable(mCvv2.getText().toString())) {
                    Toast.makeText(this, getString(Res.string(this, "ebpay_error_cvv")), 
                            Toast.LENGTH_SHORT).show();
                    mCvv2.requestFocus();
                } else {
                    String time = mDate.getText().toString();
                    if (TextUtils.isEmpty(time)) {
                        Toast.makeText(this, getString(Res.string(this, "ebpay_error_date")), 
                                Toast.LENGTH_SHORT).show();
                        mDate.requestFocus();
                    } else if (time.length() != 4) {
                        Toast.makeText(this, getString(Res.string(this, "ebpay_format_date")), 
                                Toast.LENGTH_SHORT).show();
                        mDate.requestFocus();
                    } else if (TextUtils.isEmpty(mTrueName.getText().toString())) {
                        Toast.makeText(this, getString(Res.string(this, "ebpay_error_name_null")), 
                                Toast.LENGTH_SHORT).show();
                        mTrueName.requestFocus();
                    } else if (!CheckUtils.isUserNameAvailable(mTrueName.getText().toString())) {
                        Toast.makeText(this, getString(Res.string(this, "ebpay_error_name")), 
                                Toast.LENGTH_SHORT).show();
                        mTrueName.requestFocus();
                    } else if (TextUtils.isEmpty(mIdCard.getText().toString())) {
                        Toast.makeText(this, getString(Res.string(this, "ebpay_error_id_null")), 
                                Toast.LENGTH_SHORT).show();
                        mIdCard.requestFocus(); 
                    } else if (!CheckUtils.isIDcardAvailable(mIdCard.getText().toString())) {
                        Toast.makeText(this, getString(Res.string(this, "ebpay_error_id")), 
                                Toast.LENGTH_SHORT).show();
                        mIdCard.requestFocus(); 
                    } else {
                      // Calls the inherited overload with the phone, the space-free card number,
                      // the name, the uppercased ID, the constants 1 and false, the order, the
                      // SpNo from PayUtil and the total amount.
                      getMessageCode(phone, tmpcardno, mTrueName.getText().toString(), 
                              mIdCard.getText().toString().toUpperCase(), 1, false, 
                              mOrder, PayUtil.getInstance().getSpNo(), mTotalAmount);
                    }
                }
            }
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Shared handler for the CVV2, SMS code and name fields.
     */
    @Override
    public void afterTextChanged(Editable s) {
        checkNext();
    }
    
    /**
     * Nothing extra is saved; mCardNoText is rebuilt by isFormValid before any payment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Only delegates; the landscape behaviour is checked fresh on each focus event instead of
     * being stored here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Disables the get-code control while a request runs and moves focus to the code field.
     */
    @Override
    public void sendSmsStart() {
        mGetVcode.setEnabled(false);
        mMessageNcode.requestFocus();
    }

    @Override
    public void changeSmsText(String str) {
        // Shows whatever text the base class supplies on the get-code control.
        mGetVcode.setText(str);
    }

    /**
     * Both flags are ignored: whatever the outcome, the default label comes back and the control
     * is enabled again.
     */
    @Override
    public void sendSmsEnd(boolean succeed, boolean timeout) {
        mGetVcode.setText(Res.getString(this,"ebpay_get_sms_code"));
        mGetVcode.setEnabled(true);
    }
    
    @Override
    protected void verifySmsError(String msg) {
        // Clearing the code fires the shared watcher, which disables the pay button before the
        // base class handles the message.
        mMessageNcode.setText("");
        mMessageNcode.requestFocus();
        super.verifySmsError(msg);
    }
}

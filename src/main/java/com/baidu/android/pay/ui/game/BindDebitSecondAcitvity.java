/*
 * Runs a payment screen that collects a debit card number, real name, ID number, mobile phone and
 * SMS code, then binds the card and pays in one request. Text watchers, the protocol checkbox and
 * clear icons all call checkNext, which enables the pay button only when every field is non-empty
 * and the protocol is ticked. Requesting a code validates the fields and passes them to the
 * inherited getMessageCode; the base class then reports progress through sendSmsStart,
 * changeSmsText and sendSmsEnd. doPay sends mCardNoText, which only isFormValid assigns, so
 * isFormValid must run before doPay.
 */
package com.baidu.android.pay.ui.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.ui.WebViewActivity;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.PayUtil;

/**
 * 二级快捷 借记卡支付
 */
public class BindDebitSecondAcitvity extends AbstractPayActivity implements TextWatcher{

    /**
     * Clear icons for the card, phone and ID fields; each is visible only while its field holds
     * text other than spaces.
     */
    private ImageView mClear;
    private ImageView mPhoneClear;
    private ImageView mIdCardClear;

    private EditText mCardNo;	//卡号
    private EditText mTrueName;	//姓名
    private EditText mIdCard;	//证件号
    private EditText mMobilePhone;	//手机号
    private EditText mMessageNcode;	//手机验证码

    private TextView mGetVcode; //发送验证码
    private CheckBox mProtocol; //协议勾选
    private TextView mPortocolText; //协议内容

    /**
     * Card number with spaces removed; null until isFormValid runs, then read by doPay.
     */
    private String mCardNoText;  //卡号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass may already have finished the activity, so the layout and views are not
        // set up.
        if (isFinishing()) {
            return;
        }
        initData(savedInstanceState);
        // The layout must be added before initTextTipWidth and initView look up views by id.
        // checkNext and checkSmsSend come after initEvent because they read the fields initView
        // has bound.
        addContentView(Res.layout(this, "ebpay_layout_bind_debit_second"));
        initTextTipWidth();
        initView();
        initEvent();
        checkNext();
        checkSmsSend();
    }

    private void initData(Bundle savedInstanceState) {
    }

    // 系统字体放大时，统一各输入项标签宽度
    private void initTextTipWidth() {
        // The setting can be absent, which yields an empty value and leaves the label widths from
        // the layout.
        String scale = Settings.System.getString(getContentResolver(),
                Settings.System.FONT_SCALE);
        if (TextUtils.isEmpty(scale)) {
            return;
        }
        // Only a scale above 1 widens labels: "1.15" goes on, while "1.0" or text that does not
        // parse returns at once.
        float portraitDisplayAdaptedScale = 0;
        try {
            portraitDisplayAdaptedScale = Float.parseFloat(scale);
            if (portraitDisplayAdaptedScale <= 1) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        TextView view = (TextView) findViewById(Res.id(this, "ebpay_true_name_tip"));
        // The width is the drawn width of the name label's text at the current font size plus the
        // 10dp dimension. For example, 120px of text plus 20px gives 140px, which is then applied
        // to all five tip labels so they line up.
        int width1 = (int) (view.getPaint().measureText(Res.getString(this, "ebpay_true_name")) + Res.getDimension(this, "ebpay_dimen_10dp"));
        ViewGroup.LayoutParams lp1 = view.getLayoutParams();
        lp1.width = width1;
        view.setLayoutParams(lp1);
        View view0 = findViewById(Res.id(this, "ebpay_card_no_tip"));
        lp1 = view0.getLayoutParams();
        lp1.width = width1;
        view0.setLayoutParams(lp1);


        View view3 = findViewById(Res.id(this, "ebpay_id_card_tip"));
        lp1 = view3.getLayoutParams();
        lp1.width = width1;
        view3.setLayoutParams(lp1);

        View view4 = findViewById(Res.id(this, "ebpay_phone_number_tip"));
        lp1 = view4.getLayoutParams();
        lp1.width = width1;
        view4.setLayoutParams(lp1);

        View view5 = findViewById(Res.id(this, "ebpay_vcode_tip"));
        lp1 = view5.getLayoutParams();
        lp1.width = width1;
        view5.setLayoutParams(lp1);
    }

    private void initView() {
        // The order info view inherited from the base activity is hidden on this screen.
        mOrderInfoView.setVisibility(View.GONE);
        mCardNo = (EditText) findViewById(Res.id(this, "ebpay_card_no_id"));
        bankCardNumAddSpace(mCardNo);
        mClear = (ImageView) findViewById(Res.id(this, "clear"));
        // All clear icons start hidden; the text watchers added in initEvent show them later.
        mClear.setVisibility(View.GONE);
        mPhoneClear = (ImageView) findViewById(Res.id(this, "phone_clear"));
        mPhoneClear.setVisibility(View.GONE);
        mIdCardClear = (ImageView) findViewById(Res.id(this, "id_card_clear"));
        mIdCardClear.setVisibility(View.GONE);

        mTrueName = (EditText) findViewById(Res.id(this, "ebpay_true_name_id"));
        mIdCard = (EditText) findViewById(Res.id(this, "id_card"));
        mMobilePhone = (EditText) findViewById(Res.id(this, "ebpay_mobile_phone_id"));
        mGetVcode = (TextView) findViewById(Res.id(this, "ebpay_get_vcode_id"));
        mMessageNcode = (EditText) findViewById(Res.id(this, "ebpay_message_vcode_id"));
        mProtocol = (CheckBox) findViewById(Res.id(this, "ebpay_protocol"));
        mPortocolText = (TextView) findViewById(Res.id(this, "ebpay_protocol_text"));


        // 取到历史姓名和身份证号
        if (mPayContent != null && mPayContent.user != null) {
            if (!TextUtils.isEmpty(mPayContent.user.true_name)) {
                mTrueName.setText(mPayContent.user.true_name);
            }

            // The stored ID is prefilled only when certificate_type is 1; the name is prefilled
            // whenever it is non-empty.
            if (mPayContent.user.certificate_type == 1 &&
                    !TextUtils.isEmpty(mPayContent.user.certificate_code)) {
                mIdCard.setText(mPayContent.user.certificate_code);
                mIdCardClear.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initEvent() {
        mClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the field fires its watcher, which hides this icon and disables the pay
                // button through checkNext.
                mCardNo.setText("");
            }
        });

        mPhoneClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMobilePhone.setText("");
            }
        });

        mIdCardClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIdCard.setText("");
            }
        });

        mCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // Spaces are stripped before the empty test, so a field that holds only spaces
                // still hides the icon. For example, "6222 0" becomes "62220" and shows it.
                String temp = edit.toString();
                String tem = temp.replace(" ", "");
                tem = tem.trim();
                checkNext();
                if (TextUtils.isEmpty(tem)) {
                    mClear.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
            }
        });

        mCardNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The icon is refreshed only when the field gains focus; losing focus leaves it as
                // it was.
                if (hasFocus) {
                    if (TextUtils.isEmpty(mCardNo.getText().toString())) {
                        mClear.setVisibility(View.GONE);
                    } else {
                        mClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The name and SMS code fields share the activity's own watcher, which only runs checkNext
        // and has no clear icon.
        mTrueName.addTextChangedListener(this);

        // Same pattern as the card field: strip spaces, re-evaluate the pay button, then toggle
        // the ID clear icon.
        mIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable edit) {
                String temp = edit.toString();
                String tem = temp.replace(" ", "");
                tem = tem.trim();
                checkNext();
                if (TextUtils.isEmpty(tem)) {
                    mIdCardClear.setVisibility(View.GONE);
                } else {
                    mIdCardClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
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

        // Same pattern for the phone field and its clear icon.
        mMobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable edit) {
                String temp = edit.toString();
                String tem = temp.replace(" ", "");
                tem = tem.trim();
                checkNext();
                if (TextUtils.isEmpty(tem)) {
                    mPhoneClear.setVisibility(View.GONE);
                } else {
                    mPhoneClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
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

        mGetVcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMessageCode();
            }
        });

        mMessageNcode.addTextChangedListener(this);

        // In landscape only, focusing the code field requests a code automatically when canSend
        // allows. Failed checks silently move focus to the first invalid field, in the order
        // phone, card, name, ID, with no toast.
        mMessageNcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        return;
                    }

                    if (canSend()) {
                        String phone = mMobilePhone.getText().toString().trim();
                        if (!CheckUtils.isMobileAvailable(phone)) {
                            mMobilePhone.requestFocus();
                            return;
                        }

                        String tmpcardno = mCardNo.getText().toString().replace(" ", "").trim();
                        if (!CheckUtils.isBandCardAvailable(tmpcardno)) {
                            mCardNo.requestFocus();
                            return;
                        }

                        if (!CheckUtils.isUserNameAvailable(mTrueName.getText().toString())) {
                            mTrueName.requestFocus();
                            return;
                        }

                        if (!CheckUtils.isIDcardAvailable(mIdCard.getText().toString())) {
                            mIdCard.requestFocus();
                            return;
                        }

                        getMessageCode();
                    }
                }
            }
        });

        // Ticking or unticking the protocol re-evaluates the pay button.
        mProtocol.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkNext();
            }
        });

        mPortocolText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens WebViewActivity with no extras.
                startActivity(new Intent(BindDebitSecondAcitvity.this, WebViewActivity.class));
            }
        });
    }

    /**
     * Only emptiness and the checkbox are tested here, and format checks are left to isFormValid.
     * The card number has its spaces stripped, while the other fields are tested as typed.
     */
    private void checkNext() {
        String tmp = mCardNo.getText().toString().replace(" ", "").trim();
        if (TextUtils.isEmpty(tmp)) {
            mPayBtn.setEnabled(false);
        } else if (TextUtils.isEmpty(mTrueName.getText().toString())) {
            mPayBtn.setEnabled(false);
        } else if (TextUtils.isEmpty(mIdCard.getText().toString())) {
            mPayBtn.setEnabled(false);
        } else if (TextUtils.isEmpty(mMobilePhone.getText().toString())) {
            mPayBtn.setEnabled(false);
        } else if (TextUtils.isEmpty(mMessageNcode.getText().toString())) {
            mPayBtn.setEnabled(false);
        } else if (!mProtocol.isChecked()) {
            mPayBtn.setEnabled(false);
        } else {
            mPayBtn.setEnabled(true);
        }
    }

    @Override
    protected boolean isFormValid() {
        // Stores the stripped card number for doPay. Checks run in the order card, name, ID, code,
        // phone; the first failure shows its message, focuses that field and returns false.
        mCardNoText = mCardNo.getText().toString().replace(" ", "").trim();
        if (!CheckUtils.isBandCardAvailable(mCardNoText)) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_card_len")), Toast.LENGTH_SHORT).show();
            mCardNo.requestFocus();
            return false;
        }

        if (!CheckUtils.isUserNameAvailable(mTrueName.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_name")), Toast.LENGTH_SHORT).show();
            mTrueName.requestFocus();
            return false;
        }

        if (!CheckUtils.isIDcardAvailable(mIdCard.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_id")), Toast.LENGTH_SHORT).show();
            mIdCard.requestFocus();
            return false;
        }

        if (!CheckUtils.isVodeAvailable(mMessageNcode.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_cer")), Toast.LENGTH_SHORT).show();
            mMessageNcode.requestFocus();
            return false;
        }

        if (!CheckUtils.isMobileAvailable(mMobilePhone.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_phone")), Toast.LENGTH_SHORT).show();
            mMobilePhone.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void doPay() {
        // With no order, only a toast is shown and no request is sent.
        if (TextUtils.isEmpty(mOrder)) {
            Toast.makeText(this, "订单为空的情况还没处理", Toast.LENGTH_SHORT).show();
        } else {
            String id = mIdCard.getText().toString();
            String name = mTrueName.getText().toString();
            String phone = mMobilePhone.getText().toString();
            String smsCode = mMessageNcode.getText().toString();

            // 调用dopay接口
            mDopayReq.depositBindAndPay(mTotalAmount, mOrder, mCardNoText, id.toUpperCase(), name, phone, smsCode, "1", mDopayHandler);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shared by the name and SMS code fields.
     */
    @Override
    public void afterTextChanged(Editable s) {
        checkNext();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Nothing happens unless canSend returns true. Each field is first tested for emptiness, with
     * its own message, and then for format; the first failure shows a toast, focuses that field
     * and stops.
     */
    private void getMessageCode() {
        if (canSend()) {
            String tmpcardno = mCardNo.getText().toString().replace(" ", "").trim();
            if (TextUtils.isEmpty(tmpcardno)) {
                Toast.makeText(this, getString(Res.string(this, "ebpay_error_card_null")), Toast.LENGTH_SHORT).show();
                mCardNo.requestFocus();
                return;
            }

            if (!CheckUtils.isBandCardAvailable(tmpcardno)) {
                Toast.makeText(this, getString(Res.string(this, "ebpay_error_card_len")), Toast.LENGTH_SHORT).show();
                mCardNo.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(mTrueName.getText().toString())) {
                Toast.makeText(this, getString(Res.string(this, "ebpay_error_name_null")), Toast.LENGTH_SHORT).show();
                mTrueName.requestFocus();
                return;
            }

            if (!CheckUtils.isUserNameAvailable(mTrueName.getText().toString())) {
                Toast.makeText(this, getString(Res.string(this, "ebpay_error_name")), Toast.LENGTH_SHORT).show();
                mTrueName.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(mIdCard.getText().toString())) {
                Toast.makeText(this, getString(Res.string(this, "ebpay_error_id_null")), Toast.LENGTH_SHORT).show();
                mIdCard.requestFocus();
                return;
            }

            if (!CheckUtils.isIDcardAvailable(mIdCard.getText().toString())) {
                Toast.makeText(this, getString(Res.string(this, "ebpay_error_id")), Toast.LENGTH_SHORT).show();
                mIdCard.requestFocus();
                return;
            }

            // The phone is trimmed before checking and sending, while the name is sent as typed.
            String phone = mMobilePhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(BindDebitSecondAcitvity.this, getString(Res.string(this, "ebpay_error_phone_null")), Toast.LENGTH_SHORT).show();
                mMobilePhone.requestFocus();
                return;
            }

            if (!CheckUtils.isMobileAvailable(phone)) {
                Toast.makeText(this, getString(Res.string(this, "ebpay_error_phone")), Toast.LENGTH_SHORT).show();
                mMobilePhone.requestFocus();
                return;
            }

            // 获取短信验证码
            getMessageCode(phone, tmpcardno, mTrueName.getText().toString(),
                    mIdCard.getText().toString().toUpperCase(),
                    0x02, false, mOrder, PayUtil.getInstance().getSpNo(), mTotalAmount);
        }
    }

    /**
     * The send button stays disabled while a request is in progress, and focus moves to the code
     * field so the user can type the code.
     */
    @Override
    public void sendSmsStart() {
        mGetVcode.setEnabled(false);
        mMessageNcode.requestFocus();
    }

    /**
     * Shows on the send button whatever text the base class passes.
     */
    @Override
    public void changeSmsText(String str) {
        mGetVcode.setText(str);
    }

    /**
     * The default label comes back and the button is re-enabled whatever the values of succeed and
     * timeout.
     */
    @Override
    public void sendSmsEnd(boolean succeed, boolean timeout) {
        mGetVcode.setText(Res.getString(this, "ebpay_get_sms_code"));
        mGetVcode.setEnabled(true);
    }

    @Override
    protected void verifySmsError(String msg) {
        // Clearing the rejected code fires the shared watcher, which disables the pay button
        // before the base class handles the message.
        mMessageNcode.setText("");
        mMessageNcode.requestFocus();
        super.verifySmsError(msg);
    }
}

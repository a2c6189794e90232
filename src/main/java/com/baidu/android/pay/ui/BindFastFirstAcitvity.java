/*
 * Screen where the user types a card number to bind a card for quick payment; a checkbox state is
 * passed along with the number. BindFastFirstAgent does the validation and the request and reports
 * back through BindFastFirstHandler. The next button is enabled only when the number, with spaces
 * removed, has at least CHECK_SIZE digits. A clear icon shows whenever the field has text.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.pay.agent.BindFastFirstAgent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.view.DivisionEditText;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.mobstat.a_2;

/**
 * 快速绑卡页面
 * 
 */
@SuppressLint("HandlerLeak")
public class BindFastFirstAcitvity extends AbstractPayActivity {

    private DivisionEditText mCardNo;
    private CheckBox mNeedBindBard;
    private BindFastFirstAgent mAgent;
    private ImageView mClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(Res.layout(this, "ebpay_layout_bind_fast_first"));
        // initEvent must run after initView, because it sets listeners on mClear and mCardNo,
        // which stay null until initView assigns them.
        mAgent = new BindFastFirstAgent(this, this.getCallingPid(), new BindFastFirstHandler());
        initView();
        initEvent();
    }

    private void initView() {
        mCardNo = (DivisionEditText) findViewById(Res.id(this, "ebpay_card_no_id"));
        mNeedBindBard = (CheckBox) findViewById(Res.id(this, "ebpay_need_bind_card_id"));

        // mOrderInfoView and mPayBtn come from the base class. The order summary is hidden, and
        // the button starts disabled until the text watcher sees enough digits.
        mOrderInfoView.setVisibility(View.GONE);

        mClear = (ImageView) findViewById(Res.id(this, "clear"));
        mClear.setVisibility(View.GONE);

        mPayBtn.setBackgroundResource(Res.drawable(this, "ebpay_bt_wt_selector"));
        mPayBtn.setEnabled(false);
        mPayBtn.setText(Res.string(this, "ebpay_pay_next"));
        mPayBtn.setTextColor(Res.getColor(this, "ebpay_black"));
    }

    private void initEvent() {
        mClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCardNo.setText("");
            }
        });
        
        mCardNo.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed before measuring. For example, "6222 0212 3456 789" becomes
                // 15 digits, which meets CHECK_SIZE and enables the button, while 14 digits
                // disables it.
                String text = s.toString().replace(" ", "").trim();
                //当卡号长度合法的时候才能激活跳转按钮
                if (!TextUtils.isEmpty(text) && text.length() >= CHECK_SIZE) {       // 可支付
                    mPayBtn.setEnabled(true);
                } else {           // 不可点击
                    mPayBtn.setEnabled(false);
                }
                if (TextUtils.isEmpty(text)) {
                    mClear.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
            }
        });
        mCardNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus updates the clear icon; losing focus leaves it as it was.
                if (hasFocus) {
                    if (TextUtils.isEmpty(mCardNo.getText().toString())) {
                        mClear.setVisibility(View.GONE);
                    } else {
                        mClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                LoadingDialog mLoading = (LoadingDialog) dialog;
                mLoading.setMessage(Res.getString(this, "ebpay_starting"));
                break;
            // The prompt shows mDialogMsg, inherited from the base class, and its confirm button
            // dismisses the same dialog id.
            case 13:
                PromptDialog mPromptDialog = (PromptDialog) dialog;
                mPromptDialog.setMessage(mDialogMsg);
                mPromptDialog.setPositiveBtn(Res.string(this, "ebpay_confirm"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalUtil.safeDismissDialog(BindFastFirstAcitvity.this, id);
                    }
                });
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    private class BindFastFirstHandler extends BaseHandler {
        @Override
        public void handleMessage(Message msg) {
            // Code 32 with arg1 0 shows the card-length toast and returns focus to the card field.
            // Other arg1 values for 32 are ignored.
            if (msg.what == 32) {
                if (msg.arg1 == 0) {
                    Toast.makeText(BindFastFirstAcitvity.this,
                            getString(Res.string(BindFastFirstAcitvity.this, "ebpay_error_card_len")),
                            Toast.LENGTH_SHORT).show();
                    mCardNo.requestFocus();
                }
            } else if (msg.what == 12288) {
                if (msg.arg1 == 1) {
                    a_2.c(BindFastFirstAcitvity.this, "bankCardQuery",
                            Res.getString(BindFastFirstAcitvity.this, "ebpay_bank_card_query_ok"));
                } else {
                    a_2.c(BindFastFirstAcitvity.this, "bankCardQuery",
                            Res.getString(BindFastFirstAcitvity.this, "ebpay_bank_card_query_fail"));
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected boolean isFormValid() {
        // Keeps the space-stripped number in mCardNoText, then asks the agent with that number and
        // the checkbox state.
        mCardNoText = mCardNo.getText().toString().replace(" ", "").trim();
        return mAgent.isFormValid(mCardNoText, mNeedBindBard.isChecked());
    }

    @Override
    protected void doPay() {
        // Showing dialog 1 first lets onPrepareDialog set its starting message before the agent
        // begins the request.
        GlobalUtil.safeShowDialog(this, 1);
        mAgent.doPay();
    }

    /**
     * Minimum digit count, counted after spaces are removed, that enables the next button.
     */
    private static final int CHECK_SIZE = 15;
    private String mCardNoText;
}

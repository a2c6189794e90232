/*
 * Shows a balance-payment screen whose pay button depends on a locally stored "repaired" flag and,
 * unless the account allows paying without a password, on a typed pay password. onCreate builds a
 * SurplusPayAgent bound to the calling process id and a SurplusPayHandler. Only when the agent
 * accepts mPayContent does it inflate the layout and run initData, initView, initEvent,
 * checkRepair and checkNext, in that order, because each step reads views or flags set by the one
 * before. The repair button opens FillSecurePWD, and its result re-runs checkRepair and checkNext.
 * doPay hands the payment to the agent, whose replies arrive at SurplusPayHandler to start further
 * screens or fill the retry dialog.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pay.agent.SurplusPayAgent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.SafeEditText;
import com.baidu.android.pay.view.SafeKeyboard;

public class SurplusPayActivity  extends AbstractPayActivity {
    private final static int MIN_PASS_LENGTH = 5;

    private SurplusPayAgent mAgent;
    private View mPassArea;
    private TextView mSurplusView;
    private Button mRepairView;
    private SafeEditText mPayPassView;

    private boolean isOpenFill = false;
    /**
     * True when the user's no_password_pay_status is 1; it hides the password area and enables
     * paying without any typed password.
     */
    private boolean mNoPasswordStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgent = new SurplusPayAgent(this, getCallingPid(), new SurplusPayHandler());
        // If the agent rejects the pay data, no layout is inflated and every view field stays
        // null.
        if (mAgent.isDataValid(mPayContent)) {
            addContentView(Res.layout(this, "ebpay_layout_surplus_pay"));
            initData(savedInstanceState);
            initView();
            initEvent();
            checkRepair();
            checkNext();
        }
    }

    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isOpenFill = savedInstanceState.getBoolean("is_firstOpen");
        }
        mNoPasswordStatus = mPayContent.user.no_password_pay_status == 1 ? true : false;
    }

    public void initView() {
        mSurplusView = (TextView) findViewById(Res.id(this, "tv_surplus"));
        mPassArea = findViewById(Res.id(this, "pass_area"));
        mRepairView = (Button) findViewById(Res.id(this, "tv_repair"));
        mPayPassView = (SafeEditText) findViewById(Res.id(this, "et_pay_pass"));
        // Shows mCanAmount as a price, formatted with transformationPrice into the ebpay_price
        // template.
        mSurplusView.setText(String.format(getString(Res.string(this, "ebpay_price")), transformationPrice(mCanAmount)));
        // The button starts disabled; checkNext, called at the end of onCreate, decides its real
        // state.
        setPayBtnEnabled(false);
        mPayPassView.setKeyboard(mCustomKeyboard);
        mPayPassView.setmType(1, 20);
        // Default text for dialog 3 until SurplusPayHandler replaces it with a failure message.
        mDialogMsg = Res.getString(this, "ebpay_checked_repaired");
    }

    public void initEvent() {
        mRepairView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = getIntent().getExtras();
                // Request code 40965 is matched in onActivityResult to refresh the screen after
                // the password screen closes.
                startActivityForResultWithExtras(bundle, FillSecurePWD.class, 40965);
            }
        });
        
        mPayPassView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks after every edit, so the pay button follows the password field as it
                // is typed or cleared.
                checkNext();
            }
        });
    }
    
    private void checkRepair() {
        // Repaired: the pay button shows and the repair button hides, and the password area shows
        // only when a password is required. Not repaired: only the repair button shows.
        if (PreferencesManager.getPreferencesManager(this).isRepaired()) {
            mPayBtn.setVisibility(View.VISIBLE);
            mRepairView.setVisibility(View.GONE);
            if (mNoPasswordStatus) {
                mPassArea.setVisibility(View.GONE);
            } else {
                mPassArea.setVisibility(View.VISIBLE);
            }
        } else {
            mPassArea.setVisibility(View.GONE);
            mPayBtn.setVisibility(View.GONE);
            mRepairView.setVisibility(View.VISIBLE);
        }
    }
    
    private void checkNext() {
        if (!mNoPasswordStatus) {
            // A password is accepted only with more than five characters, so at least six, and
            // only if CheckUtils also accepts it. For example, 5 characters keep the button
            // disabled whatever they are.
            if (mPayPassView.getText().length() > 5 && 
                    CheckUtils.isPayPasswordAvailable(mPayPassView.getText().toString())) {
                setPayBtnEnabled(true);
            } else {
                setPayBtnEnabled(false);
            }
        } else {
            setPayBtnEnabled(true);
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        // Resets the password field whenever state is saved, so a recreated screen starts with it
        // empty.
        mPayPassView.clear();
        outState.putBoolean("is_firstOpen", isOpenFill);
        super.onSaveInstanceState(outState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Builds a new keyboard on the current layout's keyboardview, then binds it to the
        // password field again with the same type settings as initView.
        mCustomKeyboard = new SafeKeyboard(this, Res.id(this, "keyboardview"));
        mPayPassView.setKeyboard(mCustomKeyboard);
        mPayPassView.setmType(1, 20);
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.showCustomKeyboard(mPayPassView);
        }
        // The password field is also reset on every configuration change.
        mPayPassView.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40965) {
            if (resultCode == RESULT_OK) {
                showToast(Res.string(this, "ebpay_pwd_repaired"));
            }
            // Runs whatever the result code is, since the repair flag in preferences may have
            // changed either way.
            checkRepair();
            checkNext();
        } else if (requestCode == 20 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected boolean isFormValid() {
        // No extra checks here; whether paying is possible is decided by the pay button state that
        // checkNext sets.
        return true;
    }

    @Override
    protected void doPay() {
        GlobalUtil.safeShowDialog(this, 1);
        mAgent.doPay(mPayContent, "", false, mNoPasswordStatus);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case 3:
            PromptDialog prompt = (PromptDialog) dialog;
            prompt.setMessage(mDialogMsg);
            prompt.setNegativeBtn(Res.string(this, "ebpay_cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(SurplusPayActivity.this, 3);
                }
            });
            // When the agent reports a password error, the positive button offers to try again
            // with a new password and only clears the field. Otherwise it retries the whole
            // payment through doPay.
            prompt.setPositiveBtn(mAgent.isPassError ? Res.string(this, "ebpay_reget_code")
                    : Res.string(this, "ebpay_retry"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(SurplusPayActivity.this, 3);
                    if (!mAgent.isPassError) {
                        doPay();
                    } else {
                        mPayPassView.clear();
                    }
                }
            });
            break;
        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    public Handler getHandler() {
        // Each call returns a new handler, separate from the one given to the agent in onCreate.
        return new SurplusPayHandler();
    }

    @SuppressLint("HandlerLeak")
    private class SurplusPayHandler extends BaseHandler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 5:
                // Uses the Bundle in msg.obj as extras when present, otherwise this activity's own
                // intent extras.
                Bundle bundle = msg.obj == null ? getIntent().getExtras() : ((Bundle) msg.obj);
                // arg1 picks the target screen through getPayClass and arg2 is the request code,
                // so arg2 = 20 with RESULT_OK later finishes this screen.
                startActivityForResultWithExtras(bundle, getPayClass(msg.arg1), msg.arg2);
                break;

            case 20:
                if (msg.arg1 == 3) {
                    // Falls back to the generic failure text when the message is empty or arg2 is
                    // below -1. For example, arg2 = -2 shows ebpay_pay_fail even if msg.obj holds
                    // text, while arg2 = -1 with text shows that text.
                    mDialogMsg = TextUtils.isEmpty((String) msg.obj) || msg.arg2 < -1 ? getString(Res.string(
                            SurplusPayActivity.this, "ebpay_pay_fail")) : (String) msg.obj;
                    GlobalUtil.safeShowDialog(SurplusPayActivity.this, msg.arg1);
                }
                break;

            default:
                super.handleMessage(msg);
                break;
            }
        }
    }
}

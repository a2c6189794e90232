/*
 * Runs a balance-payment screen: it shows the balance_amount from the inherited pay content, takes
 * a pay password, and passes both the password and the inherited mNoPassword flag to
 * mDopayReq.banacePay when the base class calls doPay. onCreate must run initView before
 * initEvent, checkRepair and checkNext, because all three use the views it looks up. A flag from
 * PreferencesManager decides whether the pay button or a button that opens FillSecurePWD is shown.
 * After that screen returns, onActivityResult runs both checks again so the layout follows the new
 * flag. The password text drives the pay button's enabled state and the clear button's visibility.
 */
package com.baidu.android.pay.ui.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.ui.FillSecurePWD;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.android.pay.view.SafeEditText;
import com.baidu.mobstat.a_2;

public class SurplusPayActivity extends AbstractPayActivity {
    /** 最小密码长度限制 */
    private static final int MIN_PASS_LENGTH = 5;
    /** 支付密码输入框 */
    private SafeEditText mPayPassView;
    private TextView mSurplusView;
    /**
     * Container for the password input; hidden whenever the pay button is hidden, and also when
     * mNoPassword is set.
     */
    private View mPassArea;
    /**
     * Shown in place of the pay button until the preference flag read in checkRepair is set.
     */
    private Button mRepairView;
    /**
     * Clear button for the password field; visible only while the field holds text, and hidden
     * whenever the field loses focus.
     */
    private View mPassClear;

    /** 账户可用余额 */
    protected String mCanAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_2.c(this, "login_statistics",
                Res.getString(this, "ebpay_enter_blance"));
        // Without a balance block there is no amount to show or send, so the screen closes before
        // any layout is inflated, as it does once the base class has closed it.
        if (isFinishing() || mPayContent == null || mPayContent.pay == null
                || mPayContent.pay.balance == null) {
            this.finish();
            return;
        }
        // Kept as the raw string from the response and shown unchanged as the balance.
        mCanAmount = mPayContent.pay.balance.balance_amount;
        addContentView(Res.layout(this, "ebpay_layout_surplus_pay"));

        initData(savedInstanceState);
        initView();
        initEvent();
        // Both checks run again in onActivityResult when FillSecurePWD returns, so the layout can
        // change without recreating the screen.
        checkRepair();
        checkNext();
    }

    private void initData(Bundle savedInstanceState) {
    }

    public void initView() {
        mSurplusView = (TextView) findViewById(Res.id(this, "tv_surplus"));
        mPassArea = findViewById(Res.id(this, "pass_area"));
        mRepairView = (Button) findViewById(Res.id(this, "tv_repair"));
        mPayPassView = (SafeEditText) findViewById(Res.id(this, "et_pay_pass"));
        // The raw balance string goes through the inherited transformationPrice and is then placed
        // into the ebpay_price format string.
        mSurplusView.setText(String.format(getString(Res.string(this,
                "ebpay_price")), transformationPrice(mCanAmount)));
        mPassClear = findViewById(Res.id(this, "clear"));
        mDialogMsg = Res.getString(this, "ebpay_checked_repaired");
    }

    public void initEvent() {
        mRepairView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras this screen was started with are forwarded, with the user's name in
                // the direct-pay content FillSecurePWD reads, and the result comes back under
                // request code 0x00A005.
                Bundle bundle = getIntent().getExtras();
                DirectPayContent content = new DirectPayContent();
                content.user = new DirectPayContent.User();
                content.user.login_name = mPayContent.user.display_name;
                bundle.putSerializable("extra_direct_pay_content", content);
                startActivityForResultWithExtras(bundle, FillSecurePWD.class,
                        0x00A005);
            }
        });
        mPayPassView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including setText("") from the clear button and from
                // passError, so clearing the field disables the pay button unless mNoPassword is
                // set.
                checkNext();
                if (s.length() > 0) {
                    mPassClear.setVisibility(View.VISIBLE);
                } else {
                    mPassClear.setVisibility(View.GONE);
                }
            }
        });
        mPayPassView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always hides the clear button; gaining focus shows it only if text
                // is already present.
                if (hasFocus) {
                    if (mPayPassView.getText().length() > 0) {
                        mPassClear.setVisibility(View.VISIBLE);
                    } else {
                        mPassClear.setVisibility(View.GONE);
                    }
                } else {
                    mPassClear.setVisibility(View.GONE);
                }
            }
        });
        mPassClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPayPassView.setText("");
            }
        });
    }

    private void checkRepair() {
        // With the flag set, the pay button shows, the repair button hides, and the password area
        // follows mNoPassword; without the flag, only the repair button is left visible.
        if (PreferencesManager.getPreferencesManager(this).isRepaired()) {
            mPayBtn.setVisibility(View.VISIBLE);
            mRepairView.setVisibility(View.GONE);

            if (mNoPassword) {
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
        // When no password is needed the pay button is always enabled; otherwise both the length
        // test and CheckUtils must pass.
        if (!mNoPassword) {
            // The test is strictly greater than MIN_PASS_LENGTH, so five characters leave the
            // button disabled and six enable it, provided CheckUtils also accepts the text.
            if (mPayPassView.getText().length() > MIN_PASS_LENGTH
                    && CheckUtils.isPayPasswordAvailable(mPayPassView.getText()
                            .toString())) {
                setPayBtnEnabled(true);
            } else {
                setPayBtnEnabled(false);
            }
        } else {
            setPayBtnEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The checks run again whatever the result code, whether FillSecurePWD finished or was
        // cancelled; only RESULT_OK shows the toast.
        if (requestCode == 0x00A005) {
            if (resultCode == RESULT_OK) {
                showToast(Res.string(this, "ebpay_pwd_repaired"));
            }
            checkRepair();
            checkNext();
        } else if (requestCode == 20 && resultCode == RESULT_OK) {
            this.finish();
        }
    }

    @Override
    protected void doPay() {
        // The typed text is read even when mNoPassword is set; banacePay receives the flag
        // alongside it.
        String pass = mPayPassView.getText().toString();
        mDopayReq.banacePay(mTotalAmount, mOrder, mNoPassword, pass,
                mDopayHandler);
    }

    @Override
    protected void passError(String msg) {
        super.passError(msg);
        // Clearing the field fires the text watcher, which hides the clear button and disables the
        // pay button again.
        mPayPassView.setText("");
    }

}

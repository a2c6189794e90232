/*
 * Runs payment with a card the user has already bound, with BondCardAgent holding the card list
 * and the selected index mCurrPosition. onCreate checks the pay content with the agent, then loads
 * the cards, restores saved state, builds the views and wires listeners. checkNext decides from
 * the user's no-password status and a preference flag whether a password, an SMS code or nothing
 * is needed, and enables the pay button to match. A 60-second SmsCountDownTimer guards the
 * get-code button, and its remaining time survives recreation through the saved bundle. SmsHandler
 * turns the agent's messages into button resets, a toast or the dialogs with ids 3 and 10.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pay.agent.BondCardAgent;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.android.pay.view.BondCardListView;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.RemoteImageView;
import com.baidu.android.pay.view.SafeEditText;
import com.baidu.mobstat.a_2;

import java.util.Arrays;

/**
 * The lint suppression covers SmsHandler, an inner class that keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class BondCardPayActivity extends AbstractPayActivity implements AdapterView.OnItemClickListener {
    // 绑定卡支付
    private TextView mAddCard;
    private TextView mGetSmsCodeView;
    private EditText mSmsCodeView;
    private SafeEditText mPayPassView;
    private TextView mFirstCardView;
    private RemoteImageView mFirstCardImg;
    private ViewGroup mFirstCardArea;

    /**
     * Keys for the bundle written in onSaveInstanceState and read back in initData.
     */
    private static final String SAVED_SMS_COUNT_TIMER = "saved_sms_count_timer";
    private static final String SAVED_BOND_CARD_LIST_VIEW_STATE = "saved_bond_card_list_view_state";

    private BondCardListView mBondCardListView;
    /**
     * Static, so the value is shared by every instance; initData sets it to false before reading
     * the bundle, so a value left by an earlier instance cannot reopen the list.
     */
    private static boolean mBondCardListViewState = false;
    private BondCardAgent mAgent;

    private View mPwdArea;
    private View mSmsArea;

    private SmsCountDownTimer mSendSmsTimer;
    /**
     * Timers tick every second and a fresh countdown lasts 60 seconds; mCurrentCountTimer holds
     * restored remaining milliseconds, where 0 means there is no countdown to resume.
     */
    private static final int TIME_DELTA = 1000;
    private static final int TIME_COUNT = 60000;
    private long mCurrentCountTimer = 0;

    /**
     * True when the user's no_password_pay_status is 1, in which case checkNext hides both input
     * areas and always enables payment.
     */
    private boolean mNoPasswordStatus = false;

    /**
     * Attached to both the password and the SMS fields so that every edit re-runs checkNext and
     * the pay button follows what has been typed.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkNext();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The agent reports its SMS and payment results back through this SmsHandler.
        mAgent = new BondCardAgent(BondCardPayActivity.this, this.getCallingPid() , new SmsHandler());
        // Invalid pay content ends the activity before any data is read or view is built; without
        // the return, initData would dereference the bad content.
        if (!mAgent.isDataValid(mPayContent)) {
            finish();
            return;
        }
        // Order matters: initView reads the timer value restored by initData, and checkNext reads
        // views that initView creates.
        initData(savedInstanceState);
        initView();
        initEvent();
        checkNext();
    }

    private void initData(Bundle savedInstanceState) {
        // The agent owns the card list; mCurrPosition indexes into it for both the header and the
        // pop-up list.
        mAgent.setBondCards(Arrays.asList(mPayContent.pay.easypay.bind_card_arr));
        mBondCardListViewState = false;
        if (savedInstanceState!=null) {
            mBondCardListViewState = savedInstanceState.getBoolean(SAVED_BOND_CARD_LIST_VIEW_STATE);
            mCurrentCountTimer = savedInstanceState.getLong(SAVED_SMS_COUNT_TIMER);
        }

        // Reopens the card list if it was visible when state was saved.
        if(mBondCardListViewState) {
            showBondCardListView();
        }
        mNoPasswordStatus = mPayContent.user.no_password_pay_status == 1;
    }

    private void initView() {
        addContentView(Res.layout(this, "ebpay_layout_bond_card_pay"));
        mAddCard = (TextView) findViewById(Res.id(this, "add_card"));

        mGetSmsCodeView = (TextView) findViewById(Res.id(this, "get_sms_code"));
        mSmsCodeView = (EditText) findViewById(Res.id(this, "sms_code"));
        mPayPassView = (SafeEditText) findViewById(Res.id(this, "pay_pass"));
        mPayPassView.setKeyboard(mCustomKeyboard);
        mPayPassView.setmType(1, 20);

        mPwdArea = findViewById(Res.id(this, "v_pwd_area"));
        mSmsArea = findViewById(Res.id(this, "message_vcode_area"));

        mFirstCardArea = (ViewGroup) findViewById(Res.id(this, "fist_card_layout"));
        mFirstCardView = (TextView) findViewById(Res.id(this, "tv_first_card"));
        mFirstCardImg = (RemoteImageView) findViewById(Res.id(this, "first_card_img"));

        // Resumes a countdown that was running before recreation, e.g. a saved 42000 gives a timer
        // of about 42 seconds, with the get-code button disabled until onFinish.
        if( mCurrentCountTimer > 0 ) {
            mSmsCodeView.requestFocus();
            mGetSmsCodeView.setEnabled(false);
            mSendSmsTimer = new SmsCountDownTimer(mCurrentCountTimer);
            mSendSmsTimer.start();
        }
        // Fills the header with the currently selected card.
        changeBondCard();
    }

    private void initEvent() {
        mGetSmsCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });

        mAddCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bondNewCard();
            }
        });
        
        // Tapping the header opens the card list and hides the soft keyboard so it does not cover
        // the list.
        mFirstCardArea.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showBondCardListView();
                GlobalUtil.hideKeyboard(BondCardPayActivity.this);
            }
        });

        mPayPassView.addTextChangedListener(mTextWatcher);
        mSmsCodeView.addTextChangedListener(mTextWatcher);
    }

    /**
     * Builds the header as bank name, credit or debit label and the last four digits, e.g.
     * account_no "6222000012345678" gives "****5678"; card_type 1 means credit and any other value
     * debit. account_no must have at least four characters.
     */
    private void changeBondCard() {
        BondCard bond_card = mAgent.getCurrBondCard();
        String card_type = (bond_card.card_type == 1) ? Res.getString(this, "ebpay_pay_mode_credit") : Res.getString(this, "ebpay_pay_mode_debit");
        mFirstCardView.setText(bond_card.bank_name + "\t" +  card_type + "\t****" + bond_card.account_no.substring(bond_card.account_no.length() - 4));
        mFirstCardImg.setImageURL(bond_card.bank_url);
    }

    /**
     * Three modes: no-password hides both areas and enables paying; otherwise the isRepaired
     * preference shows the password area or the SMS area, and the button is enabled only when the
     * visible field is non-empty, whatever the hidden field holds.
     */
    private void checkNext() {
        if (mNoPasswordStatus) {
            mPwdArea.setVisibility(View.GONE);
            mSmsArea.setVisibility(View.GONE);
            setPayBtnEnabled(true);
            return;
        }
        PreferencesManager preferencesManager = PreferencesManager.getPreferencesManager(this);
        boolean hasSetPay = preferencesManager.isRepaired();
        if (hasSetPay) {
            mPwdArea.setVisibility(View.VISIBLE);
            mSmsArea.setVisibility(View.GONE);
            if (mPayPassView.getText().length()>0) {
                setPayBtnEnabled(true);
            } else {
                setPayBtnEnabled(false);
            }
        } else {
            mPwdArea.setVisibility(View.GONE);
            mSmsArea.setVisibility(View.VISIBLE);
            if (mSmsCodeView.getText().length()>0) {
                setPayBtnEnabled(true);
            } else {
                setPayBtnEnabled(false);
            }
        }
    }

    /**
     * The adapter's last row is the add-card entry and the rows before it are bound cards, e.g.
     * with a count of 3, positions 0 and 1 select a card and position 2 starts binding; the list
     * is hidden in every case.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (position < parent.getAdapter().getCount() - 1) {
            mAgent.mCurrPosition = position;
            mBondCardListView.setSelectedPosition(position);
            changeBondCard();
        } else if (position == parent.getAdapter().getCount() - 1) {
            bondNewCard();
        }
        mBondCardListView.setVisibility(View.GONE);
    }

    /**
     * Forwards this activity's intent extras unchanged to BindFastFirstAcitvity.
     */
    private void bondNewCard() {
        a_2.c(BondCardPayActivity.this, "addNewCard", Res.getString(BondCardPayActivity.this, "ebpay_add_card"));
        Bundle bundle = getIntent().getExtras();
        startActivityWithExtras(bundle, BindFastFirstAcitvity.class);
    }

    /**
     * Creates the list at most once, attaching it to the window's decor view under a fixed id;
     * later calls find it by that id and only make it visible again.
     */
    private void showBondCardListView() {
        // 判断是否有已经创建了的CardList
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        View bondCardListView = rootView.findViewById(Res.id(this, "ebpay_bond_card_list_id"));

        if (bondCardListView == null) {
            mBondCardListView = new BondCardListView(this);
            mBondCardListView.setOnItemClickListener(this);
            mBondCardListView.setSelectedPosition(mAgent.mCurrPosition);
            mBondCardListView.setId(Res.id(this, "ebpay_bond_card_list_id"));
            rootView.addView(mBondCardListView);
        }
        if (mBondCardListView.getVisibility() == View.GONE) {
            mBondCardListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back closes an open card list first and leaves the activity only when the list is not
     * showing.
     */
    @Override
    public void onBackPressed() {
        if (null != mBondCardListView && mBondCardListView.getVisibility() == View.VISIBLE) {
            mBondCardListView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys are written only when the list or timer was created; if they are absent, initData
        // reads false and 0, so nothing is restored.
        if (null !=  mBondCardListView) {
            outState.putBoolean(SAVED_BOND_CARD_LIST_VIEW_STATE, mBondCardListView.getVisibility() == View.VISIBLE);
        }
        if (mSendSmsTimer != null){
            outState.putLong(SAVED_SMS_COUNT_TIMER, mSendSmsTimer.getRemainingMillis());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Dialog 3 offers cancel or retry, where retry dismisses and calls doPay again. In dialog 10
     * both buttons stop the countdown and re-enable the get-code button, and the positive one also
     * clears the SMS field. Both show mDialogMsg, which SmsHandler sets before showing them.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 3:
                PromptDialog promptDialog = (PromptDialog) dialog;
                promptDialog.setMessage(mDialogMsg);

                promptDialog.setNegativeBtn(Res.string(this, "ebpay_cancel"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GlobalUtil.safeDismissDialog(BondCardPayActivity.this, 3);
                            }
                        });

                promptDialog.setPositiveBtn(Res.string(this, "ebpay_retry"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GlobalUtil.safeDismissDialog(BondCardPayActivity.this, 3);
                                doPay();
                            }
                        });
                break;
            case 10:
                PromptDialog errDialog = (PromptDialog) dialog;
                errDialog.setMessage(mDialogMsg);
                errDialog.setPositiveBtn(Res.string(this, "ebpay_reget_code"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSmsCodeView.setText("");
                                if (null != mSendSmsTimer) {
                                    mSendSmsTimer.cancel();
                                }
                                mGetSmsCodeView.setEnabled(true);
                                mGetSmsCodeView.setText(Res.string(BondCardPayActivity.this, "ebpay_get_sms_code"));
                                GlobalUtil.safeDismissDialog(BondCardPayActivity.this, 10);
                            }
                        });

                errDialog.setNegativeBtn(Res.string(this, "ebpay_cancel"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != mSendSmsTimer) {
                                    mSendSmsTimer.cancel();
                                }
                                mGetSmsCodeView.setEnabled(true);
                                mGetSmsCodeView.setText(Res.string(BondCardPayActivity.this, "ebpay_get_sms_code"));
                                GlobalUtil.safeDismissDialog(BondCardPayActivity.this, 10);
                            }
                        });
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    /**
     * Always valid here; gating the pay button is done by checkNext instead.
     */
    @Override
    protected boolean isFormValid() {
        return true;
    }

    /**
     * Shows dialog 1 before the request, then passes the agent the no-password flag and the typed
     * SMS code.
     */
    @Override
    protected void doPay() {
        GlobalUtil.safeShowDialog(this, 1);
        mAgent.doPay(mNoPasswordStatus, mSmsCodeView.getText().toString());
    }

    /**
     * Disables the button before asking the agent for a code, then starts a fresh 60-second timer
     * that replaces any earlier reference.
     */
    public void getSmsCode() {
        mSmsCodeView.requestFocus();
        mGetSmsCodeView.setEnabled(false);
        mAgent.getSmsCode(BondCardPayActivity.this);
        mSendSmsTimer = new SmsCountDownTimer(TIME_COUNT);
        mSendSmsTimer.start();
    }

    /**
     * onTick writes the whole seconds left into the resend text, e.g. 42500 ms shows 42;
     * remainingMillis stays 0 until the first tick.
     */
    private class SmsCountDownTimer extends  CountDownTimer {
        private long remainingMillis = 0;
        public SmsCountDownTimer(long count){
            super(count,TIME_DELTA);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingMillis = millisUntilFinished;
            mGetSmsCodeView.setText(String.format(getString(Res.string(BondCardPayActivity.this, "ebpay_resend")), millisUntilFinished/1000));
        }

        @Override
        public void onFinish() {
            mGetSmsCodeView.setEnabled(true);
            mGetSmsCodeView.setText(Res.string(BondCardPayActivity.this, "ebpay_get_sms_code"));
        }

        public long getRemainingMillis() {
            return remainingMillis;
        }
    }


    /**
     * Request code 20 with RESULT_OK closes this activity as well; every result is still passed to
     * the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logd("onActivityResult requestCode=" + requestCode + "#resultCode=" + resultCode);
        if(requestCode == 20 && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * what 64 stops the countdown and resets the get-code button, what 4 shows a sent toast, and
     * what 0 with arg1 of 10 or 3 shows that dialog. The message falls back to the send-fail
     * string when obj is empty or arg2 is below -1, e.g. arg2 of -2. Everything else goes to the
     * base handler.
     */
    class SmsHandler extends BaseActivity.BaseHandler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 64) {
                if( null != mSendSmsTimer ) {
                    mSendSmsTimer.cancel();
                }
                mGetSmsCodeView.setEnabled(true);
                mGetSmsCodeView.setText(Res.string(BondCardPayActivity.this, "ebpay_get_sms_code"));
            } else if (msg.what == 4) {
                showToast(Res.string(BondCardPayActivity.this, "ebpay_sms_sent1"));
            } else if (msg.what == 0) {
                if( msg.arg1 == 10 || msg.arg1 == 3 ) {
                    mDialogMsg = (TextUtils.isEmpty((String)msg.obj) || msg.arg2<-1) ? getString(Res.string(BondCardPayActivity.this, "ebpay_send_fail")) : (String) msg.obj;
                    GlobalUtil.safeShowDialog(BondCardPayActivity.this, msg.arg1);
                } else {
                    super.handleMessage(msg);
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }
}

/*
 * Drives a card-binding payment form: the user is given a bank card or picks one from a list,
 * fills in identity, phone and SMS code fields, and confirms the payment. The agent's fields
 * (mBindInfo, the bank list, the selected bank and the card type) are the shared state that the
 * form, the dialogs and saved-state handling all read and write. onCreate must build the agent
 * before initData fills it, and initView must set mMoreBank's visibility before initEvent reads
 * it; after that, every field edit re-runs checkNext to enable or disable the pay button. One
 * Handler receives agent results (bank info, SMS sent, errors that open numbered dialogs) and also
 * runs a once-per-second countdown on the SMS button. A pay tap runs isFormValid and then doPay,
 * and onPrepareDialog sets each numbered dialog's text and buttons.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.agent.BindFastSecondAgent;
import com.baidu.android.pay.data.BindFastInfo;
import com.baidu.android.pay.model.BankInfo;
import com.baidu.android.pay.model.BankInfoResult;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.view.DateDialog;
import com.baidu.android.pay.view.ListDialog;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.SafeEditText;
import com.baidu.mobstat.a_2;

import java.math.BigDecimal;

/**
 * @ClassName: BindFastSecondAcitvity
 * @Description: 绑卡支付
 */

@SuppressLint("NewApi")
public class BindFastSecondAcitvity extends AbstractPayActivity implements
        TextWatcher {

    /**
     * Bundle keys for saved state. initData reads the same keys, so renaming only one side loses
     * that value on recreation. The bind info itself uses the literal "bankinfo", which is also
     * the launching intent's extra name.
     */
    private static final String SAVE_SELECT_BANK = "SAVE_SELECT_BANK";
    private static final String SAVE_BANKS = "SAVE_BANKS";
    private static final String SAVE_SELECTED_PAY_MODE = "SAVE_SELECTED_PAY_MODE";
    private static final String SAVE_DEALY = "SAVE_DEALY";

    private LinearLayout mCardArea;
    private ImageView mBankImg;
    private TextView mCardName;
    /**
     * Its visibility also acts as the flag for whether the user may choose a bank; onCreate,
     * initEvent and getMessageCode all test it.
     */
    private View mMoreBank;
    /**
     * Shown only when the selected card has cardtype 1 (see setBankName), and hidden while no bank
     * is chosen.
     */
    private LinearLayout mCreditArea;
    private TextView mDate;
    private SafeEditText mCvv2;
    private EditText mTrueName;
    private EditText mIdCard;
    private EditText mMobilePhone;
    private TextView mGetVcode;
    private EditText mMessageNcode;
    private CheckBox mProtocol;

    private MessageHandler mHandler;
    private BindFastSecondAgent mAgent;

    /**
     * mYear keeps the full four-digit year from the date dialog and mMonth the two-digit month;
     * both stay null until a valid pick is made.
     */
    private String mYear, mMonth;

    private TextView mPortocolText;

    /**
     * Start value of the SMS countdown in seconds; each tick lowers delay by one, one second
     * apart.
     */
    private static final int TIME_COUNT = 60;
    /**
     * A countdown tick. MSG_CHANGE_TEXT2 below instead stops the countdown at once and restores
     * the button.
     */
    private static final int MSG_CHANGE_TEXT = 1024;
    public static final int MSG_CHANGE_TEXT2 = 2048;
    /**
     * Delay in milliseconds before the first tick when a countdown starts or resumes, so the first
     * decrement lands after 200 ms and later ones 1000 ms apart.
     */
    private static final int TMP_TIME_TO_CHANGE_TEXT = 200;
    /**
     * Seconds left on the SMS countdown; 0 means idle with the button enabled. It is saved and
     * restored so a running countdown survives recreation.
     */
    private int delay = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(Res.layout(this, "ebpay_layout_bind_fast_second"));
        mHandler = new MessageHandler();
        // The agent must exist before initData, which writes the bind info, bank list and
        // selection straight into its fields.
        mAgent = new BindFastSecondAgent(this, getCallingPid(), mHandler);

        initData(savedInstanceState);
        // With no bind info from saved state or from the "bankinfo" intent extra, nothing can be
        // shown, so the screen closes before any view lookup.
        if (mAgent.mBindInfo == null) {
            finish();
        } else {
            initView();
            initEvent();
            checkNext();
            checkFocus();
            // The keyboard is forced up only when the bank is fixed, i.e. when checkFocus has just
            // put focus on a form field rather than on a bank choice still to be made.
            if (mMoreBank.getVisibility() == View.GONE) {
                showInputSoft();
            }
            // Resumes a countdown restored from saved state: a saved delay of 30 gives a first
            // tick after 200 ms showing 29. removeMessages keeps this to a single tick chain.
            if (delay > 0) {
                mHandler.removeMessages(MSG_CHANGE_TEXT);
                mHandler.sendEmptyMessageDelayed(MSG_CHANGE_TEXT,
                        TMP_TIME_TO_CHANGE_TEXT);
                mGetVcode.setText(Res.string(this, "ebpay_sended_lable"));
                mGetVcode.setEnabled(false);
            }
        }
    }

    /**
     * Saved state wins over the intent. On a fresh start the selected bank is the bind info's own
     * bank, which may be null. On restore, the selected bank, card type and bank list come from
     * their own keys, so a pick made on this screen survives recreation.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mAgent.mBindInfo = (BindFastInfo) savedInstanceState
                    .getSerializable("bankinfo");
            mAgent.mBanks = (BankInfoResult) savedInstanceState
                    .getSerializable(SAVE_BANKS);
            mAgent.mSelectBankInfo = (BankInfo) savedInstanceState
                    .getSerializable(SAVE_SELECT_BANK);
            mAgent.mSelectCardType = savedInstanceState
                    .getInt(SAVE_SELECTED_PAY_MODE);
            delay = savedInstanceState.getInt(SAVE_DEALY);
        } else {
            mAgent.mBindInfo = (BindFastInfo) getIntent().getSerializableExtra(
                    "bankinfo");
            if (mAgent.mBindInfo != null) {
                mAgent.mSelectBankInfo = mAgent.mBindInfo.getmBankInfo();
            }
        }

    }

    private void initView() {
        mCardArea = (LinearLayout) findViewById(Res.id(this, "card_area"));
        mBankImg = (ImageView) findViewById(Res.id(this, "bankImg"));
        mCardName = (TextView) findViewById(Res.id(this, "card_name"));
        mMoreBank = findViewById(Res.id(this, "more_bank"));
        mCreditArea = (LinearLayout) findViewById(Res.id(this, "credit_area"));
        mDate = (TextView) findViewById(Res.id(this, "valid_data"));
        mCvv2 = (SafeEditText) findViewById(Res.id(this, "ebpay_cvv2_id"));
        mTrueName = (EditText) findViewById(Res.id(this, "ebpay_true_name_id"));
        mIdCard = (EditText) findViewById(Res.id(this, "id_card"));
        mMobilePhone = (EditText) findViewById(Res
                .id(this, "ebpay_mobile_phone_id"));
        mGetVcode = (TextView) findViewById(Res.id(this, "ebpay_get_vcode_id"));
        mMessageNcode = (EditText) findViewById(Res
                .id(this, "ebpay_message_vcode_id"));
        mProtocol = (CheckBox) findViewById(Res.id(this, "ebpay_protocol"));
        mPortocolText = (TextView) findViewById(Res.id(this,
                "ebpay_protocol_text"));

        // mOrderInfoView is inherited from the base activity and is hidden on this screen.
        mOrderInfoView.setVisibility(View.GONE);
        // 卡信息为空或未指定卡类型时允许选择银行
        if (mAgent.mBindInfo.getmBankInfo() == null
                || mAgent.mBindInfo.getmBankInfo().cardtype == 0) { // 其他银行选择
            // When the bind info's bank is fixed, it is shown and cannot be changed, because
            // initEvent attaches the chooser only while mMoreBank is visible. When a choice is
            // allowed, a pick restored from an earlier instance is shown again; with no pick, the
            // placeholder label shows and the credit area stays hidden.
            if (mAgent.mSelectBankInfo != null) {
                setBankName(mAgent.mSelectBankInfo);
            } else {
                mCardName.setText(Res.getString(this, "ebpay_choose_bank"));
                mCreditArea.setVisibility(View.GONE);
            }
            mMoreBank.setVisibility(View.VISIBLE);
        } else {
            setBankName(mAgent.mBindInfo.getmBankInfo());
            mMoreBank.setVisibility(View.GONE);
        }

        // Prefills the name and, only when certificate_type is 1, the ID number; for any other
        // certificate type the ID field is left empty for the user to type.
        if (mPayContent != null && mPayContent.user != null) {
            if (!TextUtils.isEmpty(mPayContent.user.true_name)) {
                mTrueName.setText(mPayContent.user.true_name);
            }
            if (mPayContent.user.certificate_type == 1 && !TextUtils.isEmpty(mPayContent.user.certificate_code)) {
                mIdCard.setText(mPayContent.user.certificate_code);
            }
        }
    }

    /**
     * Builds the label as bank name, a space, then the type word. cardtype 1 counts as credit and
     * shows the credit area; any other value, including 0 and 2, is labelled debit. checkNext runs
     * last because the card type changes which fields are required. bankinfo must be non-null.
     */
    private void setBankName(BankInfo bankinfo) {
        StringBuilder sb = new StringBuilder();
        sb.append(bankinfo.bankname).append(" ");
        if (bankinfo.cardtype == 1) { // 信用卡需要填写有效期和CVV2
            sb.append(Res.getString(BindFastSecondAcitvity.this,
                    "ebpay_pay_mode_credit"));
            mCreditArea.setVisibility(View.VISIBLE);
        } else {
            mCreditArea.setVisibility(View.GONE);
            sb.append(Res.getString(BindFastSecondAcitvity.this,
                    "ebpay_pay_mode_debit"));
        }
        mCardName.setText(sb.toString());
        checkNext();
    }

    private void initEvent() {

        // The chooser is wired up only when initView made mMoreBank visible, which is why onCreate
        // calls initView first.
        if (mMoreBank.getVisibility() == View.VISIBLE) {
            mCardArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this, 5);
                }
            });

            // The bank list is fetched up front with request code 40984 unless it was already
            // restored; the card-type dialog requests it again with 40978 if it is still null.
            if (mAgent.mBanks == null) {
                mAgent.request(40984);
            }
        }
        mDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DateDialog dd = new DateDialog(BindFastSecondAcitvity.this);
                dd.setOnDateSelectedListener(new DateDialog.OnDataSelectedListener() {

                    @Override
                    public void onSelected(String year, String month) {
                        // Only a four-digit year is accepted, and a month only at two characters;
                        // otherwise the previous mMonth stays. The label shows the month, a slash
                        // and the year's last two digits, and is left unchanged until some month
                        // exists. checkNext runs even when the pick is rejected.
                        if (year != null && year.length() == 4) {
                            mYear = year;
                            if (month != null && month.length() == 2) {
                                mMonth = month;
                            }
                            if (!TextUtils.isEmpty(mYear.substring(2))
                                    && !TextUtils.isEmpty(mMonth)) {
                                mDate.setText(mMonth + "/" + mYear.substring(2));
                            }
                        }
                        checkNext();
                    }
                });

                // Reopens the dialog at the last accepted pick, or with nulls before the first
                // one.
                dd.show(mYear, mMonth);
            }
        });
        // The activity's own watcher funnels through afterTextChanged into checkNext; the ID
        // field's anonymous watcher below has the same effect.
        mCvv2.addTextChangedListener(this);
        mTrueName.addTextChangedListener(this);
        mIdCard.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkNext();
            }
        });

        mMobilePhone.addTextChangedListener(this);
        mGetVcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                a_2.c(BindFastSecondAcitvity.this,
                        "getMesageVode",
                        Res.getString(BindFastSecondAcitvity.this, "ebpay_getvode_bindding"));
                // Validation, the countdown and the SMS request all happen inside getMessageCode.
                getMessageCode();
            }
        });

        mMessageNcode.addTextChangedListener(this);

        // Checking or unchecking the protocol box re-runs checkNext, since the pay button needs it
        // checked.
        mProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                checkNext();
            }
        });

        mPortocolText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens WebViewActivity with no extras.
                startActivity(new Intent(BindFastSecondAcitvity.this,
                        WebViewActivity.class));
            }
        });

        mPayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isFormValid toasts and focuses the first bad field itself, so doPay runs only
                // when every check passes.
                if (isFormValid()) {
                    doPay();
                }
            }
        });

    }

    /**
     * This handler is handed to the agent in onCreate and also drives the SMS countdown; any code
     * it does not handle goes to BaseHandler.
     */
    @SuppressLint("HandlerLeak")
    private final class MessageHandler extends BaseActivity.BaseHandler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHANGE_TEXT2:
                    // Pending ticks are cleared first, so a tick already queued cannot relabel the
                    // button after the reset.
                    mHandler.removeMessages(MSG_CHANGE_TEXT, null);
                    delay = 0;
                    mGetVcode.setText(Res.getString(BindFastSecondAcitvity.this, "ebpay_get_sms_code"));
                    mGetVcode.setEnabled(true);
                    break;
                case MSG_CHANGE_TEXT:
                    // Starting from 60, ticks show 59 down to 1, one per second. The tick that
                    // brings delay to 0 restores the button, about 59.2 s after the tap. The chain
                    // stops simply by not reposting.
                    delay--;
                    if (delay > 0) {
                        mGetVcode.setText(getResources().getString(Res.string(BindFastSecondAcitvity.this,
                                "ebpay_resend_lable"), delay));
                        mHandler.sendEmptyMessageDelayed(MSG_CHANGE_TEXT, 1000);
                    } else {
                        delay = 0;
                        mGetVcode.setText(Res.getString(BindFastSecondAcitvity.this, "ebpay_get_sms_code"));
                        mGetVcode.setEnabled(true);
                        mHandler.removeMessages(MSG_CHANGE_TEXT, null);
                    }

                    break;
                case 48: // 银行信息
                    BankInfo bankinfo = (BankInfo) msg.obj;
                    // Agent-supplied bank info goes through setBankName, so the credit area and
                    // the pay button follow its card type.
                    setBankName(bankinfo);
                    break;
                case 4: // 短信已发送
                    showToast(Res.string(BindFastSecondAcitvity.this, "ebpay_sms_sent1"));

                    break;
                case 49: // 出错，arg1 为要显示的对话框
                    if (msg.arg1 == 9) {
                        // msg.obj is shown only when it is non-empty and arg2 is at least -1;
                        // otherwise the fallback string for that dialog is used. For example, arg1
                        // 10 with arg2 -2 shows "ebpay_send_fail" even when obj holds text. Any
                        // arg1 other than 9, 10 or 3 reaches the final break and shows nothing.
                        mDialogMsg = !TextUtils.isEmpty((String) msg.obj) && msg.arg2 >= -1 ? (String) msg.obj : getString(Res
                                .string(BindFastSecondAcitvity.this, "ebpay_get_banks_fail"));
                        GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this,
                                msg.arg1);
                        break;
                    } else if (msg.arg1 == 10) {
                        mDialogMsg = !TextUtils.isEmpty((String) msg.obj) && msg.arg2 >= -1 ? (String) msg.obj : getString(Res
                                .string(BindFastSecondAcitvity.this, "ebpay_send_fail"));
                        GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this,
                                msg.arg1);
                        break;
                    } else if (msg.arg1 == 3) {
                        mDialogMsg = !TextUtils.isEmpty((String) msg.obj) && msg.arg2 >= -1 ? (String) msg.obj : getString(Res
                                .string(BindFastSecondAcitvity.this, "ebpay_pay_fail"));
                        GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this,
                                msg.arg1);
                        break;
                    } else if (msg.arg1 == 9) {
                        mDialogMsg = !TextUtils.isEmpty((String) msg.obj) && msg.arg2 >= -1 ? (String) msg.obj : getString(Res
                                .string(BindFastSecondAcitvity.this, "ebpay_query_pwd_fail"));
                        GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this,
                                3);
                        break;
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Enables the pay button only when a bank is selected and, for cardtype 1, a year is picked
     * and the CVV2 is non-empty; after that, name, ID, phone and code must be non-empty and the
     * protocol box checked. Only emptiness is tested here, and it returns at the first gap; format
     * checks wait for isFormValid.
     */
    private void checkNext() {
        if (mAgent.mSelectBankInfo == null) {
            mPayBtn.setEnabled(false);
        } else {
            if (mAgent.mSelectBankInfo.cardtype == 1) {
                if (TextUtils.isEmpty(mYear)) {
                    mPayBtn.setEnabled(false);
                    return;
                }
                String tmp = mCvv2.getText().toString();
                if (TextUtils.isEmpty(tmp)) {
                    mPayBtn.setEnabled(false);
                    return;
                }
            }
            String tmp = mTrueName.getText().toString();
            if (TextUtils.isEmpty(tmp)) {
                mPayBtn.setEnabled(false);
                return;
            }
            if (TextUtils.isEmpty(mIdCard.getText().toString())) {
                mPayBtn.setEnabled(false);
                return;
            }
            if (TextUtils.isEmpty(mMobilePhone.getText().toString())) {
                mPayBtn.setEnabled(false);
                return;
            }
            if (TextUtils.isEmpty(mMessageNcode.getText().toString())) {
                mPayBtn.setEnabled(false);
                return;
            }
            if (!mProtocol.isChecked()) {
                mPayBtn.setEnabled(false);
                return;
            }
            mPayBtn.setEnabled(true);
        }
    }

    private void checkFocus() {
        boolean isCredit = false;
        if (mAgent.mSelectBankInfo == null) {
            isCredit = false;
        } else {
            if (mAgent.mSelectBankInfo.cardtype == 1) {
                isCredit = true;
            } else {
                isCredit = false;
            }
        }
        if (isCredit) {
            // For a credit card, focus goes to the none_et field rather than to any form field.
            EditText noneFocus = (EditText) findViewById(Res.id(this, "none_et"));
            noneFocus.requestFocus();
        } else {
            // Otherwise focus goes to the first empty field among name, ID, phone and code; when
            // all are filled, focus stays where it was.
            String tmp = mTrueName.getText().toString();
            if (TextUtils.isEmpty(tmp)) {
                mTrueName.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(mIdCard.getText().toString())) {
                mIdCard.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(mMobilePhone.getText().toString())) {
                mMobilePhone.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(mMessageNcode.getText().toString())) {
                mMessageNcode.requestFocus();
                return;
            }
        }
    }

    @Override
    protected boolean isFormValid() {
        if (mAgent.mSelectBankInfo == null) {
            Toast.makeText(BindFastSecondAcitvity.this,
                    getString(Res.string(this, "ebpay_choose_bank")),
                    Toast.LENGTH_SHORT).show();
            // With no bank selected, the card-type chooser (dialog 5) opens so the user can pick
            // one.
            GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this, 5);
            return false;
        }
        if (mAgent.mSelectBankInfo.cardtype == 1) {
	        // 有效期
	        if (TextUtils.isEmpty(mYear)) {
	            Toast.makeText(BindFastSecondAcitvity.this,
	                    getString(Res.string(this, "ebpay_error_date")),
	                    Toast.LENGTH_SHORT).show();
	            return false;
	        } else {
	            mAgent.mBindInfo.setmMonth(mMonth);
	            // Only the year's last two digits are stored; for example, a year ending in 31 is
	            // stored as "31".
	            mAgent.mBindInfo.setmYear(mYear.substring(2));
	        }
	        // Cvv2
	        if (CheckUtils.isBandCardEndAvailable(mCvv2.getText().toString())) {
	            mAgent.mBindInfo.setmCvv(mCvv2.getText().toString());
	        } else {
	            Toast.makeText(BindFastSecondAcitvity.this,
	                    getString(Res.string(this, "ebpay_error_cvv")),
	                    Toast.LENGTH_SHORT).show();
	            mCvv2.requestFocus();
	            return false;
	        }
        }
        // Name
        if (CheckUtils.isUserNameAvailable(mTrueName.getText().toString())) {
            mAgent.mBindInfo.setmName(mTrueName.getText().toString());
        } else {
            Toast.makeText(BindFastSecondAcitvity.this,
                    getString(Res.string(this, "ebpay_error_name")),
                    Toast.LENGTH_SHORT).show();
            mTrueName.requestFocus();
            return false;
        }
        // Id
        if (CheckUtils.isIDcardAvailable(mIdCard.getText().toString())) {
            mAgent.mBindInfo.setmIdCard(mIdCard.getText().toString());
        } else {
            Toast.makeText(BindFastSecondAcitvity.this,
                    getString(Res.string(this, "ebpay_error_id")),
                    Toast.LENGTH_SHORT).show();
            mIdCard.requestFocus();
            return false;
        }
        // phone
        if (!CheckUtils.isMobileAvailable(mMobilePhone.getText().toString())) {
            Toast.makeText(BindFastSecondAcitvity.this,
                    getString(Res.string(this, "ebpay_error_phone")),
                    Toast.LENGTH_SHORT).show();
            mMobilePhone.requestFocus();
            return false;
        }
        // 校验码
        if (!CheckUtils.isVodeAvailable(mMessageNcode.getText().toString())) {
            Toast.makeText(BindFastSecondAcitvity.this,
                    getString(Res.string(this, "ebpay_error_cer")),
                    Toast.LENGTH_SHORT).show();
            mMessageNcode.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    protected void doPay() {
        mAgent.mBindInfo.setmName(mTrueName.getText().toString());
        mAgent.mBindInfo.mSmsVCode = mMessageNcode.getText().toString();
        mAgent.mBindInfo.setmPhone(mMobilePhone.getText().toString());
        mAgent.doPay(mPayContent);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1: // 加载中
                LoadingDialog loadingDialog = (LoadingDialog) dialog;
                loadingDialog.setMessage(mDialogMsg);
                break;
            case 3: // 支付失败
                final PromptDialog prompt = (PromptDialog) dialog;
                prompt.setMessage(mDialogMsg);
                prompt.setNegativeBtn(Res.string(this,
                        ("ebpay_cancel")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalUtil.safeDismissDialog(BindFastSecondAcitvity.this,
                                3);
                    }

                });
                prompt.setPositiveBtn(Res.string(this,
                        "ebpay_retry"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The retry button runs doPay again without isFormValid and then closes
                        // the dialog.
                        doPay();
                        GlobalUtil.safeDismissDialog(BindFastSecondAcitvity.this,
                                3);
                    }
                });
                break;
	        case 5: // 选择卡类型
	            final ListDialog payTypeDiglog = (ListDialog) dialog;
	            payTypeDiglog.setTitleText(Res.string(this, "ebpay_select_banck_card"));
	            String[] payTyes = getResources().getStringArray(
	                    Res.array(this, "ebpay_fast_type"));
	            if (payTyes != null) {
	                payTypeDiglog.setData(payTyes, -1);
	                payTypeDiglog
	                        .setOnListItemClickListener(new ListDialog.OnListItemClickListener() {

	                            @Override
	                            public void onItemClick(AdapterView<?> parent,
	                                    View view, int position) {
	                                // Position 0 selects debit (2) and any other position credit
	                                // (1), so the order of the ebpay_fast_type array must match.
	                                if (position == 0) {
	                                    mAgent.mSelectCardType = 2;
	                                } else {
	                                    mAgent.mSelectCardType = 1;
	                                }
	                                GlobalUtil.safeDismissDialog(BindFastSecondAcitvity.this,
	                                		id);
	                                GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this,
	                                		6);
                                    // If the bank list is not loaded yet, the loading dialog 1
                                    // shows the getting-banks text and the list is requested with
                                    // 40978.
                                    if (mAgent.mBanks == null) {
                                        mDialogMsg = Res.getString(BindFastSecondAcitvity.this,
                                                "ebpay_getting_banks");
                                        GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this,
                                                1);
                                        mAgent.request(40978);
                                    } else {
                                        GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this,
                                        		6);
                                    }
	                            }
	                        });
	            }
	            break;
	        case 6: // 选择银行
	            final ListDialog faceValueDialog = (ListDialog) dialog;
	            StringBuilder title = new StringBuilder();
	            title.append(Res.getString(this, "ebpay_select_banck_owner"));
	            faceValueDialog.setTitleText(title.toString());
	            // The list comes from the debit array when mSelectCardType is 2 and from the
	            // credit array otherwise. When the bank list or that array is null, setData is not
	            // called.
	            if (mAgent.mBanks != null){
	                BankInfo[] tmpBankInfos;
	                if(mAgent.mSelectCardType == 2){
	                    tmpBankInfos = mAgent.mBanks.debit;
	                }else {
	                    tmpBankInfos = mAgent.mBanks.credit;
	                }
	                if(tmpBankInfos!=null){
	                	String[] tmpBanks = new String[tmpBankInfos.length];
	                	for(int i=0;i<tmpBankInfos.length;i++){
	                		tmpBanks[i] = tmpBankInfos[i].bankname;
	                	}
	                	faceValueDialog.setData(tmpBanks, -1);
	                }
	            }
	            faceValueDialog.setOnListItemClickListener(new ListDialog.OnListItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> parent, View view,
	                                        int position) {
	                	// The position is bounds-checked against the same array the list was built
	                	// from. The chosen BankInfo object inside mBanks has its cardtype
	                	// overwritten to match that list, so setBankName labels it correctly, and
	                	// the mark stays on the shared object, including in saved state.
	                	if (mAgent.mSelectCardType == 2){
	                		if (mAgent.mBanks != null && mAgent.mBanks.debit != null && position < mAgent.mBanks.debit.length ){
	                			mAgent.mSelectBankInfo = mAgent.mBanks.debit[position];
	                			mAgent.mSelectBankInfo.cardtype = 2;
	                		}
	                	}else {
	                		if (mAgent.mBanks != null && mAgent.mBanks.credit != null && position < mAgent.mBanks.credit.length ){
	                			mAgent.mSelectBankInfo = mAgent.mBanks.credit[position];
	                			mAgent.mSelectBankInfo.cardtype = 1;
	                		}
	                	}
	                	// If the click was out of range, the previous selection stays and is
	                	// simply shown again.
	                	if(mAgent.mSelectBankInfo!=null){
	                		setBankName(mAgent.mSelectBankInfo);
	                	}
	                }
	            });
	
	            break;
            case 8: // 确认支付
                final PromptDialog confirm = (PromptDialog) dialog;
                // Spaces are removed and only the last four digits kept: "1234 5678 9012" becomes
                // "9012". A shorter number such as "12" stays whole, and a null one becomes "".
                String cardNo = mAgent.mBindInfo.getmBankCard();
                if (!TextUtils.isEmpty(cardNo)) {
                    cardNo = cardNo.replace(" ", "");
                    if (cardNo.length() >= 4) {
                        cardNo = cardNo.substring(cardNo.length() - 4);
                    }
                }
                if (cardNo == null) {
                    cardNo = "";
                }
                if (mAgent.mSelectBankInfo != null) {
                    String cardType = getString(Res.string(this,
                            "ebpay_pay_mode_credit"));
                    String bankType;
                    if (mAgent.mSelectBankInfo.cardtype == 1) {
                        bankType = Res.getString(BindFastSecondAcitvity.this,
                                "ebpay_pay_mode_credit");
                    } else {
                        bankType = Res.getString(BindFastSecondAcitvity.this,
                                "ebpay_pay_mode_debit");
                    }
                    if (!TextUtils.isEmpty(mTotalAmount)) {
                        // The amount is divided by 100 and rounded half-even to two places:
                        // "12345" gives 123.45, and "0.5" gives 0.005, which rounds to 0.00.
                        // mTotalAmount must parse as a decimal number, otherwise BigDecimal
                        // throws.
                        BigDecimal mBigTotalAmount = new BigDecimal(mTotalAmount);
                        BigDecimal mBigRate = BigDecimal.valueOf(0.01);
                        BigDecimal mBigTotalAmountDis = mBigTotalAmount.multiply(mBigRate);
                        confirm.setMessage(getString(Res.string(this,
                                        "ebpay_confirm_pay"), mAgent.mSelectBankInfo.bankname,
                                cardNo, bankType, mBigTotalAmountDis.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()));
                    } else {  // 金额为空时显示 0.00
                        confirm.setMessage(getString(Res.string(this,
                                        "ebpay_confirm_pay"), mAgent.mSelectBankInfo.bankname,
                                cardNo, bankType, "0.00"));
                    }

                    confirm.setNegativeBtn(Res.string(this,
                            "ebpay_cancel"), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GlobalUtil.safeDismissDialog(BindFastSecondAcitvity.this,
                                    8);
                        }
                    });
                    confirm.setPositiveBtn(Res
                            .string(this, "ebpay_confirm"),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    GlobalUtil.safeDismissDialog(BindFastSecondAcitvity.this,
                                            8);
                                    // The confirm dialog is dismissed before payment request 40968
                                    // is sent, and the loading dialog 1 then shows the paying
                                    // text.
                                    mAgent.request(40968);
                                    mDialogMsg = Res.getString(
                                            BindFastSecondAcitvity.this, "ebpay_paying");
                                    GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this,
                                            1);
                                }
                            });
                }
                break;
            case 9: // 获取银行列表失败
                final PromptDialog err = (PromptDialog) dialog;
                err.setMessage(mDialogMsg);
                err.setPositiveBtn(Res.string(BindFastSecondAcitvity.this,
                        "ebpay_retry"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Retry requests the bank list again with 40978 before closing the error
                        // dialog.
                        mAgent.request(40978);
                        GlobalUtil.safeDismissDialog(BindFastSecondAcitvity.this, 9);
                    }
                });
                err.setNegativeBtn(Res.string(BindFastSecondAcitvity.this,
                        "ebpay_cancel"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalUtil.safeDismissDialog(BindFastSecondAcitvity.this, 9);
                    }

                });
                break;
            case 10: // 发送验证码失败
                final PromptDialog error = (PromptDialog) dialog;
                error.setMessage(mDialogMsg);
                error.setPositiveBtn(Res.string(BindFastSecondAcitvity.this,
                        "ebpay_reget_code"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //清除原有记录
                        mHandler.sendEmptyMessage(MSG_CHANGE_TEXT2);
                        mMessageNcode.setText("");
                        mMessageNcode.requestFocus();
                        GlobalUtil.safeDismissDialog(BindFastSecondAcitvity.this, 10);
                    }
                });
                error.setNegativeBtn(Res.string(BindFastSecondAcitvity.this,
                        "ebpay_cancel"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //清除原有记录
                        mHandler.sendEmptyMessage(MSG_CHANGE_TEXT2);
                        GlobalUtil.safeDismissDialog(BindFastSecondAcitvity.this, 10);
                    }

                });
                break;
            default:
            	super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    public void onBackPressed() {
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        } else if (mAccountLayout.getVisibility() == View.VISIBLE){
            hideAccountInfo();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("bankinfo", mAgent.mBindInfo);
        outState.putSerializable(SAVE_BANKS, mAgent.mBanks);
        outState.putSerializable(SAVE_SELECT_BANK, mAgent.mSelectBankInfo);
        outState.putInt(SAVE_SELECTED_PAY_MODE, mAgent.mSelectCardType);
        outState.putInt(SAVE_DEALY, delay);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The phone is checked first. A bank is required only when choosing one is allowed; a fixed
     * bank skips that check. The countdown starts and the button is disabled before the request is
     * sent, and a send failure arrives as message 49 with arg1 10, whose dialog buttons reset the
     * countdown.
     */
    private void getMessageCode() {
        //验证手机号是否正确
        if (!CheckUtils.isMobileAvailable(mMobilePhone.getText().toString())) {
            Toast.makeText(BindFastSecondAcitvity.this,
                    getString(Res.string(this, "ebpay_error_phone")),
                    Toast.LENGTH_SHORT).show();
            mMobilePhone.requestFocus();
            return;
        }

        // 需要先选择银行
        if (mMoreBank.getVisibility() == View.VISIBLE && mAgent.mSelectBankInfo == null) {
            Toast.makeText(BindFastSecondAcitvity.this,
                    getString(Res.string(this, "ebpay_choose_bank")),
                    Toast.LENGTH_SHORT).show();
            GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this, 5);
            return;
        }

        // 开始倒计时并请求验证码
        mMessageNcode.requestFocus();
        delay = TIME_COUNT;
        // Dropping pending ticks first keeps a single countdown chain, so the label never drops
        // two seconds per second.
        mHandler.removeMessages(MSG_CHANGE_TEXT);
        mHandler.sendEmptyMessageDelayed(MSG_CHANGE_TEXT,
                TMP_TIME_TO_CHANGE_TEXT);
        mGetVcode.setText(Res.string(BindFastSecondAcitvity.this,
                "ebpay_sended_lable"));
        mGetVcode.setEnabled(false);
        // The result comes back on mHandler, as code 4 when the SMS is sent or 49 with arg1 10
        // when sending fails.
        mAgent.getMessageCode(BindFastSecondAcitvity.this, mPayContent, mMobilePhone.getText()
                .toString());

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shared by the CVV2, name, phone and code fields, so each edit re-evaluates the pay
        // button.
        checkNext();
    }

    private void showInputSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Targets the view that checkFocus has just focused in onCreate; SHOW_FORCED keeps the
        // keyboard up until it is hidden explicitly.
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here: 40965 opens the confirm dialog 8 and 40964 closes this
        // screen. Every other code or result goes to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 40965) {
                GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this, 8);
            } else if (requestCode == 40964) {
                finish();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

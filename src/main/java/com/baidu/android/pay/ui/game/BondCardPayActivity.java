/*
 * Runs a payment screen that pays with a card already bound to the account. It keeps only the
 * bound cards whose type matches the pay type and shows the selected one. The user can pick
 * another card from an overlay list, add a new card, or unbind the shown card with a long press.
 * mCurrPosition indexes mBondCards and is shared by the card display, the overlay, unbinding, SMS
 * sending and payment. checkNext recomputes which input panel shows and whether the pay button is
 * enabled. Unbinding replies arrive on mHandler, which drops the card and refreshes the views, or
 * returns to the caller once none are left.
 */
package com.baidu.android.pay.ui.game;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.CashdeskResponse.BondCard;
import com.baidu.android.pay.network.UnbindingCardReq;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.android.pay.view.BondCardListView;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.RemoteImageView;
import com.baidu.android.pay.view.SafeEditText;
import com.baidu.mobstat.a_2;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class BondCardPayActivity extends AbstractPayActivity implements AdapterView.OnItemClickListener {

    private TextView      mAddCard;
    private ViewGroup     mFirstCardArea;
    private TextView      mFirstCardView;
    private EditText      mMessageNcode;
    private SafeEditText  mPayPassView;
    private ImageView     mPassDel;
    private View          mMore_banks;
    private RemoteImageView mFirstCardImg; //银行卡图标
    private TextView      mGetVcode;
    private View    mPwdArea; //输入密码面板
    private View    mSmsArea; //短信面板
    //银行卡列表当前位置,默认为0
    public int mCurrPosition = 0;
    /**
     * Holds only the bound cards whose card_type equals mCardType; initData fills it and a
     * successful unbind reply removes entries from it.
     */
    public List<BondCard> mBondCards = new ArrayList<BondCard>();

    /**
     * Set by initData to 1 when mPayType is 6 and 2 otherwise; it is sent to the SMS request and,
     * as a string, to fastPay.
     */
    public int mCardType = 1;
    
    /**
     * Bundle key recording whether the card list overlay was visible, so a re-created screen can
     * show it again.
     */
    private static final String SAVED_BOND_CARD_LIST_VIEW_STATE = "saved_bond_card_list_view_state";
    /**
     * Static, so every instance shares it; initData resets it to false before reading the saved
     * bundle, so a fresh start never inherits a stale true.
     */
    private static boolean      mBondCardListViewState          = false;

    /**
     * Created each time an unbind is confirmed and dismissed in mHandler once the reply arrives.
     */
    private LoadingDialog  mProgressDialog = null;

    /**
     * Created lazily by showBondCardListView, so it stays null until the list is first shown;
     * callers check for null before using it.
     */
    private BondCardListView mBondCardListView;

    //输入变化时检测支付按钮状态
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            checkNext();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * If the screen is finishing or there are no bound cards, onCreate returns right after super,
     * so no view is found and no listener is set. Any later callback that touches these fields
     * would fail on a null view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing() || mPayContent.pay.easypay == null || mPayContent.pay.easypay.bind_card_arr == null
                || mPayContent.pay.easypay.bind_card_arr.length == 0) {
            return;
        }

        // The order matters: changeBondCard in initView reads the list that initData fills,
        // initEvent needs the views found in initView, and checkNext sets the starting panel and
        // button state once the views exist.
        initData(savedInstanceState);
        initView();
        initEvent();
        checkNext();
    }

    private void initData(Bundle savedInstanceState) {
        mBondCards.clear();
        mCardType = mPayType == 6 ? 1 : 2;
        // Example: with cards of types 1, 2, 1 and mPayType 6, mCardType is 1 and only the two
        // type-1 cards are kept, in their original order.
        for (BondCard bc : mPayContent.pay.easypay.bind_card_arr) {
            if (bc.card_type == mCardType)
                mBondCards.add(bc);
        }

        mBondCardListViewState = false;
        if (savedInstanceState != null) {
            mBondCardListViewState = savedInstanceState
                    .getBoolean(SAVED_BOND_CARD_LIST_VIEW_STATE);
        }
        // Runs after mBondCards is filled, so a restored overlay lists the filtered cards;
        // showBondCardListView itself returns early when fewer than two cards remain.
        if (mBondCardListViewState) {
            showBondCardListView();
        }
    }

    private void initView() {
        // 加入自己需要的内容区域布局
        addContentView(Res.layout(this, "ebpay_layout_bond_card_pay"));

        mAddCard = (TextView) findViewById(Res.id(this, "add_card"));
        mMore_banks = findViewById(Res.id(this, "more_banks"));
        mGetVcode = (TextView) findViewById(Res.id(this, "get_sms_code"));
        mMessageNcode = (EditText) findViewById(Res.id(this, "sms_code"));
        mPayPassView = (SafeEditText) findViewById(Res.id(this, "pay_pass"));
        mPassDel = (ImageView) findViewById(Res
                .id(this, "pass_del"));
        mPwdArea = findViewById(Res.id(this, "v_pwd_area"));
        mSmsArea = findViewById(Res.id(this, "message_vcode_area"));
        mFirstCardArea = (ViewGroup) findViewById(Res.id(this, "fist_card_layout"));
        mFirstCardView = (TextView) findViewById(Res.id(this, "tv_first_card")); //银行卡信息
        mFirstCardImg = (RemoteImageView) findViewById(Res.id(this, "first_card_img"));
        changeBondCard(); //获取银行卡信息
    }

    private void initEvent() {

        //获取短信验证码按钮事件
        mGetVcode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessageCode();
            }
        });

        //添加新卡
        mAddCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disables the button for 300 ms, so a second tap in that window does not call
                // bondNewCard again.
                v.setClickable(false);
                final Handler handler = new Handler(Looper.getMainLooper()); 
                handler.postDelayed(new Runnable() {
                    public void run() {
                        v.setClickable(true);
                    }
                }, 300);
                bondNewCard();
            }
        });

        // changeBondCard in initView has already set this visibility, so the card area opens the
        // list only when there are at least two cards at start. The listener is never added later.
        if (mMore_banks.getVisibility() == View.VISIBLE) {
            mFirstCardArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //唤起选择银行卡列表
                    showBondCardListView();
                    GlobalUtil.hideKeyboard(BondCardPayActivity.this);
                }
            });
        }

        //长按解绑（被动绑卡卡片上）
        mFirstCardArea.setLongClickable(true);
        // Returning false when offline leaves the long press unconsumed; returning true after
        // opening the unbind prompt consumes it.
        mFirstCardArea.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(BondCardPayActivity.this)) {
                    Toast.makeText(BondCardPayActivity.this, Res
                                    .string(BondCardPayActivity.this, "ebpay_no_network"),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                unbindingCard(); //解绑
                return true;
            }
        });

        mPayPassView.addTextChangedListener(mTextWatcher);
        // The delete icon shows only while the password field has focus and holds non-blank
        // trimmed text; losing focus always hides it.
        mPayPassView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mPayPassView.getText().toString().trim().length() > 0) {
                        mPassDel.setVisibility(View.VISIBLE);
                    } else {
                        mPassDel.setVisibility(View.GONE);
                    }
                } else {
                    mPassDel.setVisibility(View.GONE);
                }
            }
        });
        //点击删除，清空密码
        mPassDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing the text fires mTextWatcher, so checkNext disables the pay button
                // again.
                mPayPassView.setText("");
                mPayPassView.requestFocus();
            }
        });
        //验证码输入检测验证码事件
        mMessageNcode.addTextChangedListener(mTextWatcher);
    }

    /**
     * Shows a confirmation prompt. Confirming shows the loading dialog and sends the account
     * number of the card at mCurrPosition; the reply goes to mHandler.
     */
    private void unbindingCard() {
        final PromptDialog dialog = new PromptDialog(this);
        // A failure to show the prompt is only logged, and the prompt is still configured
        // afterwards.
        try {
            dialog.show();
        } catch (Throwable e) {
            LogUtil.e("Pay", "dialog Exception", e);
        }
        dialog.setCancelable(false);
        dialog.setMessage(Res.getString(this, "ebpay_unlock_bounding"));
        dialog.setNegativeBtn(Res.getString(this, "ebpay_cancel"), null);
        dialog.setPositiveBtn(Res.getString(this, "ebpay_confirm"),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressDialog = new LoadingDialog(BondCardPayActivity.this, Res.getString(
                                BondCardPayActivity.this, "ebpay_unbinding"));
                        try {
                            mProgressDialog.show();
                        } catch (Throwable e) {
                        }
                        // The card is read when the user taps confirm, so it is the card selected
                        // at that moment.
                        String cardNo = mBondCards.get(mCurrPosition).account_no;
                        new UnbindingCardReq(BondCardPayActivity.this).unbinding(mHandler,
                                cardNo);
                        try {
                            dialog.dismiss();
                        } catch (Throwable e) {
                            LogUtil.e("Pay", "dialog Exception", e);
                        }
                    }
                });
    }

    /**
     * A what value of 3 is handled as a successful unbind; any other value only shows a failure
     * toast. The loading dialog is dismissed in both cases.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                // 解绑成功,刷新银行卡列表
                mBondCards.remove(mCurrPosition);
                // Example: with cards A, B, C and mCurrPosition 2, C is removed and the position
                // resets to 0, so A is shown next. Without the reset, the index could point past
                // the end of the list.
                mCurrPosition = 0; //重置当前显示的第一张卡片
                if (mBondCardListView != null)
                    mBondCardListView.setCardList(mBondCards);
                // Once no matching card is left, the screen reports back through callBackClient
                // with a result built from code 3.
                if (mBondCards.size() == 0) {
                    // 已无银行卡，直接返回
                    BondCardPayActivity.this
                            .callBackClient(false, BaseActivity.generatePayResult(3, null));
                } else {
                    changeBondCard();
                }
            } else {
                BondCardPayActivity.this.showToast(
                        Res.getString(BondCardPayActivity.this, "ebpay_binding_fail"));
            }
            try {
                mProgressDialog.dismiss();
            } catch (Throwable e) {
                LogUtil.e("Pay", "dialog Exception", e);
            }
        }
    };

    //切换被动绑卡的卡片信息
    private void changeBondCard() {
        BondCard bondCard = null;
        if (mBondCards != null && mBondCards.size() > mCurrPosition) // 选择的银行卡
            bondCard = mBondCards.get(mCurrPosition);
        if (bondCard != null) {
            // Type 1 is labelled with the credit string and every other type with the debit
            // string.
            String s = bondCard.card_type == 1 ? Res.getString(this,
                    "ebpay_pay_mode_credit") : Res.getString(this, "ebpay_pay_mode_debit");
            // Builds bank name, tab, card kind, tab, then "****" and the last four characters of
            // account_no; an account ending in 1234 shows "****1234". This needs account_no to
            // have at least four characters.
            mFirstCardView.setText(bondCard.bank_name + "\t" + s + "\t"
                    + "****"
                    + bondCard.account_no.substring(bondCard.account_no.length() - 4));
            mFirstCardImg.setImageURL(bondCard.bank_url);
        }

        if (mBondCards != null) {
            // The "more banks" marker shows only with two or more cards, which matches the
            // two-card minimum in showBondCardListView.
            if (mBondCards.size() > 1) {
                mMore_banks.setVisibility(View.VISIBLE);
            } else {
                mMore_banks.setVisibility(View.GONE);
            }
        }

    }

    private void checkNext() {
        // There are three modes. With no password needed, both panels hide and paying is allowed
        // at once. If isRepaired() is true, the password panel shows and the button needs a typed
        // password. Otherwise the SMS panel shows and the button needs a non-empty code.
        if (mNoPassword) {
            mPwdArea.setVisibility(View.GONE);
            mSmsArea.setVisibility(View.GONE);
            setPayBtnEnabled(true);
        } else {
            if (PreferencesManager.getPreferencesManager(this).isRepaired()) {
                mPwdArea.setVisibility(View.VISIBLE);
                mSmsArea.setVisibility(View.GONE);

                if (mPayPassView.getText().length() > 0) {
                    setPayBtnEnabled(true);
                    mPassDel.setVisibility(View.VISIBLE);
                } else {
                    setPayBtnEnabled(false);
                    mPassDel.setVisibility(View.GONE);
                }
            } else {
                mPwdArea.setVisibility(View.GONE);
                mSmsArea.setVisibility(View.VISIBLE);

                if (mMessageNcode.getText().length() > 0) {
                    setPayBtnEnabled(true);
                } else {
                    setPayBtnEnabled(false);
                }
            }
        }
    }

    //点击弹窗里绑定的银行卡进行切换接口
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
        // Guards against a position outside the adapter. The overlay is hidden whether or not the
        // selection changed.
        if (position < adapter.getAdapter().getCount()) {
            mCurrPosition = position;
            mBondCardListView.setSelectedPosition(position);
            changeBondCard();
        }
        mBondCardListView.setVisibility(View.GONE);
    }

    //被动绑卡的添加新卡操作
    private void bondNewCard() {
        a_2.c(this, "addNewCard", Res.getString(this, "ebpay_add_card")); //添加新卡
        Bundle bundle = getIntent().getExtras();
        // Pay type 6 opens the credit-card binding screen; any other type opens the debit flow.
        // Both receive this screen's intent extras unchanged.
        if (mPayType == 6) {
            startActivityWithExtras(bundle, BindCreditAcitvity.class);
        } else {
            startActivityWithExtras(bundle, BindDebitFirstActivity.class);
        }
    }

    //被动绑卡列表事件
    private void showBondCardListView() {
        // With fewer than two cards there is nothing to choose from, so no overlay is built.
        if (mBondCards != null && mBondCards.size() < 2)
            return; //小于两张卡片不出现列表
        final ViewGroup vGroup = (ViewGroup) (this.getWindow().getDecorView());
        // The id lookup in the window's decor view ensures the overlay is added only once; later
        // calls just make the existing one visible again.
        if (vGroup.findViewById(Res.id(this,"ebpay_bond_card_list_id")) == null) {
            mBondCardListView = new BondCardListView(this);
            mBondCardListView.setOnItemClickListener(this);
            mBondCardListView.setSelectedPosition(mCurrPosition);
            mBondCardListView.setId(Res.id(this, "ebpay_bond_card_list_id"));
            mBondCardListView.setCardList(mBondCards);
            vGroup.addView(mBondCardListView);
        }
        if (mBondCardListView.getVisibility() == View.GONE) {
            mBondCardListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open card list first and leaves the screen only when the list is not
        // showing.
        if (mBondCardListView != null && mBondCardListView.getVisibility() == View.VISIBLE) {
            mBondCardListView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the overlay was never created, the key is not written and the restored value falls
        // back to false.
        if (mBondCardListView != null) {
            outState.putBoolean(SAVED_BOND_CARD_LIST_VIEW_STATE, mBondCardListView.getVisibility()
                    == View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        // Dialog 3 is a retry prompt showing mDialogMsg: cancel only dismisses it, and retry
        // dismisses it and calls checkOrder.
        case 3:
            final PromptDialog prompt = (PromptDialog) dialog;
            prompt.setMessage(mDialogMsg);
            prompt.setNegativeBtn(Res.string(this, "ebpay_cancel"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(BondCardPayActivity.this, 3);
                }
            });
            prompt.setPositiveBtn(Res.string(this, "ebpay_retry"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(BondCardPayActivity.this, 3);
                    checkOrder();
                }
            });
            break;
        default:
            super.onPrepareDialog(id, dialog);
        }
    }

    //快捷支付的检测
    @Override
    protected boolean isFormValid() {
        // Always valid; whether paying is allowed is controlled through setPayBtnEnabled in
        // checkNext.
        return true;
    }

    //快捷支付跳转
    @Override
    protected void doPay() {
        // Both the SMS code and the password are read and sent whichever panel is visible. The
        // card type goes as a string and the reply goes to mDopayHandler.
        String smsCode = mMessageNcode.getText().toString();
        BondCard bondCard = getSelectBondCard();
        String pass = mPayPassView.getText().toString();
        // Nothing is sent when mCurrPosition is outside the card list.
        if (getSelectBondCard() != null)
            mDopayReq.fastPay(mTotalAmount, mOrder, bondCard.account_no, mCardType + "",
                    mNoPassword, bondCard.mobile, smsCode, bondCard.true_name, pass, mDopayHandler);
    }

    //发送短信验证码
    private void getMessageCode() {
        // The request is sent only when canSend allows it and a card is selected. It carries the
        // card's mobile, account and holder name, the user's certificate code, the card type, the
        // order, the SP number and the amount.
        if (canSend()) {
            BondCard cardInfo = getSelectBondCard();
            if (getSelectBondCard() != null) {
                String id = mPayContent.user.certificate_code;
                getMessageCode(cardInfo.mobile, cardInfo.account_no, cardInfo.true_name,
                        id, mCardType, true, mOrder, PayUtil.getInstance().getSpNo(), mTotalAmount);
            }
        }
    }

    private BondCard getSelectBondCard() {
        // Returns null instead of throwing when mCurrPosition is beyond the list, so callers must
        // check the result.
        return mBondCards != null && mBondCards.size() > mCurrPosition ? mBondCards
                .get(mCurrPosition) : null;
    }

    @Override
    public void sendSmsStart() {
        // Disables the send button while a code is pending and moves focus to the code field.
        mGetVcode.setEnabled(false);
        mMessageNcode.requestFocus();
    }

    @Override
    public void changeSmsText(String str) {
        // Shows the text passed in on the send button.
        mGetVcode.setText(str);
    }

    @Override
    public void sendSmsEnd(boolean success, boolean timeout) {
        // Restores the original label and re-enables the button, whatever the success and timeout
        // flags say.
        mGetVcode.setText(Res.getString(this, "ebpay_get_sms_code"));
        mGetVcode.setEnabled(true);
    }

    @Override
    protected void verifySmsError(String msg) {
        // The wrong code is cleared before the superclass handles the error, so the user retypes
        // it from an empty field.
        mMessageNcode.setText("");
        mMessageNcode.requestFocus();
        super.verifySmsError(msg);
    }

    @Override
    protected void passError(String msg) {
        super.passError(msg); //消息提示
        // Clearing the password after the message fires mTextWatcher, which disables the pay
        // button until a new password is typed.
        mPayPassView.setText(""); //输入框清空密码
    }

}

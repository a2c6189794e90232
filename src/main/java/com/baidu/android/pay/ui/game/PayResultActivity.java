/*
 * Shows the outcome of a payment attempt. It reads the order and a pay-type-specific response from
 * the launching Intent and draws a success or failure panel. For pay types 4 to 7 it starts a
 * CountDownTimer that keeps asking PayResultAgent to query the transaction. Replies reach
 * PayResultHandler, which cancels the timer and switches the panel to final success or failure.
 * The polling position (mCheckDelta, mDelta, mTimeAmount) is saved and restored before initResult
 * builds the timer, and the two buttons report a result code to the client and then broadcast an
 * exit action.
 */
package com.baidu.android.pay.ui.game;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.agent.BaseAgent;
import com.baidu.android.pay.agent.PayResultAgent;
import com.baidu.android.pay.model.BalancePayResponse;
import com.baidu.android.pay.model.BalancePayResult;
import com.baidu.android.pay.model.BaseResponse;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.model.FastPayResult;
import com.baidu.android.pay.model.NoBankPayResponse;
import com.baidu.android.pay.model.NoBankPayResult;
import com.baidu.android.pay.model.NoEasyResponse;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.model.QueryTransResponse;
import com.baidu.android.pay.model.SimpleOrderInfo;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.view.FlowLayout;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.mobstat.a_2;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 在线充值结果页面，包括充值成功和失败
 */
@SuppressLint("HandlerLeak")
public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used by the polling timer callbacks.
     */
    private static final String TAG = "PayResultActivity";

    /** 标识是否第一次进入此界面(是否有slide_frome_top动画) */
    private boolean isFirst = true;

    /**
     * mPaySuccessBt is shown only on the success panel and mSelPayTypeBt only on the failure
     * panel; onClick tells them apart by view id.
     */
    private Button mSelPayTypeBt, mPaySuccessBt;

    /**
     * mErrorWarn carries the failure text, and mRemind sits inside mRemindArea and is used only
     * for card and SMS payments.
     */
    private TextView mPayResult, mErrorWarn, mRemind;
    private LinearLayout mRemindArea;
    /**
     * Holds the order details; it is hidden on failure and re-laid out for landscape or portrait
     * in onConfigurationChanged.
     */
    private FlowLayout mOrderTable;
    /**
     * The whole result panel; it stays as the layout left it until startAnimation sets it visible.
     */
    private LinearLayout mLayout;
    /**
     * Sends the transaction queries; the replies arrive as Messages in PayResultHandler.
     */
    private PayResultAgent mAgent;

    /** 订单信息 */
    protected SimpleOrderInfo mOrderInfo;
    /**
     * Price string from the order, read as hundredths that onCreate divides by 100 for display.
     */
    private String mTotalAmount;
    /**
     * Added to the price before display; nothing in this class changes it from 0.
     */
    private long mFee = 0;

    /**
     * Milliseconds between setting the loading frame animation and starting it.
     */
    private static final int LOADING_ANIM_DELAY = 300;
    private ImageView mLoadingimg;

    /** 是否充值成功 */
    private boolean isPaySuccess;
    /** 当前成功/失败标识 */
    private PayStateContent mPayContent;
    /**
     * Value of "extra_pay_type", or -1 when absent. 1, 4, 5, 6 and 7 pick the response class, the
     * timer and the remind text, and any other value leaves initResult with no response, so it
     * shows the internal error.
     */
    private int mPayType;
    /** 支付结果内容 */
    private Object object;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(this, "ebpay_layout_pay_result"));
        // Created first so that the timers built in initResult and the retry dialog can use it.
        mAgent = new PayResultAgent(this, 1111, new PayResultHandler());
        // These values must be restored before initResult, which sizes the resumed timer from
        // them. isFirst must also be restored before the first panel is shown, so the slide-in
        // animation plays only once across recreations.
        if (savedInstanceState != null) {
            isFirst = savedInstanceState.getBoolean("is_first");
            mCheckDelta = savedInstanceState.getInt("mCheckDelta");
            mDelta = savedInstanceState.getInt("mDelta");
            mTimeAmount = savedInstanceState.getLong("mTimeAmount");
        }
        mLoadingimg = (ImageView) findViewById(Res.id(this, "wait"));

        mLayout = (LinearLayout) findViewById(Res.id(this, "layout_result_id"));
        mOrderTable = (FlowLayout) findViewById(Res.id(this, "order_layout"));
        mOrderTable.setExpandH(false);
        mErrorWarn = (TextView) findViewById(Res.id(this, "error_warn"));
        mPaySuccessBt = (Button) findViewById(Res.id(this, "pay_success_bt"));
        mPayResult = (TextView) findViewById(Res.id(this, "pay_result"));
        mRemind = (TextView) findViewById(Res.id(this, "remind"));
        mRemindArea = (LinearLayout) findViewById(Res.id(this, "remind_area"));
        mPaySuccessBt.setOnClickListener(this);
        mSelPayTypeBt = (Button) findViewById(Res.id(this, "select_paytype_bt"));
        mSelPayTypeBt.setOnClickListener(this);
        // Filled by initResult and later by the handler; showSucessPay is always passed this same
        // object.
        mPayContent = new PayStateContent();

        Intent intent = getIntent();
        if (intent != null) {
            Serializable s = getIntent().getSerializableExtra("extra_order_info");
            mPayType = getIntent().getIntExtra("extra_pay_type", -1);
            // An order extra that is missing or of another class leaves mOrderInfo null, and the
            // generic internal error is shown.
            if (s != null && s instanceof SimpleOrderInfo) {
                mOrderInfo = (SimpleOrderInfo) s;
            } else {
                showFailPay(getString(Res.string(this, "ebpay_inter_error")));
            }

            // initResult needs a non-null mOrderInfo because it writes mOrderInfo.mOrderNo at its
            // end. It runs before the order number text is set, so a number replaced by the
            // fast-pay response is the one shown.
            if (mOrderInfo == null) {
                showFailPay(getString(Res.string(this, "ebpay_inter_error")));
            } else {
                mTotalAmount = mOrderInfo.mPrice;
                initResult();
                TextView goodstxt = ((TextView) findViewById(Res.id(this, "goods")));
                goodstxt.setText(mOrderInfo.mGoodsName);

                TextView companytxt = ((TextView) findViewById(Res.id(this, "company")));
                companytxt.setText(mOrderInfo.mSPName);

                TextView ordertxt = ((TextView) findViewById(Res.id(this, "order")));
                ordertxt.setText(mOrderInfo.mOrderNo);

                // Example: mTotalAmount "1234" and mFee 0 give 1234, times 0.01 gives 12.34, and
                // setScale(2, HALF_EVEN) keeps "12.34"; "5" becomes "0.05". A non-numeric price
                // makes the BigDecimal constructor throw NumberFormatException.
                if (!TextUtils.isEmpty(mTotalAmount)) {
                    BigDecimal a1 = new BigDecimal(mTotalAmount);
                    BigDecimal a2 = new BigDecimal(mFee);
                    BigDecimal total = a1.add(a2);
                    BigDecimal unit = total.multiply(BigDecimal.valueOf(0.01));
                    TextView pricetxt = ((TextView) findViewById(Res.id(this, "price")));
                    pricetxt.setText(String.format(getString(Res.string(this, "ebpay_price")),
                            unit.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()));
                }
            }
        } else {
            showFailPay(getString(Res.string(this, "ebpay_inter_error")));
        }
    }

    /**
     * Builds the first panel from the "extra_pay_result" response. A nonzero ret shows failure
     * with the server message, and ret 0 with content shows success and, for types 4 to 7, starts
     * the polling timer. A missing response, or ret 0 without content, shows the internal error.
     */
    protected void initResult() {

        BaseResponse retObj = null;
        // Types 5, 6 and 7 share NoBankPayResponse. An extra of another class makes the cast throw
        // ClassCastException.
        switch (mPayType) {
        case 1:
            retObj = (BalancePayResponse) getIntent().getSerializableExtra(
                    "extra_pay_result");
            break;
        case 4:
            retObj = (FastPayResponse) getIntent().getSerializableExtra(
                    "extra_pay_result");
            break;
        case 5:
        case 6:
        case 7:
            retObj = (NoBankPayResponse) getIntent().getSerializableExtra(
                    "extra_pay_result");
            break;
        }

        if (retObj == null) {
            showFailPay(getString(Res.string(this, "ebpay_inter_error")));
            return;
        } else if (getResultRet(retObj) != 0) {
            showFailPay(getResultMsg(retObj));
            return;
        } else if (getResultRet(retObj) == 0) {
            object = getResultContent(retObj);
            if (object == null) {
                showFailPay(getString(Res.string(this, "ebpay_inter_error")));
            } else {
                // A balance payment finishes here with notify set, so showSucessPay stops the
                // waiting animation and no timer is started.
                if (mPayType == 1) {
                    mPayContent.notify = ((BalancePayResult) object).notify;
                    mPayContent.order_no = ((BalancePayResult) object).order_no;
                    showSucessPay(mPayContent,
                            getString(Res.string(this, "ebpay_pay_success")),
                            mPayType);
                } else if (mPayType == 4) {
                    // Fast pay takes the order number from the response, and the end of this
                    // method copies it into mOrderInfo.
                    mPayContent.order_no = ((FastPayResult) object).order_no;
                    showSucessPay(mPayContent,
                            getString(Res.string(this, "ebpay_finish_pay")),
                            mPayType);
                    // The timer reads the result through this final local.
                    final Object objectFinal = object;
                    // Runs for 20000 ms with a 5000 ms interval, or for the remaining mTimeAmount
                    // after a recreation. It sends the same query with the order number and bank
                    // number on every tick and once more in onFinish.
                    mTimer = new CountDownTimer((mTimeAmount > 0) ? mTimeAmount
                            : QUERY_TIME_FOR_EASY, QUERY_DELTA_FOR_EASY) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Recording the remaining time on every tick is what
                            // onSaveInstanceState stores, so a recreated activity resumes from
                            // here instead of starting over.
                            mTimeAmount = millisUntilFinished;
                            mAgent.request(40969, mPayContent.order_no,
                                    ((FastPayResult) objectFinal).bank_no);
                        }

                        @Override
                        public void onFinish() {
                            // Zero makes a timer built after a recreation use the full duration
                            // again.
                            mTimeAmount = 0;
                            mAgent.request(40969, mPayContent.order_no,
                                    ((FastPayResult) objectFinal).bank_no);
                        }
                    };
                    mTimer.start();
                } else if (mPayType == 6
                        || mPayType == 5) {
                    // 充值卡支付
                    mPayContent.order_no = mOrderInfo.mOrderNo;
                    showSucessPay(mPayContent,
                            getString(Res.string(this, "ebpay_finish_pay")),
                            mPayType);
                    LogUtil.d(TAG, "onTick. check delta = " + mCheckDelta);
                    // A restored count in 0..4 gets one added back, because each tick subtracts
                    // one before checking. A fresh -1, or any value outside that range, starts
                    // again at 5.
                    if (mCheckDelta < 0 || mCheckDelta > MAX_DELTA_COUNT_FOR_CHARGE_CARD - 1) {
                        mCheckDelta = MAX_DELTA_COUNT_FOR_CHARGE_CARD;
                    } else {
                        mCheckDelta = mCheckDelta + 1;
                    }
                    // mDelta counts the requests already sent; it survives recreation and is only
                    // clamped at zero.
                    if (mDelta < 0) {
                        mDelta = 0;
                    }
                    final Object objectFinal = object;
                    // 300000 ms total with 15000 ms ticks, which is 20 ticks, or the remaining
                    // mTimeAmount after a recreation.
                    mTimer = new CountDownTimer((mTimeAmount > 0) ? mTimeAmount
                            : QUERY_TIME_FOR_CHARGE_CARD, QUERY_DELTA_FOR_CHARGE_CARD) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mTimeAmount = millisUntilFinished;
                            // Trace from a fresh start: the count goes 4, 3, 2, 1 with no request,
                            // then 0 sends one and is reset to 5 - 1 = 4. Later gaps are 4, 3, 2
                            // and 1 ticks, and once mDelta reaches 5 the reset value is 0 or less,
                            // so every further tick sends a request.
                            mCheckDelta = mCheckDelta - 1;
                            if (mCheckDelta > 0) {
                                LogUtil.d(TAG,
                                        "onTick. return. check delta = " + mCheckDelta + ", delta = "
                                                + mDelta + ", millis = " + millisUntilFinished);
                            } else {
                                mDelta = mDelta + 1;
                                mCheckDelta = MAX_DELTA_COUNT_FOR_CHARGE_CARD - mDelta;
                                LogUtil.d(TAG, "onTick. request. check delta = " + mCheckDelta
                                        + ", delta = " + mDelta + ", millis = "
                                        + millisUntilFinished);
                                mAgent.request(40981,
                                        ((NoBankPayResult) objectFinal).checkno, null);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Sends one last query when time is up, whatever the counters hold.
                            mTimeAmount = 0;
                            LogUtil.d(TAG, "onFinish. request.");
                            mAgent.request(40981,
                                    ((NoBankPayResult) objectFinal).checkno, null);
                        }
                    };
                    mTimer.start();
                } else if (mPayType == 7) {
                    // 短信支付
                    mPayContent.order_no = mOrderInfo.mOrderNo;
                    showSucessPay(mPayContent,
                            getString(Res.string(this, "ebpay_finish_pay")),
                            mPayType);
                    // Same scheme as the charge-card path with a start of 8, so requests follow
                    // after 8, 7, 6 and so on down to 1 tick, and then on every tick.
                    if (mCheckDelta < 0 || mCheckDelta > MAX_DELTA_COUNT_FOR_SMS - 1) {
                        mCheckDelta = MAX_DELTA_COUNT_FOR_SMS;
                    } else {
                        mCheckDelta = mCheckDelta + 1;
                    }
                    if (mDelta < 0) {
                        mDelta = 0;
                    }
                    final Object objectFinal = object;
                    // 900000 ms total with 20000 ms ticks, which is 45 ticks, or the restored
                    // remaining time.
                    mTimer = new CountDownTimer((mTimeAmount > 0) ? mTimeAmount : QUERY_TIME_FOR_SMS,
                            QUERY_DELTA_FOR_SMS) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mTimeAmount = millisUntilFinished;
                            mCheckDelta = mCheckDelta - 1;
                            if (mCheckDelta > 0) {
                                LogUtil.d(TAG, "onTick. return. check delta = " + mCheckDelta
                                        + ", delta = " + mDelta);
                            } else {
                                mDelta = mDelta + 1;
                                mCheckDelta = MAX_DELTA_COUNT_FOR_SMS - mDelta;
                                LogUtil.d("TAG, onTick. request. check delta = " + mCheckDelta
                                        + ", delta = " + mDelta);
                                mAgent.request(40981,
                                        ((NoBankPayResult) objectFinal).checkno, null);
                            }
                        }

                        @Override
                        public void onFinish() {
                            mTimeAmount = 0;
                            LogUtil.d(TAG, "onFinish. request.");
                            mAgent.request(40981,
                                    ((NoBankPayResult) objectFinal).checkno, null);
                        }
                    };
                    mTimer.start();

                }
            }
        }
        // Copies the number held by the success state back into the order. For types 1 and 4 it
        // comes from the response; for types 5 to 7 it is unchanged.
        mOrderInfo.mOrderNo = mPayContent.order_no;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setLandsacpe is called with true only when the new orientation is landscape.
        mOrderTable.setLandsacpe(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * 充值失败显示页面
     */
    public void showFailPay(String msg) {
        // A false value here is what lets Back report code 2 in dispatchKeyEvent.
        isPaySuccess = false;
        mOrderTable.setVisibility(View.GONE);
        mPaySuccessBt.setVisibility(View.GONE);

        mErrorWarn.setVisibility(View.VISIBLE);

        // A null or empty message falls back to the generic failure string.
        if (TextUtils.isEmpty(msg)) {
            msg = getString(Res.string(this, "ebpay_pay_fail"));
        }
        // The ImageSpan over index 0 to 1 draws the warning icon in place of the first character
        // of the formatted help text.
        ImageSpan mImage = new ImageSpan(this, Res.drawable(this, "ebpay_ic_tanhao"));
        SpannableString spanStr = new SpannableString(getString(
                Res.string(this, "ebpay_pay_fail_help"), msg));
        spanStr.setSpan(mImage, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mErrorWarn.setText(spanStr);

        mRemindArea.setVisibility(View.GONE);
        mSelPayTypeBt.setVisibility(View.VISIBLE);
        mPayResult.setText(Res.string(this, "ebpay_pay_fail"));

        // The failure panel never shows the waiting animation.
        stopFrameAnimaiton();

        startAnimation();

    }

    /**
     * 充值成功显示页面
     */
    public void showSucessPay(PayStateContent stateContent, String msg, int payType) {
        // For types 4 to 7 this first means submitted but not yet confirmed. The handler calls it
        // again with the final message once a query confirms.
        isPaySuccess = true;
        mPayContent = stateContent;
        mOrderTable.setVisibility(View.VISIBLE);

        mPaySuccessBt.setVisibility(View.VISIBLE);
        mRemindArea.setVisibility(View.GONE);
        // An empty notify means the result is not yet confirmed, so the waiting animation runs
        // until a later call supplies one.
        if (TextUtils.isEmpty(stateContent.notify)) {
            startFrameAnimaiton();
        } else {
            stopFrameAnimaiton();
        }

        // Card and SMS payments add a remind line, built with the same icon-span pattern as
        // showFailPay.
        if (payType == 6
                || payType == 5) {
            ImageSpan mImage = new ImageSpan(this, Res.drawable(this, "ebpay_ic_tanhao"));
            SpannableString spanStr = new SpannableString(
                    getString(Res.string(this, "ebpay_card_pay_warn")));
            spanStr.setSpan(mImage, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mRemind.setText(spanStr);
            mRemindArea.setVisibility(View.VISIBLE);
        } else if (payType == 7) {
            ImageSpan mImage = new ImageSpan(this, Res.drawable(this, "ebpay_ic_tanhao"));
            SpannableString spanStr = new SpannableString(
                    getString(Res.string(this, "ebpay_sms_pay_warn")));
            spanStr.setSpan(mImage, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mRemind.setText(spanStr);
            mRemindArea.setVisibility(View.VISIBLE);
        }
        mErrorWarn.setVisibility(View.GONE);
        mSelPayTypeBt.setVisibility(View.GONE);

        mPayResult.setText(msg);

        startAnimation();
    }

    /**
     * The slide-from-top animation plays only for the first panel shown. Later switches, for
     * example from waiting to final success or to failure, just keep the layout visible.
     */
    public void startAnimation() {
        if (isFirst) {
            isFirst = false;

            mLayout.startAnimation(AnimationUtils.loadAnimation(this,
                    Res.anim(this, "ebpay_slide_from_top")));
        }

        mLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate.
        outState.putBoolean("is_first", isFirst);
        outState.putInt("mCheckDelta", mCheckDelta);
        outState.putInt("mDelta", mDelta);
        outState.putLong("mTimeAmount", mTimeAmount);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret;
        // Back is always consumed, so the default back handling never runs. On the success panel
        // it does nothing; on failure its ACTION_DOWN calls exitClient with code 2.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && !isPaySuccess) {
                exitClient(2, null);
            }
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Res.id(this, "pay_success_bt")) {
            // Cancelling first stops further ticks from sending queries once the result has been
            // reported.
            if (mTimer != null) {
                mTimer.cancel();
            }
            a_2.c(this, "payResult",
                    Res.getString(this, "ebpay_payresult_success"));
            setResult(RESULT_OK);
            // Result codes: 0 when notify is present (confirmed), 1 when the payment is still
            // unconfirmed, and 3 only when mPayContent is null.
            if (mPayContent != null && !TextUtils.isEmpty(mPayContent.notify)) {
                callBackClient(true, BaseAgent.generatePayResult(
                        0, mPayContent));
            } else if (mPayContent != null && TextUtils.isEmpty(mPayContent.notify)) {
                callBackClient(true, BaseAgent.generatePayResult(
                        1, mPayContent));
            } else {
                callBackClient(true, BaseAgent.generatePayResult(
                        3, null));
            }

            // The exit broadcast is sent after the client callback.
            sendBroadcast(new Intent("com.baidu.android.pay.EXIT"));
        } else if (id == Res.id(this, "select_paytype_bt")) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            a_2.c(this, "payResult",
                    Res.getString(this, "ebpay_payresult_select_pay"));
            // Code 6 tells the client that the user chose to pick another pay type.
            callBackClient(true, BaseAgent.generatePayResult(
                    6, null));
            sendBroadcast(new Intent("com.baidu.android.pay.EXIT"));
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 3 is the query-failure prompt; its message and buttons are set again on every
        // prepare.
        switch (id) {
        case 3:
            PromptDialog queryFailDialog = (PromptDialog) dialog;
            queryFailDialog.setMessage(getString(Res.string(this, "ebpay_query_order_fail")));
            queryFailDialog.setNegativeBtn(Res.string(this, "ebpay_cancel"),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GlobalUtil.safeDismissDialog(PayResultActivity.this,
                                    3);
                        }
                    });
            queryFailDialog.setPositiveBtn(Res.string(this, "ebpay_retry"),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Retry sends the same query as the timer for that pay type.
                            if (PayResultActivity.this.mPayType == 4) {
                                // object holds the FastPayResult or NoBankPayResult stored by
                                // initResult, so a retry depends on initResult having reached its
                                // success path.
                                mAgent.request(40969, mPayContent.order_no,
                                        ((FastPayResult) object).bank_no);
                            } else if (PayResultActivity.this.mPayType == 7
                                    || PayResultActivity.this.mPayType == 6
                                    || PayResultActivity.this.mPayType == 5) {
                                mAgent.request(40981, ((NoBankPayResult) object).checkno,
                                        null);
                            }
                            GlobalUtil.safeDismissDialog(PayResultActivity.this,
                                    3);
                        }
                    });
            break;
        default:
            super.onPrepareDialog(id, dialog);
        }

    }

    /**
     * Maps the agent's replies by msg.what; any other code goes to BaseHandler.
     */
    protected class PayResultHandler extends BaseHandler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                // Keeps the text in mDialogMsg and dismisses the dialog whose id is in arg1.
                mDialogMsg = (String) msg.obj;
                GlobalUtil.safeDismissDialog(PayResultActivity.this, msg.arg1);
            } else if (msg.what == 96) {
                QueryTransResponse queryTransResponse = (QueryTransResponse) msg.obj;
                // Only trans_state "0" counts. Any other state, or missing content, leaves the
                // timer running, so the next tick queries again.
                if (queryTransResponse != null && queryTransResponse.content != null
                        && queryTransResponse.content.trans_state != null
                        && "0".equals(queryTransResponse.content.trans_state)) {
                    mPayContent.notify = queryTransResponse.content.notify;
                    // A confirmation is applied only when a polling timer exists; type 1 never
                    // creates one.
                    if (mTimer != null) {
                        mTimer.cancel();
                        showSucessPay(mPayContent,
                                getString(Res.string(PayResultActivity.this, "ebpay_pay_success")),
                                mPayType);
                    }
                }
            } else if (msg.what == 97) {
                // Unlike what 96, there is no state check here. Any reply of this kind ends
                // polling as success, and notify is copied when content is present.
                NoEasyResponse easyResponse = (NoEasyResponse) msg.obj;
                if (easyResponse != null && easyResponse.content != null) {
                    mPayContent.notify = easyResponse.content.notify;
                }
                if (mTimer != null) {
                    mTimer.cancel();
                    showSucessPay(mPayContent,
                            getString(Res.string(PayResultActivity.this, "ebpay_pay_success")),
                            mPayType);
                }
            } else if (msg.what == 0 && msg.arg1 == 173) {
                // The agents report "no network" as what 0 with the dialog id in arg1.
                GlobalUtil.safeShowDialog(PayResultActivity.this, 173);
            } else if (msg.what == 98) {
                // A failure reply ends polling. msg.obj is shown only when it is non-empty and
                // arg1 is -1 or higher, so arg1 -2 always gives the default failure text.
                if (mTimer != null) {
                    mTimer.cancel();
                    String invalidMsg = (!TextUtils.isEmpty((String) msg.obj) && (msg.arg1 >= -1)) ? (String) msg.obj
                            : getString(Res.string(PayResultActivity.this, "ebpay_pay_fail"));
                    showFailPay(invalidMsg);
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from calling the agent after the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /** 播放帧动画 */
    public void startFrameAnimaiton() {
        if (mLoadingimg != null) {
            try {
                // The background is set to the animation resource and read back as an
                // AnimationDrawable. If the lookup or the cast throws, a static loading image is
                // shown instead.
                mLoadingimg.setBackgroundResource(Res.anim(this, "ebpay_wait_loading"));
                // 获得动画
                final AnimationDrawable frameAnimation = (AnimationDrawable) mLoadingimg
                        .getBackground();
                // start runs 300 ms later through the view's message queue, and an exception there
                // is only printed.
                mLoadingimg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("PayResultActivity#frame animation start");
                        try {
                            frameAnimation.start();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                }, LOADING_ANIM_DELAY);

            } catch (Exception e) {
                e.printStackTrace();
                mLoadingimg.setImageResource(Res.drawable(this, "ebpay_ic_wait_loading3"));
            }
            mLoadingimg.setVisibility(View.VISIBLE);
        }
    }

    /** 停止帧动画 */
    public void stopFrameAnimaiton() {
        if (mLoadingimg != null) {
            try {
                // 获得动画
                AnimationDrawable frameAnimation = (AnimationDrawable) mLoadingimg.getBackground();
                // If the background is not an AnimationDrawable, the cast throws and the catch
                // still clears the image. The view is hidden either way.
                frameAnimation.stop();
                mLoadingimg.setImageDrawable(null);
            } catch (Exception e) {
                mLoadingimg.setImageDrawable(null);
            }
            mLoadingimg.setVisibility(View.GONE);
        }
    }

    /**
     * Returns ret from the response class that matches mPayType, or -1. Example: mPayType 1 with a
     * FastPayResponse falls through to case 4 and returns its ret, while mPayType 4 with a
     * BalancePayResponse never reaches case 1 and returns -1.
     */
    private int getResultRet(Object responseObj) {
        int ret = -1;
        // 类型不符时继续检查后续分支
        switch (mPayType) {
        case 1:
            if (responseObj instanceof BalancePayResponse) {
                ret = ((BalancePayResponse) responseObj).ret;
                break;
            }
        case 4:
            if (responseObj instanceof FastPayResponse) {
                ret = ((FastPayResponse) responseObj).ret;
                break;
            }
        case 5:
        case 6:
        case 7:
            if (responseObj instanceof NoBankPayResponse) {
                ret = ((NoBankPayResponse) responseObj).ret;
                break;
            }
        default:
            break;
        }

        return ret;
    }

    /**
     * Matches the same way as getResultRet and returns null when nothing matches; showFailPay
     * turns null into the default failure text.
     */
    private String getResultMsg(Object responseObj) {
        String msg = null;
        // 类型不符时继续检查后续分支
        switch (mPayType) {
        case 1:
            if (responseObj instanceof BalancePayResponse) {
                msg = ((BalancePayResponse) responseObj).msg;
                break;
            }
        case 4:
            if (responseObj instanceof FastPayResponse) {
                msg = ((FastPayResponse) responseObj).msg;
                break;
            }
        case 5:
        case 6:
        case 7:
            if (responseObj instanceof NoBankPayResponse) {
                msg = ((NoBankPayResponse) responseObj).msg;
                break;
            }
        default:
            break;
        }

        return msg;
    }

    /**
     * Matches the same way; initResult reports a null result as the internal error.
     */
    private Object getResultContent(Object responseObj) {
        Object content = null;
        // 类型不符时继续检查后续分支
        switch (mPayType) {
        case 1:
            if (responseObj instanceof BalancePayResponse) {
                content = ((BalancePayResponse) responseObj).content;
                break;
            }
        case 4:
            if (responseObj instanceof FastPayResponse) {
                content = ((FastPayResponse) responseObj).content;
                break;
            }
        case 5:
        case 6:
        case 7:
            if (responseObj instanceof NoBankPayResponse) {
                content = ((NoBankPayResponse) responseObj).content;
                break;
            }
        default:
            break;
        }

        return content;
    }

    /**
     * Holds at most one timer. It is built in initResult and cancelled by handler replies, by both
     * buttons and in onDestroy.
     */
    private CountDownTimer mTimer;
    /** 检查充值是否到账 查询最长时间为20秒,5秒查询一次 */
    private static final int QUERY_DELTA_FOR_EASY = 5000;
    private static final int QUERY_TIME_FOR_EASY = 20000;

    /**
     * The SMS timer queries about every 20 s for up to 15 minutes.
     */
    private static final int QUERY_DELTA_FOR_SMS = 20000;
    private static final int QUERY_TIME_FOR_SMS = 900000;
    /**
     * The charge-card timer ticks every 15 s for up to 5 minutes.
     */
    private static final int QUERY_DELTA_FOR_CHARGE_CARD = 15000;
    private static final int QUERY_TIME_FOR_CHARGE_CARD = 300000;

    /**
     * Starting gap in ticks before the first query: 8 SMS ticks of 20 s put it at 160 s, and 5
     * card ticks of 15 s put it at 75 s.
     */
    private static final int MAX_DELTA_COUNT_FOR_SMS = 8; // 20s
    private static final int MAX_DELTA_COUNT_FOR_CHARGE_CARD = 5; // 15s

    /**
     * -1 means not started, and initResult maps it to the start count. It drops by one each tick,
     * and a query is sent when it reaches 0 or below.
     */
    private int mCheckDelta = -1;
    /**
     * Number of queries sent by the card and SMS timers; each one shortens the next gap by one
     * tick.
     */
    private int mDelta = 0;
    /**
     * Remaining countdown in milliseconds; 0 means the next timer uses its full duration.
     */
    private long mTimeAmount = 0;
}

/*
 * Base screen for the payment activities. It takes the payment content, amount, order and display
 * strings from saved state or intent extras, and finishes at once when content, user or amount is
 * missing; otherwise it fills a shared layout into which subclasses place their own views. A
 * pay-button tap checks the network and isFormValid, then checkOrder asks PayUtil for the order.
 * Depending on the answer it calls the subclass's doPay, reports failure to the client, or waits
 * up to 30 seconds for updateOrder, with run as the timeout. Pay outcomes arrive on
 * PayResultHandler, which also stops any SMS countdown; that countdown lives in the delay field,
 * is ticked by SmsCodeHandler and is shown through empty hooks that subclasses override.
 */
package com.baidu.android.pay.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.model.SimpleOrderInfo;
import com.baidu.android.pay.network.DoPayReq;
import com.baidu.android.pay.network.GetSmsCodeReq;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.view.OrderInfoView;
import com.baidu.android.pay.view.OrderView;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.RemoteImageView;
import com.baidu.android.pay.view.SafeKeyboard;
import com.baidu.mobstat.a_2;

import java.math.BigDecimal;

@SuppressLint("HandlerLeak")
public abstract class AbstractPayActivity extends BaseActivity implements
        PayUtil.UpdateOrderListener, SafeKeyboard.OnSafeKeyBoardListenter, Runnable {

    // 外部传递进来进来的参数
    public static final String DELIVER_CONTENT = "deliver_content";    // CashdeskResponse.Content 对象
    public static final String DELIVER_AMOUNT = "deliver_amount";      // string, 支付金额
    public static final String DELIVER_ORDER = "deliver_order";        // string, 订单
    public static final String DELIVER_PAY_TYPE = "deliver_pay_type";  // int, 支付方式
    public static final String DELIVER_FROM = "deliver_from";          // int, 从大游戏页面还是其它页面调到当前的支付页面
    /**
     * Read once from the intent and then removed from it in initData; only onSaveInstanceState
     * carries it across recreation.
     */
    public static final String DELIVER_IS_FIRST = "deliver_is_firsrt";

    public static final String DELIVER_GOODS_NAME = "deliver_goods_name";    // string, 商品名称
    public static final String DELIVER_APP_NAME = "deliver_app_name";        // string, 应用名称
    public static final String DELIVER_COMPANY = "deliver_company";          // String, 商家
    public static final String DELIVER_PHONE = "deliver_phone";              // String, 联系电话

    public static final int FROM_COMMON = 0;
    public static final int FROM_GAME = 1;

    /**
     * Starts as FROM_GAME, but initData overwrites it whenever saved state or intent extras exist,
     * and Bundle.getInt yields 0, equal to FROM_COMMON, when the key is absent.
     */
    protected int mFrom = FROM_GAME;
    /**
     * Set in initData when the user's no-password status is 1 and the no-password limit is at
     * least the total amount.
     */
    protected boolean mNoPassword = false;

    // 每个layout支持的最大View数量(在布局文件中，最多能放置的View个数，若超过，则删除指定index位置的view)
    private static final int MAX_CONTENT_CHILDREN = 3;
    private static final int MAX_LIST_CONTENT_CHILDREN = 2;

    /**
     * Milliseconds checkOrder waits for updateOrder before run reports the order as failed.
     */
    private static final int MAX_ORDER_DELAY = 30000;

    // 短信发送相关变量
    private static final int MSG_CHANGE_TEXT = 1024;
    /**
     * Bundle key under which the remaining countdown seconds are saved and restored.
     */
    private static final String SAVE_DEALY = "SAVE_DEALY";
    /**
     * Countdown length in seconds; each MSG_CHANGE_TEXT tick removes one.
     */
    private static final int TIME_COUNT = 60;
    /**
     * Delay in milliseconds before the first countdown tick; later ticks use SmsCodeHandler's
     * one-second interval.
     */
    private static final int TMP_TIME_TO_CHANGE_TEXT = 200;

    private GetSmsCodeReq mGetSmsCodeReq; // 短信请求

    // 放置由子类提供的具体内容
    protected ViewGroup mAccountLayout;
    protected ViewGroup mContentLayout;
    protected ViewGroup mWithListContentLayout;
    protected OrderView mOrderInfoView;
    protected Button mPayBtn;
    protected TextView mAssistText;

    protected LayoutInflater mInflater;

    protected DoPayReq mDopayReq;
    /**
     * Receives pay results, and also holds the order timeout that checkOrder posts with this
     * activity as the Runnable.
     */
    protected PayResultHandler mDopayHandler = new PayResultHandler();

    protected CashdeskResponse.Content mPayContent;
    protected String mTotalAmount;
    protected String mOrder;
    protected int mPayType;
    /**
     * Set to true once checkOrder has started waiting for updateOrder.
     */
    protected boolean isCheckOrder;   // 是否已经在检验订单？

    protected int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    protected SafeKeyboard mCustomKeyboard;    // 我们自己实现的安全键盘
    protected boolean mIsFirst;                // 是否第一次从外部进入
    protected RemoteImageView mTitleBarRightImg; // 标题栏右侧图片

    protected String mGoodsName;
    protected String mAppName;
    protected String mCompany;
    protected String mPhone;

    /**
     * Seconds left in the SMS countdown; 0 means no countdown is active, and only then does
     * canSend return true.
     */
    private int delay = 0;
    private SmsCodeHandler mGetSmsHandler = new SmsCodeHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subclass type picks which event key and string are passed to a_2.c; any other
        // subclass passes none.
        if (this instanceof SurplusPayActivity) {
            a_2.c(this, "event_enter_blance", Res.getString(this, "ebpay_enter_blance"));
        } else if (this instanceof BindCreditAcitvity) {
            a_2.c(this, "event_enter_fast_ebind", Res.getString(this, "ebpay_enter_credit"));
        } else if (this instanceof BindDebitSecondAcitvity) {
            a_2.c(this, "event_enter_fast_dbind", Res.getString(this, "ebpay_enter_debit"));
        } else if (this instanceof BondCardPayActivity) {
            a_2.c(this, "event_enter_fast_bond", Res.getString(this, "ebpay_enter_bond"));
        }

        setContentView(Res.layout(this, "ebpay_layout_abstract_pay"));
        initData(savedInstanceState);
        // initData may already have called finish because required data is missing; returning here
        // keeps initView from reading the null content.
        if (isFinishing()) {
            return;
        }
        initView();
        initEvent();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Resumes a restored countdown once the subclass's onCreate has found its views, which
        // sendSmsStart uses. It does nothing when no countdown is active.
        checkSmsSend();
    }

    private void initData(Bundle savedInstanceState) {
        // Saved state wins over the intent, so recreation reuses the values the activity last
        // held, including an order that checkOrder received later.
        if (savedInstanceState != null) {
            mPayContent = (CashdeskResponse.Content) savedInstanceState.getSerializable(DELIVER_CONTENT);
            mTotalAmount = savedInstanceState.getString(DELIVER_AMOUNT);
            mOrder = savedInstanceState.getString(DELIVER_ORDER);
            mPayType = savedInstanceState.getInt(DELIVER_PAY_TYPE);
            mFrom = savedInstanceState.getInt(DELIVER_FROM);

            mGoodsName = savedInstanceState.getString(DELIVER_GOODS_NAME);
            mAppName = savedInstanceState.getString(DELIVER_APP_NAME);
            mCompany = savedInstanceState.getString(DELIVER_COMPANY);
            mPhone = savedInstanceState.getString(DELIVER_PHONE);

            // The remaining countdown survives recreation. checkSmsSend in onPostCreate resumes
            // ticking from the saved value.
            delay = savedInstanceState.getInt(SAVE_DEALY);

            mIsFirst = savedInstanceState.getBoolean(DELIVER_IS_FIRST);
        } else {
            Bundle extra = this.getIntent().getExtras();
            if (extra != null) {
                mPayContent = (CashdeskResponse.Content) extra.getSerializable(DELIVER_CONTENT);
                mTotalAmount = extra.getString(DELIVER_AMOUNT);
                mOrder = extra.getString(DELIVER_ORDER);
                mPayType = extra.getInt(DELIVER_PAY_TYPE);
                mFrom = extra.getInt(DELIVER_FROM);

                mGoodsName = extra.getString(DELIVER_GOODS_NAME);
                mAppName = extra.getString(DELIVER_APP_NAME);
                mCompany = extra.getString(DELIVER_COMPANY);
                mPhone = extra.getString(DELIVER_PHONE);
            }

            mIsFirst = this.getIntent().getBooleanExtra(DELIVER_IS_FIRST, false);
            // The extra is removed after reading so that any later read of this intent gets false.
            this.getIntent().removeExtra(DELIVER_IS_FIRST);

        }

        // 异常处理
        if (mPayContent == null || mPayContent.user == null || TextUtils.isEmpty(mTotalAmount)) {
            // This finishes when content, user or amount is missing. The fields set in the else
            // branch stay unset in that case, and onCreate stops here for the subclasses too.
            AbstractPayActivity.this.finish();
        } else {

            // 判断是否支持小额免密支付
            mNoPassword = false;
            // Example: a limit of 100.00 against an amount of 50 gives compareTo 1, and equal
            // values give 0, so both enable no-password pay; only a limit below the amount (-1)
            // leaves it false. A non-numeric amount string makes the BigDecimal constructor throw
            // NumberFormatException.
            if (mPayContent.user.no_password_pay_status == 1) {
                BigDecimal amoutn = new BigDecimal(mTotalAmount);
                BigDecimal erdu = new BigDecimal(mPayContent.user.no_password_pay_amount);
                if (erdu.compareTo(amoutn) != -1) {
                    mNoPassword = true;
                }
            }

            mScreenOrientation = getResources().getConfiguration().orientation;
            mInflater = LayoutInflater.from(this);
            mDopayReq = new DoPayReq(this);
            mGetSmsCodeReq = new GetSmsCodeReq(this);
            isCheckOrder = false;
        }
    }

    private void initView() {
        mTitleBarRightImg = (RemoteImageView) findViewById(Res.id(this, "title_bar_right_img"));
        mTitleBarRightImg.setVisibility(View.GONE);
        mAccountLayout = (ViewGroup) findViewById(Res.id(this, "account_layout"));
        mContentLayout = (ViewGroup) findViewById(Res.id(this, "content_layout"));
        mWithListContentLayout = (ViewGroup) findViewById(Res.id(this, "content_with_list_layout"));
        mOrderInfoView = (OrderView) findViewById(Res.id(this, "order_info"));
        mPayBtn = (Button) findViewById(Res.id(this, "submit_btn"));
        mAssistText = (TextView) findViewById(Res.id(this, "assist_tv"));

        final TextView userNameText = (TextView) mAccountLayout.findViewById(Res.id(this, "account_name"));
        // Only reached when initData did not finish, so mPayContent.user is non-null here.
        userNameText.setText(mPayContent.user.display_name);

        mOrderInfoView.setPricingMessage(mGoodsName, mAppName, mCompany, mPhone);
        mOrderInfoView.setPrice(mTotalAmount);

        // onBackPressed checks this keyboard before anything else, so it must exist before the
        // first back press.
        mCustomKeyboard = new SafeKeyboard(this, Res.id(this, "keyboardview"));

        super.baseInitViewAndEvent();
    }

    private void initEvent() {
        mPayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 防连击
                mPayBtn.setClickable(false);
                // The button stops taking clicks for 300 ms so that a double tap cannot start two
                // order checks.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mPayBtn.setClickable(true);

                    }
                }, 300);

                // Without a network only a toast is shown, and the order check never starts.
                if (NetworkUtil.isNetworkAvailable(AbstractPayActivity.this)) {

                    if (AbstractPayActivity.this instanceof SurplusPayActivity) {
                        a_2.c(AbstractPayActivity.this, "event_enter_blance", Res.getString(AbstractPayActivity.this, "ebpay_blance_event"));
                    } else if (AbstractPayActivity.this instanceof BindCreditAcitvity) {
                        a_2.c(AbstractPayActivity.this, "event_enter_fast_ebind", Res.getString(AbstractPayActivity.this, "ebpay_credit_event"));
                    } else if (AbstractPayActivity.this instanceof BindDebitSecondAcitvity) {
                        a_2.c(AbstractPayActivity.this, "event_enter_fast_dbind", Res.getString(AbstractPayActivity.this, "ebpay_debit_event"));
                    } else if (AbstractPayActivity.this instanceof BondCardPayActivity) {
                        a_2.c(AbstractPayActivity.this, "event_enter_fast_bond", Res.getString(AbstractPayActivity.this, "ebpay_bond_event"));
                    }

                    // isFormValid is always true in this class; subclasses override it to stop
                    // checkOrder on bad input.
                    if (isFormValid()) {
                        checkOrder();
                    }
                } else {
                    Toast.makeText(AbstractPayActivity.this, Res.string(AbstractPayActivity.this, "ebpay_no_network"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void hidePayButton() {
        if (mPayBtn != null) {
            mPayBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void addContentView(int rid) {
        addContentView(mInflater.inflate(rid, null));
    }

    protected void addContentView(View view) {
        // Shows the plain content area and hides the list area, so only one of the two is visible
        // at a time.
        mWithListContentLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);
        // Index 0 is kept and new views go in at index 1. Once the layout holds more than three
        // children, the view at index 1 is dropped first; for example, four children become three
        // and then four again after adding.
        if (mContentLayout.getChildCount() > MAX_CONTENT_CHILDREN) {
            mContentLayout.removeViewAt(1);
        }
        mContentLayout.addView(view, 1);
    }

    protected void addWithListContentView(int rid) {
        addWithListContentView(mInflater.inflate(rid, null));
    }

    protected void addWithListContentView(View view) {
        mContentLayout.setVisibility(View.GONE);
        mWithListContentLayout.setVisibility(View.VISIBLE);
        // Same rule with a limit of two, but the new view is appended at the end rather than at
        // index 1. With three children, index 1 is removed and the count returns to three after
        // adding.
        if (mWithListContentLayout.getChildCount() > MAX_LIST_CONTENT_CHILDREN) {
            mWithListContentLayout.removeViewAt(1);
        }
        mWithListContentLayout.addView(view);
    }

    @Override
    public void onBackPressed() {

        // A visible secure keyboard takes the back press, and the payment screen stays open.
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        } else {
            // Only an activity entered from outside reports a result to the client before closing.
            if (mIsFirst) {
                callBackClient(false, generatePayResult(3, null));
            }
            AbstractPayActivity.this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that initData reads from saved state, so any new field needs an
        // entry in both places.
        outState.putSerializable(DELIVER_CONTENT, mPayContent);
        outState.putString(DELIVER_AMOUNT, mTotalAmount);
        outState.putString(DELIVER_ORDER, mOrder);
        outState.putInt(DELIVER_PAY_TYPE, mPayType);
        outState.putInt(DELIVER_FROM, mFrom);

        outState.putString(DELIVER_GOODS_NAME, mGoodsName);
        outState.putString(DELIVER_APP_NAME, mAppName);
        outState.putString(DELIVER_COMPANY, mCompany);
        outState.putString(DELIVER_PHONE, mPhone);

        outState.putInt(SAVE_DEALY, delay);

        outState.putBoolean(DELIVER_IS_FIRST, mIsFirst);

        super.onSaveInstanceState(outState);
    }

    protected String transformationPrice(String price) {
        return OrderInfoView.OrderUtil.transformationPrice(price);
    }

    protected boolean isFormValid() {
        // Hook for subclasses; returning false stops the pay click before checkOrder.
        return true;
    }

    protected void setOrderPrice(String price) {
        mOrderInfoView.setPrice(price);
    }

    /**
     * 检查订单
     */
    protected void checkOrder() {
        // Dialog 1 stays up until an outcome path dismisses it: the failure branch below,
        // updateOrder, run, or PayResultHandler after doPay.
        GlobalUtil.safeShowDialog(this, 1);

        // This activity is passed as the listener. The returned Bundle may be null, in which case
        // order and flag stay unset and the code falls through to waiting.
        Bundle extras = PayUtil.getInstance().registerUpdateOrder(this);

        boolean flag = false;
        if (extras != null) {
            mOrder = extras.getString("order");
            flag = extras.getBoolean("flag");
        }

        // A non-empty order with flag true pays at once. A non-empty order with flag false treats
        // the order text as the message to show, reports failure to the client and broadcasts the
        // exit action.
        if (!TextUtils.isEmpty(mOrder) && flag) {
            doPay();
        } else if (!TextUtils.isEmpty(mOrder) && !flag) {
            GlobalUtil.safeDismissDialog(this, 1);

            Toast.makeText(this, mOrder, Toast.LENGTH_SHORT).show();
            callBackClient(false, generatePayResult(3, null));
            Intent intent = new Intent("com.baidu.android.pay.EXIT");
            sendBroadcast(intent);
        } else {
            // 等待订单更新，超时由run()处理
            isCheckOrder = true;
            // The Runnable is this activity itself, so the removeCallbacks(this) in updateOrder is
            // what cancels the timeout.
            mDopayHandler.postDelayed(this, MAX_ORDER_DELAY);
        }
    }

    /**
     * 30 s后显示
     */
    @Override
    public void run() {
        // Runs when the delayed post from checkOrder fires. An empty mOrder shows the generic
        // order error, otherwise mOrder itself is shown; then failure is reported and the exit
        // action broadcast, as in the false branch of updateOrder.
        GlobalUtil.safeDismissDialog(this, 1);

        if (TextUtils.isEmpty(mOrder)) {
            Toast.makeText(this, Res.string(this, "ebpay_get_order_error"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, mOrder, Toast.LENGTH_SHORT).show();
        }
        callBackClient(false, generatePayResult(3, null));
        Intent intent = new Intent("com.baidu.android.pay.EXIT");
        sendBroadcast(intent);
    }


    /**
     * Empty here; checkOrder and updateOrder call it once an order is known, so subclasses put the
     * payment request in it.
     */
    protected void doPay() {

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // Dialog 3 shows mDialogMsg, which PayResultHandler sets before showing it; retry
            // dismisses the dialog and runs checkOrder again from the start.
            case 3: {
                final PromptDialog prompt = (PromptDialog) dialog;
                prompt.setMessage(mDialogMsg);
                prompt.setNegativeBtn(Res.string(this, "ebpay_cancel"),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                GlobalUtil.safeDismissDialog(AbstractPayActivity.this, 3);
                            }
                        }
                );

                prompt.setPositiveBtn(Res.string(this, "ebpay_retry"),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                GlobalUtil.safeDismissDialog(AbstractPayActivity.this, 3);

                                checkOrder();
                            }
                        }
                );
                super.onPrepareDialog(id, dialog);
                break;
            }
            // Dialog 171 asks the user to confirm leaving and finishes the activity on confirm.
            case 171: {
                final PromptDialog warnDialog = (PromptDialog) dialog;
                warnDialog.setMessage(Res.string(this, "ebpay_confirm_exit_fast"));

                warnDialog.setPositiveBtn(Res.string(this, "ebpay_confirm"),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                GlobalUtil.safeDismissDialog(AbstractPayActivity.this, 171);

                                AbstractPayActivity.this.finish();
                            }
                        }
                );
                break;
            }
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    protected void setPayBtnEnabled(boolean e) {
        mPayBtn.setEnabled(e);
    }

    protected void setAssistText(String txt) {
        mAssistText.setVisibility(View.VISIBLE);
        mAssistText.setText(txt);
    }

    @Override
    public Activity getUiActivity() {
        return this;
    }

    @Override
    protected void showToast(int rid) {
        showToast(getString(rid));
    }

    @Override
    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public Handler getUiHandler() {
        return mHandler;
    }

    @Override
    public void updateOrder(boolean flag, String order) {
        // Cancels the pending timeout first, so run cannot fire after this callback has already
        // decided the outcome.
        mDopayHandler.removeCallbacks(this);

        // flag false means failure: order holds the text to show, or the generic order error is
        // used when it is empty.
        if (!flag) {
            GlobalUtil.safeDismissDialog(AbstractPayActivity.this, 1);

            if (TextUtils.isEmpty(order)) {
                Toast.makeText(AbstractPayActivity.this, Res.string(AbstractPayActivity.this, "ebpay_get_order_error"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AbstractPayActivity.this, order, Toast.LENGTH_SHORT).show();
            }
            callBackClient(false, generatePayResult(3, null));
            Intent intent = new Intent("com.baidu.android.pay.EXIT");
            sendBroadcast(intent);
        } else {
            // On success the received order replaces mOrder before doPay uses it.
            mOrder = order;
            doPay();
        }
    }

    protected void passError(String msg) {
        // Falls back to a fixed string when msg is empty.
        showToast(TextUtils.isEmpty(msg) ? getString(Res.string(this, "ebpya_password_wrong")) : msg);
    }

    protected void verifySmsError(String msg) {
        showToast(TextUtils.isEmpty(msg) ? getString(Res.string(this, "ebpay_error_cer_")) : msg);
    }

    // 处理支付请求结果
    private final class PayResultHandler extends BaseHandler {

        @Override
        public void handleMessage(Message msg) {
            // Every pay result closes dialog 1 and cancels a running SMS countdown, whatever its
            // code.
            GlobalUtil.safeDismissDialog(AbstractPayActivity.this, 1);
            String tip = "";
            // Only a String obj becomes the tip; anything else leaves it empty, so the cases below
            // use their default strings.
            if (msg.obj instanceof String) {
                tip = (String) msg.obj;
            }
            AbstractPayActivity.this.endSmsSend();
            switch (msg.what) {
                case -57344:// 支付验证失败
                    mDialogMsg = TextUtils.isEmpty(tip) ? getString(Res.string(AbstractPayActivity.this, "ebpay_pay_fail")) : tip;
                    GlobalUtil.safeShowDialog(AbstractPayActivity.this, 3);
                    break;
                case -57348:
                    mDialogMsg = getString(Res.string(AbstractPayActivity.this, "ebpay_resolve_error"));
                    GlobalUtil.safeShowDialog(AbstractPayActivity.this, 3);
                    break;
                // Code 3 with data opens PayResultActivity with a SimpleOrderInfo built from this
                // activity's goods name, company, amount and order. When the bundle's
                // extra_pay_type is 1, PayUtil.reduceBalance receives the total amount.
                case 3:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        SimpleOrderInfo orderinfo = new SimpleOrderInfo();
                        orderinfo.mGoodsName = mGoodsName;
                        orderinfo.mSPName = mCompany;
                        orderinfo.mPrice = mTotalAmount;
                        orderinfo.mOrderNo = mOrder;

                        bundle.putSerializable("extra_order_info", orderinfo);
                        startActivityWithExtras(bundle, PayResultActivity.class);

                        int payType = bundle.getInt("extra_pay_type");
                        if (payType == 1) {
                            PayUtil.getInstance().reduceBalance(mTotalAmount);
                        }
                    }
                    break;
                case -57350:
                    passError(tip);
                    break;
                case -57352:
                    verifySmsError(tip);
                    break;
                // Any other code goes to BaseHandler's handling.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    // 发送短信
    public void getMessageCode(String phone, String cardno, String name, String id, int cardType, boolean isbind, String orderNo, String spNo, String totalAmount) {
        // Setting delay to 60 before the request starts the countdown at once, so canSend is false
        // while the request is pending.
        delay = TIME_COUNT;

        checkSmsSend();
        // Normally created in initData; rebuilt here if it is absent.
        if (mGetSmsCodeReq == null) {
            mGetSmsCodeReq = new GetSmsCodeReq(this);
        }
        // Kept on the request so that SmsCodeHandler can mask it in the sent toast.
        mGetSmsCodeReq.phoneNume = phone;
        mGetSmsCodeReq.get(phone, cardno, cardType + "", isbind, name, id, mGetSmsHandler, orderNo, spNo, totalAmount);
    }

    public boolean canSend() {
        return (delay == 0) ? true : false;
    }

    /**
     * Empty hooks for subclasses: sendSmsStart when a countdown starts or resumes, changeSmsText
     * with each new text, and sendSmsEnd when it stops, with timeout true only when it ran down to
     * zero.
     */
    public void sendSmsStart() {
    }

    public void changeSmsText(String str) {
    }

    public void sendSmsEnd(boolean succeed, boolean timeout) {
    }

    public void checkSmsSend() {
        // Any pending tick is removed first so that a second call does not run two tick chains at
        // once. Example: with delay 60 the first tick after 200 ms shows 59, then one follows per
        // second, so the end comes about 59.2 seconds later.
        if (delay > 0) {
            mGetSmsHandler.removeMessages(MSG_CHANGE_TEXT);
            mGetSmsHandler.sendEmptyMessageDelayed(MSG_CHANGE_TEXT, TMP_TIME_TO_CHANGE_TEXT);
            sendSmsStart();
        }
    }

    public void endSmsSend() {
        // Does nothing without an active countdown; otherwise it resets the text, drops pending
        // ticks and reports sendSmsEnd with timeout false.
        if (delay > 0) {
            delay = 0;
            changeSmsText(Res.getString(this, "ebpay_get_sms_code"));
            mGetSmsHandler.removeMessages(MSG_CHANGE_TEXT, null);
            sendSmsEnd(false, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Drives the SMS countdown through MSG_CHANGE_TEXT and handles the replies to the SMS code
     * request.
     */
    @SuppressLint("HandlerLeak")
    private final class SmsCodeHandler extends BaseHandler {
        /**
         * Milliseconds between countdown ticks after the first.
         */
        private static final int resendIntervalMs = 1000;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHANGE_TEXT: {
                    delay--;
                    if (delay > 0) {
                        changeSmsText(getResources().getString(Res.string(AbstractPayActivity.this, "ebpay_resend_lable"), delay));
                        mGetSmsHandler.sendEmptyMessageDelayed(MSG_CHANGE_TEXT, resendIntervalMs);
                    } else {
                        delay = 0;
                        changeSmsText(Res.getString(AbstractPayActivity.this, "ebpay_get_sms_code"));
                        mGetSmsHandler.removeMessages(MSG_CHANGE_TEXT, null);
                        sendSmsEnd(false, true);
                    }
                    break;
                }
                case 3: {
                    // The number is masked as its first three characters, three asterisks and its
                    // last four, so an 11-character number gives a 10-character string. A number
                    // shorter than four characters makes substring throw, and the catch shows the
                    // generic sent message instead.
                    if (!TextUtils.isEmpty(mGetSmsCodeReq.phoneNume)) {
                        try {
                            String phonestr = mGetSmsCodeReq.phoneNume.substring(0, 3) + "***" + mGetSmsCodeReq.phoneNume.substring(mGetSmsCodeReq.phoneNume.length() - 4, mGetSmsCodeReq.phoneNume.length());
                            showToast(String.format(Res.getString(AbstractPayActivity.this, "ebpay_sms_sent"), phonestr));
                        } catch (Exception e) {
                            showToast(Res.string(AbstractPayActivity.this, "ebpay_sms_sent1"));
                        }
                    } else {
                        showToast(Res.string(AbstractPayActivity.this, "ebpay_sms_sent1"));
                    }
                    break;
                }
                case -57350:
                case -57352:
                case -57351: {
                    endSmsSend();
                    // The reply's own text is used only when it is non-empty and arg2 is at least
                    // -1; otherwise a fixed send-fail string is shown and passed to a_2.c.
                    String str = (!TextUtils.isEmpty((String) msg.obj) && msg.arg2 >= -1) ? (String) msg.obj : getString(Res.string(AbstractPayActivity.this, "ebpay_send_fail"));
                    a_2.c(AbstractPayActivity.this, "event_send_sms_state", str);
                    showToast(str);
                    break;
                }
                default:
                    // Any other reply also stops the countdown before BaseHandler handles it.
                    endSmsSend();
                    super.handleMessage(msg);
                    break;
            }
        }
    }


    /**
     * 为银行卡号输入框添加分段显示，每4位之间插入一个空格
     */
    protected void bankCardNumAddSpace(final EditText mEditText) {
        // The watcher rebuilds the whole text on each qualifying change: it strips the spaces and
        // puts one back before every fourth digit, capping the result at 23 characters, which is
        // 19 digits plus 4 spaces.
        mEditText.addTextChangedListener(new TextWatcher() {

            int prevLength = 0;
            int newLength = 0;
            // Guards against re-formatting. setText in afterTextChanged fires the watcher again;
            // the nested onTextChanged sees the flag true and clears it, so the nested
            // afterTextChanged does nothing.
            boolean formatPending = false;
            int cursorPos = 0;
            // Cleared before each change and then filled with the full new text.
            private StringBuffer digitBuffer = new StringBuffer();
            private char[] digitChars;
            // Spaces present before the change, compared later to decide how far the cursor moves.
            int prevSpaceCount = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                prevLength = s.length();

                if (digitBuffer.length() > 0) {
                    digitBuffer.delete(0, digitBuffer.length());
                }
                prevSpaceCount = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        prevSpaceCount++;
                    }
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                newLength = s.length();

                digitBuffer.append(s.toString());

                // Formatting runs only when the length changed and the text has more than three
                // characters; an edit that keeps the length, such as replacing one digit, is left
                // as typed.
                if (newLength != prevLength && (newLength > 3) && !formatPending) {
                    formatPending = true;
                } else {
                    formatPending = false;
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

                if (formatPending) {
                    int konggeNumberC = 0;

                    cursorPos = mEditText.getSelectionEnd();

                    // The index advances only when no character was removed, so consecutive spaces
                    // are all deleted.
                    for (int i = 0; i < digitBuffer.length(); ) {
                        if (digitBuffer.charAt(i) == ' ') {
                            digitBuffer.deleteCharAt(i);
                        } else {
                            i++;
                        }
                    }

                    // The buffer grows with each inserted space, so indexes 4, 9, 14 and 19 fall
                    // right after each group of four digits. Example: 12345 becomes 1234 5.
                    for (int i = 0; i < digitBuffer.length(); ++i) {
                        if ((i == 4) || (i == 9) || (i == 14) || (i == 19)) {
                            digitBuffer.insert(i, ' ');
                            konggeNumberC++;

                        }
                    }
                    // The cursor only moves forward, by the number of newly added spaces. Example:
                    // typing a fifth digit with the cursor at 5 and no earlier space inserts one
                    // space, so the cursor goes to 6.
                    if (konggeNumberC > prevSpaceCount) {
                        cursorPos += (konggeNumberC - prevSpaceCount);
                    }

                    digitChars = new char[digitBuffer.length()];
                    digitBuffer.getChars(0, digitBuffer.length(), digitChars, 0);

                    String str = digitBuffer.toString();

                    // Anything past 23 characters is cut, which drops the extra digits.
                    if (str.length() > 23) {
                        str = str.substring(0, 23);

                    }
                    // Clamps the cursor into the new text, so setSelection never gets a position
                    // outside it.
                    if (cursorPos > str.length()) {
                        cursorPos = str.length();
                    } else if (cursorPos < 0) {
                        cursorPos = 0;
                    }

                    mEditText.setText(str);
                    Editable etable = mEditText.getText();
                    Selection.setSelection(etable, cursorPos);

                    // Cleared after the nested round, so the next user edit is judged afresh.
                    formatPending = false;

                }
            }
        });

    }
}

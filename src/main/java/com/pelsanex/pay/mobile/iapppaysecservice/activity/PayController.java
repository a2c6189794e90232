/*
 * Runs one in-app payment session inside a host Activity. startPay stores the activity and result
 * callback. initPayParams copies and validates the order parameters into MyApplication's shared
 * fields, logs the user in, and begins a session that leads to remotePricing. A priced order with
 * a transaction id goes to startCashHub, which posts to MessageHandler to show either the cashdesk
 * tab or the bound-card tab in rootLayout; an order that needs no payment shows a tip dialog
 * instead. Results leave through finishWithResult, which finishes the activity and passes 1001
 * (success), 1002 (failure), 1003 (user exit) or 1004 (pending) to the callback. The host must
 * forward its lifecycle, key, dialog and activity-result calls to the matching methods here.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.PopupHelper;
import com.pelsanex.init.AppInitManager;
import com.pelsanex.mpay.ifmgr.IAccountCallback;
import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.openid.AccountManager;
import com.pelsanex.pay.mobile.iapppaysecservice.SessionManager;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.BondCardPayView;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CashdeskTab;
import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestTask;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.DataCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayOrderHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQuerier;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout.TipCheckDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.service.PaymentRequestManager;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialogBuilder;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.DialogClickListener;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.HintDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.YDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.InitKeyStore;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PayStringUtils;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ResourceHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.pay.mobile.message.request.GetChargeListMsgRequest;
import com.pelsanex.pay.mobile.message.request.PayConfirmMessageRequest;
import com.pelsanex.pay.mobile.message.request.PayMessageRequest;
import com.pelsanex.pay.mobile.message.request.PricingMessageRequest;
import com.pelsanex.pay.mobile.message.request.UserAuthMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.GetChargeListMsgResponse;
import com.pelsanex.pay.mobile.message.respones.PayMessageResponse;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.pay.mobile.message.respones.UserAuthMessageResponse;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.AppInfo;
import com.pelsanex.statistics.TransInfo;
import com.pelsanex.statistics.EventReporter;
import com.pelsanex.statistics.PayStatistics;
import com.pelsanex.statistics.UserActivityReporter;
import it.sauronsoftware.base64.Base64;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Handler subclass below is a non-static inner class that holds the controller, which is what
 * the suppressed lint warning is about.
 */
@SuppressLint("HandlerLeak")
public class PayController {

    /**
     * Default preference store. It holds the client_version marker, the tip opt-out flag, the
     * balance-confirm flag and the coin-rate settings read by convertPriceToCoins. enterPayHub
     * wipes it whenever the cached client version is not 2.3.1.
     */
    public PrefsHelper prefs;
    /**
     * Set by reportTransInfo during onDestroy and then handed to EventReporter, so it holds a
     * value only after that call.
     */
    private String transSeq;
    /**
     * MessageHandler bound to the looper of the thread that ran initPayParams. startCashHub and
     * payInfoListener post what=1 (cashdesk tab) and what=2 (bound-card tab, arg1 = type) to it,
     * so it must exist before pricing completes.
     */
    private Handler handler;
    /**
     * Full-screen container made in setupLayout; showCashHub and showFastPayTab clear it before
     * adding their own tab.
     */
    private RelativeLayout rootLayout;
    public Activity mActivity;
    /**
     * Created only by showCashHub. The balance dialogs and the charge branch of onActivityResult
     * dereference it, so they assume the cashdesk tab has already been shown.
     */
    private CashdeskTab cashierTabView;
    /**
     * Created by showFastPayTab; startFastPay refreshes it with new cashdesk content only while
     * payMode is 1.
     */
    private BondCardPayView fastPayTabView;
    /**
     * Spinner shown while the session starts; dismissLoadingDialog nulls it, so further dismiss
     * calls do nothing.
     */
    private IPayLoadingDialog loadingDialog = null;
    /**
     * Lets MessageHandler report event 1201 only on the first what=1 message.
     */
    private boolean firstRun = true;
    /**
     * -1 before any tab is shown, 0 after showCashHub, 1 after showFastPayTab; back-key handling
     * and payInfoListener branch on it.
     */
    private int payMode = -1;

    /**
     * Last code passed to finishWithResult; onDestroy reports it through reportTransInfo, where
     * only 1001 counts as success.
     */
    private int resultCode;
    private IPayResultCallback payCallback;
    /**
     * Remaining free uses shown in the no-payment tip, set to the server's free-use count plus
     * one.
     */
    private int freeUseRemain;
    /**
     * End time from a no-payment pricing response, formatted into the tip for fee types 3 and 101.
     */
    private String feeEndTime;
    /**
     * Fee type from a no-payment pricing response; onCreateDialog picks its message by this value.
     */
    public int mFeeType;
    /**
     * When true, reportTransInfo marks the record as local auth and skips the transaction details.
     */
    private boolean localAuth;
    /**
     * Separate preference file pay_feefile holding encrypted fee records for orders that need no
     * payment; startCashHub clears it once a payment is required.
     */
    private PrefsHelper feeCache;

    /**
     * appuseseq read from the app_flag file in initPayParams; it feeds the transaction sequence
     * hash in reportTransInfo.
     */
    private String appUseSeq;
    /**
     * Sent as-is with every pricing request.
     */
    public int cacheAuthTimes;
    /**
     * True once startCashHub got cashdesk content synchronously. While false, startFastPay and
     * payInfoListener post tab messages; once true, the listener only refreshes a bound-card view
     * that is already open.
     */
    private boolean cashdeskLoaded = false;
    /**
     * Session begun in enterPayHub and ended in onDestroy.
     */
    private SessionManager sessionManager;
    /**
     * App response key decrypted from the pricing response; finishWithResult wraps the result
     * string with it before hashing. It stays empty if pricing sent no key or failed, and the
     * signature is then the MD5 of the result string alone.
     */
    private String respKey = "";

    /**
     * Id passed to Activity.showDialog after a no-payment pricing; the host's onCreateDialog call
     * must reach onCreateDialog here to build the tip.
     */
    private static final int tipDialogId = 1001;
    /**
     * Balance-payment confirmation; kept in a field so the isShowing check in confirmAndPay stops
     * a second tap from stacking another dialog.
     */
    private ConfirmDialog freeUseDialog;

	/**
	 * Insufficient-balance dialog shared by checkBalanceAndPay and payByBalance; the isShowing
	 * checks keep a single copy on screen.
	 */
	private ConfirmDialog balanceLackDialog;
    /**
     * Spinner shown while startCashHub waits for cashdesk data; startCashHub or either listener
     * callback, whichever sees it first, dismisses and clears it.
     */
    private IPayLoadingDialog checkingDialog;


    /**
     * Stores the activity and the result callback that finishWithResult relies on, then runs
     * initPayParams. It must run before any other method, since nearly all of them use mActivity.
     */
    public void startPay(Activity activity, boolean firstRun, Map<String, String> parmaMap, Handler handler, IPayResultCallback callback) {
        LogUtil.d("####. startpay2.");
        mActivity = activity;
        payCallback = callback;
        initPayParams(parmaMap);
    }

    /**
     * Resets shared payment state, builds the layout, copies the order parameters into
     * MyApplication and validates them, then logs the user in; the login callback calls
     * enterPayHub. Any parsing or validation failure ends in showPayFailed (result 1002) before
     * login is attempted.
     */
    public void initPayParams(Map<String, String> param) {
        LogUtil.d("####. PayActivity. onCreate.");
        // Created first because startCashHub and the cashdesk listener later post to it from the
        // pricing and cashdesk callbacks.
        handler = new MessageHandler(Looper.myLooper());
        // Clears the transaction id left by an earlier cancelled or failed pay, so the first pay
        // request of this session sends no old id.
        PayResultQuerier.unfinishedPayTransId = "";
        // Set to true here; onDestroy ends the session only when this flag is false.
        MyApplication.getInstance().isFail2Begsession = true;
        prefs = new PrefsHelper(mActivity);
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        prefs = new PrefsHelper(mActivity);
        feeCache = new PrefsHelper(mActivity, "pay_feefile");

        // The root layout replaces the activity's content view and must exist before any tab is
        // shown.
        setupLayout();

        Logger.trace("PayActivity", "onCreate()", "onCreate. 2");
        UserActivityReporter.saveTransFlag(mActivity);
        EventReporter.refreshSendPermission(mActivity);
        EventReporter.getInstance(mActivity).addEvent(
                1101,
                ToolUtils.getNetworkType(mActivity) + "_"
                        + ToolUtils.getCarrierName(mActivity));
        MyApplication.getInstance().IFACTIVE = false;
        // Reset before the session begins; remotePricing uses RANDOM_KEY as the DES key for the
        // IMSI and for decrypting respKey.
        MyApplication.getInstance().RANDOM_KEY = "";
        InitKeyStore.getInstance().loadFromStorage(mActivity);
        // A null map fails at once with 1002 and never reaches login.
        if (param == null) {
            showPayFailed();
            Logger.trace("PayActivity", "onCreate()", "intent is null");
            return;
        } else {
            // appid is stored as WaresId and waresid is parsed into ChargePoint; the validation
            // below and every request read them under these names.
            MyApplication.getInstance().WaresId = param.get("appid");
            // Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric
            // waresid, quantity or price, so any of those absent fails the pay here. asyncflag is
            // optional and becomes 0 when empty.
            try {
                MyApplication.getInstance().ChargePoint = Integer
                        .parseInt(param.get("waresid"));
                MyApplication.getInstance().Quantity = Integer
                        .parseInt(param.get("quantity"));
                MyApplication.getInstance().exOrderNo = param.get("exorderno");
                MyApplication.getInstance().price = Integer.parseInt(param
                        .get("price"));
                MyApplication.getInstance().signValue = param.get("signvalue");
                MyApplication.getInstance().cpPrivateInfo = param
                        .get("cpprivateinfo");

                if (!TextUtils.isEmpty(param.get("asyncflag"))) {
                    MyApplication.getInstance().syncflag = Integer
                            .parseInt(param.get("asyncflag"));
                } else {
                    MyApplication.getInstance().syncflag = 0;
                }
            } catch (NumberFormatException e) {
                Logger.e("lose needness init params!");
                showPayFailed();
                return;
            }

            // A null acid is turned into an empty string below, so later string use and setChannel
            // never see null.
            MyApplication.getInstance().acid = AppInitManager.getInstance()
                    .getAcid(mActivity);
            MyApplication.getInstance().notifyUrl = param.get("notifyurl");

            if (MyApplication.getInstance().acid == null)
                MyApplication.getInstance().acid = "";
            // The literal text "null", in any letter case, is treated as missing and stored as
            // empty, so remotePricing leaves notifyUrl off the request.
            if (TextUtils.isEmpty(MyApplication.getInstance().notifyUrl)
                    || MyApplication.getInstance().notifyUrl
                    .equalsIgnoreCase("null"))
                MyApplication.getInstance().notifyUrl = "";
            if (TextUtils.isEmpty(MyApplication.getInstance().cpPrivateInfo)
                    || MyApplication.getInstance().cpPrivateInfo
                    .equalsIgnoreCase("null"))
                MyApplication.getInstance().cpPrivateInfo = "";

            MyApplication.getInstance().setChannel(
                    MyApplication.getInstance().acid);
            // app_flag holds Base64-encoded JSON; only its appuseseq is kept, for reportTransInfo.
            // An empty or absent file leaves appUseSeq null.
            String encodeCnt = ToolUtils.readFileFromStorage(mActivity,
                    "app_flag");

            if (!TextUtils.isEmpty(encodeCnt)) {
                AppInfo appInfo = new AppInfo();
                appInfo.parseJson(Base64.decode(encodeCnt));
                appUseSeq = appInfo.appuseseq;
                Logger.e("key: appuseseq value: " + appUseSeq);
            }
            Logger.debug("PayActivity", "onCreate()", "waresId:"
                    + MyApplication.getInstance().WaresId);
            Logger.debug("PayActivity", "onCreate()", "chargepoint:"
                    + MyApplication.getInstance().ChargePoint);
            Logger.debug("PayActivity", "onCreate()", "quantity:"
                    + MyApplication.getInstance().Quantity);
            Logger.debug("PayActivity", "onCreate()", "exorderno:"
                    + MyApplication.getInstance().exOrderNo);
            Logger.debug("PayActivity", "onCreate()", "price:"
                    + MyApplication.getInstance().price);
            Logger.debug("PayActivity", "onCreate()", "cpPrivateInfo:"
                    + MyApplication.getInstance().cpPrivateInfo);
            Logger.debug("PayActivity", "onCreate()", "notifyUrl:"
                    + MyApplication.getInstance().notifyUrl);
            Logger.debug("PayActivity", "onCreate()", "acid:"
                    + MyApplication.getInstance().acid);

            // Example: quantity 0 or an empty signvalue fails here even though parsing succeeded.
            // ChargePoint only has to be non-zero, so a negative value passes.
            if (TextUtils.isEmpty(MyApplication.getInstance().WaresId)
                    || MyApplication.getInstance().ChargePoint == 0
                    || MyApplication.getInstance().Quantity <= 0
                    || TextUtils
                    .isEmpty(MyApplication.getInstance().exOrderNo)
                    || TextUtils
                    .isEmpty(MyApplication.getInstance().signValue)) {
                Logger.e("lose needness init params!");
                showPayFailed();
                return;
            }
        }

        loginBeforeEnter(mActivity, MyApplication.getInstance().WaresId,
                new IAccountCallback() {
                    @Override
                    public void onCallBack(int retcode, String username,
                                           long uid, String activeToken) {

                        // 34950 is the only code loginBeforeEnter passes on as a login success;
                        // any other code blanks the user fields, which makes userAuth skip its
                        // request later.
                        if (retcode == 34950) {
                            MyApplication.getInstance().mUID = uid + "";
                            MyApplication.getInstance().mUserName = username;
                        } else {
                            MyApplication.getInstance().mUID = "";
                            MyApplication.getInstance().mUserName = "";
                        }
                        Logger.e("回调账户的账号MyApplication.getInstance().mUID:  "
                                + MyApplication.getInstance().mUID
                                + "用户名:"
                                + MyApplication.getInstance().mUserName);
                        // Runs after either branch, so the hub is entered once the user fields are
                        // set.
                        enterPayHub();
                    }
                });
    }
    /**
     * Both the inner and outer catch swallow errors from a dialog whose window is gone. The field
     * is nulled either way, so the next call is a no-op.
     */
    void dismissLoadingDialog() {
        LogUtil.d("closeProgress.");
        try {
            if (loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                } catch (Throwable ignored) {
                }
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Begins the server session and, if it succeeds, the pricing. Without a network it shows a
     * non-cancelable notice whose button ends the payment with 1002.
     */
    private void enterPayHub() {
        LogUtil.d("###. enter2PayHub");
        SessionManager.canRetry = true;
        Logger.e("remote pricing");
        if (ToolUtils.isNetworkAvailable(mActivity)) {
            sessionManager = new SessionManager(mActivity);

            // Cached preferences written under another client version are dropped wholesale before
            // anything reads them.
            String clientVersion = prefs.getString("client_version", "");
            Logger.e("client_version =2.3.1 cache=" + clientVersion);
            if (!"2.3.1".equals(clientVersion)) {
                prefs.clear();
            }
            // Starts a cashdesk fetch with no listener; its return value is not used here, and
            // startCashHub repeats the call later with payInfoListener.
            PayUtil.getInstance().getCashdesk(mActivity, 1, MyApplication.getInstance().mAccessToken, PayConfigHelper.getInstance(mActivity).getEbPayConfig().partnerId, 0, null, true);

            Logger.e("Read app info fail !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            dismissLoadingDialog();
            // Any earlier spinner is closed first so only one is on screen.
            loadingDialog = new IPayLoadingDialog(mActivity);

            loadingDialog.setMessage(mActivity.getString(Res.string(mActivity, "aipay_connect_paycenter")));
            try {
                loadingDialog.show();
            } catch (Exception ignored) {
            }
            // The session response decides the path: retCode 0 goes on to remotePricing(true),
            // whose own response closes this spinner; any other code closes it and fails with
            // 1002.
            sessionManager
                    .init(new SessionManager.LoadingDialogListener() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            super.onResponse(response);
                            int retCode = response.getRetCode();
                            if (retCode == 0) {
                                remotePricing(true);
                            } else {
                                Logger.e("beging session fail");
                                dismissLoadingDialog();
                                showPayFailed();
                            }
                        }
                    }, true);


        } else {
            // Not cancelable, so the only way out is the button, which ends the payment with 1002.
            try {
                new ConfirmDialogBuilder(mActivity).withMessage(ResourceLoader.getInstance(mActivity).getString("pay_network_unconnent")).setCancelable(false).withClickListener(new DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        showPayFailed();
                    }
                }).show();
            } catch (Throwable ignored) {

            }
        }
    }

    /**
     * Forwards to the account manager. Only on code 34950 is callBack run, with an empty token,
     * followed by the optional global success callback with 0. Any other code finishes the payment
     * with a login-failed toast and result 1002, and callBack never runs.
     */
    public void loginBeforeEnter(final Activity activity,
                                 final String waresId, final IAccountCallback callBack) {
        AccountManager.getInstance().login4PreEnterHub(activity,
                new IAccountCallback() {
                    @Override
                    public void onCallBack(int retCode, String userName,
                                           long uid, String activeToken) {
                        Logger.e("openId retCode " + retCode + " userName "
                                + userName + ", uid = " + uid);

                        if (retCode == 34950) {
                            Log.e("---", "登录成功：" + userName + "#" + uid);
                            callBack.onCallBack(34950,
                                    userName, uid, "");

                            if (MyApplication.getInstance().mSuccessCallback != null)
                                MyApplication.getInstance().mSuccessCallback
                                        .onCallBack(0);
                        } else {
                            showErrorAndFinish("登录失败");
                        }
                    }
                });
    }

    /**
     * Toast, then finish with 1001; finishWithResult also reports the success statistics.
     */
    public void showPaySuccess() {
        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_LONG).show();
        finishWithResult(1001);
    }

    /**
     * Ends the payment as pending (1004) with no dialog, unlike showPendingTip.
     */
    public void finishPending() {
        finishWithResult(1004);
    }

    /**
     * Filters the pricing response's pay types by the price computed for each. Account 2 needs a
     * total between 100 and the configured ShenZhouFu maximum, account 8 between 100 and 100000,
     * both bounds inclusive; for example, a total of 99 drops either, and 100000 keeps account 8.
     * Every survivor must also pass isAliablePaytype. Requires mPricingMessageResponse from
     * remotePricing.
     */
    public ArrayList<PaytypeSchema> getAvailablePayTypes() {
        ArrayList<PaytypeSchema> newTypeList = new ArrayList<PaytypeSchema>();
        for (PaytypeSchema schema : MyApplication.getInstance().mPricingMessageResponse
                .getPaytypeList()) {

            final int total = PayOrderHelper.computeFinalPrice(schema,
                    MyApplication.getInstance().mPricingMessageResponse);
            if (schema.getPayAccount() == 2) {
                if (total < 100
                        || total > PayConfigHelper
                        .getInstance(mActivity).getShenZhouFuMaxFee()) {
                    continue;
                }
            }
            if (schema.getPayAccount() == 8) {
                if (total < 100 || total > 100000) {
                    continue;
                }
            }
            if (!PaytypeSchema.isAliablePaytype(schema.getPayAccount())) {
                continue;
            }
            newTypeList.add(schema);
        }
        return newTypeList;
    }

    /**
     * Lifecycle calls forwarded by the host; these and the ones below only trace and change no
     * state.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.trace("PayActivity", "onConfigurationChanged()", "");
        Logger.trace("PayActivity", "onConfigurationChanged()", "");
    }

    public void onPause() {
        Logger.trace("PayActivity", "onPause()", "");
    }

    public void onResume() {
        Logger.trace("PayActivity", "onResume()", "");
    }

    public void onRestart() {
        Logger.trace("PayActivity", "onRestart()", "");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.trace("PayActivity", "onRestoreInstanceState()", "");
    }

    public void onSaveInstanceState(Bundle outState) {
        Logger.trace("PayActivity", "onSaveInstanceState()", "");
    }

    public void onStart() {
        Logger.trace("PayActivity", "onStart()", "");
    }

    public void onStop() {
        Logger.trace("PPayActivity", "onStop()", "");
    }


    /**
     * Asks the server to price the current order. isInitSend only matters on failure: when true,
     * the error dialog's button ends the payment with 1002; when false, the dialog just closes and
     * the user stays on the current screen.
     */
    public void remotePricing(final boolean isInitSend) {
        Logger.e("批价开始");
        Logger.trace("PayActivity", "remotePricing()", "pricing start");
        // Every field comes from the values initPayParams stored in MyApplication.
        PricingMessageRequest request = new PricingMessageRequest();
        request.setWaresID(MyApplication.getInstance().WaresId);
        request.setChargePoint(MyApplication.getInstance().ChargePoint);
        request.setQuantity(MyApplication.getInstance().Quantity);
        request.setPrice(MyApplication.getInstance().price);
        request.setCPOrderID(MyApplication.getInstance().exOrderNo);
        request.setAppSign(MyApplication.getInstance().signValue);
        request.setCacheAuthTimes(cacheAuthTimes);
        request.setCpPrivate(MyApplication.getInstance().cpPrivateInfo);

        if (!TextUtils.isEmpty(MyApplication.getInstance().notifyUrl)) {
            request.setNotifyUrl(MyApplication.getInstance().notifyUrl);
        }
        if (!TextUtils.isEmpty(MyApplication.getInstance().acid)) {
            request.setACID(MyApplication.getInstance().acid);
        }

        // The IMSI is preferred and the SIM serial used only when the IMSI is empty; with neither,
        // the request has no IMSI. Either value is DES-encrypted with RANDOM_KEY.
        if (!TextUtils.isEmpty(ToolUtils.getImsi(mActivity))) {
            request.setIMSI(DesProxy.desEncrypt(ToolUtils.getImsi(mActivity),
                    MyApplication.getInstance().RANDOM_KEY));
        } else if (!TextUtils.isEmpty(ToolUtils
                .getSimSerialNumber(mActivity))) {
            request.setIMSI(DesProxy.desEncrypt(
                    ToolUtils.getSimSerialNumber(mActivity),
                    MyApplication.getInstance().RANDOM_KEY));
        }

        PaymentRequestManager.getInstance().pricing(mActivity, request,
                new RequestTask() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        super.onResponse(response);
                        // Closes the enterPayHub spinner on any response, success or failure.
                        dismissLoadingDialog();
                        if (response != null && response.getRetCode() == 0) {
                            Logger.e("批价成功 ");
                            Logger.trace("PayActivity", "remotePricing()",
                                    "pricing SUCCESS");
                            // Stored globally; getAvailablePayTypes, startCashHub, payByBalance,
                            // balancePay and reportTransInfo all read it later.
                            MyApplication.getInstance().mPricingMessageResponse = (PricingMessageResponse) response;
                            String transid = MyApplication.getInstance().mPricingMessageResponse
                                    .getTransID();
                            MyApplication.getInstance().mTransID = MyApplication
                                    .getInstance().mPricingMessageResponse
                                    .getTransID();
                            // Takes the fee type from the first FeeinfoList entry, so a success
                            // response is expected to carry at least one entry.
                            MyApplication.getInstance().mFeeType = MyApplication
                                    .getInstance().mPricingMessageResponse.FeeinfoList
                                    .get(0).FeeType;
                            // Decrypted with the same RANDOM_KEY used to encrypt the IMSI;
                            // finishWithResult uses the result to sign its callback.
                            if(!TextUtils.isEmpty(MyApplication.getInstance().mPricingMessageResponse.getAppRespKey())){
                                respKey = DesProxy.desDecrypt(MyApplication.getInstance().mPricingMessageResponse.getAppRespKey(), MyApplication.getInstance().RANDOM_KEY);
                            }
                            // A non-empty trans id means payment is required: the preference entry
                            // keyed WaresId|ChargePoint is removed and the pay screens start.
                            // Example: WaresId A1 and ChargePoint 3 give the key A1|3.
                            if (transid != null && !"".equals(transid)) {
                                String key = MyApplication.getInstance().WaresId
                                        + "|"
                                        + MyApplication.getInstance().ChargePoint;
                                prefs.remove(key, true);
                                startCashHub();
                            } else {
                                Logger.e("不需要支付 ");
                                Logger.trace("PayActivity", "remotePricing()",
                                        "prcing success and No Pay");
                                // An empty trans id means no payment is needed; the fee details
                                // are cached and the order is treated as paid.
                                MyApplication.getInstance().mTransID = "";
                                // Unlike the paid branch, this key includes the user id, e.g.
                                // 77|A1|3.
                                String key = MyApplication.getInstance().mUID
                                        + "|"
                                        + MyApplication.getInstance().WaresId
                                        + "|"
                                        + MyApplication.getInstance().ChargePoint;
                                mFeeType = MyApplication.getInstance().mPricingMessageResponse
                                        .getFeeType();
                                // Example: a free-use count of 2 gives freeUseRemain 3 for the tip
                                // text.
                                freeUseRemain = MyApplication.getInstance().mPricingMessageResponse
                                        .getFreeuseCount() + 1;
                                feeEndTime = MyApplication.getInstance().mPricingMessageResponse
                                        .getEndTime();
                                // The record is feeType|freeuseCount|endTime|0|currentTime; for
                                // example, fee type 6 with 2 free uses gives
                                // 6|2|<endTime>|0|<now>, stored encrypted in pay_feefile.
                                String value = MyApplication
                                        .getInstance().mPricingMessageResponse
                                        .getFeeType()
                                        + "|"
                                        + MyApplication
                                        .getInstance().mPricingMessageResponse
                                        .getFreeuseCount()
                                        + "|"
                                        + MyApplication
                                        .getInstance().mPricingMessageResponse
                                        .getEndTime() + "|0|"
                                        + PayStringUtils.currentTime();
                                feeCache.putEncrypted(key, value);
                                // Shows the tip unless the user opted out through its checkbox;
                                // either way the order ends with 1001, from here or from the
                                // dialog's button.
                                if (!prefs.getBoolean("tip", false)) {
                                    PayController.this.mActivity.showDialog(tipDialogId);
                                } else {
                                    finishWithResult(1001);
                                }
                            }

                        } else {
                            // Reports event 1104 as "5#" plus the return code, or "5#error" when
                            // there is no response at all.
                            Logger.e("批价失败 ");
                            String retcode = "error";
                            if (response != null) {
                                retcode = "" + response.getRetCode();
                            }
                            EventReporter.getInstance(PayController.this.mActivity).addEvent(
                                    1104, "5#" + retcode);

                            // An empty server message falls back to the network-unconnected text.
                            String errorMsg = response != null ? response.ErrorMsg : null;
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = ResourceLoader.getInstance(PayController.this.mActivity).getString("pay_network_unconnent");
                            }
                            new ConfirmDialogBuilder(PayController.this.mActivity).withMessage(errorMsg).setCancelable(false).withClickListener(new DialogClickListener() {
                                @Override
                                public void onButtonClick(View v) {
                                    if (isInitSend) {
                                        Logger.trace("PayActivity", "remotePricing()", "pricing fail");
                                        showPayFailed();
                                    }
                                }
                            }).show();
                        }
                    }
                });
    }

    /**
     * 获取充值方式
     */
    public void getChargeListForPay(final PageCallback iCallBack) {
        // A cached charge list short-circuits the request. The callback runs on a cache hit, on
        // success and on failure, so callers always continue; a failure leaves the cache null, so
        // the next call asks again.
        if (MyApplication.getInstance().mGetChargeListMsgResponse != null) {
            if (iCallBack != null)
                iCallBack.onPageEvent();
            return;
        }
        GetChargeListMsgRequest getChargeListMsgRequest = new GetChargeListMsgRequest();
        // Only the IMSI is sent here; unlike remotePricing, there is no SIM-serial fallback.
        getChargeListMsgRequest.IMSI = DesProxy.desEncrypt(
                ToolUtils.getImsi(mActivity),
                MyApplication.getInstance().RANDOM_KEY);
        PaymentRequestManager.getInstance().getChargeList(mActivity,
                getChargeListMsgRequest, new RequestTask(mActivity, "获取充值方式中") {
                    @Override
                    public void onResponse(BaseResponse response) {
                        super.onResponse(response);
                        if (response.getRetCode() == 0) {
                            MyApplication.getInstance().mGetChargeListMsgResponse = (GetChargeListMsgResponse) response;
                            if (iCallBack != null) {
                                iCallBack.onPageEvent();
                            }
                        } else {
                            if (iCallBack != null) {
                                iCallBack.onPageEvent();
                            }
                            Toast.makeText(PayController.this.mActivity, "获取充值列表失败，请重试!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public PrefsHelper getPrefs() {
        return prefs;
    }

	/**
	 * Pays from balance only when the balance is positive and covers mFinalPrice. For example,
	 * balance 200 with price 150 proceeds, while balance 100 with price 150 shows the lack dialog.
	 * That dialog's second button reports event 1401 and asks the cashdesk tab to open the charge
	 * hub, so cashierTabView must exist.
	 */
	public void checkBalanceAndPay(final boolean isShow) {
		if (MyApplication.getInstance().mBalance > 0 && MyApplication.getInstance().mFinalPrice <= MyApplication.getInstance().mBalance) {
			confirmAndPay(isShow);
		} else if (balanceLackDialog == null || !balanceLackDialog.isShowing()) {
			balanceLackDialog = new ConfirmDialog(mActivity);
			balanceLackDialog.setText(Res.getString(mActivity, "aipay_v_balance_laking"));
			try {
				balanceLackDialog.show();
			} catch (Throwable ignored) {
			}
			balanceLackDialog.setBtn2OnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					EventReporter.getInstance(mActivity).addEventId(1401);
					cashierTabView.messageHandler.sendEmptyMessage(CashdeskTab.MSG_SHOW_CHARGE_HUB);

					try {
						balanceLackDialog.dismiss();
					} catch (Throwable ignored) {
					}
				}
			});
		}
	}

    /**
     * Shows the hint until the user cancels it. Only a cancel writes hint=1 to the activity's
     * private preferences, so a dialog closed any other way appears again next time.
     */
    public void showHintIfFirst() {

        final SharedPreferences preferences = mActivity.getPreferences(mActivity.MODE_PRIVATE);
        int hint_flay = preferences.getInt("hint", -1);
        if (hint_flay == -1) {
            HintDialog dialog = new HintDialog(mActivity);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("hint", 1);
                    editor.commit();

                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Converts a price to coins using the stored rate (default 10) and number of decimals (default
     * "1"). Example with the defaults: 155 gives 15.5 and is then passed through formatNumber.
     */
    public String convertPriceToCoins(int price) {
        double rate = Double.parseDouble(prefs.getString(
                "yingyongdou_rate", "10"));
        String decimal = prefs.getString(
                "yingyongdou_decimal", "1");
        // price is an int but rate is a double, so the division is floating point; decimal becomes
        // the precision of the format, e.g. %1.1f.
        String balanceStr = String.format("%1." + decimal + "f", (double) (price / rate));
        balanceStr = PayStringUtils.formatNumber(balanceStr);
        Logger.e("balanceStr" + balanceStr);
        return balanceStr;
    }

	/**
	 * Chooses the first pay screen after a successful pricing: the bound-card tab directly when
	 * the type-7 amount covers the price, otherwise a cashdesk lookup that picks the bound-card
	 * tab or the cashdesk tab.
	 */
	private void startCashHub() {
        List<PaytypeSchema> list = MyApplication.getInstance().mPricingMessageResponse.getPaytypeList();
        int amount = 0;
		PaytypeSchema vSchema = null;
        // If several type-7 schemas are present, the last one wins and supplies both amount and
        // the schema priced below.
        for (Iterator<PaytypeSchema> iterator = list.iterator(); iterator.hasNext(); ) {
			PaytypeSchema schema = (PaytypeSchema) iterator.next();
			if (schema.PayAccount == 7) {
				amount = schema.Amount;
				vSchema = schema;
			}
		}

		// No balance type (7) offered: no balance page; computeFinalPrice never gives less than 1.
		int finalPrice = vSchema == null ? 1 : PayOrderHelper.computeFinalPrice(vSchema, MyApplication.getInstance().mPricingMessageResponse);
        // Payment is required now, so any cached no-payment fee records are dropped.
        feeCache.clear();
        LogUtil.d("startCashHub. amount = " + amount + ", final price = " + finalPrice);
		// Example: amount 200 with final price 150 goes straight to the bound-card tab as type 1.
		// With no type-7 schema, 0 >= 1 is false and the cashdesk lookup runs instead.
		if (amount >= finalPrice) {
            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = 1;
            handler.sendMessage(message);
        } else {
            if (checkingDialog == null || !checkingDialog.isShowing()) {
                checkingDialog = new IPayLoadingDialog(mActivity);
                checkingDialog.setMessage(mActivity.getString(Res.string(mActivity, "aipay_checking_conf")));
                try {
                    checkingDialog.show();
                } catch (Throwable ignored) {
                }
            }
            // Called with payInfoListener. Content returned right away is handled here; a null
            // result leaves cashdeskLoaded false, and the listener's callbacks pick the tab when
            // data arrives.
            CashdeskResponse.Content content = PayUtil.getInstance().getCashdesk(mActivity, 1, MyApplication.getInstance().mAccessToken,
                    PayConfigHelper.getInstance(mActivity).getEbPayConfig().partnerId, 0, payInfoListener, false);
            LogUtil.d("###. startCashHub. content = " + content);
            if (content != null) {
                if (checkingDialog != null && checkingDialog.isShowing()) {
                    try {
                        checkingDialog.dismiss();
                    } catch (Throwable ignored) {
                    }
                    checkingDialog = null;
                }

				MyApplication.getInstance().mPricingMessageResponse.getPaytypeList();

                // The bound-card tab is chosen only when both account types 17 and 18 are offered
                // and the cashdesk lists at least one bound card; otherwise the cashdesk tab is
                // shown.
                boolean isC = false,isD=false;
				 for (Iterator<PaytypeSchema> iterator = list.iterator(); iterator.hasNext(); ) {
                     PaytypeSchema schema = (PaytypeSchema) iterator.next();
                     if(schema.PayAccount==17){
                         isD = true;
                     }else if(schema.PayAccount==18){
                         isC =true;
                     }
                 }

                if (isD && isC && content.pay != null && content.pay.easypay != null && content.pay.easypay.bind_card_arr != null && content.pay.easypay.bind_card_arr.length > 0) {
                    LogUtil.d("###. startCashHub. card num = " + content.pay.easypay.bind_card_arr.length);
                    startFastPay(content);
                } else {
                    Message message = Message.obtain();
                    message.what = 1;
                    handler.sendMessage(message);
                }
                // Set after startFastPay, so startFastPay still sees the earlier value (false on
                // the first pass) and posts the tab message.
                cashdeskLoaded = true;
            } else {
                cashdeskLoaded = false;
            }
        }
    }
	
    /**
     * Before the cashdesk has loaded, replaces any pending what=2 message with one of type 2
     * carrying this content, so only the newest content opens the tab. After loading, it only
     * refreshes the bound-card view, and only while that view is the one shown.
     */
    private void startFastPay(CashdeskResponse.Content content) {
        LogUtil.d("###. startFastPay. content = " + content);
        if (!cashdeskLoaded) {
            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = 2;
            message.obj = content;
            if (handler.hasMessages(2)) {
                handler.removeMessages(2);
            }
            handler.sendMessage(message);
        } else if (payMode == 1 && fastPayTabView != null) {
            fastPayTabView.refreshWithContent(content);
        }
    }
	
	/**
	 * Registered through startCashHub's getCashdesk call and unregistered in onDestroy. Both
	 * callbacks first close the checking spinner, then return early once the cashdesk tab is
	 * showing (payMode 0).
	 */
	private PayUtil.PayInfoChangedListener payInfoListener = new PayUtil.PayInfoChangedListener() {
		
		@Override
		public void onChangeSucceed(int activeId, CashdeskResponse.Content content) {
			if (checkingDialog != null && checkingDialog.isShowing()) {
				try {
					checkingDialog.dismiss();
				} catch (Throwable ignored) {
				}
				checkingDialog = null;
			}
			if (payMode == 0) {
				return;
			}
			
			LogUtil.d("###. onChangeSucceed. content = " + content);
            // Unlike startCashHub, this path checks only for bound cards, not for account types 17
            // and 18.
            if (content != null && content.pay != null && content.pay.easypay != null && content.pay.easypay.bind_card_arr != null && content.pay.easypay.bind_card_arr.length > 0) {
                LogUtil.d("###. startCashHub. card num = " + content.pay.easypay.bind_card_arr.length);
                startFastPay(content);
            } else {
                // With no bound card and nothing loaded yet, a single what=1 (after removing any
                // queued one) shows the cashdesk tab.
                if (!cashdeskLoaded) {
                    Message message = Message.obtain();
                    message.what = 1;
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    handler.sendMessage(message);
                }
            }
		}
		
		@Override
		public void onChangeFailed(int activeId, int resultCode, String retMsg) {
			if (checkingDialog != null && checkingDialog.isShowing()) {
				try {
					checkingDialog.dismiss();
				} catch (Throwable ignored) {
				}
				checkingDialog = null;
			}
			if (payMode == 0) {
				return;
			}
			
			LogUtil.d("###. onChangeFailed.");
            if (!cashdeskLoaded) {
                Message message = Message.obtain();
                message.what = 1;
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                handler.sendMessage(message);
            }
		}
	};

    /**
     * Runs on the looper captured in initPayParams and turns posted messages into tab switches.
     */
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (firstRun) {
                        firstRun = false;
                        EventReporter.getInstance(mActivity).addEvent(1201, MyApplication.getInstance().acid);
                    }
                    showCashHub();
                    break;
                case 2:
                    CashdeskResponse.Content content = null;
                    // Messages posted without content, such as the type-1 message from
                    // startCashHub, reach showFastPayTab with null data.
                    if (msg.obj != null && msg.obj instanceof CashdeskResponse.Content) {
                        content = (CashdeskResponse.Content)msg.obj;
                    }
                    EventReporter.getInstance(mActivity).addEvent(1204, "" + msg.arg1);
                    showFastPayTab(msg.arg1, content);
                    break;
            }
        }
    }

    /**
     * Each call builds a fresh CashdeskTab in an emptied rootLayout, so earlier tab state is
     * dropped.
     */
    public void showCashHub() {
        rootLayout.removeAllViews();
        payMode = 0;
        cashierTabView = new CashdeskTab(mActivity, rootLayout);
        cashierTabView.attach(this);
    }

    /**
     * Falls back to the cashdesk tab when the bound-card view reports it cannot start with the
     * given data.
     */
    public void showFastPayTab(int type, CashdeskResponse.Content data) {
        rootLayout.removeAllViews();
        payMode = 1;
        fastPayTabView = new BondCardPayView(mActivity, rootLayout);
        fastPayTabView.setActivityCallback(this);
        fastPayTabView.setPayType(type);
        if(fastPayTabView.initPayState(data)){
            fastPayTabView.show();
        }else{
            showCashHub();
        }
    }

	/**
	 * Divides amounts by 10 for display only; for example, mFinalPrice 155 and balance 300 show as
	 * 15.5 and 30. Dividing by 10 always terminates, so BigDecimal.divide cannot throw here. The
	 * confirmation appears only when the caller passes isShow and the is_aipay_show_confirm_dlg
	 * preference is "true"; otherwise payment is sent at once.
	 */
	private void confirmAndPay(final boolean isShow) {
		BigDecimal price = new BigDecimal(MyApplication.getInstance().mFinalPrice).divide(new BigDecimal(10));
		BigDecimal balance = new BigDecimal(MyApplication.getInstance().mBalance).divide(new BigDecimal(10));
        String isShowDlgStr = prefs.getString("is_aipay_show_confirm_dlg", "false");
        boolean isShowDlg = "true".equalsIgnoreCase(isShowDlgStr);
        if (isShow && isShowDlg) {
            if (freeUseDialog == null || !freeUseDialog.isShowing()) {
                freeUseDialog = new ConfirmDialog(mActivity);
                // The format string receives the balance first, then the price.
                freeUseDialog.setText(String.format(Res.getString(mActivity, "aipay_v_balance_tips"), new Object[]{balance.toString(), price.toString()}));
                freeUseDialog.hideBtn1();
                try {
                    freeUseDialog.show();
                } catch (Throwable ignored) {
                }
                freeUseDialog.setBtn2OnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payByBalance();
                        try {
                            freeUseDialog.dismiss();
                        } catch (Throwable ignored) {
                        }
                    }
                });
            }
        } else {
            payByBalance();
        }
    }
	
    /**
     * Submits a balance payment (account 7) for the full mFinalPrice. Code 106 refreshes the
     * balance through userAuth and shows the lack dialog: its second button opens the charge hub
     * and its first returns the cashdesk to its root page. Other failures get no handling here.
     */
    private void payByBalance() {
        PayMessageRequest request = new PayMessageRequest();
        // Sends the trans id of a pay that onActivityResult recorded as cancelled or failed, or an
        // empty string if none.
        request.setOldPayTransID(PayResultQuerier.unfinishedPayTransId);
        request.setTransID(MyApplication.getInstance().mPricingMessageResponse
                .getTransID());
        // Uses the first fee entry, the same one remotePricing read the fee type from.
        request.setFeeID(MyApplication.getInstance().mPricingMessageResponse.FeeinfoList
                .get(0).getFeeID());
        request.setFee(MyApplication.getInstance().mFinalPrice);
        request.setPayAccount(7);

        PayStatistics.reportPayRequest(this);
        new PayOrderHelper().submitPayRequest(mActivity, request, new DataCallback() {
            @Override
            public void onData(Object object) {
                PayMessageResponse response = (PayMessageResponse) object;
                if (response.RetCode == 0) {
                    onPaySucceeded();
                    EventReporter.getInstance(mActivity).addEvent(1404, "0");
                } else {
                    if (response.getRetCode() == 106) {
                        EventReporter.getInstance(mActivity).addEvent(1404, "" + response.getRetCode());
                        userAuth();
						if (balanceLackDialog == null || !balanceLackDialog.isShowing()) {
							balanceLackDialog = new ConfirmDialog(mActivity);
							balanceLackDialog.setText(Res.getString(mActivity, "aipay_v_balance_laking"));
							try {
								balanceLackDialog.show();
							} catch (Throwable ignored) {
							}
							balanceLackDialog.setBtn2OnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									EventReporter.getInstance(mActivity).addEventId(1401);

                                    cashierTabView.messageHandler.sendEmptyMessage(CashdeskTab.MSG_SHOW_CHARGE_HUB);
									try {
										balanceLackDialog.dismiss();
									} catch (Throwable ignored) {
									}
								}
							});
							balanceLackDialog.setBtn1OnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cashierTabView.resetToRoot();
                                    try {
                                        balanceLackDialog.dismiss();
                                    } catch (Throwable ignored) {
									}
								}
							});
						}
                    }
                }
            }
        });
    }

    /**
     * Silent balance payment that reports back through the caller's handler: what 255 on code 106,
     * with the server message or the aipay_not_enough text, and what 254 with the server message
     * for any other failure. Success finishes with 1001 as payByBalance does.
     */
    public void balancePay(final Handler handler) {
        LogUtil.d("balancePay. price = " + MyApplication.getInstance().mFinalPrice);
        PayMessageRequest request = new PayMessageRequest();
        request.setOldPayTransID(PayResultQuerier.unfinishedPayTransId);
        request.setTransID(MyApplication.getInstance().mPricingMessageResponse.getTransID());
        request.setFeeID(MyApplication.getInstance().mPricingMessageResponse.FeeinfoList.get(0).getFeeID());
        request.setFee(MyApplication.getInstance().mFinalPrice);
        request.setPayAccount(7);

        PayStatistics.reportPayRequest(this);
        new PayOrderHelper().submitPayRequestSilently(mActivity, request, new DataCallback() {
            @Override
            public void onData(Object object) {
                BaseResponse response = (BaseResponse)object;
                if (response.RetCode == 0) {
                    onPaySucceeded();
                    EventReporter.getInstance(mActivity).addEvent(1404, "0");
                } else if (response.getRetCode() == 106) {
                    handler.sendMessage(handler.obtainMessage(255, TextUtils.isEmpty(response.getErrorMsg()) ? ResourceLoader.getInstance(mActivity).getString("aipay_not_enough") : response.getErrorMsg()));
                    EventReporter.getInstance(mActivity).addEvent(1404, "" + response.getRetCode());
                    userAuth();
                } else {
                    handler.sendMessage(handler.obtainMessage(254, response.getErrorMsg()));
                }
            }
        });
    }

    /**
     * Refreshes the balance only for a logged-in user, i.e. non-empty mUID. A successful response
     * updates the balance only when it is above -1, so 0 is stored but -1 is ignored; failures are
     * dropped silently.
     */
    private void userAuth() {
        Logger.trace("StartTask", "userAuth()", "userAuth start");
        UserAuthMessageRequest request = new UserAuthMessageRequest();
        if (!TextUtils.isEmpty(MyApplication.getInstance().mUID)) {
            Log.e("---", "用户鉴权使用名：" + MyApplication.getInstance().mUID
                    + "  " + MyApplication.getInstance().mUserName);

            request.setAuthType(1);
            request.setAuthName(MyApplication.getInstance().mUID);
            request.setUserName(MyApplication.getInstance().mUserName);
            Logger.e("用户名登录 ");
            PaymentRequestManager.getInstance().userAuth(mActivity,
                    request, new RequestCallback() {

                        @Override
                        public void onResponse(BaseResponse response) {
                            if (response != null
                                    && response.getRetCode() == 0) {
                                Logger.trace("StartTask", "userAuth()",
                                        "userAuth SUCCESS");
                                UserAuthMessageResponse uresponse = (UserAuthMessageResponse) response;
                                if(uresponse.Balance>-1){
                                    MyApplication.getInstance().setmBalance(uresponse.Balance);
                                }
                            }
                        }

                        @Override
                        public void onPreExecute() {


                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        }
    }


    /**
     * Success ends with 1001; a failed confirmation or missing network returns to a fresh cashdesk
     * tab rather than ending the payment.
     */
    public void confirmPay(final PayConfirmMessageRequest request) {
        if (ToolUtils.isNetworkAvailable(mActivity)) {
            PaymentRequestManager.getInstance().confirmPay(mActivity,
                    request, new RequestTask(mActivity, ResourceLoader.getInstance(mActivity).getString("pay_paying_confirm")) {
                        @Override
                        public void onResponse(BaseResponse response) {
                            super.onResponse(response);
                            if (response != null && response.getRetCode() == 0) {
                                showPaySuccess();
                            } else {
                                showCashHub();
                            }
                        }
                    });
        } else {
            new ConfirmDialogBuilder(mActivity).withMessage(ResourceLoader.getInstance(mActivity).getString("pay_network_unconnent")).setCancelable(false).withClickListener(new DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    showCashHub();
                }
            }).show();
        }
    }

    public void onPaySucceeded() {
        showPaySuccess();
    }

    /**
     * Not cancelable; its only button ends the payment as pending (1004).
     */
    public void showPendingTip() {
        new ConfirmDialogBuilder(mActivity).withMessage("支付请求已提交,到账需要两到三分钟时间，请稍候查询充值是否到账")
                .setCancelable(false).withClickListener(
                new DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        finishWithResult(1004);
                    }
                }).show();
    }

    public void showPayFailed() {
        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
        finishWithResult(1002);
    }

    /**
     * Both paths finish with 1002; an empty message just swaps in the generic failure toast.
     */
    public void showErrorAndFinish(String str) {
        if (!TextUtils.isEmpty(str)) {
            Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
            finishWithResult(1002);
        } else {
            showPayFailed();
        }
    }

    /**
     * Final exit for every outcome: clears the unfinished trans id, reports statistics and event
     * 99#0 for 1001, and keeps the code for onDestroy's report.
     */
    public void finishWithResult(int retCode) {
        PayResultQuerier.unfinishedPayTransId = "";
        if (retCode == 1001) {
            PayStatistics.reportPaySuccess(this);
            EventReporter.getInstance(mActivity).addEvent(1104, "99#0");
        }
        resultCode = retCode;
        // Example: WaresId A1, ChargePoint 3 and exOrderNo X9 give A1&3&X9.
        String resultInfo = MyApplication.getInstance().WaresId + "&"
                + MyApplication.getInstance().ChargePoint + "&"
                + MyApplication.getInstance().exOrderNo;
        // The signature is the MD5 hex of respKey + resultInfo + respKey, so a receiver holding
        // the same key can check it.
        String signValue = DesProxy.md5Hex(respKey + resultInfo + respKey);
        // The activity is finished before the callback runs, so the callback is not tied to this
        // screen.
        mActivity.finish();

        if (payCallback != null) {
            payCallback.onPayResult(retCode, signValue, resultInfo);
        }
    }

    /**
     * Fills the activity with a translucent black container that every tab is drawn into.
     */
    private void setupLayout() {
        rootLayout = new RelativeLayout(mActivity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        rootLayout.setLayoutParams(params);
        rootLayout.setBackgroundColor(Color.parseColor("#70000000"));
        mActivity.setContentView(rootLayout);
    }

    /**
     * Set only on the first pass through onKeyDown, so the 4-second window counts from that first
     * key.
     */
    private long lastKeyTime;

    /**
     * Returns true to consume the key. Any key in the 4 seconds after the first one is consumed
     * with no action. After that, only back (code 4) without repeat is consumed and other keys
     * return false. Back shows an exit dialog when no tab page can be popped, unless it first
     * closes the cashdesk's open "more" panel.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean check = true;
        // keys are only handled once more than 4 seconds have passed since lastKeyTime
        if (System.currentTimeMillis() - lastKeyTime > 4000L) {
            if (lastKeyTime == 0) lastKeyTime = System.currentTimeMillis();

            if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
                // Reads as payMode -1, or payMode 0 with nothing left to pop (popPage runs and may
                // pop a page), or payMode 1.
                if (payMode == -1 || payMode == 0 && !cashierTabView.popPage() || payMode == 1) {
                    if ((cashierTabView != null) && (cashierTabView.payHubView != null) &&
                            (cashierTabView.payHubView.isMoreVisible())) {
                        cashierTabView.payHubView.setMoreVisibility(View.GONE);
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog(mActivity);
                        dialog.setBt2Bg(Res.drawable(mActivity, "aipay_bt_wt_selector"));
                        dialog.setBt2TextColor(Res.getColor(mActivity, "aipay_text_555555"));
                        dialog.setText(Res.getString(mActivity, "aipay_exit"));
                        dialog.setBtn2OnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EventReporter.getInstance(mActivity).addEvent(1104, "98#0");
                                        // Confirmed exit reports event 98#0 and finishes with
                                        // 1003.
                                        finishWithResult(1003);
                                    }
                                });
                        try {
                            dialog.show();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } else {
                check = false;
            }
        }
        return check;
    }

    /**
     * Clears the cached charge list, ends a begun session, uploads events and unregisters the
     * cashdesk listeners.
     */
    public void onDestroy() {
        MyApplication.getInstance().mGetChargeListMsgResponse = null;
        if (sessionManager != null && !MyApplication.getInstance().isFail2Begsession) {
            sessionManager.endSession();
        }

        PopupHelper.getInstance().cancelDismiss();
        // Must come before setTransseq, because reportTransInfo computes transSeq.
        reportTransInfo(resultCode);
        EventReporter.getInstance(mActivity).setTransseq(transSeq);
        EventReporter.getInstance(mActivity).setWaresid(
                MyApplication.getInstance().WaresId);
        EventReporter.getInstance(mActivity).uploadEvents();

        // Both this controller's listener and the cashdesk tab's are removed, since PayUtil holds
        // them beyond this screen.
        PayUtil.getInstance().unregisterPayInfoChange(payInfoListener);
        if (cashierTabView != null && cashierTabView.payInfoListener != null) {
            PayUtil.getInstance().unregisterPayInfoChange(cashierTabView.payInfoListener);
        }
    }

    /**
     * Builds and sends one transaction record. transseq is the MD5 of chargepoint, appuseseq and
     * begtime concatenated in that order, and result is "0" only for code 1001.
     */
    private void reportTransInfo(int returnCode) {
        TransInfo transInfo = new TransInfo();
        transInfo.begtime = UserActivityReporter.readTransFlag(mActivity);
        transInfo.changre = "0";
        transInfo.appuseseq = appUseSeq;
        transInfo.waresid = MyApplication.getInstance().WaresId;
        transInfo.chargepoint = MyApplication.getInstance().ChargePoint;
        transInfo.channelid = MyApplication.getInstance().acid;
        transInfo.transseq = DesProxy.md5Hex(transInfo.chargepoint
                + transInfo.appuseseq + transInfo.begtime);
        transSeq = transInfo.transseq;
        if (returnCode == 1001) {
            transInfo.result = "0";
        } else {
            transInfo.result = "1";
        }
        if (localAuth) {
            transInfo.localauth = 1;
        } else {
            transInfo.localauth = 0;
            String transId = null;
            if (MyApplication.getInstance().mPricingMessageResponse != null) {
                transId = MyApplication.getInstance().mPricingMessageResponse
                        .getTransID();
            }
            // A pricing trans id yields authtype 1 with fee type, final price and pay type; a free
            // order or a failed pricing yields authtype 0.
            if (!TextUtils.isEmpty(transId)) {
                transInfo.transid = transId;
                transInfo.authtype = 1;
                transInfo.feetype = MyApplication.getInstance().mPricingMessageResponse.FeeinfoList
                        .get(0).FeeType;
                transInfo.money = MyApplication.getInstance().mFinalPrice;
                transInfo.paytype = MyApplication.getInstance().mPayType;

                if ("0".equals(transInfo.result)) {
                }
            } else {
                transInfo.authtype = 0;
            }
        }
        UserActivityReporter.reportTransInfo(mActivity, transInfo);
    }

    /**
     * Builds the no-payment tip for tipDialogId. Any other id gets an empty non-cancelable dialog.
     */
    public Dialog onCreateDialog(int id) {
        final YDialog dialog = new YDialog(mActivity);
        switch (id) {
            case tipDialogId:
                View view = TipCheckDialog.getView(mActivity);
                View titlebar = view.findViewById(ResourceHelper
                        .getResId("titlebar"));
                ((TextView) titlebar.findViewById(ResourceHelper
                        .getResId("t_title"))).setText("百度钱包提醒");
                TextView tvMsg = (TextView) view.findViewById(ResourceLoader
                        .getInstance(mActivity).getId("tv_msg"));
                String tipStr = "";
                String timeStr = ToolUtils.formatDate(feeEndTime) + "  "
                        + ToolUtils.formatTime(feeEndTime);
                // Fee types 3 and 101 show the end time, 6 and 100 the remaining free uses, and 4,
                // 5 and 8 a fixed text.
                switch (this.mFeeType) {
                    case 3:
                        tipStr = "您已经订购了包时长业务，本次消费无需再支付。\n\n您可以使用到" + timeStr;
                        break;
                    case 4:
                        tipStr = "您已经订购了包帐期业务，本次消费无需再支付。";
                        break;
                    case 5:
                        tipStr = "您已经买断该业务，本次消费无需再支付！";
                        break;
                    case 6:
                        tipStr = "您已经订购了包次数业务，本次消费无需再支付。\n\n您还可以使用"
                                + freeUseRemain + "次。";
                        break;
                    case 8:
                        tipStr = "您已经订购了包时长业务，本次消费无需再支付！";
                        break;
                    case 100:
                        tipStr = "您正在使用免费试用业务，本次消费无需支付。\n\n您还可以免费试用" + freeUseRemain
                                + "次。";
                        break;
                    case 101:
                        tipStr = "您正在使用免费试用业务，本次消费无需支付。\n\n您可以免费试用到" + timeStr;
                }
                // Any other fee type leaves the text empty and finishes with 1001 at once, though
                // the dialog is still built and returned.
                if ("".equals(tipStr)) {
                    finishWithResult(1001);
                }

                tvMsg.setText(tipStr);
                dialog.setView(view);
                View sure = view.findViewById(ResourceLoader.getInstance(
                        mActivity).getId("btn_sure"));
                final CheckBox rb = (CheckBox) view.findViewById(ResourceLoader
                        .getInstance(mActivity).getId("rb_tip"));

                // The checkbox state is saved as the tip preference; when it is true,
                // remotePricing finishes the next no-payment order without showing this dialog.
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rb.isChecked()) {
                            prefs.put("tip", true);
                        } else {
                            prefs.put("tip", false);
                        }
                        finishWithResult(1001);
                    }
                });
                break;
        }
        // Not cancelable, so only the confirm button closes it, and that button always finishes
        // with 1001.
        if (dialog != null) {
            dialog.setCancelable(false);
        }
        return dialog;
    }

    /**
     * Handles the result of a charge or pay screen, depending on PayOrderHelper.chargeMode. Null
     * data is ignored; otherwise the pay_result extra is matched, ignoring letter case, against
     * success and cancel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        String str = bundle.getString("pay_result");
        if (PayOrderHelper.chargeMode) {
            if (!str.equalsIgnoreCase("success")) {
                if (str.equalsIgnoreCase("cancel")) {
                    Logger.trace("PayActivity", "onActivityResult()",
                            "user cancel charge");
                    return;
                }
                Logger.trace("PayActivity", "onActivityResult()", "charge fail");
                Toast.makeText(mActivity, "充值失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Logger.trace("PayActivity", "onActivityResult()", "charge success");
            Toast.makeText(mActivity, "充值成功", Toast.LENGTH_LONG).show();
            // The balance is raised locally by lastPayAmount before the cashdesk tab resets to its
            // root page.
            MyApplication.getInstance().mBalance += PayOrderHelper.lastPayAmount;
            cashierTabView.resetToRoot();
        } else {
            if (str.equalsIgnoreCase("success")) {
                Logger.trace("PayActivity", "onActivityResult()", "pay success");

                if (cashierTabView != null) {
                    // Remembers pay type 25 as the last used type in the cashdesk preferences
                    // before ending with 1001.
                    cashierTabView.preferences.put(CashdeskTab.LAST_PAY_TYPE_KEY, 25);
                }
                showPaySuccess();
            } else {
                if (str.equalsIgnoreCase("cancel")) {
                    // A cancelled or failed pay records its trans id, and the next balance pay
                    // sends it as OldPayTransID.
                    PayResultQuerier.unfinishedPayTransId = PayOrderHelper.lastPayTransId;
                    Logger.trace("PayActivity", "onActivityResult()",
                            "user cancel pay");
                    Toast.makeText(mActivity, "取消支付", Toast.LENGTH_SHORT).show();
                    return;
                }
                PayResultQuerier.unfinishedPayTransId = PayOrderHelper.lastPayTransId;
                Logger.trace("PayActivity", "onActivityResult()", "pay fail");
                Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        Logger.trace("PayActivity", "onActivityResult()", "");
    }
}

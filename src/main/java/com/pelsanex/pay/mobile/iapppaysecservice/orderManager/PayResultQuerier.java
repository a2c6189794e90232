/*
 * Polls the payment server for the final status of one transaction and turns the answer into
 * dialogs, toasts, balance updates and statistics reports. Each query method stores a request and
 * a RequestTask listener in fields, then posts MSG_QUERY_RESULT. The handler sends that stored
 * pair through PaymentRequestManager, and the listener's onResponse then schedules another delayed
 * message, finishes, or shows a dialog or toast. Retry pacing and the retry budget come from the
 * constructor, and remainingQueryTimes is shared by every response of the current query. On
 * several failure paths of a non-charge query, the transaction id is left in the static
 * unfinishedPayTransId.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.orderManager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.PageCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestTask;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.service.PaymentRequestManager;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialogBuilder;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.DialogClickListener;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.request.QueryResultMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.QueryResultMessageResponse;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.AppInfo;
import com.pelsanex.statistics.TransInfo;
import com.pelsanex.statistics.UserActivityReporter;
import it.sauronsoftware.base64.Base64;

public class PayResultQuerier {
    /**
     * Static, so it is shared by every instance. It is written only for non-charge queries: when
     * the user gives up on the timeout dialog, after the order-error dialog is clicked, or when an
     * unhandled return code is toasted.
     */
    public static String unfinishedPayTransId = "";
    public static int queryResultCode;
    public static boolean queryInProgress = false;

    /**
     * The only message code the handler acts on. Each message of this kind triggers exactly one
     * network query.
     */
    private static final int MSG_QUERY_RESULT = 0x2;

    private Activity mActivity;

    /**
     * Checked by sendQueryRequest before every send. While it is true, queued retry messages do
     * nothing.
     */
    private boolean queryCancelled = false;

    private PrefsHelper config;

    /**
     * Set by the most recent query method call and read by the handler on every retry. A second
     * call on the same instance replaces the pair used by any retries still pending.
     */
    private QueryResultMessageRequest queryRequest;
    private RequestTask queryListener;

    /**
     * Delay before each automatic retry, in milliseconds.
     */
    private int queryDelayMillis;
    /**
     * Value remainingQueryTimes is reset to when the user chooses to retry from the timeout
     * dialog.
     */
    private int maxQueryTimes;
    /**
     * Counts the automatic retries left. The first query, posted with no delay, is not counted, so
     * a budget of 3 gives up to 4 queries before the timeout dialog appears.
     */
    private int remainingQueryTimes;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the
     * constructing thread. Queries are therefore sent from that thread, and the instance must be
     * created on a thread with a Looper, typically the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY_RESULT:
                    sendQueryRequest(queryRequest, queryListener);
                    break;
            }
        }
    };

    /**
     * Reads the pacing from preferences. Both values are stored as strings, so a value that is
     * missing or does not parse falls back to a default here instead of failing.
     */
    public PayResultQuerier(Activity act) {
        mActivity = act;
        config = new PrefsHelper(mActivity);
        // Fallback used only when parsing fails. A missing key yields the preference default "5",
        // not this 3.
        int delaySeconds = 3;
        try {
            delaySeconds = Integer.parseInt(config.getString("query_pertime_period", "5"));
        } catch (Exception e) {
            Logger.e("delayMillions" + e.toString());
        }
        // The stored value is in seconds, so "5" gives 5000 ms and a value that fails to parse
        // gives 3000 ms.
        queryDelayMillis = delaySeconds * 1000;
        try {
            maxQueryTimes = Integer.parseInt(config.getString("query_max_times", "3"));
        } catch (Exception e) {
            maxQueryTimes = 3;
        }
        // The automatic retry budget starts full for the first query.
        remainingQueryTimes = maxQueryTimes;
    }

    /**
     * Takes the delay already in milliseconds and the retry budget directly. It does not read
     * preferences and does not set maxQueryTimes, which keeps its default of 0.
     */
    public PayResultQuerier(Activity act, int delaytime, int count) {
        mActivity = act;
        queryDelayMillis = delaytime;
        remainingQueryTimes = count;
    }

    /**
     * Queries only for charges or for synchronous responses; any other payment calls back
     * immediately without a query. Order status 0 and return codes -1, -2 and -99 are retried
     * until the budget runs out. After that, a timeout dialog lets the user give up or restart the
     * full budget.
     */
    public void queryPayResultWithDialog(final boolean isCharge, int nPayAccount, final String payTransID, boolean isSyncResp,
                                         final PageCallback callBack) {
        Logger.trace("PayActivity", "queryPayResult()", "start query payResult");
        Logger.trace("PayActivity", "queryPayResult()", "all pay type is synchronous value: isSyncResp =" + isSyncResp);
        if (isCharge || isSyncResp) {
            queryRequest = new QueryResultMessageRequest();
            queryRequest.PayTransID = payTransID;
            String loading = ResourceLoader.getInstance(mActivity).getString("pay_querying_payresult");
            // The loading text is handed to RequestTask along with the activity. onResponse runs
            // once per query, including every retry.
            queryListener = new RequestTask(mActivity, loading) {
                @Override
                public void onResponse(final BaseResponse response) {
                    Logger.e("pay response = " + response.toString());
                    Logger.e("pay response.getRetCode() = " + response.getRetCode());
                    // Return code 0 means the query itself succeeded. Only in that case is the
                    // response cast to QueryResultMessageResponse and its OrderStatus examined.
                    if (response.getRetCode() == 0) {
                        QueryResultMessageResponse payRes =
                                (QueryResultMessageResponse) response;
                        final int result = payRes.OrderStatus;
                        Logger.trace("PayActivity", "queryPayResult()", "query pay result: "
                                + result + "(0:success  1:fail 99:Continue)");
                        // Status 0 is handled like a pending order and re-queried after
                        // queryDelayMillis. With a budget of 2, the values seen on successive
                        // status-0 responses are 2→1, 1→0, then 0, which opens the dialog.
                        if (result == 0) {
                            if (remainingQueryTimes > 0) {
                                remainingQueryTimes--;
                                mHandler.sendEmptyMessageDelayed(MSG_QUERY_RESULT,
                                        queryDelayMillis);
                            } else {
                                final ConfirmDialog dialog = new ConfirmDialog(mActivity);
                                // show() is guarded so that a failure to attach the window does
                                // not escape onResponse. The text and button listeners are still
                                // set on the dialog afterwards.
                                try {
                                    dialog.show();
                                } catch (Throwable e) {
                                }
                                dialog.setText(ResourceLoader.getInstance(mActivity)
                                        .getString("pay_query_payresult_time_out"));
                                // Button 1 abandons polling. For non-charge payments the id is
                                // kept as unfinished.
                                dialog.setBtn1OnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onFinished();
                                        if (!isCharge) {
                                            unfinishedPayTransId = payTransID;
                                        }
                                        try {
                                            dialog.dismiss();
                                        } catch (Throwable e) {
                                        }
                                    }
                                });
                                // Button 2 restores the full budget and queries again at once, so
                                // the restarted cycle again runs one immediate query plus
                                // maxQueryTimes delayed ones.
                                dialog.setBtn2OnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        remainingQueryTimes = maxQueryTimes;
                                        mHandler.sendEmptyMessage(MSG_QUERY_RESULT);
                                        try {
                                            dialog.dismiss();
                                        } catch (Throwable e) {
                                        }
                                    }
                                });
                            }
                        } else if (result == 1) {
                            // Status 1 ends polling and invokes the page callback. Only charges
                            // also update the balance and report the transaction.
                            if(!isCharge){
                                onFinished();
                                callBack.onPageEvent();
                            }else{
                                onFinished();
                                // The returned Amount replaces the application-wide balance before
                                // the report and callback run.
                                MyApplication.getInstance().mBalance = payRes.Amount;
                                Logger.e("query payresult payRes.Amount:"+payRes.Amount);
                                // Return code 0 makes reportTransaction record result "0".
                                reportTransaction(0);
                                callBack.onPageEvent();
                            }
                        } else {
                            // Any status other than 0 and 1 ends polling and shows the server's
                            // error message in a dialog that cannot be cancelled. For charges, a
                            // report with result "1" is sent first.
                            onFinished();
                            String errorMsg = payRes.getErrormsg();
                            try {
                                if (isCharge) {
                                    reportTransaction(1);
                                }
                                new ConfirmDialogBuilder(mActivity).withMessage(errorMsg)
                                        .setCancelable(false).withClickListener(new DialogClickListener() {
                                    @Override
                                    public void onButtonClick(View v) {
                                        // result is final so this listener can read it. The extra
                                        // toast appears only for status 2, after the user clicks.
                                        if (result == 2) {
                                            showPayFailedToast();
                                        }
                                        if (!isCharge) {
                                            unfinishedPayTransId = payTransID;
                                        }
                                    }
                                }).show();
                            } catch (Throwable e) {
                            }
                        }
                    } else if (response.getRetCode() == -2
                            || response.getRetCode() == -1
                            || response.getRetCode() == -99) {
                        // these return codes are retried while attempts remain
                        if (remainingQueryTimes > 0) {
                            remainingQueryTimes--;
                            mHandler.sendEmptyMessageDelayed(MSG_QUERY_RESULT,
                                    queryDelayMillis);
                        } else {
                            // Same timeout dialog as for order status 0, with the same give-up and
                            // retry buttons.
                            final ConfirmDialog dialog = new ConfirmDialog(mActivity);
                            try {
                                dialog.show();
                            } catch (Throwable e) {
                            }
                            dialog.setText(ResourceLoader.getInstance(mActivity)
                                    .getString("pay_query_payresult_time_out"));
                            dialog.setBtn1OnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onFinished();
                                    if (!isCharge) {
                                        unfinishedPayTransId = payTransID;
                                    }
                                    try {
                                        dialog.dismiss();
                                    } catch (Throwable e) {
                                    }
                                }
                            });
                            dialog.setBtn2OnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    remainingQueryTimes = maxQueryTimes;
                                    mHandler.sendEmptyMessage(MSG_QUERY_RESULT);
                                    try {
                                        dialog.dismiss();
                                    } catch (Throwable e) {
                                    }
                                }
                            });
                        }
                    } else {
                        // Any other return code stops polling without a retry or dialog. An empty
                        // server message is replaced by a local network-error string so the toast
                        // is never blank.
                        if (TextUtils.isEmpty(response.ErrorMsg)) {
                            response.ErrorMsg = ResourceLoader.getInstance(mActivity)
                                    .getString("pay_network_unconnent");
                        }
                        Toast.makeText(mActivity, response.getErrorMsg(),
                                Toast.LENGTH_SHORT).show();
                        if (!isCharge) {
                            unfinishedPayTransId = payTransID;
                        }
                    }
                }
            };
            // Sends the first query immediately; it does not use up the retry budget.
            mHandler.sendEmptyMessage(MSG_QUERY_RESULT);
        } else {
            // Neither a charge nor a synchronous response, so the page moves on without querying.
            callBack.onPageEvent();
        }
    }

    /**
     * Same flow as queryPayResultWithDialog except in two places. Order status 0 with no budget
     * left ends silently via onFinished, with no timeout dialog. The error-status dialog is shown
     * without a surrounding try/catch.
     */
    public void queryPayResult2(final boolean isCharge, int nPayAccount, final String payTransID, boolean isSyncResp,
                                final PageCallback callBack){
        Logger.trace("PayActivity", "queryPayResult()", "start query payResult");
        Logger.trace("PayActivity", "queryPayResult()", "all pay type is synchronous value: isSyncResp =" + isSyncResp);
        if (isCharge || isSyncResp) {
            queryRequest = new QueryResultMessageRequest();
            queryRequest.PayTransID = payTransID;
            String loading = ResourceLoader.getInstance(mActivity).getString("pay_querying_payresult");
            queryListener = new RequestTask(mActivity, loading) {
                @Override
                public void onResponse(final BaseResponse response) {
                    Logger.e("pay response = " + response.toString());
                    Logger.e("pay response.getRetCode() = " + response.getRetCode());
                    if (response.getRetCode() == 0) {
                        QueryResultMessageResponse payRes =
                                (QueryResultMessageResponse) response;
                        final int result = payRes.OrderStatus;
                        Logger.trace("PayActivity", "queryPayResult()", "query pay result: "
                                + result + "(0:success  1:fail 99:Continue)");
                        if (result == 0) {
                            if (remainingQueryTimes > 0) {
                                remainingQueryTimes--;
                                mHandler.sendEmptyMessageDelayed(MSG_QUERY_RESULT,
                                        queryDelayMillis);
                            } else {
                                // No dialog on this path, and unfinishedPayTransId is not set even
                                // for non-charge payments.
                                onFinished();
                            }
                        } else if (result == 1) {
                            if(!isCharge){
                                onFinished();
                                callBack.onPageEvent();
                            }else{
                                onFinished();
                                MyApplication.getInstance().mBalance = payRes.Amount;
                                Logger.e("query payresult payRes.Amount:"+payRes.Amount);
                                reportTransaction(0);
                                callBack.onPageEvent();
                            }
                        } else {
                            onFinished();
                            String errorMsg = payRes.getErrormsg();
                                if (isCharge) {
                                    reportTransaction(1);
                                }
                                // Unlike the first method, an exception thrown while building or
                                // showing this dialog propagates out of onResponse.
                                new ConfirmDialogBuilder(mActivity).withMessage(errorMsg)
                                        .setCancelable(false).withClickListener(new DialogClickListener() {
                                    @Override
                                    public void onButtonClick(View v) {
                                        if (result == 2) {
                                            showPayFailedToast();
                                        }
                                        if (!isCharge) {
                                            unfinishedPayTransId = payTransID;
                                        }
                                    }
                                }).show();

                        }
                    } else if (response.getRetCode() == -2
                            || response.getRetCode() == -1
                            || response.getRetCode() == -99) {
                        // these return codes are retried while attempts remain
                        if (remainingQueryTimes > 0) {
                            // Return-code retries keep the timeout dialog here, even though
                            // status-0 exhaustion in this method does not.
                            remainingQueryTimes--;
                            mHandler.sendEmptyMessageDelayed(MSG_QUERY_RESULT,
                                    queryDelayMillis);
                        } else {
                            final ConfirmDialog dialog = new ConfirmDialog(mActivity);
                            try {
                                dialog.show();
                            } catch (Throwable e) {
                            }
                            dialog.setText(ResourceLoader.getInstance(mActivity)
                                    .getString("pay_query_payresult_time_out"));
                            dialog.setBtn1OnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onFinished();
                                    if (!isCharge) {
                                        unfinishedPayTransId = payTransID;
                                    }
                                    try {
                                        dialog.dismiss();
                                    } catch (Throwable e) {
                                    }
                                }
                            });
                            dialog.setBtn2OnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    remainingQueryTimes = maxQueryTimes;
                                    mHandler.sendEmptyMessage(MSG_QUERY_RESULT);
                                    try {
                                        dialog.dismiss();
                                    } catch (Throwable e) {
                                    }
                                }
                            });
                        }
                    } else {
                        // An empty server message is replaced by the local network-error string
                        // before the toast, as in the first method.
                        if (TextUtils.isEmpty(response.ErrorMsg)) {
                            response.ErrorMsg = ResourceLoader.getInstance(mActivity)
                                    .getString("pay_network_unconnent");
                        }
                        Toast.makeText(mActivity, response.getErrorMsg(),
                                Toast.LENGTH_SHORT).show();
                        if (!isCharge) {
                            unfinishedPayTransId = payTransID;
                        }
                    }
                }
            };
            mHandler.sendEmptyMessage(MSG_QUERY_RESULT);
        } else {
            callBack.onPageEvent();
        }
    }

    /**
     * Builds a TransInfo from stored flags, a saved file and MyApplication state, then hands it to
     * UserActivityReporter. returnCode 0 is recorded as result "0"; any other value, such as the 1
     * passed on order errors, becomes "1".
     */
    public void reportTransaction(int returnCode) {
        TransInfo transInfo = new TransInfo();
        transInfo.begtime = UserActivityReporter.readChargeTransFlag(mActivity);
        transInfo.changre = "1";
        // The stored content is Base64 text. appuseseq is read from it only when the file content
        // is non-empty; otherwise it keeps its default.
        String encodeCnt = ToolUtils.readFileFromStorage(mActivity,
                "app_flag");
        if (!TextUtils.isEmpty(encodeCnt)) {
            AppInfo appInfo = new AppInfo();
            appInfo.parseJson(Base64.decode(encodeCnt));
            transInfo.appuseseq = appInfo.appuseseq;
        }
        transInfo.waresid = MyApplication.getInstance().WaresId;
        transInfo.chargepoint = MyApplication.getInstance().ChargePoint;
        transInfo.channelid = MyApplication.getInstance().acid;
        // Derived from chargepoint, appuseseq and begtime concatenated in that order. The same
        // three values therefore always give the same transseq.
        transInfo.transseq = DesProxy.md5Hex(transInfo.chargepoint + transInfo.appuseseq + transInfo.begtime);
        if (returnCode == 0) {
            transInfo.result = "0";
        } else {
            transInfo.result = "1";
        }
        transInfo.localauth = 0;
        String transId = null;
        // The pricing response may be absent, and then transId stays null and the else branch sets
        // authtype 0.
        if (MyApplication.getInstance().mPricingMessageResponse != null) {
            transId = MyApplication.getInstance().mPricingMessageResponse.getTransID();
        }
        if (!TextUtils.isEmpty(transId)) {
            transInfo.transid = transId;
            transInfo.authtype = 1;
            // Reads the first FeeinfoList entry, so it expects the pricing response to carry at
            // least one fee entry whenever it has a transaction id.
            transInfo.feetype =
                    MyApplication.getInstance().mPricingMessageResponse.FeeinfoList.get(0).FeeType;
            transInfo.money = MyApplication.getInstance().mFinalPrice;
            transInfo.paytype = MyApplication.getInstance().mPayType;
            if ("0".equals(transInfo.result)) {

            }
        } else {
            transInfo.authtype = 0;
        }
        // Sent in both branches, whether or not pricing data was available.
        UserActivityReporter.reportTransInfo(mActivity, transInfo);
    }

    /**
     * Called only from the handler, using the request and listener stored by the latest query
     * method.
     */
    private void sendQueryRequest(QueryResultMessageRequest request, RequestTask listener) {
        if (!queryCancelled) {
            PaymentRequestManager.getInstance().queryResult(mActivity, request, listener);
        }
    }

    /**
     * Shows a fixed text that is not read from ResourceLoader. It is reached only from the
     * order-error dialog when the status is 2.
     */
    private void showPayFailedToast() {
        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
    }
}

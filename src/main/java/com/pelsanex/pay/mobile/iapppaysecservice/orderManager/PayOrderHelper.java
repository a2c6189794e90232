/*
 * Runs the client side of several payment flows: it prices an order from a PricingMessageResponse
 * and app-wide MyApplication state, and it can ask the user to confirm a surcharge. It then hands
 * the order to an Alipay or Tenpay task, a card-pay request, a UnionPay order, or a signed order
 * string returned through a callback. Non-recharge flows price through computeFinalPrice. Recharge
 * flows use an amount passed in by the caller. The flows share mutable static state:
 * MyApplication.mPayType, lastPayTransId, lastPayAmount, chargeMode and
 * PayResultQuerier.unfinishedPayTransId. The last of these is sent back as OldPayTransID when a
 * new order is created, and most server errors end in a non-cancellable dialog.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.orderManager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.pay.util.codec.MD5;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PageCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CashdeskTab;
import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestTask;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.AlipayOrderDetail;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.AlipayPayTask;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.cft.TenpayPayTask;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.service.PaymentRequestManager;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialogBuilder;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.DialogClickListener;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.MoneyUtils;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.paramlist.FeeinfoSchema;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.pay.mobile.message.request.CardPayMsgRequest;
import com.pelsanex.pay.mobile.message.request.OrderMsgRequest;
import com.pelsanex.pay.mobile.message.request.PayMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.CardPayMsgResponse;
import com.pelsanex.pay.mobile.message.respones.OrderMsgResponse;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.AppInfo;
import com.pelsanex.statistics.EventReporter;
import com.pelsanex.statistics.TransInfo;
import com.pelsanex.statistics.UserActivityReporter;
import com.tenpay.android.service.TenpayServiceHelper;
import com.unionpay.uppay.PayActivityEx;
import it.sauronsoftware.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayOrderHelper {
    public static int TYPE_NORMAL = 0;

    public static int TYPE_CHARGE = 1;

    /**
     * Set to true by payByUnionPay for a recharge and to false for a normal purchase, so it always
     * reflects the most recent UnionPay call.
     */
    public static boolean chargeMode = false;

    /**
     * Server transaction id of the most recent card payment, UnionPay order or requestBaiduOrder
     * order. queryLastPayResult reads it and passes it on, and it is still null if none of those
     * has succeeded yet.
     */
    public static String lastPayTransId;

    /**
     * Amount charged by the most recent payByCard or payByUnionPay call, in the same integer unit
     * as computeFinalPrice.
     */
    public static int lastPayAmount;

    /**
     * Returns unit price times MyApplication Quantity times the pay type's discount percent, using
     * integer division. When the first fee entry has FeeType 0, the unit price comes from
     * MyApplication.price; otherwise it comes from the fee entry. Example: price 500, Quantity 2,
     * Discount 90 gives 500*2*90/100 = 900, and a Discount of 110 gives 1100. The result is
     * clamped to at least 1.
     */
    public static int computeFinalPrice(PaytypeSchema payType,
            PricingMessageResponse pricingResponse) {

        // Only the first fee entry is used, so the response must carry at least one or get(0)
        // throws.
        FeeinfoSchema feeScheme = pricingResponse.getFeeinfoList().get(0);

        // 计算应付金额
        int payFinalPricePay = 0;
        if (feeScheme.getFeeType() == 0) {
            payFinalPricePay = MyApplication.getInstance().price
                    * MyApplication.getInstance().Quantity * payType.getDiscount()
                    / 100;
        } else {
            payFinalPricePay = feeScheme.getPrice()
                    * MyApplication.getInstance().Quantity * payType.getDiscount()
                    / 100;
        }

        // Truncation or a zero discount can yield 0. For example, 3*1*10/100 = 0, which becomes 1,
        // so an order is never priced below 1.
        if (payFinalPricePay < 1) {
            payFinalPricePay = 1;
        }
        return payFinalPricePay;
    }

    /**
     * Linear search for the first pay type whose PayAccount equals the requested account. It
     * returns null when nothing matches, and callers then fall back to the PaytypeSchema they were
     * given.
     */
    private static PaytypeSchema findPaytype(int payAccountType,
            PricingMessageResponse pricingResponse) {

        for (PaytypeSchema schema : pricingResponse.getPaytypeList()) {
            if (payAccountType == schema.PayAccount) {
                return schema;
            }
        }
        return null;
    }

    /**
     * Gates a payment on the discount. A Discount above 100 means a surcharge, and the user must
     * press the dialog's second button before iCallBack runs. Otherwise iCallBack runs at once.
     * Example: finalPrice 1100 and orgPrice 1000 give feePrice 100, so the message shows 1100, a
     * product price of 1000 and a charge of 100. A null iCallBack makes the call do nothing.
     */
    private static void showChargeConfirm(final Activity act,
            PricingMessageResponse pricingRsp, final PaytypeSchema paytypeSchema,
            final PageCallback iCallBack) {
        int finalPrice = computeFinalPrice(paytypeSchema, pricingRsp);
        int orgPrice = computeOriginalPrice(pricingRsp);
        final int feePrice = finalPrice - orgPrice;

        if (iCallBack != null) {
            if (paytypeSchema.Discount > 100) {
                // finalPrice - feePrice is just orgPrice, formatted with the currency suffix for
                // the message template.
                String productPrice = MoneyUtils.formatPrice(finalPrice - feePrice, "元");
                String chargePrice = MoneyUtils.formatPrice(feePrice, "元");
                String msg = ResourceLoader.getInstance(act).getString(
                        "pay_charge_rate_msg", finalPrice, productPrice, "",
                        chargePrice);
                final ConfirmDialog dialog = new ConfirmDialog(act);
                // The dialog is shown before setText and the listener are set. A failure to show
                // is swallowed, and the text and listener are still applied.
                try {
                    dialog.show();
                } catch (Throwable t) {
                }
                dialog.setText(msg);
                dialog.setBtn2OnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback runs before dismiss, so a dismiss failure cannot stop the
                        // payment from starting.
                        iCallBack.onPageEvent();
                        try {
                            dialog.dismiss();
                        } catch (Throwable t) {
                        }
                    }
                });
            } else {
                iCallBack.onPageEvent();
            }
        }
    }

    /**
     * Same pricing rule as computeFinalPrice but without the discount or the minimum of 1. For
     * example, price 500 and Quantity 2 give 1000, which showChargeConfirm subtracts from the
     * discounted price to get the surcharge.
     */
    public static int computeOriginalPrice(PricingMessageResponse pricingResponse) {
        FeeinfoSchema feeScheme = pricingResponse.getFeeinfoList().get(0);
        // 计算商品金额
        int payFinalPricePay = 0;
        if (feeScheme.getFeeType() == 0) {
            payFinalPricePay = MyApplication.getInstance().price
                    * MyApplication.getInstance().Quantity;
        } else {
            payFinalPricePay = feeScheme.getPrice()
                    * MyApplication.getInstance().Quantity;
        }

        return payFinalPricePay;
    }

    /**
     * 发起支付宝支付
     */
    private static void doAlipayPay(final boolean isCharge, final Activity act,
            final CashdeskTab mainTab, final PricingMessageResponse pricingRsp,
            final int payAccountType, final PaytypeSchema scheme,
            final int chargeAmount, final PageCallback iCallBack) {
        // For a purchase, the amount, description and FeeID come from the pricing response. A
        // recharge uses chargeAmount with a fixed description and an empty FeeID.
        String OrderDesc = "";
        String feeId = "";
        int finalPrice = 0;
        if (!isCharge) {
            finalPrice = computeFinalPrice(scheme, pricingRsp);
            OrderDesc = pricingRsp.WaresName + "-"
                    + pricingRsp.getChargePointName(); // 商品描述
            final FeeinfoSchema feeinfoSchema = pricingRsp.getFeeinfoList().get(0);
            feeId = feeinfoSchema.FeeID;
        } else {
            OrderDesc = "百钻充值";
            finalPrice = chargeAmount;
        }
        MyApplication.getInstance().mPayType = payAccountType;

        AlipayOrderDetail order = new AlipayOrderDetail();
        order.subject = OrderDesc;
        order.body = pricingRsp.getChargePointName();
        // The integer amount is divided by 100 and printed with two decimals, so 900 becomes
        // "9.00".
        order.totalFee = String.format("%2.2f", finalPrice / 100.0);// 总金额
        new AlipayPayTask(act, order, false, finalPrice,
                MyApplication.getInstance().mTransID, feeId, payAccountType) {
            @Override
            public void onAlipayResult(String t, String errCode) {
                // An empty result string or code sends control back through iCallBack, and for a
                // recharge it also records a transaction report with code 0. A non-empty pair on a
                // purchase stores the code as the unfinished id that later orders send as
                // OldPayTransID.
                if (TextUtils.isEmpty(t) || TextUtils.isEmpty(errCode)) {
                    if (isCharge) {
                        reportTransaction(act, 0);
                    }
                    iCallBack.onPageEvent();
                } else {
                    if (!isCharge) {
                        PayResultQuerier.unfinishedPayTransId = errCode;
                    } else {
                        reportTransaction(act, 1);
                    }
                }
            }
        }.startAlipay();
    }

    /**
     * 开始支付宝支付
     */
    public static void startAlipayPay(final boolean isCharge,
            final CashdeskTab mainTab, final PaytypeSchema paytype,
            final PricingMessageResponse pricingRsp, final int payAccountType,
            final int chargeAmount, final PageCallback iCallBack) {

        // The pay type is resolved from the pricing response first and from the caller's paytype
        // second. When both are missing, nothing happens and iCallBack is never called.
        PaytypeSchema scheme = findPaytype(payAccountType, pricingRsp);
        if (scheme == null) {
            scheme = paytype;
        }

        if (scheme != null) {
            MyApplication.getInstance().mPayType = payAccountType;
            final PaytypeSchema _schema = scheme;

            // The actual Alipay launch is deferred into the callback, so it only runs after any
            // surcharge dialog has been confirmed.
            showChargeConfirm(mainTab.hostActivity, pricingRsp, scheme,
                    new PageCallback() {

                        @Override
                        public void onPageEvent() {
                            doAlipayPay(isCharge, mainTab.hostActivity,
                                    mainTab, pricingRsp, payAccountType, _schema, chargeAmount,
                                    iCallBack);
                        }
                    });
        }
    }

    /**
     * 开始财付通支付
     */
    public static void startTenpayPay(final boolean isCharge,
            final CashdeskTab mainTab, final PaytypeSchema paytype,
            final PricingMessageResponse pricingRsp, final int payAccountType,
            final int chargeAmount, final PageCallback iCallBack) {

        // Resolution and confirmation follow startAlipayPay. The callback passes the fixed account
        // type 9, not payAccountType, because doTenpayPay only launches for 9.
        PaytypeSchema scheme = findPaytype(payAccountType, pricingRsp);
        if (scheme == null) {
            scheme = paytype;
        }

        if (scheme != null) {
            MyApplication.getInstance().mPayType = payAccountType;
            final PaytypeSchema _schema = scheme;

            showChargeConfirm(mainTab.hostActivity, pricingRsp, scheme,
                    new PageCallback() {

                        @Override
                        public void onPageEvent() {
                            TenpayServiceHelper tenpayHelper = new TenpayServiceHelper(
                                    mainTab.hostActivity);
                            tenpayHelper.setLogEnabled(false);
                            // When the Tenpay service is missing, the flow only starts its
                            // installation and returns, so the user has to begin the payment again
                            // after installing.
                            if (tenpayHelper.isTenpayServiceInstalled() == false) {
                                tenpayHelper.installTenpayService();
                            } else {
                                doTenpayPay(isCharge, mainTab.hostActivity,
                                        mainTab, pricingRsp, 9, _schema,
                                        chargeAmount, iCallBack);
                            }
                        }
                    });
        }
    }

    /**
     * 发起财付通支付
     */
    private static void doTenpayPay(final boolean isCharge, final Activity act,
            final CashdeskTab mainTab, final PricingMessageResponse pricingRsp,
            final int payAccountType, final PaytypeSchema scheme,
            final int chargeAmount, final PageCallback iCallBack) {

        // The order is built exactly as in doAlipayPay and reuses AlipayOrderDetail as its
        // carrier.
        String OrderDesc = "";
        String feeId = "";
        int finalPrice = 0;
        if (!isCharge) {
            finalPrice = computeFinalPrice(scheme, pricingRsp);
            OrderDesc = pricingRsp.WaresName + "-"
                    + pricingRsp.getChargePointName(); // 商品描述
            final FeeinfoSchema feeinfoSchema = pricingRsp.getFeeinfoList().get(0);
            feeId = feeinfoSchema.FeeID;
        } else {
            OrderDesc = "百钻充值";
            finalPrice = chargeAmount;
        }
        MyApplication.getInstance().mPayType = payAccountType;

        AlipayOrderDetail order = new AlipayOrderDetail();
        order.subject = OrderDesc;
        order.body = pricingRsp.getChargePointName();
        order.totalFee = String.format("%2.2f", finalPrice / 100.0);// 总金额
        // Any other account type falls through silently, with no task and no callback.
        if (payAccountType == 9) { // 财付通
            new TenpayPayTask(act, order, false, finalPrice,
                    MyApplication.getInstance().mTransID, feeId, payAccountType) {
                @Override
                public void onTenpayResult(String t, String payTypeInfo) {
                    // An empty result returns control to iCallBack. A non-empty purchase result
                    // stores payTypeInfo as the unfinished id. Unlike the Alipay path, a recharge
                    // sends no transaction report here.
                    if (TextUtils.isEmpty(t) || TextUtils.isEmpty(payTypeInfo)) {
                        iCallBack.onPageEvent();
                    } else {
                        if (!isCharge) {
                            PayResultQuerier.unfinishedPayTransId = payTypeInfo;
                        }
                    }
                }
            }.startTenpay();
        }

    }

    /**
     * 提交支付请求
     */
    public void submitPayRequest(final Activity activity, PayMessageRequest payMessage,
            final DataCallback pCallBack) {
        MyApplication.getInstance().mPayType = 7;

        PaymentRequestManager.getInstance().pay(activity, payMessage,
                new RequestTask(activity, ResourceLoader.getInstance(activity).getString(
                        "pay_paying")) {
                    @Override
                    public void onResponse(BaseResponse response) {
                        super.onResponse(response);
                        // Return codes 0 and 106 both count as success and reach the callback. Any
                        // other code shows the error in a dialog, and pCallBack is never called.
                        if (response.getRetCode() == 0 || response.getRetCode() == 106) {
                            pCallBack.onData(response);
                        } else {
                            // An empty server message is replaced with the network-error resource
                            // string, so the dialog always has text.
                            if (TextUtils.isEmpty(response.ErrorMsg)) {
                                response.ErrorMsg = ResourceLoader.getInstance(activity).getString(
                                        "pay_network_unconnent");
                            }
                            try {
                                new ConfirmDialogBuilder(activity).withMessage(response.ErrorMsg)
                                        .setCancelable(false).withClickListener(
                                                new DialogClickListener() {
                                                    @Override
                                                    public void onButtonClick(View v) {
                                                    }
                                                }).show();
                            } catch (Throwable t) {
                            }
                        }
                    }
                });
    }

    /**
     * Same request as submitPayRequest, but every response, whatever its return code, goes to
     * pCallBack, and no error dialog is shown. The caller must check getRetCode itself.
     */
    public void submitPayRequestSilently(final Activity activity,
            PayMessageRequest payMessage, final DataCallback pCallBack) {
        MyApplication.getInstance().mPayType = 7;

        PaymentRequestManager.getInstance().pay(activity, payMessage,
                new RequestTask(activity, ResourceLoader.getInstance(activity).getString(
                        "pay_paying")) {
                    @Override
                    public void onResponse(BaseResponse response) {
                        super.onResponse(response);

                        pCallBack.onData(response);
                    }
                });
    }

    /**
     * 提交创建订单请求
     */
    public void createOrder(final Activity eccp_WAP, OrderMsgRequest orderMsg,
            final DataCallback pCallBack) {

        // An empty TransID is replaced with a fixed placeholder, so the order request never goes
        // out with an empty id.
        if (TextUtils.isEmpty(orderMsg.TransID)) {
            orderMsg.TransID = "00000000000000000000000";
        }

        // mPayType is overwritten with the order's account, so for payByUnionPay it ends up as 25.
        MyApplication.getInstance().mPayType = orderMsg.PayAccount;

        PaymentRequestManager.getInstance().createOrder(eccp_WAP,
                orderMsg, new RequestTask(eccp_WAP, "生成订单中") {
                    @Override
                    public void onResponse(BaseResponse response) {
                        super.onResponse(response);
                        if (response.getRetCode() == 0) {
                            pCallBack.onData(response);
                        } else if (response.getRetCode() == -99) {
                            try {
                                new ConfirmDialogBuilder(eccp_WAP).withMessage("系统忙,请稍后再试!")
                                        .setCancelable(false).withClickListener(
                                                new DialogClickListener() {
                                                    @Override
                                                    public void onButtonClick(View v) {
                                                    }
                                                }).show();
                            } catch (Throwable t) {
                            }
                        } else {
                            if (TextUtils.isEmpty(response.ErrorMsg)) {
                                response.ErrorMsg = ResourceLoader.getInstance(eccp_WAP).getString(
                                        "pay_network_unconnent");
                            }
                            // Records event 1104 with the return code, so code 5 is logged as
                            // "7#5".
                            EventReporter.getInstance(eccp_WAP).addEvent(1104,
                                    "7#" + response.getRetCode());
                            try {
                                new ConfirmDialogBuilder(eccp_WAP).withMessage(response.ErrorMsg)
                                        .setCancelable(false).withClickListener(
                                                new DialogClickListener() {
                                                    @Override
                                                    public void onButtonClick(View v) {
                                                    }
                                                }).show();
                            } catch (Throwable t) {
                            }
                        }
                    }
                });
    }

    /**
     * Hand-rolled UTF-8 encoder that works one char at a time. Chars below 0x80 take 1 byte, below
     * 0x800 take 2, and all others take 3. Example: 'a' gives 0x61, U+00E9 gives C3 A9, and U+4E2D
     * gives E4 B8 AD. The buffer is sized for 3 bytes per char and trimmed to the bytes actually
     * written.
     */
    public static byte[] toUtf8Bytes(String gbkStr) {
        int i, j, bytelength, strlength;
        char char1;
        strlength = gbkStr.length();
        byte[] b = new byte[strlength * 3]; // Alloc enough space.
        for (i = 0, bytelength = 0; i < strlength; i++) {
            char1 = gbkStr.charAt(i);
            if (char1 < 0x80 && char1 >= 0) {
                b[bytelength++] = (byte) char1;
            } else if (char1 < 0x800) {
                b[bytelength++] = (byte) (0xc0 | ((char1 >> 6) & 0x1f));
                b[bytelength++] = (byte) (0x80 | (char1 & 0x3f));
            } else {
                b[bytelength++] = (byte) (0xe0 | ((char1 >> 12) & 0x0f));
                b[bytelength++] = (byte) (0x80 | ((char1 >> 6) & 0x3f));
                b[bytelength++] = (byte) (0x80 | (char1 & 0x3f));
            }
        }
        // The copy only happens when some char used fewer than 3 bytes. An all-3-byte or empty
        // input returns the buffer as is.
        if (bytelength < b.length) {
            byte[] newbyte = new byte[bytelength];
            for (j = 0; j < bytelength; j++) {
                newbyte[j] = b[j];
            }
            return newbyte;
        }
        return b;
    }

    /**
     * 获取当前时间
     */
    private static String formatCurrentTime() {
        // Produces a 14-digit year-to-second stamp in the device's default time zone, used as
        // order_create_time.
        SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String date = sfd.format(curDate);
        return date;
    }

    /**
     * Builds the order string for the payment plugin. price and num are parsed as BigDecimal, so
     * non-numeric text throws NumberFormatException. Their product becomes total_amount; for
     * example, price "900" and num "1" give 900. The MD5 is computed over the parameters with a
     * raw goods_desc plus "&key=" and the configured payKey. The returned string carries the
     * URL-encoded goods_desc instead, then sign and the goods_channel fields.
     */
    private static String buildOrderInfo(Activity act, String subject,
            String price, String num, String trade_No) {
        BigDecimal orderPrice = new BigDecimal(price);
        BigDecimal orderNumber = new BigDecimal(num);
        BigDecimal orderAmount = orderPrice.multiply(orderNumber);
        String extra = "";
        String order_no = String.valueOf(trade_No);
        // The keys in this tail and in the prefixes below run in alphabetical order, and the
        // signed text and the returned text must list them identically. Reordering either one
        // would change what the MD5 covers.
        String commonString = "&input_charset=1" + "&order_create_time="
                + formatCurrentTime() + "&order_no=" + order_no + "&pay_type=2"
                + "&return_url=" + PayConfigHelper.getInstance(act).getEbPayConfig().returnUrl
                + "&service_code=1&sign_method=1&sp_no="
                + PayConfigHelper.getInstance(act).getEbPayConfig().partnerId + "&total_amount="
                + orderAmount + "&transport_amount=0" + "&unit_amount="
                + orderPrice.toString() + "&unit_count="
                + orderNumber.toString();

        StringBuilder signInfo = new StringBuilder();
        signInfo.append("currency=1");
        signInfo.append("&extra=").append(extra);

        signInfo.append("&goods_desc=").append(
                new String(toUtf8Bytes(subject))).append(commonString);

        String signed2 = MD5.toMD5(signInfo.toString() + "&key="
                + PayConfigHelper.getInstance(act).getEbPayConfig().payKey);

        String encodName = "";
        try {
            // If encoding fails, goods_desc is sent empty while the signature still covers the
            // subject text.
            encodName = URLEncoder.encode(subject, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuffer orderInfo = new StringBuffer();
        orderInfo.append("currency=1");
        orderInfo.append("&extra=").append(extra);
        orderInfo.append("&goods_desc=").append(encodName).append(commonString);

        System.out.println("orderInfo = " + orderInfo.toString());

        final String goods_channel = "baidu";

        // The goods_channel fields are appended after the sign value, so they are not part of the
        // MD5 input.
        return orderInfo.toString() + "&sign=" + signed2 + "&goods_channel="
                + goods_channel + "&goods_channel_sp=10001";
    }

    public static void prepareBaiduOrder(final Activity act,
            final ResultCallback baiduOrderCallback) {

    }

    /**
     * Creates a server order and, on success, reports the built order string through
     * baiduOrderCallback. Every failure path reports false with a message, except a missing pay
     * type, which returns silently with no callback.
     */
    public static void requestBaiduOrder(final boolean isCharge,
            final Activity act, final PaytypeSchema paytype,
            final PricingMessageResponse pricingRsp, final int payAccountType,
            final int chargeAmount, final ResultCallback baiduOrderCallback) {

        final OrderMsgRequest request = new OrderMsgRequest();

        int finalPrice = 0;
        String feeID = "";
        String orderDesc = "";
        if (!isCharge) {
            FeeinfoSchema feeSheme = pricingRsp.getFeeinfoList().get(0);

            // This lookup only prices the order, falling back to the caller's paytype. The loop
            // below still requires an exact PayAccount match in the response itself, or the call
            // fails with a configuration error.
            PaytypeSchema payscheme = findPaytype(payAccountType, pricingRsp);
            PaytypeSchema payTypeSheme = null;

            if (payscheme == null) {
                payscheme = paytype;
            }
            if (payscheme == null) {
                return;
            }

            finalPrice = computeFinalPrice(payscheme, pricingRsp);

            // If several entries match, the last one wins; findPaytype returns the first.
            for (int i = 0; i < pricingRsp.PaytypeList.size(); i++) {
                if (pricingRsp.PaytypeList.get(i).PayAccount == payAccountType) {
                    payTypeSheme = pricingRsp.PaytypeList.get(i);
                }
            }

            if (feeSheme == null || payTypeSheme == null) {
                baiduOrderCallback.onResult(false, "商品信息配置错误!");
                return;
            }
            feeID = feeSheme.FeeID;
            orderDesc = pricingRsp.WaresName + "-"
                    + pricingRsp.getChargePointName();
            // Passes on the unfinished id left by an earlier Alipay or Tenpay attempt, so the
            // server can link the two.
            request.OldPayTransID = PayResultQuerier.unfinishedPayTransId;

        } else {
            finalPrice = chargeAmount;
            feeID = "";
            orderDesc = "百钻充值";
        }

        request.TransID = pricingRsp.TransID;
        request.FeeID = feeID;
        request.Fee = finalPrice;
        request.OrderDesc = orderDesc;
        request.Denomination = 1;
        request.PayAccount = payAccountType;
        // PayResultQuerier's shared fields are set before the request goes out: queryResultCode
        // takes the fee, and queryInProgress is cleared.
        PayResultQuerier.queryResultCode = request.Fee;

        PayResultQuerier.queryInProgress = false;
        PaymentRequestManager.getInstance().createOrder(act, request,
                new RequestTask() {
                    @Override
                    public void onResponse(BaseResponse response) {
				super.onResponse(response);

				if (response.getRetCode() == 0) {// 生成订单成功
					OrderMsgResponse resp = (OrderMsgResponse) response;
					// The new PayTransID becomes both lastPayTransId and the order_no inside the
					// signed string, with the fee as unit price and a count of 1.
					lastPayTransId = resp.PayTransID;
					Logger.trace("EbPayHandler", "handler()","Entry ebpay ebPayTransId:" + lastPayTransId);
					//加入百度支付
					String price = request.Fee + "";
					String orderInfo = buildOrderInfo(act, request.OrderDesc,String.valueOf(price),"1", lastPayTransId);
					Logger.debug(orderInfo);
					baiduOrderCallback.onResult(true, orderInfo);
				} else if (response.getRetCode() == -99) {// 连接服务器失败
					// 创建订单请求发送失败
					baiduOrderCallback.onResult(false, "网络连接失败");
				} else {
					// 其它错误
					if (TextUtils.isEmpty(response.ErrorMsg)) {
						baiduOrderCallback.onResult(false, "获取订单失败，请稍候重试!");
					} else {
						baiduOrderCallback.onResult(false, response.ErrorMsg);
					}
				}
			}
        });
    }

    /**
     * 提交神州付支付请求
     */
    private static void submitCardPayRequest(final Activity eccp_WAP,
            CardPayMsgRequest cardMsg, final DataCallback pCallBack) {
        // Unlike the other requests, super.onResponse runs only on success. On failure, the
        // dialog's button calls onFinished instead, so the task is only finished once the user
        // acknowledges the error.
        PaymentRequestManager.getInstance().cardPay(eccp_WAP, cardMsg,
                new RequestTask(eccp_WAP, ResourceLoader.getInstance(eccp_WAP).getString(
                        "pay_shenzhoufu_paying")) {
                    @Override
                    public void onResponse(BaseResponse response) {
                        Logger.debug("order  response = " + response.toString());
                        Logger.debug("order  response.getRetCode() = "
                                + response.getRetCode());
                        if (response.getRetCode() == 0) {
                            super.onResponse(response);
                            pCallBack.onData(response);
                        } else {
                            if (TextUtils.isEmpty(response.ErrorMsg)) {
                                response.ErrorMsg = ResourceLoader.getInstance(eccp_WAP).getString(
                                        "pay_network_unconnent");
                            }
                            try {
                                new ConfirmDialogBuilder(eccp_WAP).withMessage(response.ErrorMsg)
                                        .setCancelable(false).withClickListener(
                                                new DialogClickListener() {
                                                    @Override
                                                    public void onButtonClick(View v) {
                                                        onFinished();
                                                    }
                                                }).show();
                            } catch (Throwable t) {
                            }
                        }
                    }
                });
    }

    /**
     * 提交充值卡支付
     */
    public static void payByCard(final boolean isCharge, final Activity act,
            final PaytypeSchema payType,
            final PricingMessageResponse pricingRsp, final int payAccountType,
            final String cardID, final String cardPsw, final String cardType,
            final int cardDeno, final PageCallback callback) {
        final CardPayMsgRequest cardPayMsgRequest = new CardPayMsgRequest();
        PaytypeSchema scheme = findPaytype(payAccountType, pricingRsp);
        if (scheme == null) {
            scheme = payType;
        }

        if (scheme != null) {
            MyApplication.getInstance().mPayType = payAccountType;
            int finalPrice = 0;
            String feeID = "";

            if (isCharge) { // 百钻充值
                finalPrice = cardDeno;
            } else {
                finalPrice = computeFinalPrice(scheme, pricingRsp);
                final FeeinfoSchema feeinfoSchema = pricingRsp.getFeeinfoList().get(0);
                feeID = feeinfoSchema.FeeID;
                cardPayMsgRequest.OldPayTransID = PayResultQuerier.unfinishedPayTransId;
            }// 非充值

            lastPayAmount = finalPrice;

            // The transaction id comes from MyApplication.mTransID here, whereas the order-based
            // flows use pricingRsp.TransID.
            cardPayMsgRequest.TransID = MyApplication.getInstance().mTransID;
            cardPayMsgRequest.PayAccount = payAccountType;
            cardPayMsgRequest.CardID = cardID;
            cardPayMsgRequest.CardPwd = DesProxy.desEncrypt(cardPsw,
                    MyApplication.getInstance().RANDOM_KEY);
            cardPayMsgRequest.CardType = cardType;
            cardPayMsgRequest.Denomination = cardDeno;
            cardPayMsgRequest.Fee = finalPrice;
            cardPayMsgRequest.FeeID = feeID;
            submitCardPayRequest(act, cardPayMsgRequest, new DataCallback() {
                @Override
                public void onData(Object object) {
                    CardPayMsgResponse response = (CardPayMsgResponse) object;
                    lastPayTransId = response.PayTransID;
                    if (isCharge) {
                        new PayResultQuerier(act).queryPayResultWithDialog(true,
                                payAccountType, response.PayTransID, true,
                                callback);
                    } else {
                        // A purchase result dialog can be cancelled only when syncflag is 0.
                        // Recharge results are always cancellable.
                        boolean cancelAble = (MyApplication.getInstance().syncflag == 0);
                        new PayResultQuerier(act).queryPayResultWithDialog(
                                false, payAccountType, response.PayTransID,
                                cancelAble, callback);
                    }
                }
            });
        }
    }

    /**
     * 以支付方式19查询上次支付的结果
     */
    public static void queryLastPayResult(Activity act, final PageCallback iCallBack) {
        // Polls with account type 19 using whatever lastPayTransId holds, which is the id from the
        // most recent card, UnionPay or order-string flow.
        PayResultQuerier pQuerier = new PayResultQuerier(act);
        pQuerier.queryPayResultWithDialog(true, 19, lastPayTransId, true,
                iCallBack);
    }

    /**
     * 开始支付
     */
    public static void payByUnionPay(final boolean isCharge, final Activity act,
            final PaytypeSchema paytype,
            final PricingMessageResponse pricingRsp, final int payAccountType,
            final int chargeAmount) {

        PaytypeSchema scheme = findPaytype(payAccountType, pricingRsp);
        if (scheme == null) {
            scheme = paytype;
        }

        if (scheme != null) {

            MyApplication.getInstance().mPayType = payAccountType;
            String OrderDesc = "";
            String feeId = "";
            int finalPrice = 0;
            if (!isCharge) { // 日常消费
                OrderDesc = pricingRsp.WaresName + "-"
                        + pricingRsp.getChargePointName();

                final FeeinfoSchema feeinfoSchema = pricingRsp.getFeeinfoList().get(0);
                feeId = feeinfoSchema.FeeID;
                finalPrice = computeFinalPrice(scheme, pricingRsp);
                chargeMode = false;
            } else { // 百钻充值
                OrderDesc = "百钻充值";
                finalPrice = chargeAmount;
                chargeMode = true;
            }

            lastPayAmount = finalPrice;

            Logger.trace("HanXinHandler", "handler()", "Entry Hanxin");
            final OrderMsgRequest request = new OrderMsgRequest();
            request.TransID = pricingRsp.TransID;
            // A recharge sends its amount as Denomination. A purchase instead sends FeeID and the
            // unfinished id, and its Denomination is left at the request's default.
            if (isCharge) {
                request.Denomination = finalPrice;
            } else {
                request.FeeID = feeId;
                request.OldPayTransID = PayResultQuerier.unfinishedPayTransId;
            }
            request.Fee = finalPrice;
            request.OrderDesc = OrderDesc;
            // The order always goes out as account 25, and createOrder overwrites mPayType with
            // it, replacing the payAccountType set above.
            request.PayAccount = 25;

            new PayOrderHelper().createOrder(act,
                    request, new DataCallback() {
                        @Override
                        public void onData(Object object) {
                            OrderMsgResponse resp = (OrderMsgResponse) object;
                            Logger.trace("hanxinHandler", "handler()",
                                    "call  hanxin plugin");
                            // lastPayTransId is stored before the plugin call, so
                            // queryLastPayResult can find this order even if the call throws.
                            lastPayTransId = resp.PayTransID;
                            com.unionpay.a.a(act, PayActivityEx.class, resp.PayInfo, "00", "");
                        }
                    });
        }
    }

    /**
     * 报告Transinfo
     */
    public static void reportTransaction(Activity activity, int returnCode) {
	TransInfo transInfo = new TransInfo();
	transInfo.begtime = UserActivityReporter.readChargeTransFlag(activity);
	transInfo.changre = "1";

	// When the app_flag file is present, it is Base64-decoded and parsed as AppInfo to take
	// appuseseq. Otherwise appuseseq keeps its default.
	String encodeCnt = ToolUtils.readFileFromStorage(activity, "app_flag");
	if (!TextUtils.isEmpty(encodeCnt)) {
	    AppInfo appInfo = new AppInfo();
	    appInfo.parseJson(Base64.decode(encodeCnt));
	    transInfo.appuseseq = appInfo.appuseseq;
	}
	transInfo.waresid = MyApplication.getInstance().WaresId;
	transInfo.chargepoint = MyApplication.getInstance().ChargePoint;
	transInfo.channelid = MyApplication.getInstance().acid;
	// transseq is the MD5 hex of chargepoint, appuseseq and begtime concatenated, so the same
	// three values always produce the same id.
	transInfo.transseq = DesProxy.md5Hex(transInfo.chargepoint
		+ transInfo.appuseseq + transInfo.begtime);
	// returnCode 0 maps to result "0", and any other value maps to "1". The Alipay recharge path
	// passes 0 for an empty result and 1 otherwise.
	if (returnCode == 0) {
	    transInfo.result = "0";
	} else {
	    transInfo.result = "1";
	}
	transInfo.localauth = 0;
	String transId = null;
	if (MyApplication.getInstance().mPricingMessageResponse != null) {
	    transId = MyApplication.getInstance().mPricingMessageResponse
		    .getTransID();
	}
	// Payment details and authtype 1 are filled only when a stored pricing response has a TransID;
	// otherwise authtype is 0. The fee type is read from the first fee entry, which must exist.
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
	UserActivityReporter.reportTransInfo(activity, transInfo);
    }
}

/*
 * Caches cashier-desk data per token and pay type, and launches the matching payment screen.
 * getCashdesk answers first from the in-memory map, then from a disk cache whose entries carry a
 * soft and a hard expiry, and otherwise sends a CashdeskReq. Replies come back through
 * CashdeskHandler into resolvePayInfo, and registered listeners are then notified on the main
 * thread. checkNetwork revalidates cached data by sending the stored etag. doPay records the
 * caller's handler and context so that onPayResult can forward the result and refresh the cache
 * afterwards, all on one shared instance whose isChecking flag limits overlapping requests.
 */
package com.baidu.android.pay.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.User;
import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.model.CashdeskResponse.BondCard;
import com.baidu.android.pay.model.CashdeskResponse.Content;
import com.baidu.android.pay.network.CashdeskReq;
import com.baidu.android.pay.ui.game.BindCreditAcitvity;
import com.baidu.android.pay.ui.game.BindDebitFirstActivity;
import com.baidu.android.pay.ui.game.BondCardPayActivity;
import com.baidu.android.pay.ui.game.SurplusPayActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class PayUtil {

    public static final String ENCODING = "UTF-8";
    /**
     * Created eagerly at class initialization; the constructor is private, so getInstance is the
     * only way to reach this state.
     */
    private static PayUtil instance = new PayUtil();
    @SuppressLint("UseSparseArrays")
    HashMap<String, Content> cash = new HashMap<String, Content>();
    public static final int PAY_TYPE_ALL = 0;
    public static final int PAY_TYPE_BANACE = 1;
    public static final int PAY_TYPE_FAST = 2;
    public static final int PAY_TYPE_SMS = 3;
    public static final int PAY_TYPE_PHONE_CARD = 4;
    public static final int PAY_TYPE_GAME_CARD = 5;
    /**快捷信用卡支付**/
    public static final int PAY_TYPE_FAST_CREDIT = 6;
    /**快捷借记卡支付**/
    public static final int PAY_TYPE_FAST_DEBIT = 7;
    /**
     * Receives CashdeskReq replies and also runs the delayed disk write. It is built in a field
     * initializer, so it binds to the Looper of the thread that first initializes the class.
     */
    CashdeskHandler mBackHand = new CashdeskHandler();
    /**
     * Set just before every request and reset in handleMessage for any reply, or in checkNetwork
     * when sending throws.
     */
    private boolean isChecking = false;
    /**
     * Pay type of the request that last set isChecking.
     */
    private int mCheckingType;
    private Context mContext;
    private boolean isLand = false;
    /**
     * Bound to the main Looper, so listener callbacks run on the UI thread whichever thread
     * handled the reply.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds no duplicates. Callbacks walk it from the end, so a listener that removes itself
     * during a callback does not cause another to be skipped.
     */
    private ArrayList<PayInfoChangedListener> listeners = new ArrayList<PayInfoChangedListener>();
    /**
     * 缓存5分钟后，判断版本
     */
    private static final long SOFT_TTL = 300000;
    /**
     * 缓存过期时间10天
     */
    private static final long TTL = 864000000;
    private String mOrder;
    private boolean mIsSuccess;
    private UpdateOrderListener mUpdateOrderListener;
    private String mToken;
    private String mSn_no;
    private Handler mPayHandler;
    private HanXinCallBack mHanXinCallBack;
    private int mDiscount;
    private int mDoPayType;
    private Context mDoPayContext;
    /**
     * Created lazily by getCashdesk or checkNetwork. Until then resolvePayInfo neither refreshes
     * nor writes disk entries.
     */
    DiskBasedCache mDiskCache;

    private PayUtil() {

    }

    public static PayUtil getInstance() {
        return instance;
    }

    public String getSpNo() {
        return mSn_no;
    }

    /**
     * Returns cached Content at once, or null when the data must come from the network and will
     * reach the listener later. With an empty token the listener is called directly on the
     * caller's thread and is not registered.
     */
    public Content getCashdesk(Context context, int from, String token, String limitId, int payType,
            PayInfoChangedListener listener, boolean isRetry) {
        mContext = context;
        if (TextUtils.isEmpty(token)) {
            if (listener != null) {
                listener.onChangeFailed(payType, -57346, "");
            }
            return null;
        }
        //设置支付参数
        User user = new User(from, token);
        Account accountManager = Account.getInstance(mContext, user);
        accountManager.sync(user);

        mToken = token;
        mSn_no = limitId;
        // The key is derived from the token stored just above, so it is non-empty on this path.
        String key = getKey(payType);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (listener != null) {
            // A registration stays in place across calls until unregisterPayInfoChange removes it.
            registerPayInfoChange(listener);
        }
        Content ret = cash.get(key);
        if (ret != null) {
            // A memory hit still goes through checkNetwork, so stale data is returned now and a
            // fresher copy may reach listeners afterwards.
            checkNetwork(context, key, limitId, payType, isRetry);
            return ret;
        } else {
            //缓存中不存在
            try {
                // disk cache
                if (mDiskCache == null) {
                    mDiskCache = new DiskBasedCache(context);
                }
                DiskBasedCache.CacheHeader oldEntry = mDiskCache.getCacheHeader(key);
                if (oldEntry != null) {
                    // An entry past its hard ttl is not used; mDiskCache.clear() is called instead
                    // and a network request follows.
                    if (oldEntry.ttl > System.currentTimeMillis()) {
                        Cache.Entry entry = mDiskCache.get(key);
                        if (entry != null) {
                            if (entry.data != null) {
                                // Entries hold the raw response JSON as UTF-8 bytes, the same form
                                // resolvePayInfo writes.
                                String saveInfo = new String(entry.data, "UTF-8");
                                CashdeskResponse response = JsonUtil
                                        .fromJson(saveInfo, CashdeskResponse.class);
                                if (response != null && response.content != null) {
                                    cash.put(key, response.content);
                                    checkNetwork(context, key, limitId, payType, isRetry);
                                    return response.content;
                                }
                            } else {
                                mDiskCache.clear();
                            }
                        }
                    } else {
                        mDiskCache.clear();
                    }
                }
            } catch (Exception e) {

            }
            // With no usable cache, a second call while a request for the same pay type is in
            // flight returns null and relies on the pending response to notify its listener.
            if (isChecking && mCheckingType == payType) {
                return null;
            }
            isChecking = true;
            mCheckingType = payType;
            CashdeskReq req = new CashdeskReq(context);
            req.request(limitId, payType, "", mBackHand);
        }
        return null;
    }

    /**
     * A non-retry call returns early while the cached entry is still within its soft ttl, or while
     * any request is in flight. A retry always sends. For example, with an entry saved at time T,
     * softTtl is T+300000: a call at T+100000 returns, while a call at T+400000 sends the stored
     * etag.
     */
    public void checkNetwork(Context context, String key, String limitId, int payType,
            boolean isRetry) {
        try {
            if (mDiskCache == null) {
                mDiskCache = new DiskBasedCache(context);
            }
            DiskBasedCache.CacheHeader oldEntry = mDiskCache.getCacheHeader(key);
            // Stays empty when no disk entry exists, so the server returns full data.
            String etag = "";
            if (isRetry) {
                if (oldEntry != null) {
                    etag = oldEntry.etag;
                }
            } else {
                if (oldEntry != null) {
                    if (oldEntry.softTtl > System.currentTimeMillis()) {
                        return;
                    }
                    etag = oldEntry.etag;
                }
                if (isChecking) {
                    return;
                }
            }
            isChecking = true;
            mCheckingType = payType;
            CashdeskReq req = new CashdeskReq(context);
            req.request(limitId, payType, etag, mBackHand);
        } catch (Exception e) {
            isChecking = false;
        }
    }

    /**
     * Concatenates the decimal hash codes of the token and the pay type's string form. For pay
     * type 1, "1".hashCode() is 49, so the key is the token's hash followed by "49". A negative
     * hash adds a minus sign.
     */
    public String getKey(int payType) {
        if (TextUtils.isEmpty(mToken)) {
            return "";
        }
        String key1 = String.valueOf(mToken.hashCode());
        String key2 = String.valueOf(String.valueOf(payType).hashCode());
        return key1 + key2;
    }

    /**
     * Checks run in order: version match, structural validity, server status, then success. A
     * parse failure leaves data null and is reported as -57348.
     */
    private void resolvePayInfo(final int payType, final String response, final String sign) {
        CashdeskResponse data = null;
        try {
            data = JsonUtil.fromJson(response, CashdeskResponse.class);
        } catch (JSONException e) {
        }
        // When the sign sent back with the reply equals the reply's version, the cached data is
        // taken as unchanged. Only the entry's expiry is refreshed through updateDate, and
        // listeners get no callback.
        if (!TextUtils.isEmpty(sign)
                && data != null && !TextUtils.isEmpty(data.version) && data.version.equals(sign)) {
            if (mDiskCache != null) {
                String key = getKey(payType);
                if (!TextUtils.isEmpty(key)) {
                    mDiskCache.updateDate(key, SOFT_TTL);
                }
            }
            return;
        }
        if (data == null || data.content == null || data.content.pay == null
                || data.content.user == null) {
            onChangeFailed(payType, -57348, "");
            return;
        }
        if (data.ret != 0 || !"OK".equals(data.msg)) {
            // A failed reply whose user is_login is not "1" is reported as -57346; any other
            // failure is reported as -57348.
            if (data.content != null && data.content.user != null && !"1"
                    .equals(data.content.user.is_login)) {
                onChangeFailed(payType, -57346, "");
            } else {
                onChangeFailed(payType, -57348, "");
            }
            return;
        }
        Content content = data.content;
        //设置北互通过状态
        PreferencesManager.getPreferencesManager(mContext).setRepaired(content.user.is_repaired == 1);

        // Also puts content into the in-memory cache right away, before the posted listener
        // callbacks run.
        onChangeSucceed(payType, content);
        final String tmpSign = data.version;
        if (!TextUtils.isEmpty(tmpSign)) {
            //保存
            mBackHand.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDiskCache == null) {
                        return;
                    }
                    try {
                        Cache.Entry entry = new Cache.Entry();
                        entry.data = response.getBytes("UTF-8");
                        entry.etag = tmpSign;
                        long time = System.currentTimeMillis();
                        entry.serverDate = time;
                        entry.softTtl = SOFT_TTL + time;
                        entry.ttl = TTL + time;
                        String key = getKey(payType);
                        if (!TextUtils.isEmpty(key)) {
                            mDiskCache.put(key, entry);
                        }
                    } catch (Exception e) {

                    }
                }
            }, 200);
        }
    }

    @SuppressLint("HandlerLeak")
    class CashdeskHandler extends Handler {

        /**
         * isChecking is reset first for every reply, so the next getCashdesk or checkNetwork can
         * send again.
         */
        @Override
        public void handleMessage(Message msg) {
            isChecking = false;
            switch (msg.what) {
            case 3:
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // The pay type comes from the bundle; without a bundle the failure is reported
                    // for pay type 0, and other codes take the pay type from arg1.
                    resolvePayInfo(bundle.getInt("type"), bundle.getString("extra_pay_result"),
                            bundle.getString("sign"));
                } else {
                    onChangeFailed(0, -57348, "");
                }
                break;
            case -57345:
                onChangeFailed(msg.arg1, -57345, "");
                break;
            case -57344:
                String tmpMsg = "";
                if (msg.obj != null && msg.obj instanceof String) {
                    tmpMsg = (String) msg.obj;
                }
                // This case passes arg2 through as the error code, together with an optional
                // String message from obj.
                onChangeFailed(msg.arg1, msg.arg2, tmpMsg);
                break;
            case -57346:
                onChangeFailed(msg.arg1, -57346, "");
                break;
            default:
                onChangeFailed(msg.arg1, -61439, "");
                break;
            }
        }
    }

    public void registerPayInfoChange(PayInfoChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterPayInfoChange(PayInfoChangedListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Every listener receives the same Content object, with its pay type set before each call. The
     * cache put runs on the calling thread, not inside the posted Runnable.
     */
    private void onChangeSucceed(final int payType, final Content content) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = listeners.size() - 1; i >= 0; --i) {
                    PayInfoChangedListener tmp = listeners.get(i);
                    content.setPayType(payType);
                    tmp.onChangeSucceed(payType, content);
                }
            }
        });
        String key = getKey(payType);
        if (!TextUtils.isEmpty(key)) {
            cash.put(key, content);
        }
    }

    private void onChangeFailed(final int payType, final int errorCode, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = listeners.size() - 1; i >= 0; --i) {
                    PayInfoChangedListener tmp = listeners.get(i);
                    tmp.onChangeFailed(payType, errorCode, msg);
                }
            }
        });
    }

    /**
     * The method parameter carries the pay type the result belongs to.
     */
    public static interface PayInfoChangedListener {
        public void onChangeSucceed(int method, Content result);

        public void onChangeFailed(int method, int errorCode, String errorMsg);
    }

    public static interface UpdateOrderListener {
        void updateOrder(boolean isSuccess, String order);
    }

    public static interface HanXinCallBack {
        void callBack();
    }

    /**
     * Stores the callback and discount for getHanXinCallBack and getDiscount, then delegates to
     * the main doPay.
     */
    public void doPay(Context con, int payType, String order, Content content, String amount,
            String goodsName, String appName, String company, String phone, Handler handler,
            HanXinCallBack backCallback, int discount) {
        mHanXinCallBack = backCallback;
        mDiscount = discount;
        doPay(con, payType, order, content, amount, goodsName, appName, company, phone, handler);
    }

    /**
     * Turns an integer discount into a one-decimal figure, for example 85 becomes 8.5 and 80
     * becomes 8.0. Values at or below 0, or at or above 100, give 0. Dividing an integer by 10
     * always terminates, so divide cannot throw here.
     */
    public float getDiscount() {
        //转为百分比
        float discount = 0;
        if (mDiscount > 0 && mDiscount < 100) {
            BigDecimal big = new BigDecimal(mDiscount);
            BigDecimal div = big.divide(new BigDecimal(10));
            discount = div.setScale(1).floatValue();
        }
        return discount;
    }

    /**
     * Needs non-null content and a non-empty amount. Only the balance, fast credit and fast debit
     * types open a screen; any other type returns silently, after the handler and context have
     * already been stored.
     */
    public void doPay(Context con, int payType, String order, Content content, String amount,
            String goodsName, String appName, String company, String phone, Handler handler) {
        if (content == null || TextUtils.isEmpty(amount)) {
            return;
        }

        Bundle extras = new Bundle();
        extras.putSerializable("deliver_content", content);
        extras.putString("deliver_amount", amount);
        extras.putString("deliver_goods_name", goodsName);
        extras.putString("deliver_app_name", appName);
        extras.putSerializable("deliver_company", company);
        extras.putString("deliver_phone", phone);
        extras.putString("deliver_order", order);
        extras.putInt("deliver_pay_type", payType);
        extras.putInt("deliver_from", 1);
        mPayHandler = handler;
        mDoPayContext = con;
        if (content != null) {
            // Uses the pay type stamped on content by onChangeSucceed, which may differ from the
            // payType argument. onPayResult later refreshes the cache for this type.
            mDoPayType = content.getPayType();
        }
        Intent intent = null;
        switch (payType) {
        case PAY_TYPE_BANACE:
            intent = new Intent(con, SurplusPayActivity.class);
            break;
        case PAY_TYPE_FAST_CREDIT: {
            // A bound credit card, card_type 1, goes straight to card payment; otherwise the user
            // is sent to bind one first. Debit uses card_type 2 in the same way.
            if (hasBindCredit(content)) {
                intent = new Intent(con, BondCardPayActivity.class);
            } else {
                intent = new Intent(con, BindCreditAcitvity.class);
            }
            break;
        }
        case PAY_TYPE_FAST_DEBIT: {
            if (hasBindDebit(content)) {
                intent = new Intent(con, BondCardPayActivity.class);
            } else {
                intent = new Intent(con, BindDebitFirstActivity.class);
            }
            break;
        }
        default:
            return;
        }
        if (intent != null) {
            intent.putExtras(extras);
            //开启
            intent.putExtra("deliver_is_firsrt", true);
            con.startActivity(intent);

        }
    }

    private boolean hasBindCredit(Content content) {
        if (content != null && content.pay != null && content.pay.easypay != null
                && content.pay.easypay.bind_card_arr != null) {
            for (BondCard bondcard : content.pay.easypay.bind_card_arr) {
                if (bondcard.card_type == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasBindDebit(Content content) {
        if (content != null && content.pay != null && content.pay.easypay != null
                && content.pay.easypay.bind_card_arr != null) {
            for (BondCard bondcard : content.pay.easypay.bind_card_arr) {
                if (bondcard.card_type == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwards the response as message 0 to the handler given to doPay, then forces a revalidation
     * with the stored limit id. The context is cleared only after checkNetwork has used it;
     * mDoPayType is kept.
     */
    public void onPayResult(String response) {
        if (mPayHandler != null) {
            Message msg = mPayHandler.obtainMessage(0);
            msg.obj = response;
            msg.sendToTarget();
        }
        //更新收银台信息
        String key = getKey(mDoPayType);
        checkNetwork(mDoPayContext, key, mSn_no, mDoPayType, true);

        mUpdateOrderListener = null;
        mPayHandler = null;
        mOrder = null;
        mDoPayContext = null;
    }

    public HanXinCallBack getHanXinCallBack() {
        return mHanXinCallBack;
    }

    /**
     * Notifies a waiting listener and also records the result so a later registerUpdateOrder can
     * pick it up.
     */
    public void updateOrder(boolean isSuccess, String order) {
        if (mUpdateOrderListener != null) {
            mUpdateOrderListener.updateOrder(isSuccess, order);
        }
        mOrder = order;
        mIsSuccess = isSuccess;
    }

    public void clearOrder() {
        mUpdateOrderListener = null;
        mOrder = null;
    }

    /**
     * Returns the recorded order and its success flag when one exists, without registering.
     * Otherwise it returns null and registers the listener for the next updateOrder.
     */
    public Bundle registerUpdateOrder(UpdateOrderListener updateOrderListener) {
        Bundle data = new Bundle();
        data.putString("order", mOrder);
        data.putBoolean("flag", mIsSuccess);
        if (TextUtils.isEmpty(mOrder)) {
            data = null;
            mUpdateOrderListener = updateOrderListener;
        }
        return data;
    }

    public void clear() {
        cash.clear();
    }

    /**
     * Subtracts from the balance of every cached Content, in memory only. Exact decimal arithmetic
     * turns "10.00" minus "2.5" into "7.50". A non-numeric amount throws, which is swallowed, and
     * entries already changed stay changed.
     */
    public void reduceBalance(String reduceAmount) {
        try {
            if (cash != null) {
                Iterator iter = cash.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Object val = entry.getValue();
                    if (val instanceof Content) {
                        Content mPayContent = (Content) val;
                        if (mPayContent != null && mPayContent.pay != null
                                && mPayContent.pay.balance != null
                                && !TextUtils.isEmpty(mPayContent.pay.balance.balance_amount)) {
                            BigDecimal bigA = new BigDecimal(mPayContent.pay.balance.balance_amount);
                            BigDecimal bigB = new BigDecimal(reduceAmount);
                            mPayContent.pay.balance.balance_amount = bigA.subtract(bigB).toString();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only stored here and read back through isLand().
     */
    public void setIsLand(boolean isLand) {
        this.isLand = isLand;
    }

    public boolean isLand() {
        return isLand;
    }
}

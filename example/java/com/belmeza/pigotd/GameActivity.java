/*
 * The example game that embeds the SDK (not part of the SDK): it does a game's part and no more.
 * It calls SDKApi.init when it starts and has five buttons: log in (SDKApi.loginUIEx), pay
 * (SDKApi.startPay with an order that PayRequest signs with the app's key), user centre
 * (SDKApi.userCenter), exit (SDKApi.appExit) and a wallet payment (EbpayPayer.doPay with an order
 * signed for the wallet merchant). Each callback's result is shown as text.
 */
package com.belmeza.pigotd;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.EbpayPayer;
import com.baidu.android.pay.PayCallBack;
import com.baidu.android.pay.util.codec.MD5;
import com.pelsanex.mpay.ifmgr.ILoginCallbackEx;
import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.mpay.ifmgr.UserCenterManager;
import com.pelsanex.mpay.tools.PayRequest;
import com.pelsanex.plat.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GameActivity extends Activity {

    /** The game's app id and key, as the payment gateway gave them to the game's maker. */
    static final String APP_ID = "10001";
    static final String APP_KEY = "7c1e94a05b3d28f6e0a9c4d1";
    /** The ware that the pay button buys: its charge point, name and price in fen. */
    static final int WARES_ID = 1;
    static final String WARES_NAME = "一袋金币";
    static final int WARES_PRICE = 600;
    /** The wallet merchant that the wallet button pays: its number, key and return page. */
    static final String WALLET_SP_NO = "1000000001";
    static final String WALLET_KEY = "3d6f0b9a2c8e41d7";
    static final String WALLET_RETURN_URL = "http://www.pelsanex.com/pay/return";

    private TextView mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        addButton(layout, "登录", new View.OnClickListener() {
            public void onClick(View v) {
                login();
            }
        });
        addButton(layout, "支付", new View.OnClickListener() {
            public void onClick(View v) {
                pay();
            }
        });
        addButton(layout, "用户中心", new View.OnClickListener() {
            public void onClick(View v) {
                userCenter();
            }
        });
        addButton(layout, "退出", new View.OnClickListener() {
            public void onClick(View v) {
                SDKApi.appExit(GameActivity.this, APP_ID);
                finish();
            }
        });
        addButton(layout, "钱包支付", new View.OnClickListener() {
            public void onClick(View v) {
                walletPay();
            }
        });
        mResult = new TextView(this);
        layout.addView(mResult);
        setContentView(layout);

        SDKApi.init(this, SDKApi.PORTRAIT, APP_ID);
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    private void showResult(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                mResult.setText(text);
            }
        });
    }

    private void addResult(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                mResult.append("\n" + text);
            }
        });
    }

    private void login() {
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The game offers QQ and Weibo accounts in the wallet's login.
        MyApplication.getInstance().mIsThird = true;
        SDKApi.loginUIEx(this, APP_ID, APP_KEY, timeStamp, new ILoginCallbackEx() {
            public void onCallBack(int rtnCode, String uid, String userName, String sessionId,
                    String payToken) {
                showResult("登录结果: " + rtnCode + "\nuid: " + uid + "\n用户名: " + userName
                        + "\nsession: " + sessionId + "\npay token: " + payToken);
            }
        }, false, false);
    }

    private void pay() {
        PayRequest request = new PayRequest();
        request.addParam("appid", APP_ID);
        request.addParam("waresid", WARES_ID);
        request.addParam("exorderno", "pigo" + System.currentTimeMillis());
        request.addParam("price", WARES_PRICE);
        request.addParam("quantity", 1);
        String paramUrl = request.genSignedUrlParamString(APP_KEY);
        SDKApi.startPay(this, paramUrl, new IPayResultCallback() {
            public void onPayResult(int resultCode, String signValue, String resultInfo) {
                boolean legal = PayRequest.isLegalSign(signValue, resultInfo, APP_KEY);
                showResult("支付结果: " + resultCode + "\n签名" + (legal ? "有效" : "无效")
                        + "\n" + resultInfo);
            }
        });
    }

    private void userCenter() {
        SDKApi.userCenter(this, new UserCenterManager.OnLogoutLinstener() {
            public void noLoginState() {
                showResult("用户中心: 未登录");
            }

            public void logoutSuc() {
                showResult("用户中心: 注销成功");
            }

            public void logoutFail() {
                showResult("用户中心: 注销失败");
            }

            public void logoutCancle() {
                showResult("用户中心: 已关闭");
            }
        });
    }

    /** A wallet order as the cashier builds one, signed with the wallet merchant's key. */
    private String walletOrder() {
        String amount = String.valueOf(WARES_PRICE);
        String common = "&input_charset=1&order_create_time="
                + new SimpleDateFormat("yyyyMMddhhmmss").format(new Date())
                + "&order_no=pigo" + System.currentTimeMillis() + "&pay_type=2&return_url="
                + WALLET_RETURN_URL + "&service_code=1&sign_method=1&sp_no=" + WALLET_SP_NO
                + "&total_amount=" + amount + "&transport_amount=0&unit_amount=" + amount
                + "&unit_count=1";
        String sign = MD5.toMD5("currency=1&extra=&goods_desc=" + WARES_NAME + common + "&key="
                + WALLET_KEY);
        String desc;
        try {
            desc = URLEncoder.encode(WARES_NAME, "utf-8");
        } catch (UnsupportedEncodingException e) {
            desc = "";
        }
        return "currency=1&extra=&goods_desc=" + desc + common + "&sign=" + sign
                + "&goods_channel=baidu&goods_channel_sp=10001";
    }

    private void walletPay() {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                addResult((msg.what == 0 ? "结果: " : "出错: ") + msg.obj);
            }
        };
        showResult("钱包支付");
        new EbpayPayer(this, new PayCallBack() {
            public void onPayResult(boolean isSucceeded, String content) {
                addResult((isSucceeded ? "成功: " : "未成功: ") + content);
            }

            public boolean isHideLoadingDialog() {
                return false;
            }
        }).doPay(walletOrder(), handler);
    }
}

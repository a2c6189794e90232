package com.baidu.android.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.pay.ui.BlankPayActivity;
import com.baidu.android.pay.util.Account;
import com.belmeza.pigotd.Host;
import com.pelsanex.stub.server.WalletServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The example game's wallet payment through EbpayPayer, paid from the balance. */
@RunWith(RobolectricTestRunner.class)
public class EbpayPayerTest {

    private static final String PAY_PAGE = "/_u/cashdesk/android_pay";

    private static boolean payRequested() {
        for (WalletServer.Request request : WalletServer.requests()) {
            if (request.path.equals(PAY_PAGE)) {
                return true;
            }
        }
        return false;
    }

    /** The wallet's sign-in (the Account singleton) outlives a test: drop it, as a new process would. */
    @After
    public void dropTheWalletSignIn() throws Exception {
        Field account = Account.class.getDeclaredField("sInstance");
        account.setAccessible(true);
        account.set(null, null);
    }

    @Test
    public void balancePaymentTakesTheNewPayPasswordAndTheCallerHearsUnpaid() {
        Host.startGame();
        WalletServer.setRepaired(false);
        Host.tap("钱包支付");
        Host.tap("用户名注册");
        Host.type("用户名", "walletpayer");
        Host.type("密码", "24681357");
        Host.tap("注册");
        Host.tap("余额支付");
        Host.tap("设置支付密码");
        Host.type("pass", "246801");
        Host.type("真实姓名", "张三");
        Host.type("安全问题的答案", "abc");
        Host.tap("确定");

        Host.type("et_pay_pass", "24680");
        Host.tap("确认支付");
        assertFalse("a 5-character password is refused by the screen", payRequested());

        Host.type("et_pay_pass", "1");
        Host.tap("确认支付");
        assertTrue(payRequested());
        // "Retry", not "get a new code": the stand-in took the password and refused the balance.
        assertTrue(Host.texts().toString(), Host.texts().contains("重试"));

        // Cancel, then back through the chooser to the payment's first screen, which gives it up.
        Host.tap("取消");
        Host.back();
        Host.back();
        Host.back();
        Host.tap("确定");
        assertTrue(Host.texts().toString(), Host.texts().toString()
                .contains("未成功: statecode={3};order_no={};notify={}"));
    }

    @Test
    public void aPayTypeTheWalletDoesNotOfferEndsWithFourAndOpensNoPayChooser() {
        Activity game = Host.startGame();
        final List<String> results = new ArrayList<String>();
        new EbpayPayer(game, new PayCallBack() {
            public void onPayResult(boolean isSucceeded, String content) {
                results.add(isSucceeded + ": " + content);
            }

            public boolean isHideLoadingDialog() {
                return false;
            }
        }).doPay("order_no=pigo1&sp_no=1000000001&total_amount=600&custom_paytype="
                + URLEncoder.encode("{\"type\":9}"), new Handler(Looper.getMainLooper()));
        Host.settle();
        Host.tap("用户名注册");
        Host.type("用户名", "otherpayer");
        Host.type("密码", "24681357");
        Host.tap("注册");
        assertTrue(results.toString(), results.toString().startsWith("[false: statecode={4};"));
        assertFalse(String.valueOf(Host.topActivity()), Host.topActivity() instanceof BlankPayActivity);
    }
}

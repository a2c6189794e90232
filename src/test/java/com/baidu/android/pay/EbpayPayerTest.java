package com.baidu.android.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeza.pigotd.Host;
import com.pelsanex.stub.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the example game's wallet payment through EbpayPayer, paid from the balance. */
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
}

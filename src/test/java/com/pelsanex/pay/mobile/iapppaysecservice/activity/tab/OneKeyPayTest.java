package com.pelsanex.pay.mobile.iapppaysecservice.activity.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeza.pigotd.Host;
import com.pelsanex.stub.server.Gateway;
import com.pelsanex.stub.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The one-key page (BondCardPayView) that a payment starts with. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyPayTest {

    private static final String PHONE = "13800138000";

    /** The game's pay button and sign-in. */
    private static void pay() {
        Host.tap("支付");
        Host.type("帐号名", "alice");
        Host.tap("确定");
    }

    private static String gameResult() {
        List<String> texts = Host.texts();
        return texts.get(texts.size() - 2);
    }

    @Test
    public void boundCardsWithAnSmsCodeAreDeclinedUnpaidAndPaidGive1001AfterTheTransStatePoll() {
        Host.startGame();
        WalletServer.setRepaired(false);
        pay();
        assertTrue(Host.texts().containsAll(Arrays.asList("招商银行 信用卡 ****5678", "短信验证码")));
        Host.tap("获取验证码");
        assertTrue(Host.texts().contains("验证码已发送至138***8000"));
        Host.type("sms_code", WalletServer.smsCode(PHONE));
        Host.tap("确认支付");
        assertEquals("银行卡扣款失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.texts().contains("选择其他支付方式"));

        // Paid by the test; a new code once the resend countdown is over.
        WalletServer.setPaid(true);
        Host.pass(60000);
        Host.tap("获取验证码");
        Host.type("sms_code", WalletServer.smsCode(PHONE));
        Host.tap("确认支付");
        assertEquals("/mc/0/android_interface/0", WalletServer.requests().get(WalletServer.requests().size() - 1).path);
        assertTrue(gameResult(), gameResult().startsWith("支付结果: 1001\n签名有效"));
    }

    @Test
    public void aBalanceThatCoversThePricePaysFromTheOneKeyPageWithPay513() {
        Host.startGame();
        Gateway.setBalance(2000);
        pay();
        assertTrue(Host.texts().containsAll(Arrays.asList("V币余额：200", "需支付60V币")));
        Host.tap("确认支付");
        int pays = 0;
        for (Gateway.Request request : Gateway.requests()) {
            pays += request.command == 513 ? 1 : 0;
        }
        assertEquals(1, pays);
        assertTrue(gameResult(), gameResult().startsWith("支付结果: 1001\n签名有效"));
    }
}

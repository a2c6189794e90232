package com.baidu.android.pay.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belmeza.pigotd.Host;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayOrderHelper;
import com.pelsanex.stub.server.Gateway;
import com.pelsanex.stub.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Paying with a wallet bank card from the cashier hub (pay type 18, a credit card). */
@RunWith(RobolectricTestRunner.class)
public class BankCardPayTest {

    /** The game's pay button, sign-in, then the hub's credit-card type. */
    private static void openCreditCardPay() {
        Host.startGame();
        Host.tap("支付");
        Host.type("帐号名", "alice");
        Host.tap("确定");
        Host.tap("选择其他支付方式");
        Host.tap("rootView");
        Host.tap("信用卡快捷支付");
    }


    private static List<WalletServer.Request> payments() {
        List<WalletServer.Request> payments = new ArrayList<WalletServer.Request>();
        for (WalletServer.Request request : WalletServer.requests()) {
            if (request.path.equals("/android/0/pay/0")) {
                payments.add(request);
            }
        }
        return payments;
    }

    @Test
    public void aBoundCardIsDeclinedUnpaidAndWhenPaidTheResultPageLeadsTo1001() throws Exception {
        openCreditCardPay();
        assertTrue(Host.texts().contains("招商银行\t信用卡\t****5678"));
        Host.type("请输入支付密码", "135790");
        Host.tap("确认支付");
        WalletServer.Request pay = payments().get(0);
        assertEquals("POST", pay.method);
        assertEquals("easypay", pay.params.get("android_pay_type"));
        long made = new SimpleDateFormat("yyyyMMddHHmmss").parse(pay.params.get("order_create_time")).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - made) < 120000);
        // The retry dialog shows the wallet's refusal.
        assertTrue(Host.texts().toString(), Host.texts().contains("银行卡扣款失败"));

        Host.tap("取消");
        WalletServer.setPaid(true);
        Gateway.setOrderStatus(1);
        Host.tap("确认支付");
        assertTrue(Host.topActivity() instanceof PayResultActivity);
        assertTrue(Host.texts().contains("支付成功"));
        Host.tap("完成");
        String result = Host.texts().get(Host.texts().size() - 2);
        assertTrue(result, result.startsWith("支付结果: 1001\n签名有效"));
    }

    @Test
    public void aPayScreenOpenedWithoutItsOrderClosesInsteadOfCrashing() {
        List<Class<? extends Activity>> screens = Arrays.asList(BondCardPayActivity.class, BindCreditAcitvity.class,
                BindDebitFirstActivity.class, BindDebitSecondAcitvity.class, SurplusPayActivity.class);
        for (Class<? extends Activity> screen : screens) {
            assertTrue(screen.getSimpleName(), Robolectric.buildActivity(screen).create().get().isFinishing());
        }
    }

    /** The wallet order signs the ware name over these bytes, and sends it UTF-8 encoded. */
    @Test
    public void theSignedWareNameIsItsUtf8Bytes() throws Exception {
        String name = "Pigo·塔防×2";
        assertEquals(name, new String(PayOrderHelper.toUtf8Bytes(name), "UTF-8"));
    }

    @Test
    public void aNewCreditCardsFormRefusesABadCardNumber() {
        openCreditCardPay();
        Host.tap("添加新卡");
        Host.type("信用卡卡号", "43922500");
        Host.type("有效期（月月年年，如0825）", "0829");
        Host.type("CVV2（卡背面后3位）", "123");
        Host.type("银行预留手机号", "13800138000");
        Host.type("短信验证码", "123456");
        Host.tap("确认支付");
        assertEquals("银行卡号位数不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.topActivity() instanceof BindCreditAcitvity);
        assertEquals(0, payments().size());
    }
}

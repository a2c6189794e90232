package com.baidu.android.pay.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeza.pigotd.Host;
import com.pelsanex.stub.server.Gateway;
import com.pelsanex.stub.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 7: paying with a wallet bank card from the cashier hub (pay types 17 and 18). */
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

    /** Scrolls the pay screen to the view with this id name, as a player does on a small screen. */
    private static void scrollTo(String idName) {
        android.view.View view = Host.topActivity().findViewById(
                com.baidu.android.pay.res.Res.id(Host.topActivity(), idName));
        int top = 0;
        while (!(view.getParent() instanceof android.widget.ScrollView)) {
            top += view.getTop();
            view = (android.view.View) view.getParent();
        }
        ((android.view.View) view.getParent()).scrollTo(0, top);
        Host.settle();
    }

    @Test
    public void explore() {
        Host.startGame();
        WalletServer.setPaid(true);
        Gateway.setOrderStatus(1);
        Host.tap("支付");
        Host.type("帐号名", "alice");
        Host.tap("确定");
        Host.tap("选择其他支付方式");
        Host.tap("rootView");
        Host.tap("储蓄卡快捷支付");
        Host.tap("添加新卡");
        Host.tap("中国建设银行");
        Host.type("储蓄卡卡号", "6217001234567890123");
        Host.type("银行预留手机号", "13900139000");
        Host.tap("获取验证码");
        System.out.println("TOP " + Host.topActivity() + " " + Host.texts() + " toast " + ShadowToast.getTextOfLatestToast());
        Host.type("短信验证码", WalletServer.smsCode("13900139000"));
        scrollTo("submit_btn");
        Host.tap("确认支付");
        System.out.println("TOP " + Host.topActivity() + " " + Host.texts() + " toast " + ShadowToast.getTextOfLatestToast());
        Host.tap("完成");
        System.out.println("TOP " + Host.topActivity() + " " + Host.texts() + " toast " + ShadowToast.getTextOfLatestToast());
        for (WalletServer.Request r : WalletServer.requests()) System.out.println("REQ " + r.method + " " + r.path);
        // second payment: credit new card
        Host.tap("支付");
        Host.tap("选择其他支付方式");
        System.out.println("TOP " + Host.topActivity() + " " + Host.texts());
        Host.tap("信用卡快捷支付");
        Host.tap("添加新卡");
        System.out.println("TOP " + Host.topActivity() + " " + Host.texts());
        Host.type("信用卡卡号", "4367421234567890");
        Host.type("有效期（月月年年，如0825）", "0829");
        Host.type("CVV2（卡背面后3位）", "123");
        scrollTo("ebpay_mobile_phone_id");
        Host.type("银行预留手机号", "13700137000");
        Host.tap("获取验证码");
        Host.type("短信验证码", WalletServer.smsCode("13700137000"));
        scrollTo("submit_btn");
        Host.tap("确认支付");
        System.out.println("TOP " + Host.topActivity() + " " + Host.texts() + " toast " + ShadowToast.getTextOfLatestToast());
        Host.tap("完成");
        System.out.println("TOP " + Host.topActivity() + " " + Host.texts() + " toast " + ShadowToast.getTextOfLatestToast());
        for (Gateway.Request r : Gateway.requests()) System.out.println("GW " + r.command);
    }
}

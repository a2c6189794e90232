package com.pelsanex.pay.mobile.iapppaysecservice.activity.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belmeza.pigotd.Host;
import com.pelsanex.stub.server.Gateway;
import com.pelsanex.stub.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 8: the one-key page (BondCardPayView) at the start of a payment. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyPayTest {

    @Test
    public void explore() {
        Host.startGame();
        WalletServer.setRepaired(false);
        Host.tap("支付");
        Host.type("帐号名", "alice");
        Host.tap("确定");
        System.out.println("TEXTS " + Host.texts());
        Host.tap("获取验证码");
        System.out.println("TEXTS " + Host.texts());
        String code = WalletServer.smsCode("13800138000");
        System.out.println("CODE " + code);
        Host.type("sms_code", code);
        Host.tap("确认支付");
        System.out.println("TEXTS " + Host.texts() + " toast " + ShadowToast.getTextOfLatestToast());
        WalletServer.setPaid(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Host.settle();
        System.out.println("TEXTS " + Host.texts());
        Host.tap("获取验证码");
        Host.type("sms_code", WalletServer.smsCode("13800138000"));
        Host.tap("确认支付");
        System.out.println("TEXTS " + Host.texts() + " toast " + ShadowToast.getTextOfLatestToast());
        for (WalletServer.Request r : WalletServer.requests()) System.out.println("REQ " + r.method + " " + r.path);
    }
}

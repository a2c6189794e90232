package com.baidu.android.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeza.pigotd.Host;
import com.pelsanex.stub.server.WalletServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A new card on the wallet button's screens (BindFastFirstAcitvity, BindFastSecondAcitvity).
 * Its own class: the wallet's sign-in of an earlier test in the same JVM changes the chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class BindFastTest {

    @Test
    public void aNewCardOfNoKnownBankOffersTheBankListAndANewCreditCardSendsItsCvv2() {
        Host.startGame();
        Host.tap("钱包支付");
        Host.tap("用户名注册");
        Host.type("用户名", "cardpayer");
        Host.type("密码", "24681357");
        Host.tap("注册");
        Host.tap("银行卡快捷支付");
        Host.tap("添加新卡");
        Host.type("银行卡号", "6288880012345678");
        Host.tap("下一步");
        Host.tap("请选择银行");
        Host.tap("信用卡");
        assertTrue(Host.texts().toString(), Host.texts().containsAll(Arrays.asList("选择发卡银行", "中国建设银行")));

        Host.back();
        Host.tap("返回");
        Host.type("银行卡号", "4270200012345678");
        Host.tap("下一步");
        assertTrue(Host.texts().contains("中国工商银行 信用卡"));
        Host.tap("valid_data");
        Host.tap("确定");
        Host.type("CVV2（卡背面后3位）", "123");
        Host.type("银行预留手机号", "13800138000");
        Host.tap("获取验证码");
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        Host.type("短信验证码", WalletServer.smsCode("13800138000"));
        Host.tap("确认支付");
        Host.tap("确定");
        // The wallet took the card, its CVV2 and the code, and declined the unpaid payment.
        assertTrue(Host.texts().toString(), Host.texts().contains("银行卡扣款失败"));
    }
}

package com.baidu.android.pay.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.baidu.android.pay.res.Res;
import com.belmeza.pigotd.Host;
import com.pelsanex.stub.server.WalletServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The credit-card binding screen's supported banks, from the wallet server. */
@RunWith(RobolectricTestRunner.class)
public class SupportedCreditsTest {

    @Test
    public void failedBankListShowsRetryAndRetryShowsTheBanksWithLogos() {
        Host.startGame();
        Host.tap("支付");
        Host.type("帐号名", "bankviewer");
        Host.tap("确定");
        Host.tap("选择其他支付方式");
        Host.tap("rootView");
        Host.tap("信用卡快捷支付");
        Host.tap("添加新卡");

        WalletServer.stop();
        Host.tap("查看支持的信用卡");
        Host.tap("取消");
        assertTrue(Host.texts().toString(), Host.texts().contains("加载失败，点击重试"));

        WalletServer.start();
        Host.tap("加载失败，点击重试");
        assertTrue(Host.texts().toString(), Host.texts().containsAll(
                Arrays.asList("中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行")));
        Activity screen = Host.topActivity();
        assertFalse(screen.findViewById(Res.id(screen, "progress_bar")).isShown());
        assertNotNull(((ImageView) screen.findViewById(Res.id(screen, "left_icon"))).getDrawable());
    }
}

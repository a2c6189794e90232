package com.pelsanex.mpay.ifmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.baidu.android.pay.res.Res;
import com.belmeza.pigotd.Host;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.stub.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The hub's bank-card manager and its help (help page, help phone). */
@RunWith(RobolectricTestRunner.class)
public class HubMoreTest {

    private static final String CMB = "招商银行\t信用卡\t****5678";
    private static final String ICBC = "中国工商银行\t储蓄卡\t****3445";

    /** The game's pay button, sign-in, then from the one-key page to the hub. */
    private Activity openHub() {
        Host.startGame();
        Host.tap("支付");
        Host.type("帐号名", "player1");
        Host.tap("确定");
        Host.tap("选择其他支付方式");
        Host.tap("rootView");
        return Host.topActivity();
    }

    @Test
    public void theWalletsTwoBoundCardsAreListedWithLogosAndUnbindingOneLeavesOne() {
        Activity hub = openHub();
        Host.tap("更多");
        Host.tap("银行卡管理");
        List<String> texts = Host.texts();
        assertTrue(texts.toString(), texts.contains(CMB) && texts.contains(ICBC));
        ViewGroup list = (ViewGroup) hub.findViewById(Res.id(hub, "bc_list"));
        for (int i = 0; i < list.getChildCount(); i++) {
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(Res.id(hub, "card_img"))).getDrawable());
        }

        Host.tap("解绑");
        assertTrue(Host.texts().contains("确定要解除绑定这张银行卡吗？"));
        Host.tap("确定");
        texts = Host.texts();
        assertFalse(texts.toString(), texts.contains(CMB));
        assertTrue(texts.contains(ICBC));
        boolean unbound = false;
        for (WalletServer.Request request : WalletServer.requests()) {
            unbound |= request.path.endsWith("/cancelbind")
                    && "4392250012345678".equals(request.params.get("account_no"));
        }
        assertTrue(unbound);
    }

    @Test
    public void tappingTheRetryTextAfterAFailedLoadListsTheCards() {
        openHub();
        Host.tap("更多");
        WalletServer.stop();
        Host.tap("银行卡管理");
        WalletServer.start();
        Host.tap("获取失败，点击重试");
        List<String> texts = Host.texts();
        assertTrue(texts.toString(), texts.contains(CMB) && texts.contains(ICBC));
    }

    @Test
    public void theHelpPhoneDialsTheServiceNumberAndHelpCentreLoadsTheHelpPage() {
        Activity hub = openHub();
        String service = MyApplication.getInstance().mServiceInfo;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Host.tap(service);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0001", dial.getDataString());

        Host.tap("更多");
        Host.tap("帮助中心");
        WebView page = (WebView) hub.findViewById(Res.id(hub, "wv_web_view"));
        assertEquals("http://help.example/content/sdkhelp/", shadowOf(page).getLastLoadedUrl());
    }
}

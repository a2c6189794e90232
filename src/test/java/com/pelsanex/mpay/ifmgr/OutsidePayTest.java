package com.pelsanex.mpay.ifmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belmeza.pigotd.Host;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayOrderHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQuerier;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.AliPayWebViewDialog;
import com.pelsanex.stub.server.Gateway;
import com.unionpay.uppay.PayActivityEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying through the outside payment apps from the hub: UnionPay, Alipay and Tenpay. */
@RunWith(RobolectricTestRunner.class)
public class OutsidePayTest {

    /** The game's pay button, sign-in, the hub past the one-key page and its hint. */
    private static void openHub() {
        Host.startGame();
        Host.tap("支付");
        Host.type("帐号名", "player1");
        Host.tap("确定");
        Host.tap("选择其他支付方式");
        Host.tap("rootView");
    }

    /** Lets the hub's click lock (4 s at most after a pay type is tapped) run out. */
    private static void waitForClickLock() {
        Host.pass(4000);
    }

    /** The PayAccount of the last Order 547. */
    private static int lastOrderPayAccount() {
        int payAccount = -1;
        for (Gateway.Request request : Gateway.requests()) {
            payAccount = request.command == 547 ? request.body.optInt("PayAccount") : payAccount;
        }
        return payAccount;
    }

    private static boolean gameShows(String text) {
        return Host.texts().toString().contains(text);
    }

    @Test
    public void unionPayOpensThePluginWithTheOrderItsCancelBringsTheHubBackAndSuccessGives1001() {
        openHub();
        Host.tap("银联支付");
        assertTrue(Host.topActivity() instanceof PayActivityEx);
        assertEquals(25, lastOrderPayAccount());
        assertTrue(Host.texts().contains("订单号：" + PayOrderHelper.lastPayTransId));
        Host.tap("取消");
        assertTrue(Host.topActivity() instanceof PayManagerActivity);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertEquals(PayOrderHelper.lastPayTransId, PayResultQuerier.unfinishedPayTransId);

        waitForClickLock();
        PayActivityEx.setPaySucceeds(true);
        Host.tap("银联支付");
        Host.tap("支付");
        PayActivityEx.setPaySucceeds(false);
        assertTrue(Host.texts().toString(), gameShows("支付结果: 1001\n签名有效"));
    }

    @Test
    public void tenpayAbsentAsksForItsInstallAndAlipayAsType24EndsAtItsCallbackUrl() {
        openHub();
        Host.tap("财付通");
        assertEquals("请先安装财付通服务", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, lastOrderPayAccount());

        waitForClickLock();
        Host.tap("支付宝");
        assertEquals(24, lastOrderPayAccount());
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof AliPayWebViewDialog && page.isShowing());
        ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
        WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.paycallback.example/?ok");
        Host.settle();
        assertFalse(page.isShowing());
        assertTrue(Host.texts().toString(), gameShows("支付结果: 1001\n签名有效"));
    }

    @Test
    public void aVolumeKeyOnTheAlipayPageNeitherCancelsNorClosesIt() {
        openHub();
        Host.tap("支付宝");
        Dialog page = ShadowDialog.getLatestDialog();
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Host.settle();
        assertTrue(page.isShowing());
        assertFalse(PayOrderHelper.lastPayTransId.equals(PayResultQuerier.unfinishedPayTransId));
    }
}

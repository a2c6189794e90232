package com.pelsanex.mpay.ifmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.belmeza.pigotd.Host;
import com.pelsanex.mpay.tools.PayRequest;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.stub.server.Gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A payment from SDKApi.startPay through the cashier hub, and paying from the balance. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static final String APP_KEY = "7c1e94a05b3d28f6e0a9c4d1";

    private final List<String> mResults = new ArrayList<String>();
    private String mOrder;

    /** The game's pay call for ware 1 (or ware 2, a buy-out), signed with the app's key. */
    private void pay(Activity game, int ware, boolean withPrice) {
        pay(game, ware, withPrice, "order", null);
    }

    private void pay(Activity game, int ware, boolean withPrice, String orderPrefix, String privateInfo) {
        mOrder = orderPrefix + System.nanoTime();
        PayRequest request = new PayRequest();
        request.addParam("appid", "10001");
        request.addParam("waresid", ware);
        request.addParam("exorderno", mOrder);
        if (withPrice) {
            request.addParam("price", ware == 1 ? 600 : 1200);
        }
        request.addParam("quantity", 1);
        if (privateInfo != null) {
            request.addParam("cpprivateinfo", privateInfo);
        }
        SDKApi.startPay(game, request.genSignedUrlParamString(APP_KEY), new IPayResultCallback() {
            public void onPayResult(int resultCode, String signValue, String resultInfo) {
                mResults.add(resultCode + "|" + resultInfo + "|"
                        + PayRequest.isLegalSign(signValue, resultInfo, APP_KEY));
            }
        });
        Host.settle();
    }

    /** Signs in, then leaves the one-key page (bound cards or balance) for the hub and its first-run hint. */
    private void signInAndOpenHub() {
        Host.type("帐号名", "alice");
        Host.tap("确定");
        Host.tap("选择其他支付方式");
        Host.tap("rootView");
    }

    private int count(int command) {
        int n = 0;
        for (Gateway.Request request : Gateway.requests()) {
            n += request.command == command ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theHubShowsTheWareAndOfferedTypesBackThenExitGives1003AndASecondPaySkipsInit() {
        Activity game = Host.startGame();
        pay(game, 1, true);
        signInAndOpenHub();
        List<String> texts = Host.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("首次购买金币额外赠送 20%。", "6.00",
                "一袋金币", "应用豆", "余额：0", "400-000-0001", "版本：2.3.1")));
        List<Integer> types = new ArrayList<Integer>();
        ViewGroup list = (ViewGroup) Host.topActivity().findViewById(
                game.getResources().getIdentifier("v_pay_type_list", "id", game.getPackageName()));
        for (int row = 0; row < list.getChildCount(); row++) {
            if (list.getChildAt(row) instanceof ViewGroup) {
                ViewGroup cells = (ViewGroup) list.getChildAt(row);
                for (int i = 0; i < cells.getChildCount(); i++) {
                    if (cells.getChildAt(i).getTag() instanceof PaytypeSchema) {
                        types.add(((PaytypeSchema) cells.getChildAt(i).getTag()).PayAccount);
                    }
                }
            }
        }
        assertEquals(Arrays.asList(7, 17, 18, 25, 1, 9, 2, 8), types);
        Host.tap("更多");
        assertTrue(Host.texts().containsAll(Arrays.asList("银行卡管理", "帮助中心")));
        Host.tap("tras_view");

        Host.topActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.settle();
        assertTrue(Host.texts().contains("确定要退出支付吗？"));
        Host.tap("确定");
        assertEquals(Arrays.asList("1003|10001&1&" + mOrder + "|true"), mResults);

        // The keys of Init and the stored sign-in are kept: the second payment goes straight to pricing.
        pay(game, 1, true);
        assertEquals(1, count(769));
        assertEquals(2, count(258));
        assertFalse(Host.texts().contains("帐号名"));
    }

    @Test
    public void aPayWithoutPriceGives1002() {
        Activity game = Host.startGame();
        pay(game, 1, false);
        assertEquals(1, mResults.size());
        assertTrue(mResults.get(0).startsWith("1002|10001&1&" + mOrder + "|"));
        assertEquals(0, count(258));
    }

    @Test
    public void unpaidBalanceShowsTheLackingDialogWhichOffersTopUp() {
        Activity game = Host.startGame();
        pay(game, 1, true);
        signInAndOpenHub();
        Host.tap("应用豆");
        assertTrue(Host.texts().contains("V币余额不足，请先充值"));
        Host.tap("确定");
        assertTrue(Host.texts().contains("请选择充值方式"));
        assertTrue(mResults.isEmpty());
    }

    @Test
    public void paidBalancePaysFromTheHubWith1001AndABoughtOutWareThenGivesTheTip() {
        Activity game = Host.startGame();
        Gateway.setBalance(2000);
        pay(game, 2, true);
        signInAndOpenHub();
        Host.tap("应用豆");
        assertEquals(1, count(513));
        assertEquals(Arrays.asList("1001|10001&2&" + mOrder + "|true"), mResults);

        // Ware 2 is a buy-out: pricing now gives no TransID, so the "already bought" tip and 1001.
        mResults.clear();
        pay(game, 2, true);
        assertTrue(Host.texts().toString(), Host.texts().contains("您已经买断该业务，本次消费无需再支付！"));
        Host.tap("确定");
        assertEquals(Arrays.asList("1001|10001&2&" + mOrder + "|true"), mResults);
    }

    @Test
    public void aPaidOrderWithAChineseOrderNumberGives1001WithALegalSign() {
        Activity game = Host.startGame();
        Gateway.setBalance(2000);
        pay(game, 1, true, "订单", null);
        signInAndOpenHub();
        Host.tap("应用豆");
        assertEquals(Arrays.asList("1001|10001&1&" + mOrder + "|true"), mResults);
    }

    @Test
    public void privateInfoWithAnAmpersandEqualsSignAndSpaceReachesPricingWhole() {
        Activity game = Host.startGame();
        pay(game, 1, true, "order", "level=3&vip 1");
        signInAndOpenHub();
        assertTrue(Host.texts().contains("一袋金币"));
        for (Gateway.Request request : Gateway.requests()) {
            if (request.command == 258) {
                assertEquals("level=3&vip 1", request.body.optString("CpPrivate"));
            }
        }
    }
}

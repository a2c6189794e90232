package com.pelsanex.mpay.ifmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.belmeza.pigotd.Host;
import com.pelsanex.mpay.tools.PayRequest;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.stub.server.Gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Paying with a prepaid card from the hub, and topping up the balance. */
@RunWith(RobolectricTestRunner.class)
public class CardAndTopUpTest {

    private static final String APP_KEY = "7c1e94a05b3d28f6e0a9c4d1";

    private final List<String> mResults = new ArrayList<String>();
    private String mOrder;

    /** The game pays for ware 1 (6.00) or 2 (12.00); the player signs in and leaves the one-key page for the hub. */
    private void payFromTheHub(int ware) {
        Activity game = Host.startGame();
        mOrder = "order" + System.nanoTime();
        PayRequest request = new PayRequest();
        request.addParam("appid", "10001");
        request.addParam("waresid", ware);
        request.addParam("exorderno", mOrder);
        request.addParam("price", ware == 1 ? 600 : 1200);
        request.addParam("quantity", 1);
        SDKApi.startPay(game, request.genSignedUrlParamString(APP_KEY), new IPayResultCallback() {
            public void onPayResult(int resultCode, String signValue, String resultInfo) {
                mResults.add(resultCode + "|" + resultInfo + "|"
                        + PayRequest.isLegalSign(signValue, resultInfo, APP_KEY));
            }
        });
        Host.settle();
        Host.type("帐号名", "alice");
        Host.tap("确定");
        Host.tap("选择其他支付方式");
        Host.tap("rootView");
    }

    private static List<Gateway.Request> requests(int command) {
        List<Gateway.Request> found = new ArrayList<Gateway.Request>();
        for (Gateway.Request request : Gateway.requests()) {
            if (request.command == command) {
                found.add(request);
            }
        }
        return found;
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhoneCardGoesToCardPayEncryptedIsPolledTheConfiguredTimesThenPaidGives1001() {
        payFromTheHub(1);
        Host.tap("手机充值卡");
        Host.type("pay_no", "1234567890");
        Host.type("pay_pass", "654321");
        Host.tap("确认提交");
        List<Gateway.Request> cardPays = requests(533);
        assertEquals(1, cardPays.size());
        String cardPwd = cardPays.get(0).body.optString("CardPwd");
        assertNotEquals("654321", cardPwd);
        assertEquals("654321", DesProxy.desDecrypt(cardPwd, MyApplication.getInstance().RANDOM_KEY));
        assertEquals(Arrays.asList(2, 1000, 600), Arrays.asList(cardPays.get(0).body.optInt("PayAccount"),
                cardPays.get(0).body.optInt("Denomination"), cardPays.get(0).body.optInt("Fee")));

        // Unpaid: QueryResult is asked once, then again each period, as often as the config says.
        PrefsHelper config = new PrefsHelper(Host.topActivity());
        int period = Integer.parseInt(config.getString("query_pertime_period", "5"));
        int times = Integer.parseInt(config.getString("query_max_times", "3"));
        Host.pass((times + 1) * period * 1000L);
        assertEquals(1 + times, requests(520).size());
        assertTrue(Host.texts().contains("暂未查询到支付结果，是否继续查询？"));
        assertTrue(mResults.isEmpty());

        Gateway.setOrderStatus(1);
        Host.tap("确定");
        assertEquals(Arrays.asList("1001|10001&1&" + mOrder + "|true"), mResults);
    }

    @Test
    public void theChargeHubListsTheChannelsAndAPaidSmsTopUpSendsTheServersSmsAndRaisesTheBalance() {
        payFromTheHub(1);
        Host.tap("img_v_charge");
        assertTrue(Host.texts().containsAll(Arrays.asList("请选择充值方式", "储蓄卡", "信用卡", "钱包余额", "100.0元",
                "银联", "支付宝", "财付通", "手机充值卡", "游戏点卡", "短信充值")));

        Host.tap("短信充值");
        assertTrue(Host.texts().containsAll(Arrays.asList("1元", "预计获得9V币")));
        Gateway.setOrderStatus(1);
        Host.tap("确认提交");
        assertEquals(19, requests(547).get(0).body.optInt("PayAccount"));
        assertEquals(90, requests(547).get(0).body.optInt("Fee"));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("1065800810", sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().matches("ZF C\\w{16}"));
        assertTrue(Host.texts().contains("余额：9"));
    }

    @Test
    public void anotherSmsValueAfterAnUnpaidAttemptPlacesItsOwnOrder() {
        payFromTheHub(1);
        Host.tap("img_v_charge");
        Host.tap("短信充值");
        Host.tap("1元");
        Host.tap("5元");
        Host.tap("确认提交");
        String firstSms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        Host.pass(30 * 1000L);
        Host.tap("取消");
        Host.tap("5元");
        Host.tap("2元");
        Host.tap("确认提交");
        List<Integer> fees = new ArrayList<Integer>();
        for (Gateway.Request order : requests(547)) {
            fees.add(order.body.optInt("Fee"));
        }
        assertEquals(Arrays.asList(450, 180), fees);
        assertNotEquals(firstSms, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void submittingAnSmsTopUpOnASimOfNoListedOperatorPlacesNoOrder() {
        payFromTheHub(1);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("310260123456789");
        Host.tap("img_v_charge");
        Host.tap("短信充值");
        Host.tap("确认提交");
        assertEquals(0, requests(547).size());
    }

    @Test
    public void cardAndTopUpPagesRefuseEmptyAndOutOfRangeValuesAndCardsBelowThePrice() {
        payFromTheHub(2);
        Host.tap("手机充值卡");
        Host.tap("20元"); // 10 yuan cards can't cover 12.00
        assertEquals(Arrays.asList("选择面值", "20", "30", "50", "100", "300", "500"), Host.texts());
        Host.tap("20");
        Host.tap("确认提交");
        assertEquals("请输入卡号", toast());
        Host.type("pay_no", "1234567890");
        Host.tap("确认提交");
        assertEquals("请输入卡密码", toast());

        Host.tap("title_back");
        Host.tap("游戏点卡");
        Host.tap("确认提交");
        assertEquals("请输入点卡面值", toast());
        Host.type("game_card_value", "0");
        Host.tap("确认提交");
        assertEquals("请输入1至99999的整数面值", toast());
        assertEquals(0, requests(533).size());

        Host.tap("img_v_charge");
        Host.tap("储蓄卡");
        Host.tap("确认提交");
        assertEquals("请选择或输入1至99999元的金额", toast());
        assertTrue(mResults.isEmpty());
    }
}

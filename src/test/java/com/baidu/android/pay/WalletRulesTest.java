package com.baidu.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.JsonUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.ebpay.EbPayResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The wallet's rules the screens rest on: input checks, the cashdesk reply, the result string. */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {

    @Test
    public void validatorsAcceptWellFormedInputAndRefuseTheRest() {
        assertTrue(CheckUtils.isBandCardAvailable("6222020200112233445"));
        assertTrue(CheckUtils.isBandCardAvailable("4392250012345"));
        assertFalse(CheckUtils.isBandCardAvailable("439225001234"));
        assertFalse(CheckUtils.isBandCardAvailable("62220202001122334455"));
        assertFalse(CheckUtils.isBandCardAvailable("6222 0202 0011 2233"));

        assertTrue(CheckUtils.isIDcardAvailable("110105199003078510"));
        assertTrue(CheckUtils.isIDcardAvailable("11010519491231002x"));
        assertTrue(CheckUtils.isIDcardAvailable("110105900307851"));
        assertFalse(CheckUtils.isIDcardAvailable("110105199003078511"));
        assertFalse(CheckUtils.isIDcardAvailable("110105194912310021"));
        assertFalse(CheckUtils.isIDcardAvailable("11010519900307851"));
        assertFalse(CheckUtils.isIDcardAvailable(null));

        assertTrue(CheckUtils.isMobileAvailable("13800138000"));
        assertFalse(CheckUtils.isMobileAvailable("23800138000"));
        assertFalse(CheckUtils.isMobileAvailable("1380013800"));

        assertTrue(CheckUtils.isPayPasswordAvailable("135790"));
        assertFalse(CheckUtils.isPayPasswordAvailable("13579"));
        assertFalse(CheckUtils.isPayPasswordAvailable("135 790"));
        assertFalse(CheckUtils.isPayPasswordAvailable("123456789012345678901"));
    }

    @Test
    public void cashdeskReplyFillsTheNestedModel() throws Exception {
        String reply = "{\"ret\":0,\"msg\":\"OK\",\"version\":\"9f2c\",\"content\":{"
                + "\"pay\":{\"balance\":{\"balance_amount\":\"10000\",\"balance_pay_status\":\"1\"},"
                + "\"easypay\":{\"bind_card_arr\":["
                + "{\"card_type\":1,\"account_no\":\"4392250012345678\",\"bank_name\":\"招商银行\","
                + "\"bank_url\":\"http://127.0.0.1/logo/CMB.png\",\"mobile\":\"13800138000\",\"true_name\":\"张三\"},"
                + "{\"card_type\":2,\"account_no\":\"6222020200112233445\",\"bank_name\":\"中国工商银行\","
                + "\"bank_url\":\"http://127.0.0.1/logo/ICBC.png\",\"mobile\":\"13800138000\",\"true_name\":\"张三\"}]},"
                + "\"nobanksms\":{\"display\":[{\"ctype\":6001,\"amount\":[{\"a\":100,\"c\":10},{\"a\":200,\"c\":20}]},"
                + "{\"ctype\":6003,\"amount\":[{\"a\":500,\"c\":50}]}]}},"
                + "\"user\":{\"is_login\":\"1\",\"is_repaired\":1,\"is_semi_account\":0,\"no_password_pay_status\":0,"
                + "\"no_password_pay_amount\":\"0\",\"display_name\":\"stub_player\",\"true_name\":\"张三\","
                + "\"certificate_type\":1,\"certificate_code\":\"110105199003078510\"}}}";

        CashdeskResponse r = JsonUtil.fromJson(reply, CashdeskResponse.class);

        assertEquals(0, r.ret);
        assertEquals("9f2c", r.version);
        CashdeskResponse.User user = r.content.user;
        assertEquals("1", user.is_login);
        assertEquals(1, user.is_repaired);
        assertEquals("stub_player", user.display_name);
        assertEquals("110105199003078510", user.certificate_code);
        CashdeskResponse.Pay pay = r.content.pay;
        assertEquals("10000", pay.balance.balance_amount);
        assertEquals("1", pay.balance.balance_pay_status);
        assertEquals(2, pay.easypay.bind_card_arr.length);
        assertEquals(2, pay.easypay.bind_card_arr[1].card_type);
        assertEquals("6222020200112233445", pay.easypay.bind_card_arr[1].account_no);
        assertEquals("中国工商银行", pay.easypay.bind_card_arr[1].bank_name);
        CashdeskResponse.NoBankMode.Operator[] operators = pay.nobanksms.display;
        assertEquals(2, operators.length);
        assertEquals(6003, operators[1].ctype);
        assertEquals(200, operators[0].amount[1].a);
        assertEquals(20, operators[0].amount[1].c);
    }

    /** A reply model whose cards are a typed list rather than an array. */
    public static class CardList {
        public List<CashdeskResponse.BondCard> cards;
    }

    @Test
    public void aTypedListFieldIsFilledWithItsItems() throws Exception {
        CardList r = JsonUtil.fromJson("{\"cards\":[{\"card_type\":2,\"bank_name\":\"中国工商银行\"}]}",
                CardList.class);
        assertEquals(1, r.cards.size());
        assertEquals(2, r.cards.get(0).card_type);
        assertEquals("中国工商银行", r.cards.get(0).bank_name);
    }

    /** The state code as PayHandler and PayResultHandler cut it out. */
    private static String cutCode(String res) {
        return res.substring(res.indexOf("statecode=") + "statecode={".length(), res.indexOf("};order_no="));
    }

    @Test
    public void payResultStringCarriesCodeOrderAndNotify() {
        PayStateContent paid = new PayStateContent();
        paid.order_no = "ORD20240001";
        paid.notify = "pay_result=1";
        String res = PayStateManager.getPayResult(0, paid);
        assertEquals("0", cutCode(res));
        assertTrue(res.contains("order_no={ORD20240001}"));
        assertEquals(EbPayResultParser.STATE_PAID, EbPayResultParser.getPayState(res));

        paid.notify = null;
        res = PayStateManager.getPayResult(0, paid);
        assertEquals(EbPayResultParser.STATE_PENDING, EbPayResultParser.getPayState(res));

        // The launch failure (no content) and a code outside 0..3 keep the same shape.
        assertEquals("3", cutCode(PayStateManager.getPayResult(3, null)));
        res = PayStateManager.getPayResult(9632, null);
        assertEquals("9632", cutCode(res));
        assertEquals(EbPayResultParser.STATE_FAILED, EbPayResultParser.getPayState(res));
    }
}

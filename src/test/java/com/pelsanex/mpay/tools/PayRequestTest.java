package com.pelsanex.mpay.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The merchant helper builds the signed paramUrl and checks a result signature. */
@RunWith(RobolectricTestRunner.class)
public class PayRequestTest {

    private static final String KEY = "merchantkey";

    @Test
    public void paramUrlCarriesTheSignOfItsOrderParameters() {
        PayRequest request = new PayRequest();
        request.addParam("appid", "10001");
        request.addParam("waresid", 1);
        request.addParam("exorderno", "order-1");
        request.addParam("price", 100);
        request.addParam("cpprivateinfo", "note");

        String url = request.genSignedUrlParamString(KEY);

        String sign = PayRequest.MD5("1noteorder-1100" + "1" + "10001" + KEY);
        assertEquals("appid=10001&cpprivateinfo=note&exorderno=order-1&price=100&quantity=1&waresid=1&signvalue="
                + sign, url);
    }

    @Test
    public void paramUrlIsRefusedForABadOrderNumberOrNoKey() {
        PayRequest request = new PayRequest();
        request.addParam("exorderno", "a=b");
        assertNull(request.genSignedUrlParamString(KEY));
        request.addParam("exorderno", "");
        assertNull(request.genSignedUrlParamString(KEY));
        request.addParam("exorderno", "order-1");
        assertNull(request.genSignedUrlParamString(""));
    }

    @Test
    public void resultSignIsAcceptedOnlyUnchangedAndWithTheKey() {
        String resultInfo = "10001&1&order-1";
        String sign = PayRequest.MD5(KEY + resultInfo + KEY);
        assertTrue(PayRequest.isLegalSign(sign, resultInfo, KEY));
        assertFalse(PayRequest.isLegalSign(sign, "10001&1&order-2", KEY));
        assertFalse(PayRequest.isLegalSign(sign, resultInfo, "otherkey"));
        assertFalse(PayRequest.isLegalSign("", resultInfo, KEY));
    }
}

/*
 * Builds a signed URL parameter string for a payment request and checks signed results, using MD5
 * hex digests. Callers add parameters with addParam, then call genSignedUrlParamString with a key;
 * it validates the external order number, signs a fixed-order concatenation of fields plus the
 * key, and emits every parameter followed by signvalue. isLegalSign separately verifies a returned
 * result by hashing key + result + key.
 */
package com.pelsanex.mpay.tools;

import android.net.Uri;
import android.text.TextUtils;

import com.pelsanex.mpay.ifmgr.SDKApi;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PayRequest {

    private static final String TAG_APPID = "appid";
    private static final String TAG_WARESID = "waresid";
    private static final String TAG_EXORDERNO = "exorderno";
    private static final String TAG_PRICE = "price";
    private static final String TAG_QUALITY = "quantity";
    private static final String TAG_SIGNVALUE = "signvalue";
    private static final String TAG_CPPRIVATEINFO = "cpprivateinfo";
    private static final String EQUALS = "=";
    private static final String SEPORATOR = "&";

    /**
     * A TreeMap keeps keys sorted, so URL parameters come out alphabetically (appid,
     * cpprivateinfo, exorderno, ...).
     */
    private Map<String, Object> mParamMap = new TreeMap<String, Object>();
    static final int EXORDER_MAX_LENGTH = 50;
    static final String EXORDERNO_ERRMSG = ("exOrderNo can not longer than "
            + EXORDER_MAX_LENGTH + "!");

    public void addParam(String name, Object param) {
        if (name != null) {
            mParamMap.put(name, param);
        }
    }

    public static String MD5(String content) {
        MessageDigest itemDigest;
        try {
            itemDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e1) {
            e1.printStackTrace();
            return "";
        }
        // Casting each char to byte keeps only its low 8 bits, so text must already be one char
        // per byte, as isLegalSign arranges.
        char[] chars = content.toCharArray();
        byte[] itemBytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            itemBytes[i] = (byte) chars[i];
        }

        byte[] md5Bytes = itemDigest.digest(itemBytes);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking makes bytes unsigned and short values get a leading zero: -1 gives "ff", 5
            // gives "05", so the result is 32 hex chars.
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    public static boolean isLegalSign(String signValue, String resultInfo,
            String vasKey) {
        boolean isLegalSign = false;

        if (TextUtils.isEmpty(vasKey)) {
            SDKApi.e2cp("应用秘钥为空，请检查!!", "");
        } else if (TextUtils.isEmpty(signValue)) {
            SDKApi.e2cp("签名值为空，请检查!!", "");
        } else {
            String signIn = vasKey + resultInfo + vasKey;
            // The result is signed over its UTF-8 bytes, and MD5 takes one byte per char.
            String sign = MD5(new String(signIn.getBytes(Charset.forName("UTF-8")),
                    Charset.forName("ISO-8859-1")));
            isLegalSign = sign.equalsIgnoreCase(signValue);
        }

        return isLegalSign;
    }

    private String buildSignValue(Map<String, Object> params, String vasKey) {
        StringBuilder builder = new StringBuilder();
        // Concatenating with "" turns a missing value into the text "null", which the next check
        // maps back to empty.
        String cpPrivateInfo = params.get(TAG_CPPRIVATEINFO) + "";

        if (TextUtils.isEmpty(cpPrivateInfo)
                || cpPrivateInfo.equalsIgnoreCase("null")) {
            cpPrivateInfo = "";
        }

        // A missing quantity defaults to 1 and is written into the shared map, so it also appears
        // in the URL.
        if (params.get(TAG_QUALITY) == null) {
            params.put(TAG_QUALITY, 1);

        }

        // Fields join with no separators in this fixed order; with waresid 1, exorderno A1, price
        // 100 and quantity 1 the text starts "1A11001". Missing fields other than cpprivateinfo
        // and quantity append "null".
        builder.append(params.get(TAG_WARESID)).append(cpPrivateInfo)
                .append(params.get(TAG_EXORDERNO)).append(params.get(TAG_PRICE))
                .append(params.get(TAG_QUALITY)).append(params.get(TAG_APPID));
        final String signedString = builder.toString();

        SDKApi.e2cp("unsignValue: " + signedString, "");
        // Leading and trailing whitespace is trimmed before the key is appended.
        String signValue = MD5(signedString.trim() + vasKey);

        return signValue;
    }

    public String genSignedUrlParamString(String vasKey) {
        String signedUrlParamsString = null;
        String exOrderNo = (String) mParamMap.get(TAG_EXORDERNO);
        // Each failed check reports through e2cp and leaves the result null.
        if (TextUtils.isEmpty(exOrderNo)) {
            SDKApi.e2cp("外部订单号不能为空", "");
        } else if (exOrderNo.length() > EXORDER_MAX_LENGTH) {
            SDKApi.e2cp("外部订单号长度不能超过50位", "");
        } else if (exOrderNo.contains(EQUALS) || exOrderNo.contains(SEPORATOR)) {
            SDKApi.e2cp("外部订单号不能包含=和&", "");
        } else {
            StringBuilder builder = new StringBuilder();

            if (TextUtils.isEmpty(vasKey)) {
                SDKApi.e2cp("商品私钥为空，请检查!!", "");
            } else {
                String signValue = buildSignValue(mParamMap, vasKey);
                Set<String> keySet = mParamMap.keySet();
                for (String key : keySet) {
                    // Each value is percent-encoded (UTF-8), so an '&', '=' or space in it stays
                    // in its own value; the sign covers the values as given.
                    builder.append(key).append(EQUALS)
                            .append(Uri.encode(mParamMap.get(key) + "")).append(SEPORATOR);
                }
                // The sign goes last, after the trailing "&" left by the loop.
                builder.append(TAG_SIGNVALUE).append(EQUALS)
                        .append(signValue);

                signedUrlParamsString = builder.toString();
            }
        }

        return signedUrlParamsString;
    }
}

package com.baidu.android.pay.util.codec;

public final class Base64 {

    private Base64() {}

    /**
     * Decodes standard Base64 text; throws IllegalArgumentException on bad input.
     */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}

/*
 * Java front end to the native library usedes, which the static initializer loads before any
 * method here can run, plus a pure-Java MD5 hex digest. The DES and RSA wrappers turn a null or
 * empty native result into null and log it, so callers only need a null check. The wrappers for
 * local-key, trance-param and init-message calls return the native result with no check.
 * createClientKeyPair and getKeyRange parse pipe-separated native strings into the immutable
 * KeyPair and KeyRange holders.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class DesProxy {

    /**
     * A compile-time constant, so setting it false lets the compiler drop every error log call in
     * this class.
     */
    public static final boolean LOG_ENABLED = true;

    /**
     * DES 加解密
     */
    private static native String desEcb(String src, int srclen, String pwd);

    private static native String desDec(String src, int srclen, String pwd);

    /**
     * rsa
     */
    private static native String rsaEnc(String src);

    private static native String rsaSign(String src);

    private static native String rsaDeSign(String src);

    private static native String createClientRsa();

    private static native int getInitEncIndex();

    private static native String getLocalKeyRange();

    private static native String SignMsg(String src, String key);

    private static native String DeSignMsg(String src, String key);

    /**
     * A null src throws NullPointerException at src.length() inside the try, so it is caught,
     * logged and returned as null, like any native failure.
     */
    public static String desEncrypt(String src, String pwd) {
        String ret = null;
        try {
            ret = desEcb(src, src.length(), pwd);
        } catch (Exception ex) {
            if (LOG_ENABLED) {
                Logger.error("DesProxy", "doDes()", "encrypt failed!" + ex.toString());
            }
        }
        if (null == ret || "".equals(ret)) {
            return null;
        } else {
            return ret;
        }
    }


    /**
     * Unlike desEncrypt nothing is caught here, so a null src throws to the caller. A non-empty
     * result is trimmed; a null or empty one is logged together with the input and returned as
     * null.
     */
    public static String desDecrypt(String src, String pwd) {
        String res = desDec(src, src.length(), pwd);
        if (null != res && !"".equals(res)) {
            res = res.trim();
        } else {
            if (LOG_ENABLED) {
                Logger.error("DesProxy", "doDec()", "decrypt failed!, in = " + src);
            }
            res = null;
        }
        return res;
    }


    public static String rsaEncrypt(String src, String publicKey, String moduleKey) {
        String ret = rsaEnc(src);
        if (null == ret || "".equals(ret)) {
            if (LOG_ENABLED) {
                Logger.error("DesProxy", "doRsaEnc()", "rsa Encypt failed!");
            }
            ret = null;
        }
        return ret;
    }

    /**
     * Calls the same native SignBegMsg as signBeginMsg, but an empty result becomes null and is
     * logged.
     */
    public static String rsaSign2(String src, String privateKey, String moduleKey) {
        String res = null;
        res = SignBegMsg(src, privateKey, moduleKey);
        if ((null == res) || ("".equals(res))) {
            if (LOG_ENABLED) {
                Logger.error("DesProxy", "doRsaSign()", "rsa sign failed!");
            }
            res = null;
        }
        return res;
    }

    /**
     * Counterpart of verifyBeginMsg through the native DecSignBegMsg, with the same empty-to-null
     * handling.
     */
    public static String rsaVerify(String src, String publicKey, String moduleKey) {
        String res = null;
        res = DecSignBegMsg(src, publicKey, moduleKey);
        if ((null == res) || ("".equals(res))) {
            if (LOG_ENABLED) {
                Logger.error("DesProxy", "doRsaDeSign()", "rsa design failed!");
            }
            res = null;
        }
        return res;
    }

    /**
     * Returns 32 lowercase hex characters, two per MD5 digest byte of the UTF-8 text. Only
     * UnsupportedEncodingException is caught around getBytes, so a null res throws
     * NullPointerException to the caller.
     */
    public final static String md5Hex(String res) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        byte[] strTemp = null;
        try {
            strTemp = res.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (LOG_ENABLED) {
                Logger.error("DesProxy", "md5Digest()", "MD5 digest Error!");
            }
            return null;
        }
        MessageDigest mdTemp = null;
        byte[] md = null;
        try {
            mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            md = mdTemp.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int before the shift, and the mask keeps only the
                // high nibble. For example, byte 0xA7 (-89) gives index 10, which is 'a', and 0xA7
                // & 0xf gives 7, so the pair prints "a7".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);

        } catch (Exception e1) {
            if (LOG_ENABLED) {
                Logger.error("DesProxy", "md5Digest()", "MD5 digest Error!");
            }
            return null;
        }
    }

    /**
     * The native string must split into exactly three parts, taken in order as private key, public
     * key and modulus. Any other count, or a null or empty string, gives null.
     */
    public static KeyPair createClientKeyPair() {
        KeyPair kp = null;
        String res = createClientRsa();
        if ((null == res) || ("".equals(res))) {
            return null;
        }
        // The pipe is escaped because split takes a regular expression, where a bare | would match
        // the empty string.
        String[] strarray = res.split("\\|");
        if ((null != strarray) && (strarray.length == 3)) {
            kp = new KeyPair(strarray[0], strarray[1], strarray[2]);
        }
        return kp;
    }

    /**
     * With exactly two parts a KeyRange is always built, even when parsing fails. For example,
     * "3|x" gives min 3 and max -1, and "x|7" gives -1 for both because parsing stops at the first
     * failure.
     */
    public static KeyRange getKeyRange() {
        KeyRange kr = null;
        String res = getLocalKeyRange();
        int min = -1;
        int max = -1;
        if ((null == res) || ("".equals(res))) {
            return null;
        }
        String[] strarray = res.split("\\|");
        if ((null != strarray) && (strarray.length == 2)) {
            try {
                min = Integer.parseInt(strarray[0]);
                max = Integer.parseInt(strarray[1]);
            } catch (NumberFormatException la) {
            }
            kr = new KeyRange(min, max);
        }
        return kr;
    }

    public static int getEncIndex() {
        return getInitEncIndex();
    }

    /**
     * This wrapper and those below pass the native result straight through, with no null or empty
     * check and no logging.
     */
    public static String encryptTranceParam(String src, String publickey) {
        return EncTranceParam(src, publickey);
    }

    public static String decryptTranceParam(String src, String privatekey) {
        return DecTranceParam(src, privatekey);
    }


    public static String encryptLocParam(String src, int idx) {
        return EncLocParam(src, idx);
    }

    public static String decryptLocParam(String src, int idx) {
        return DecLocParam(src, idx);
    }

    public static int initKey() {
        return InitKey();
    }

    public static String signBeginMsg(String src, String privatekey, String modulkey) {
        return SignBegMsg(src, privatekey, modulkey);
    }

    public static String verifyBeginMsg(String src, String publickey, String modulkey) {
        return DecSignBegMsg(src, publickey, modulkey);
    }

    public static String signInitMsg(String src, int idx) {
        return SignInitMsg(src, idx);
    }

    public static String decryptInitMsg(String src, int idx) {
        return DecInitMsg(src, idx);
    }

    static {
        // If the library cannot be found, class initialisation fails with UnsatisfiedLinkError,
        // and every later use of the class fails too.
        System.loadLibrary("usedes");
    }

    // 加密交易参数
    private static native String EncTranceParam(String src, String key);

    // 解密交易参数
    private static native String DecTranceParam(String src, String privatekey);

    // 使用本地密钥加密
    private static native String EncLocParam(String src, int idx);

    // 使用本地密钥解密
    private static native String DecLocParam(String src, int idx);

    // 密钥初始化
    private static native int InitKey();

    // 签名启动消息
    private static native String SignBegMsg(String src, String key, String modulkey);

    // 校验启动应用消息
    private static native String DecSignBegMsg(String src, String key, String modulkey);

    // 签名初始化消息
    private static native String SignInitMsg(String src, int idx);

    // 解密初始化消息
    private static native String DecInitMsg(String src, int idx);

    /**
     * Filled by createClientKeyPair from the three native parts; its fields cannot change after
     * construction.
     */
    public static class KeyPair {
        private final String modulusKey;

        public String getPrivateKey() {
            return privateKey;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public String getModulusKey() {
            return modulusKey;
        }

        private final String privateKey;
        private final String publicKey;

        public KeyPair(String priKey, String publickey, String modulusKey) {
            this.privateKey = priKey;
            this.publicKey = publickey;
            this.modulusKey = modulusKey;
        }

    }

    /**
     * Bounds that InitKeyTool.isLegalKeySeq treats as inclusive; -1 marks a part that failed to
     * parse.
     */
    public static class KeyRange {
        private final int max;
        private final int min;

        public KeyRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

}

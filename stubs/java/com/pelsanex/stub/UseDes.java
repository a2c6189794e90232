/*
 * Stand-in for the native library "usedes" (libusedes.so), which
 * com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy loads with System.loadLibrary("usedes").
 * The original library can't be had; this class does its work with javax.crypto and BigInteger.
 *
 * Who calls what:
 * - the SDK (client end): every native of DesProxy is a JNI function in stubs/native/usedes.c that
 *   forwards to the static method of the same name and signature here;
 * - the gateway stand-in (server end) calls the same methods directly, so both ends agree:
 *     createClientRsa()                              its own key pair, sent as ServPublicKey/ServModKey
 *     DecInitMsg(bodySign, SignKeySeq)               checks an Init request (== md5Hex(json))
 *     SignInitMsg(md5Hex(body), SignKeySeq)          Body-Sign of the Init reply
 *     DecSignBegMsg(TempKey, servPriv, servMod)      recovers RANDOM_KEY from BegSession
 *     DecSignBegMsg(bodySign, clientPub, clientMod)  checks a BegSession request (== md5Hex(json))
 *     SignBegMsg(md5Hex(body), servPriv, servMod)    Body-Sign of the BegSession reply
 *     desDec(IMSI or CardPwd, len, RANDOM_KEY)       reads the fields the client encrypted
 *     desEcb(AppRespKey, len, RANDOM_KEY)            encrypts the Pricing reply's AppRespKey
 *
 * Encodings (one for all): text in and out is UTF-8; every ciphertext, signature and RSA number is
 * lower-case hex. Surrounding blanks of an input ciphertext are ignored (the client appends " " to
 * Body-Sign). A failure gives "" (DesProxy's wrappers treat "" as failure).
 * - DES: triple DES (DESede/ECB/PKCS5Padding); a text key is its UTF-8 bytes, cut or zero-filled to
 *   24 bytes (RANDOM_KEY has 24 chars). ECB keeps equal input equal, as PrefsHelper's key names need.
 * - RSA: key pairs are "priv|pub|mod" (private exponent, public exponent, modulus); a block is
 *   PKCS#1 v1.5 type 1 padded and raised to the given exponent, so "sign" with one half of a pair is
 *   undone by "recover" with the other.
 * - Init keys: a built-in table of triple-DES keys indexed by SignKeySeq (0..7).
 * - Local keys: a built-in table indexed by the key number InitKey() gives (LOCAL_MIN..LOCAL_MAX).
 */
package com.pelsanex.stub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class UseDes {

    private static final String[] INIT_KEYS = {
            "6b8640aac9e885be0e0fd31c23405a255a4f7bfcdfe0026d",
            "b808d0e20918e55c6ce303fb0f33ecef217e6547c368e6e1",
            "7dec46b2ba8b41c29a2df06a7b49507d99dd2d5c88996650",
            "5541ab6b16279d5eef812d2f26360d0ee676eb34e517872d",
            "c4f80d9f00089b29d216164ba45efceb88a05306c28c6a6d",
            "a30ca322124110fa7ed59953a44d1866052bbbc7b39fcdff",
            "53adc4ae6987112b5f71d8dd5805b3920ed2f2408a5bb971",
            "c37a59d32797e2a03b87073e7bf29af357d4ea132b9596bf",
    };

    public static final int LOCAL_MIN = 1;
    public static final int LOCAL_MAX = 8;

    private static final String[] LOCAL_KEYS = {
            "a7e27acd2a9bc5dcc0b11d9572183e81d3dc307c25e84463",
            "11d357007e4aa58b09b6e4a9abea0cdfa4dbb3a996209078",
            "fb3fbcb32df52af58f3971ab9a91f16d163ae735c413f9a0",
            "f198326c53cde8636fa487fee4ee14f661595d6c5f667b53",
            "3d95b3128e168aed339f9308fdfa27f74ed2f199af1f885b",
            "560e8f760686a36fc944fe16778dc3d2bb82e846e3142efd",
            "9b5c4109fd487bdbf98bfd50a373fa29ffa79f5b4fd983a2",
            "cea86b351c79b3dec2f6eb2ba1d3749b609a0d0f0662f10a",
    };

    /** The library's own RSA key, used by rsaEnc, rsaSign and rsaDeSign, which take no key. */
    public static final String LIB_MOD = "c5181b1e2a26b304a03bc15ed4fe3f10068217087c4bf756fda68ce0697832227495e7a6"
            + "86c56506f23db7078206519434edeab61a7b4eaaae7bcf991043fd928a5c89464bd1e9fe4c7adfb2419ffe07ac25e60ed8"
            + "7682bc877fa28e0ea665917e0e98840b389494f884b1286af315e8e15dae312b6d94ff598d1850474bc83f";
    public static final String LIB_PUB = "10001";
    public static final String LIB_PRIV = "42210d70388a558456d2d5d5a0b751a769d79a2cd1af97648ba4a71de0a56084e90326f"
            + "f5bb6bd67f03d3ebcf9266f96bf8f9831d37ecded3caff3fe92538daf576cd7c77a10376c66c233d683f6de5fa9b352008"
            + "2c1a40429a0d06e9643caed0c0b323217498d885e1e350b17a460ec786d7cad997700e3844103316223ecb9";

    private static final HexFormat HEX = HexFormat.of();
    private static final SecureRandom RANDOM = new SecureRandom();

    private UseDes() {
    }

    // DES with a text key (srclen is the caller's src.length(); a Java string carries its own)

    public static String desEcb(String src, int srclen, String pwd) {
        return encrypt(src, textKey(pwd));
    }

    public static String desDec(String src, int srclen, String pwd) {
        return decrypt(src, textKey(pwd));
    }

    public static String SignMsg(String src, String key) {
        return encrypt(src, textKey(key));
    }

    public static String DeSignMsg(String src, String key) {
        return decrypt(src, textKey(key));
    }

    // RSA

    /** A new 1024-bit key pair as "priv|pub|mod". */
    public static String createClientRsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, RANDOM);
            java.security.KeyPair pair = generator.generateKeyPair();
            RSAPrivateKey priv = (RSAPrivateKey) pair.getPrivate();
            RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
            return priv.getPrivateExponent().toString(16) + "|" + pub.getPublicExponent().toString(16) + "|"
                    + pub.getModulus().toString(16);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    public static String SignBegMsg(String src, String key, String modulkey) {
        return rsaApply(src, key, modulkey);
    }

    public static String DecSignBegMsg(String src, String key, String modulkey) {
        return rsaRecover(src, key, modulkey);
    }

    public static String rsaEnc(String src) {
        return rsaApply(src, LIB_PUB, LIB_MOD);
    }

    public static String rsaSign(String src) {
        return rsaApply(src, LIB_PRIV, LIB_MOD);
    }

    public static String rsaDeSign(String src) {
        return rsaRecover(src, LIB_PUB, LIB_MOD);
    }

    /** key is "exponent|modulus" (hex), e.g. the "pub|mod" end of a key pair. */
    public static String EncTranceParam(String src, String key) {
        String[] parts = key == null ? new String[0] : key.split("\\|");
        return parts.length == 2 ? rsaApply(src, parts[0], parts[1]) : "";
    }

    /** privatekey is "exponent|modulus" (hex), e.g. "priv|mod" of a key pair. */
    public static String DecTranceParam(String src, String privatekey) {
        String[] parts = privatekey == null ? new String[0] : privatekey.split("\\|");
        return parts.length == 2 ? rsaRecover(src, parts[0], parts[1]) : "";
    }

    // built-in init keys

    public static int getInitEncIndex() {
        return RANDOM.nextInt(INIT_KEYS.length);
    }

    public static String SignInitMsg(String src, int idx) {
        return encrypt(src, tableKey(INIT_KEYS, idx));
    }

    public static String DecInitMsg(String src, int idx) {
        return decrypt(src, tableKey(INIT_KEYS, idx));
    }

    // local keys

    public static String getLocalKeyRange() {
        return LOCAL_MIN + "|" + LOCAL_MAX;
    }

    /** Picks the local key number that from now on encrypts the local storage. */
    public static int InitKey() {
        return LOCAL_MIN + RANDOM.nextInt(LOCAL_MAX - LOCAL_MIN + 1);
    }

    public static String EncLocParam(String src, int idx) {
        return encrypt(src, tableKey(LOCAL_KEYS, idx - LOCAL_MIN));
    }

    public static String DecLocParam(String src, int idx) {
        return decrypt(src, tableKey(LOCAL_KEYS, idx - LOCAL_MIN));
    }

    // helpers

    private static byte[] textKey(String pwd) {
        return pwd == null ? null : Arrays.copyOf(pwd.getBytes(StandardCharsets.UTF_8), 24);
    }

    private static byte[] tableKey(String[] table, int idx) {
        return idx >= 0 && idx < table.length ? HEX.parseHex(table[idx]) : null;
    }

    private static String encrypt(String src, byte[] key) {
        if (src == null || key == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return HEX.formatHex(cipher.doFinal(src.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    private static String decrypt(String src, byte[] key) {
        if (src == null || key == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return new String(cipher.doFinal(HEX.parseHex(src.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    /** Pads src (PKCS#1 v1.5, type 1) and raises it to exp modulo mod. */
    private static String rsaApply(String src, String exp, String mod) {
        if (src == null || exp == null || mod == null) {
            return "";
        }
        try {
            BigInteger n = new BigInteger(mod.trim(), 16);
            int k = (n.bitLength() + 7) / 8;
            byte[] msg = src.getBytes(StandardCharsets.UTF_8);
            if (msg.length > k - 11) {
                return "";
            }
            byte[] block = new byte[k];
            block[1] = 1;
            Arrays.fill(block, 2, k - msg.length - 1, (byte) 0xff);
            System.arraycopy(msg, 0, block, k - msg.length, msg.length);
            return new BigInteger(1, block).modPow(new BigInteger(exp.trim(), 16), n).toString(16);
        } catch (ArithmeticException | NumberFormatException e) {
            return "";
        }
    }

    /** Raises src to exp modulo mod and takes the message out of its type 1 padding. */
    private static String rsaRecover(String src, String exp, String mod) {
        if (src == null || exp == null || mod == null) {
            return "";
        }
        try {
            BigInteger n = new BigInteger(mod.trim(), 16);
            BigInteger c = new BigInteger(src.trim(), 16);
            if (c.signum() < 0 || c.compareTo(n) >= 0) {
                return "";
            }
            // the leading zero byte of the block is dropped by toByteArray
            byte[] block = c.modPow(new BigInteger(exp.trim(), 16), n).toByteArray();
            int i = 1;
            while (i < block.length && block[i] == (byte) 0xff) {
                i++;
            }
            if (block[0] != 1 || i < 9 || i >= block.length || block[i] != 0) {
                return "";
            }
            return new String(block, i + 1, block.length - i - 1, StandardCharsets.UTF_8);
        } catch (ArithmeticException | NumberFormatException e) {
            return "";
        }
    }
}

package com.baidu.android.pay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts every secret the wallet sends: card, phone and ID numbers, expiry dates, CVV2, SMS
 * codes, card passwords, the BDUSS and the request cookie. The pay password and the CVV2 typed on
 * SafeKeyboard are kept here, never in a view, and leave only encrypted (getSafeStr).
 * <p>
 * The scheme, for the server that decrypts: a secret is sent as Base64 (standard alphabet, no
 * line breaks) of a random 16-byte IV followed by the AES/CBC/PKCS5Padding ciphertext of its UTF-8
 * bytes. The request names the AES key in its "key" parameter (getpw()): key "1" is the 128-bit
 * key KEY_1_HEX below. An empty or null secret is sent as "".
 */
public class SafePay {

    /** Field type of the pay password. */
    public static final int TYPE_PASSWORD = 1;
    /** Field type of the CVV2. */
    public static final int TYPE_CVV2 = 2;

    private static final char BACKSPACE = 8;

    private static final String KEY_ID = "1";
    private static final String KEY_1_HEX = "d4890f850c135ff428055794174db5c8";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static SafePay sInstance;

    private final SecretKeySpec mKey;
    private final SecureRandom mRandom = new SecureRandom();
    /** What has been typed so far, per field type. */
    private final Map<Integer, StringBuilder> mInputs = new HashMap<Integer, StringBuilder>();

    private SafePay() {
        byte[] key = new byte[KEY_1_HEX.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(KEY_1_HEX.substring(2 * i, 2 * i + 2), 16);
        }
        mKey = new SecretKeySpec(key, "AES");
    }

    public static synchronized SafePay getInstance() {
        if (sInstance == null) {
            sInstance = new SafePay();
        }
        return sInstance;
    }

    /**
     * The secret, encrypted and Base64-encoded; "" for an empty or null secret.
     */
    public String encrypt(String plain) {
        if (plain == null || plain.length() == 0) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            mRandom.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(TRANSFORMATION + " is not available", e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The id of the key that encrypt and getSafeStr use, sent as the request's "key".
     */
    public String getpw() {
        return KEY_ID;
    }

    /**
     * Takes one key typed into the safe field of the given type: backspace (8) removes the last
     * character, any other character is added while the field holds fewer than maxLen.
     *
     * @return how many characters the field holds now
     */
    public synchronized int inputKeyboardChar(int type, char c, int maxLen) {
        StringBuilder input = mInputs.get(type);
        if (input == null) {
            input = new StringBuilder();
            mInputs.put(type, input);
        }
        if (c == BACKSPACE) {
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
            }
        } else if (input.length() < maxLen) {
            input.append(c);
        }
        return input.length();
    }

    /**
     * What was typed into the safe field of the given type (TYPE_PASSWORD or TYPE_CVV2),
     * encrypted as by encrypt.
     */
    public synchronized String getSafeStr(int type) {
        StringBuilder input = mInputs.get(type);
        return encrypt(input == null ? null : input.toString());
    }
}

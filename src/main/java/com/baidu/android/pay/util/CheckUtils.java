package com.baidu.android.pay.util;

import android.text.TextUtils;

import com.baidu.android.pay.cache.exception.CacheException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Checks of what the user types, of a signed order string, and of server errors.
 */
public final class CheckUtils {

    /** The wallet session has ended: the user is no longer signed in. */
    private static final int SERVICE_ERROR_NOT_LOGIN = 5003;

    /** Parameters that every signed order string must carry with a value. */
    private static final String[] ORDER_PARAMS = {
            "sp_no", "order_no", "total_amount", "sign"
    };

    /** Weights of the first 17 digits of an 18-digit ID card number, and its check characters. */
    private static final int[] ID_WEIGHTS = {
            7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2
    };
    private static final String ID_CHECK_CHARS = "10X98765432";

    private CheckUtils() {
    }

    /**
     * True when the signed order string carries sp_no, order_no, total_amount and sign, each
     * with a value.
     */
    public static boolean checkParams(String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            return false;
        }
        Set<String> present = new HashSet<String>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && eq < pair.length() - 1) {
                present.add(pair.substring(0, eq));
            }
        }
        return present.containsAll(Arrays.asList(ORDER_PARAMS));
    }

    /**
     * True for the server errors after which the payment cannot go on, so the screen offers only
     * to leave it.
     */
    public static boolean isShowExitDialog(CacheException e) {
        return e != null && e.getErrorCode() == SERVICE_ERROR_NOT_LOGIN;
    }

    /** A bank card number: 13 to 19 digits. */
    public static boolean isBandCardAvailable(String cardNo) {
        return matches("\\d{13,19}", cardNo);
    }

    /** The CVV2 on the back of a credit card: 3 digits. */
    public static boolean isBandCardEndAvailable(String cvv2) {
        return matches("\\d{3}", cvv2);
    }

    /**
     * A mainland ID card number: 15 digits, or 17 digits and a check digit (0-9 or X) that fits
     * them.
     */
    public static boolean isIDcardAvailable(String idCard) {
        if (matches("\\d{15}", idCard)) {
            return true;
        }
        if (!matches("\\d{17}[0-9Xx]", idCard)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CHARS.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileAvailable(String mobile) {
        return matches("1\\d{10}", mobile);
    }

    /** The card holder's name: 2 to 20 Chinese or Latin letters, with "·" between name parts. */
    public static boolean isUserNameAvailable(String name) {
        return matches("[\\u4e00-\\u9fa5A-Za-z\\u00b7]{2,20}", name);
    }

    /** An SMS verification code: 6 digits. */
    public static boolean isVodeAvailable(String code) {
        return matches("\\d{6}", code);
    }

    /** A pay password: 6 to 20 characters, none of them a space. */
    public static boolean isPayPasswordAvailable(String password) {
        return matches("\\S{6,20}", password);
    }

    private static boolean matches(String regex, String text) {
        return text != null && Pattern.matches(regex, text);
    }
}

/*
 * Stand-in for the passport (SAPI) sign-in SDK's input checks, used by the login screens before
 * they send anything.
 */
package com.baidu.sapi2;

import java.util.regex.Pattern;

public class Utils {
    // A mainland mobile number: 11 digits starting with 1.
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    public static boolean isValid(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean isValidPhone(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isValidEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}

// Stand-in for the Sauron Software "Java Base64" library (it.sauronsoftware.base64), which no
// registry serves: hands on to the JDK's java.util.Base64, with text taken and given as UTF-8.
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

    public static String encode(String s) {
        return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Line breaks and other characters outside the alphabet are skipped. */
    public static String decode(String s) {
        return new String(java.util.Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }
}

/*
 * Reads "key:value" lines from a stream into a static map shared by the whole process. Lookups
 * return an empty string for missing keys. Each line splits at its first colon, so "a:b:c" maps a
 * to "b:c", and later duplicates overwrite earlier ones. On IOException the entries read so far
 * stay and loaded stays false.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class PropertiesLoader {
    private static HashMap<String, String> values = new HashMap<String, String>();
    private static boolean loaded = false;

    public static String getString(String key) {
        String value = (String)values.get(key);
        return value == null ? "" : value;
    }

    public static String getStringById(int id) {
        String value = (String)values.get(String.valueOf(id));
        return value == null ? "" : value;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static void load(InputStream stream) {
        try {
            DataInputStream input = new DataInputStream(stream);

            String line;
            do {
                line = input.readLine();
                if (line != null) {
                    // readLine turns each byte into one char, so re-encoding as ISO-8859-1 gets
                    // back the raw bytes, which are then decoded as UTF-8.
                    line = new String(line.trim().getBytes("ISO-8859-1"), "UTF-8");
                    int index = line.indexOf(":");
                    if (index != -1) {
                        values.put(line.substring(0, index), line.substring(index + 1));
                    }
                }
            } while (line != null);

            loaded = true;
        } catch (IOException e) {
        }
    }
}

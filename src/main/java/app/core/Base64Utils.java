/*
 * Encodes a string's bytes, in the platform default charset, as Base64 with no line breaks.
 */
package app.core;

import android.util.Base64;

public class Base64Utils {

    public static String encode(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }
}

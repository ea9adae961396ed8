// Stand-in for com.android.vending.util.Base64, which no registry here serves; not the original
// class: only decode(byte[]), handed on to the JDK's Base64.
package com.android.vending.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

    /**
     * Decodes Base64 text (line breaks allowed); throws IllegalArgumentException on bad input.
     */
    public static byte[] decode(byte[] source) {
        String text = new String(source, StandardCharsets.US_ASCII).replaceAll("[\r\n]", "");
        return java.util.Base64.getDecoder().decode(text);
    }
}

/*
 * Decodes a Base64 string with Android's default flags and returns the bytes as UTF-8 text. It
 * returns an empty string if decoding yields null.
 */
package com.app.core.util;

import android.util.Base64;

import kotlin.text.Charsets;

public final class Base64Decoder {
    public static final Base64Decoder INSTANCE = new Base64Decoder();

    private Base64Decoder() {
    }

    public static final String decode(String base64) {
        // Malformed input makes Base64.decode throw IllegalArgumentException.
        byte[] decodedByteArray = Base64.decode(base64, Base64.DEFAULT);
        String decoded;
        if (decodedByteArray != null) {
            decoded = new String(decodedByteArray, Charsets.UTF_8);
        } else {
            decoded = "";
        }

        return decoded;
    }

}

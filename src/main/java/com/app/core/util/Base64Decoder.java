package com.app.core.util;

import android.util.Base64;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class Base64Decoder {
    public static final Base64Decoder INSTANCE = new Base64Decoder();

    private Base64Decoder() {
    }

    public static final String decode(String base64) {
        // Malformed input makes Base64.decode throw IllegalArgumentException.
        byte[] decodedByteArray = Base64.decode(base64, Base64.DEFAULT);
        byte[] result;
        if (decodedByteArray != null) {
            result = decodedByteArray;
        } else {
            result = null;
        }

        String decoded;
        if (result != null) {
            byte[] bytes = result;
            Charset charset = Charsets.UTF_8;
            decoded = new String(bytes, charset);
        } else {
            decoded = "";
        }

        return decoded;
    }

}

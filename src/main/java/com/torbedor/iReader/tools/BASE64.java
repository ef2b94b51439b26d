package com.torbedor.iReader.tools;

import android.util.Base64;

public class BASE64 {
    /** The bytes of the Base64 text. */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}

/*
 * Computes the lower-case hex MD5 of a string's UTF-8 bytes.
 */
package com.torbedor.iReader.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /** The MD5 of the text (UTF-8) in lower-case hex. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The & 0xFF turns the signed byte into 0–255, so -1 prints as ff. %02x keeps
                // leading zeros, which gives 32 characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both checked exceptions become unchecked, since every Java platform must support MD5
            // and UTF-8.
            throw new IllegalStateException(e);
        }
    }
}

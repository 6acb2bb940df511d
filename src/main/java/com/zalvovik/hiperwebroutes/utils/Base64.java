package com.zalvovik.hiperwebroutes.utils;

/**
 * Base64 for the image uploads, on top of the platform's encoder.
 */
public class Base64 {

    // One line, no line breaks, as the upload form expects.
    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}

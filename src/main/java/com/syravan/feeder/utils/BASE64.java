package com.syravan.feeder.utils;

import android.util.Base64;

public class BASE64 {

    /**
     * Base64 text of the bytes, without line breaks.
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}

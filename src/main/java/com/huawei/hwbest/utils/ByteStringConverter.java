package com.huawei.hwbest.utils;

import java.io.UnsupportedEncodingException;

/**
 * The backend sends names as byte strings: the UTF-8 bytes of the text as hex digits, two per byte
 * ("e4bda0" is "你"). Text that is no such byte string is returned as it is.
 */
public class ByteStringConverter {
    private ByteStringConverter() {
    }

    public static String convert(String byteString) throws UnsupportedEncodingException {
        if (byteString == null || byteString.isEmpty() || byteString.length() % 2 != 0
                || !byteString.matches("[0-9a-fA-F]+")) {
            return byteString;
        }
        byte[] bytes = new byte[byteString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(byteString.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, "UTF-8");
    }
}

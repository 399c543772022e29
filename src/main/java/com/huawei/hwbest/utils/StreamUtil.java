/*
 * Reads a whole input stream into UTF-8 text; readStream is the same call under another name.
 */
package com.huawei.hwbest.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamUtil {
    private StreamUtil() {
    }

    /**
     * The stream's bytes as UTF-8 text; "" when it cannot be read. The stream stays open.
     */
    public static String readString(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // Copies 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = inputStream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A read error discards any bytes already copied, so partial text is never returned.
            return "";
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String readStream(InputStream inputStream) {
        return readString(inputStream);
    }
}

/*
 * Reads a whole stream into one String. It gathers the bytes in memory and decodes them once at
 * the end, so a UTF-8 character split across two 4 KB reads still decodes correctly.
 */
package cn.veltanix.netmaster.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class Ioutils {

    /**
     * Reads the stream to its end as UTF-8 text. The caller closes the stream.
     */
    public static String read(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Read errors leave as unchecked exceptions, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

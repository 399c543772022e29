package cn.veltanix.netmaster.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/** Starts the stand-in server (stubs/server) once per test JVM, as a child process, and gives its URL. */
public final class StandIn {

    private StandIn() {
    }

    /**
     * Synchronized so two first callers cannot start two servers; the property is set only after
     * the announcing line has been read.
     */
    public static synchronized String url() {
        String url = System.getProperty("standin.url");
        if (url != null) {
            return url;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("standin.classes"),
                "standin.StandInServer", "0").redirectErrorStream(true);
        try {
            Process process = builder.start();
            // Ties the child's life to this JVM, so the server ends when the tests do.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null && !line.startsWith("stand-in server on ")) {
                System.out.println("[stand-in] " + line);
            }
            // Null means the child's output ended before the announcing line, as when the server
            // exits early.
            if (line == null) {
                throw new IllegalStateException("the stand-in server did not start");
            }
            url = line.substring("stand-in server on ".length());
            // Keeps reading after the announcement so the child's writes do not stall on a full
            // pipe; being a daemon, it does not hold the JVM open.
            Thread drain = new Thread(() -> {
                try {
                    for (String l; (l = reader.readLine()) != null; ) {
                        System.out.println("[stand-in] " + l);
                    }
                } catch (IOException ignored) {
                    // the server ended
                }
            });
            drain.setDaemon(true);
            drain.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("standin.url", url);
        return url;
    }
}

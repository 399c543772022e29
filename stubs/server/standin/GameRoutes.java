package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The hwbest engine's game upload (GameManager.uploadGameData through its HttpClient.upload).
 *
 * <p>POST /mobileGame/uploadCollectFile, multipart/form-data: the part "file" (the zipped capture folder) and
 * the fields imei, taskId and fileName. The zip is read: {@code {"code":1,"msg":"received <fileName>: <n> bytes,
 * <m> files for task <taskId>"}}; code 0 when there is no file part or it is no zip with files in it.
 */
final class GameRoutes {

    private GameRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/mobileGame/uploadCollectFile", exchange -> {
            InputStream in = exchange.getRequestBody();
            String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> parts = type.contains("boundary=")
                    ? parts(body, type.substring(type.indexOf("boundary=") + 9)) : new LinkedHashMap<>();
            String file = parts.get("file");
            int files = file == null ? 0 : zipEntries(file.getBytes(StandardCharsets.ISO_8859_1));
            if (files == 0) {
                StandInServer.json(exchange, "{\"code\":0,\"msg\":\"no zip with files in the part 'file'\"}");
                return;
            }
            StandInServer.json(exchange, "{\"code\":1,\"msg\":" + StandInServer.quote("received "
                    + parts.get("fileName") + ": " + file.length() + " bytes, " + files + " files for task "
                    + parts.get("taskId")) + "}");
        });
    }

    /** The parts of a multipart body by name, their bytes as ISO-8859-1 text. */
    private static Map<String, String> parts(String body, String boundary) {
        Map<String, String> parts = new LinkedHashMap<>();
        for (String part : body.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end || !part.endsWith("\r\n")) {
                continue;
            }
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    part.substring(end + 4, part.length() - 2));
        }
        return parts;
    }

    private static int zipEntries(byte[] zip) {
        int count = 0;
        try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
                count += entry.isDirectory() ? 0 : 1;
            }
        } catch (IOException e) {
            return 0;
        }
        return count;
    }
}

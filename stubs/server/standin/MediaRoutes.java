package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * The media the video and web tests load: one video and a few small web pages.
 *
 * <p>GET /media/video.mp4: {@link #VIDEO_BYTES} bytes of type video/mp4, streamed: an MP4 file-type box and a
 * media-data box whose payload is pseudo-random. They are real bytes for the download-speed reading; the
 * payload is no picture (Android's MediaPlayer under Robolectric decodes nothing).
 *
 * <p>GET /web/1.html ... /web/{@link #PAGES}.html: small HTML pages, each with its own title.
 */
final class MediaRoutes {

    static final String VIDEO_PATH = "/media/video.mp4";
    static final int VIDEO_BYTES = 8 * 1024 * 1024;
    static final String[] PAGE_TITLES = {
        "Latency", "Throughput", "Jitter", "Packet loss", "Name lookup", "Wi-Fi roaming"};
    static final String[] PAGE_TEXTS = {
        "Latency is the time a packet takes to reach a server and come back.",
        "Throughput is how many bits a link carries each second, downstream and upstream.",
        "Jitter is how much the latency of successive packets varies.",
        "Packet loss is the share of packets sent that never arrive.",
        "Before a page loads, its host name is turned into an address.",
        "When a phone moves, it may switch from one access point to another of the same network."};
    static final int PAGES = PAGE_TITLES.length;

    private static final byte[] VIDEO = video();

    private MediaRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/media/", MediaRoutes::video);
        server.route("/web/", MediaRoutes::page);
    }

    /** http://host:port as the caller reached this server. */
    static String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
    }

    static String pagePath(int page) {
        return "/web/" + page + ".html";
    }

    private static void video(HttpExchange exchange) throws IOException {
        if (!VIDEO_PATH.equals(exchange.getRequestURI().getPath())) {
            StandInServer.send(exchange, 404, "text/plain", "no such video");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        exchange.sendResponseHeaders(200, VIDEO.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = 0; at < VIDEO.length; at += 64 * 1024) {
                out.write(VIDEO, at, Math.min(64 * 1024, VIDEO.length - at));
            }
        }
    }

    private static void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        for (int page = 1; page <= PAGES; page++) {
            if (pagePath(page).equals(path)) {
                String title = PAGE_TITLES[page - 1];
                StandInServer.send(exchange, 200, "text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                        + "<title>" + title + "</title></head>\n<body><h1>" + title + "</h1>\n<p>"
                        + PAGE_TEXTS[page - 1] + "</p>\n<p><a href=\"" + pagePath(page % PAGES + 1)
                        + "\">Next page</a></p></body></html>\n");
                return;
            }
        }
        StandInServer.send(exchange, 404, "text/plain", "no such page");
    }

    /** An MP4 file-type box, then a media-data box filling the rest with pseudo-random bytes. */
    private static byte[] video() {
        byte[] bytes = new byte[VIDEO_BYTES];
        new Random(4).nextBytes(bytes);
        ByteBuffer header = ByteBuffer.wrap(bytes);
        header.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        header.putInt(VIDEO_BYTES - 24).put("mdat".getBytes(StandardCharsets.US_ASCII));
        return bytes;
    }
}

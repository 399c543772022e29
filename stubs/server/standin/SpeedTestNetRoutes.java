package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The speedtest.net-style servers of the cn engine.
 *
 * <ul>
 * <li>GET /speedtest-servers-static.php: the static server list that SpeedTestStaticServerRepo fetches from its
 * URL_REMOTE_SERVER, one {@code <server url=".." lat=".." lon=".." name=".." country=".." cc=".." sponsor=".."
 * id=".." host=".."/>} a line; each entry's url is this server's /speedtest/upload.php and its host this
 * server's host:port, as the caller reached it. The entries lie at, and 1 and 2 degrees north-east of, the
 * stand-in's own position, in China.
 * <li>GET /speedtest-config.php: {@code <settings><client ip=".." lat=".." lon=".." isp=".." /></settings>}, ip
 * being the requester's address.
 * <li>POST /speedtest/upload.php: reads the whole body and answers {@code size=<bytes read>}.
 * <li>GET /speedtest/random{W}x{H}.jpg: W*H*2 pseudo-random bytes, streamed.
 * </ul>
 *
 * <p>Settings (system properties of the stand-in): {@code standin.lat}, {@code standin.lon} (default 39.9042,
 * 116.4074), {@code standin.isp} (default "Stand-in ISP").
 */
final class SpeedTestNetRoutes {

    private static final Pattern RANDOM_IMAGE = Pattern.compile("/speedtest/random(\\d{1,5})x(\\d{1,5})\\.jpg");
    private static final byte[] NOISE = new byte[64 * 1024];

    static {
        new Random(7).nextBytes(NOISE);
    }

    private SpeedTestNetRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/speedtest-servers-static.php", SpeedTestNetRoutes::servers);
        server.route("/speedtest-config.php", SpeedTestNetRoutes::config);
        server.route("/speedtest/", SpeedTestNetRoutes::transfer);
    }

    private static double lat() {
        return Double.parseDouble(System.getProperty("standin.lat", "39.9042"));
    }

    private static double lon() {
        return Double.parseDouble(System.getProperty("standin.lon", "116.4074"));
    }

    private static String attr(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static void servers(HttpExchange exchange) throws IOException {
        String hostPort = MediaRoutes.baseUrl(exchange).substring("http://".length());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n<servers>\n");
        for (int i = 0; i < 3; i++) {
            xml.append(String.format(Locale.ROOT, "<server url=\"http://%s/speedtest/upload.php\" lat=\"%.4f\""
                            + " lon=\"%.4f\" name=\"Stand-in %d\" country=\"China\" cc=\"CN\" sponsor=\"Stand-in server\""
                            + " id=\"%d\" host=\"%s\" />\n", attr(hostPort), lat() + i, lon() + i, i + 1, i + 1,
                    attr(hostPort)));
        }
        StandInServer.send(exchange, 200, "text/xml", xml.append("</servers>\n</settings>\n").toString());
    }

    private static void config(HttpExchange exchange) throws IOException {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        String isp = System.getProperty("standin.isp", "Stand-in ISP");
        StandInServer.send(exchange, 200, "text/xml", String.format(Locale.ROOT,
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n"
                        + "<client ip=\"%s\" lat=\"%.4f\" lon=\"%.4f\" isp=\"%s\" />\n</settings>\n",
                attr(ip), lat(), lon(), attr(isp)));
    }

    private static void transfer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("/speedtest/upload.php".equals(path)) {
            long read = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    read += n;
                }
            }
            StandInServer.send(exchange, 200, "text/plain", "size=" + read);
            return;
        }
        Matcher image = RANDOM_IMAGE.matcher(path);
        if (!image.matches()) {
            StandInServer.send(exchange, 404, "text/plain", "no such file");
            return;
        }
        long size = 2L * Long.parseLong(image.group(1)) * Long.parseLong(image.group(2));
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, size);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long left = size; left > 0; left -= NOISE.length) {
                out.write(NOISE, 0, (int) Math.min(NOISE.length, left));
            }
        }
    }
}

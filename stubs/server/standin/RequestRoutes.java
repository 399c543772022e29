package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The app's backend as the cn request classes (request.GlobalRequest, SpeedTestRequest,
 * BbumsDownloadListRequest) call it, under /api/:
 * <ul>
 * <li>GET ispInfo: {ip, ispCn, provinceCn, cityCn}, ip being the requester's address, the rest this
 * server's settings.
 * <li>GET downloadUrl: {url}, the app's download page on this server (GET app, a link to a file).
 * <li>GET servers?version=V: {version, servers: [{id, ip, ispPinyin, ispCn, dlurl, upurl, area, partition,
 * name}]}: the legacy test servers (all here), one for each provider and region; the servers are left out
 * when V is the list's version already.
 * <li>POST results (a SpeedTestResult as JSON): keeps it; {avgArea, avgIsp, rate}: the mean download speed of
 * the results kept from its city and from its provider, and the share (%) of the results of its access type
 * that are slower.
 * <li>POST reports, POST failures?type=&amp;msg= (a result as JSON): keeps it; {reports} or {failures}, the
 * number kept.
 * <li>GET downloadList: {urls}, files to download; GET file?size=N: N pseudo-random bytes.
 * <li>PUT or POST upload/...: drains the body; {bytes}.
 * </ul>
 * Settings (system properties of the stand-in): {@code standin.isp} (default "Stand-in ISP"),
 * {@code standin.province} and {@code standin.city} (default "Beijing").
 */
final class RequestRoutes {

    private static final String[][] REGIONS = {{"North", null}, {"East", "Shanghai"}, {"South", "Guangdong"}};
    private static final String OTHER_ISP = "Other ISP";
    private static final long DOWNLOAD_SIZE = 2 * 1024 * 1024;
    private static final byte[] NOISE = new byte[64 * 1024];
    private static final List<Map<String, Object>> RESULTS = new ArrayList<>();
    private static int reports;
    private static int failures;

    static {
        new Random(11).nextBytes(NOISE);
    }

    private RequestRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/api/", RequestRoutes::handle);
    }

    private static String isp() {
        return System.getProperty("standin.isp", "Stand-in ISP");
    }

    private static String province() {
        return System.getProperty("standin.province", "Beijing");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String op = exchange.getRequestURI().getPath().substring("/api/".length());
        String base = MediaRoutes.baseUrl(exchange);
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (op.startsWith("upload/") ? "upload" : op) {
            case "ispInfo":
                answer.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                answer.put("ispCn", isp());
                answer.put("provinceCn", province());
                answer.put("cityCn", System.getProperty("standin.city", "Beijing"));
                break;
            case "downloadUrl":
                answer.put("url", base + "/api/app");
                break;
            case "app":
                StandInServer.send(exchange, 200, "text/html", "<html><body><a href=\"" + base
                        + "/api/file?size=" + DOWNLOAD_SIZE + "\">download</a></body></html>");
                return;
            case "servers":
                List<Object> servers = servers(base);
                String version = Integer.toHexString(Json.write(servers).hashCode());
                answer.put("version", version);
                if (!version.equals(StandInServer.query(exchange).get("version"))) {
                    answer.put("servers", servers);
                }
                break;
            case "results":
                answer = compare(Json.parseObject(StandInServer.body(exchange)));
                break;
            case "reports":
            case "failures":
                Json.parseObject(StandInServer.body(exchange));
                synchronized (RESULTS) {
                    answer.put(op, op.equals("reports") ? ++reports : ++failures);
                }
                break;
            case "downloadList":
                answer.put("urls", List.of(base + "/api/file?size=" + DOWNLOAD_SIZE,
                        base + "/api/file?size=" + 2 * DOWNLOAD_SIZE));
                break;
            case "file":
                download(exchange, Long.parseLong(StandInServer.query(exchange).getOrDefault("size", "0")));
                return;
            case "upload":
                long read = 0;
                byte[] buffer = new byte[64 * 1024];
                try (InputStream in = exchange.getRequestBody()) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        read += n;
                    }
                }
                answer.put("bytes", read);
                break;
            default:
                StandInServer.send(exchange, 404, "text/plain", "no such call: " + op);
                return;
        }
        StandInServer.json(exchange, Json.write(answer));
    }

    /** One server for each provider and region; the stand-in's own region comes first. */
    private static List<Object> servers(String base) {
        List<Object> servers = new ArrayList<>();
        String host = base.substring("http://".length()).replaceFirst(":\\d+$", "");
        for (String isp : new String[] {isp(), OTHER_ISP}) {
            for (String[] region : REGIONS) {
                String area = region[1] == null ? province() : region[1];
                String id = String.valueOf(servers.size() + 1);
                Map<String, Object> server = new LinkedHashMap<>();
                server.put("id", id);
                server.put("ip", host);
                server.put("ispPinyin", isp.toLowerCase().replaceAll("[^a-z]", ""));
                server.put("ispCn", isp);
                server.put("dlurl", base + "/api/file?size=" + DOWNLOAD_SIZE + "&server=" + id);
                server.put("upurl", base + "/api/upload/" + id + "/");
                server.put("area", area);
                server.put("partition", region[0]);
                server.put("name", area + " " + isp);
                servers.add(server);
            }
        }
        return servers;
    }

    private static Map<String, Object> compare(Map<String, Object> result) {
        double speed = number(result.get("speedDown"));
        double area = 0;
        double sameIsp = 0;
        int areaCount = 0;
        int ispCount = 0;
        int sameType = 0;
        int slower = 0;
        synchronized (RESULTS) {
            RESULTS.add(result);
            for (Map<String, Object> r : RESULTS) {
                double s = number(r.get("speedDown"));
                if (String.valueOf(r.get("ispCity")).equals(String.valueOf(result.get("ispCity")))) {
                    area += s;
                    areaCount++;
                }
                if (String.valueOf(r.get("isp")).equals(String.valueOf(result.get("isp")))) {
                    sameIsp += s;
                    ispCount++;
                }
                if (String.valueOf(r.get("accessType")).equals(String.valueOf(result.get("accessType")))) {
                    sameType++;
                    if (s < speed) {
                        slower++;
                    }
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("avgArea", area / areaCount);
        answer.put("avgIsp", sameIsp / ispCount);
        answer.put("rate", Math.round(100.0 * slower / sameType));
        return answer;
    }

    private static double number(Object value) {
        return value instanceof Double ? (Double) value : 0;
    }

    private static void download(HttpExchange exchange, long size) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long left = size; left > 0; left -= NOISE.length) {
                out.write(NOISE, 0, (int) Math.min(NOISE.length, left));
            }
        }
    }
}

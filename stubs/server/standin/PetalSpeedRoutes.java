/*
 * Serves a paged list of twelve speed-test nodes from NODES. Each node's ping, download and upload
 * addresses point back at this server through the request's Host header. A download repeats one 64
 * KiB random block, filled once at class load, until the requested size is sent. An upload drains
 * the body and reports its byte count.
 */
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
 * Routes of the speed-test library (com.huawei.hms.petalspeed, its ServerManagerImpl, PingManager and
 * loaders). The stand-in plays a list of speed-test nodes that all run here:
 * <ul>
 * <li>GET /petalspeed/servers?page=P&amp;size=S: page P (from 1) of the node list, S nodes each, as a JSON
 * array of {id, name, city, operator, pingUrl, downloadUrl, uploadUrl}; [] past the end.</li>
 * <li>GET /petalspeed/servers/{id}: one node, 404 when unknown.</li>
 * <li>GET /petalspeed/ping: 204, the latency probe.</li>
 * <li>GET /petalspeed/download?size=N: N random bytes.</li>
 * <li>POST /petalspeed/upload: drains the body, answers {"bytes": count}.</li>
 * </ul>
 * The addresses in a node are made from the Host the caller used.
 */
public final class PetalSpeedRoutes {

    private static final String[][] NODES = {
        {"Beijing", "China Telecom"}, {"Beijing", "China Unicom"}, {"Beijing", "China Mobile"},
        {"Shanghai", "China Telecom"}, {"Shanghai", "China Unicom"}, {"Shanghai", "China Mobile"},
        {"Guangzhou", "China Telecom"}, {"Guangzhou", "China Unicom"}, {"Guangzhou", "China Mobile"},
        {"Chengdu", "China Telecom"}, {"Chengdu", "China Unicom"}, {"Chengdu", "China Mobile"},
    };

    private static final byte[] PAYLOAD = new byte[64 * 1024];

    static {
        new Random().nextBytes(PAYLOAD);
    }

    private PetalSpeedRoutes() {
    }

    public static void register(StandInServer server) {
        server.route("/petalspeed/servers", PetalSpeedRoutes::servers);
        server.route("/petalspeed/ping", exchange -> StandInServer.send(exchange, 204, "text/plain", ""));
        server.route("/petalspeed/download", PetalSpeedRoutes::download);
        server.route("/petalspeed/upload", PetalSpeedRoutes::upload);
    }

    private static Map<String, Object> node(HttpExchange exchange, int index) {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/petalspeed/";
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("id", String.valueOf(index + 1));
        node.put("name", NODES[index][0] + " " + NODES[index][1] + " #" + (index + 1));
        node.put("city", NODES[index][0]);
        node.put("operator", NODES[index][1]);
        node.put("pingUrl", base + "ping");
        node.put("downloadUrl", base + "download");
        node.put("uploadUrl", base + "upload");
        return node;
    }

    private static void servers(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/petalspeed/servers/")) {
            String id = path.substring("/petalspeed/servers/".length());
            for (int i = 0; i < NODES.length; i++) {
                if (String.valueOf(i + 1).equals(id)) {
                    StandInServer.json(exchange, Json.write(node(exchange, i)));
                    return;
                }
            }
            StandInServer.send(exchange, 404, "text/plain", "no server " + id);
            return;
        }
        Map<String, String> query = StandInServer.query(exchange);
        int page;
        int size;
        try {
            page = Integer.parseInt(query.getOrDefault("page", "1"));
            size = Integer.parseInt(query.getOrDefault("size", "10"));
        } catch (NumberFormatException e) {
            StandInServer.send(exchange, 400, "text/plain", "page and size must be numbers");
            return;
        }
        if (page < 1 || size < 1) {
            StandInServer.send(exchange, 400, "text/plain", "page and size start at 1");
            return;
        }
        List<Object> list = new ArrayList<>();
        long from = (long) (page - 1) * size;
        for (long i = from; i < Math.min(from + size, NODES.length); i++) {
            list.add(node(exchange, (int) i));
        }
        StandInServer.json(exchange, Json.write(list));
    }

    private static void download(HttpExchange exchange) throws IOException {
        long size;
        try {
            size = Long.parseLong(StandInServer.query(exchange).getOrDefault("size", String.valueOf(PAYLOAD.length)));
        } catch (NumberFormatException e) {
            StandInServer.send(exchange, 400, "text/plain", "size must be a number");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long left = size; left > 0; left -= PAYLOAD.length) {
                out.write(PAYLOAD, 0, (int) Math.min(left, PAYLOAD.length));
            }
        }
    }

    private static void upload(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        long count = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = exchange.getRequestBody()) {
            for (int read; (read = in.read(buffer)) != -1; ) {
                count += read;
            }
        }
        StandInServer.json(exchange, "{\"bytes\":" + count + "}");
    }
}

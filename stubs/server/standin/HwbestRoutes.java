package standin;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * The hwbest engine's backend (paths as its HttpClient sends them; every answer {@code {"code":..,"msg":..}}).
 *
 * <p>The key check. GET /moblieAppVersion/checkApkKey?packageName=.. ALWAYS refuses, whatever it
 * is sent: {@code {"code":0,"msg":"..","data":{"result":false}}} in the QuerySdkKeyStatus shape (code 1 would
 * pass). No key is made or accepted here.
 *
 * <p>The lists, from the media this server serves (MediaRoutes); names go as byte strings, the hex digits of
 * their UTF-8 bytes, which the engine's ByteStringConverter reads:
 * <ul>
 * <li>GET /mobileInfo/getVideoList: data = [VideoInfoNew] (this server's video), refreshTime = now,
 * timeInterval = {@link #LIST_INTERVAL_MS}.
 * <li>GET /mobileInfo/getWebList: data = [WebItem] (this server's pages), version = the number of pages.
 * <li>GET /dyVideo/getDyVideo: data = [VideoInfoNew of type "dy"], ratio = how many of each type.
 * <li>GET /mobileInfo/getBssVendorName?bssid=aa:bb:cc:..: data = the vendor block of the address, "OUI AA:BB:CC"
 * (code 0 for no address).
 * <li>POST /wifiInfo/saveWifiBaseInfo, /sdkServer/saveSdkWifiRoam: the body, JSON, is read; msg names what was
 * saved (code 5 for a body that is no JSON object).
 * </ul>
 */
final class HwbestRoutes {

    static final long LIST_INTERVAL_MS = 24L * 3600 * 1000;
    private static final String VIDEO_NAME = "测试视频";
    private static final String VIDEO_SOURCE = "华为视频";

    private HwbestRoutes() {
    }

    /** The byte string of a text: the hex digits of its UTF-8 bytes. */
    static String byteString(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static String video(String base, String type) {
        return "{\"name\":" + StandInServer.quote(byteString(VIDEO_NAME)) + ",\"videoSource\":"
                + StandInServer.quote(byteString(VIDEO_SOURCE)) + ",\"url\":" + StandInServer.quote(base
                + MediaRoutes.VIDEO_PATH) + ",\"format\":\"mp4\",\"type\":" + StandInServer.quote(type)
                + ",\"website\":" + StandInServer.quote(base) + ",\"checked\":false,\"delable\":false}";
    }

    static void register(StandInServer server) {
        server.route("/moblieAppVersion/checkApkKey", exchange -> {
            StandInServer.body(exchange);
            String packageName = StandInServer.query(exchange).getOrDefault("packageName", "");
            StandInServer.json(exchange, "{\"code\":0,\"msg\":" + StandInServer.quote("key check refused for "
                    + packageName + ": this stand-in accepts no key") + ",\"data\":{\"result\":false}}");
        });
        server.route("/mobileInfo/getVideoList", exchange -> StandInServer.json(exchange, "{\"code\":1,\"msg\":\"ok\","
                + "\"refreshTime\":" + System.currentTimeMillis() + ",\"timeInterval\":" + LIST_INTERVAL_MS
                + ",\"data\":[" + video(MediaRoutes.baseUrl(exchange), "video") + "]}"));
        server.route("/mobileInfo/getWebList", exchange -> {
            StringBuilder items = new StringBuilder();
            for (int page = 1; page <= MediaRoutes.PAGES; page++) {
                items.append(page > 1 ? "," : "").append("{\"name\":")
                        .append(StandInServer.quote(byteString(MediaRoutes.PAGE_TITLES[page - 1])))
                        .append(",\"url\":").append(StandInServer.quote(MediaRoutes.baseUrl(exchange)
                        + MediaRoutes.pagePath(page))).append(",\"checked\":false,\"delable\":false}");
            }
            StandInServer.json(exchange, "{\"code\":1,\"msg\":\"ok\",\"version\":\"" + MediaRoutes.PAGES + "\","
                    + "\"refreshTime\":" + System.currentTimeMillis() + ",\"timeInterval\":" + LIST_INTERVAL_MS
                    + ",\"data\":[" + items + "]}");
        });
        server.route("/dyVideo/getDyVideo", exchange -> StandInServer.json(exchange, "{\"code\":1,\"msg\":\"ok\","
                + "\"ratio\":{\"dyVideo\":1,\"ksVideo\":0,\"xgVideo\":0},\"data\":["
                + video(MediaRoutes.baseUrl(exchange), "dy") + "]}"));
        server.route("/mobileInfo/getBssVendorName", exchange -> {
            String bssid = StandInServer.query(exchange).getOrDefault("bssid", "");
            String[] octets = bssid.split(":");
            if (octets.length != 6) {
                StandInServer.json(exchange, "{\"code\":0,\"msg\":\"no bssid\"}");
                return;
            }
            String oui = (octets[0] + ":" + octets[1] + ":" + octets[2]).toUpperCase(Locale.ROOT);
            StandInServer.json(exchange, "{\"code\":1,\"msg\":\"ok\",\"data\":"
                    + StandInServer.quote(byteString("OUI " + oui)) + "}");
        });
        for (String path : new String[]{"/wifiInfo/saveWifiBaseInfo", "/sdkServer/saveSdkWifiRoam"}) {
            server.route(path, exchange -> {
                Map<String, Object> body;
                try {
                    body = Json.parseObject(StandInServer.body(exchange));
                } catch (RuntimeException e) {
                    body = null;
                }
                if (body == null) {
                    StandInServer.json(exchange, "{\"code\":5,\"msg\":\"no JSON object\"}");
                    return;
                }
                StandInServer.json(exchange, "{\"code\":1,\"msg\":" + StandInServer.quote("saved " + body.size()
                        + " fields" + (body.get("bssId") != null ? " of " + body.get("bssId") : "")) + "}");
            });
        }
    }
}

package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app's own backend, as cn net.HttpUtil calls it: every answer is {@code {"code":1,...}} on success, another
 * code (with "msg") on failure.
 *
 * <p>The family test (/speed/..., the caller named by its {@code clientid} header). A family is the devices that
 * joined with the same ssid; each device's bssid tells its access point. A test round starts when a member
 * calls start (at least two members) or resetAndStart; a member that leaves after a round has run ends the
 * family for all (its others hear "reset").
 * <ul>
 * <li>POST saveClient {ssid,bssid,time}: joins; data = the family's size; code 2 when already in one.
 * <li>GET getClient: data = the family's members [{ssid,bssid,clientId}].
 * <li>GET start: starts a round; code 6 when the caller is alone.
 * <li>GET blockageStart (long poll): code 1 once a round the caller has not seen starts; code 4 when none
 * started within {@link #POLL_MS}; code 3 when the family has ended.
 * <li>GET saveProcessResult?type=0|1&data=Mbps: keeps the caller's latest speed of that type (0 down, 1 up);
 * data = the sum of the members' latest speeds of that type in this round.
 * <li>POST saveResult {bssid,clientId,download,upload,delay}: keeps the caller's result; answers once every
 * member has one (or after {@link #RESULT_WAIT_MS}) with data = one row per access point (bssid), then the
 * family's row with an empty bssid (downloads and uploads summed, delays averaged).
 * <li>GET resetBlockageStart (long poll): data "restart" once a new round starts, "reset" when the family has
 * ended; code 4 when neither happened within {@link #POLL_MS}.
 * <li>GET resetAndStart: starts the next round. GET clean: leaves the family.
 * </ul>
 * Codes: 3 not in a family, 4 nothing yet, 5 bad request.
 *
 * <p>The test lists (/speed-4funcs/api/configuration/...): getVideoList, data = this server's video
 * (VideoInfoNew fields); getWebList, data = this server's web pages [{name,url,checked}].
 */
final class BackendRoutes {

    /** Long polls answer before the app's 60 s read timeout. */
    static final long POLL_MS = 50_000;
    /** saveResult waits for the others' results within the app's 30 s timeout. */
    static final long RESULT_WAIT_MS = 25_000;

    private static final Object LOCK = new Object();
    private static final Map<String, Member> MEMBERS = new HashMap<>();
    private static final Map<String, Family> FAMILIES = new HashMap<>();

    private static final class Family {
        final String ssid;
        final List<Member> members = new ArrayList<>();
        int round;
        boolean ended;

        Family(String ssid) {
            this.ssid = ssid;
        }
    }

    private static final class Member {
        final String id;
        final String ssid;
        final String bssid;
        final Family family;
        int seenRound;
        final double[] speeds = new double[2];
        Map<String, Object> result;

        Member(String id, String ssid, String bssid, Family family) {
            this.id = id;
            this.ssid = ssid;
            this.bssid = bssid;
            this.family = family;
            seenRound = family.round;
        }
    }

    private BackendRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/speed/", BackendRoutes::family);
        server.route("/speed-4funcs/api/configuration/", BackendRoutes::lists);
    }

    private static String fail(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + StandInServer.quote(msg) + "}";
    }

    private static String ok(Object data) {
        Map<String, Object> resp = new LinkedHashMap<>();
        resp.put("code", 1);
        if (data != null) {
            resp.put("data", data);
        }
        return Json.write(resp);
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static void family(HttpExchange exchange) throws IOException {
        String op = exchange.getRequestURI().getPath().substring("/speed/".length());
        String id = exchange.getRequestHeaders().getFirst("clientid");
        String body = StandInServer.body(exchange);
        String answer;
        if (id == null || id.isEmpty()) {
            answer = fail(5, "no clientid header");
        } else {
            try {
                synchronized (LOCK) {
                    answer = "saveClient".equals(op) ? join(id, Json.parseObject(body))
                            : act(op, id, body, StandInServer.query(exchange));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                answer = fail(4, "interrupted");
            } catch (RuntimeException e) {
                answer = fail(5, "bad request: " + e);
            }
        }
        if (answer == null) {
            StandInServer.send(exchange, 404, "text/plain", "no such route");
        } else {
            StandInServer.json(exchange, answer);
        }
    }

    private static String join(String id, Map<String, Object> req) {
        Member old = MEMBERS.get(id);
        if (old != null && !old.family.ended) {
            return fail(2, "already in the family test");
        }
        if (old != null) {
            leave(old);
        }
        String ssid = text(req.get("ssid"));
        Family family = FAMILIES.get(ssid);
        if (family == null || family.ended) {
            family = new Family(ssid);
            FAMILIES.put(ssid, family);
        }
        Member member = new Member(id, ssid, text(req.get("bssid")), family);
        family.members.add(member);
        MEMBERS.put(id, member);
        LOCK.notifyAll();
        return ok((double) family.members.size());
    }

    /** One family call of a known member; null for an unknown route. Runs holding LOCK. */
    private static String act(String op, String id, String body, Map<String, String> query)
            throws InterruptedException {
        Member me = MEMBERS.get(id);
        if (me == null) {
            return fail(3, "not in a family test");
        }
        Family family = me.family;
        switch (op) {
            case "getClient": {
                List<Object> list = new ArrayList<>();
                for (Member m : family.members) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("ssid", m.ssid);
                    info.put("bssid", m.bssid);
                    info.put("clientId", m.id);
                    list.add(info);
                }
                return ok(list);
            }
            case "start":
            case "resetAndStart":
                if (family.ended) {
                    return fail(3, "the family test has ended");
                }
                if (family.members.size() < 2) {
                    return fail(6, "only one terminal");
                }
                family.round++;
                for (Member m : family.members) {
                    m.speeds[0] = 0;
                    m.speeds[1] = 0;
                    m.result = null;
                }
                LOCK.notifyAll();
                return ok(null);
            case "blockageStart":
                waitFor(() -> family.ended || family.round > me.seenRound, POLL_MS);
                if (family.ended) {
                    return fail(3, "the family test has ended");
                }
                if (family.round > me.seenRound) {
                    me.seenRound = family.round;
                    return ok(null);
                }
                return fail(4, "the test has not started");
            case "resetBlockageStart":
                waitFor(() -> family.ended || family.round > me.seenRound, POLL_MS);
                if (family.ended) {
                    return ok("reset");
                }
                if (family.round > me.seenRound) {
                    me.seenRound = family.round;
                    return ok("restart");
                }
                return fail(4, "no new round yet");
            case "saveProcessResult": {
                int type = Integer.parseInt(query.get("type"));
                me.speeds[type] = Double.parseDouble(query.get("data"));
                double sum = 0;
                for (Member m : family.members) {
                    sum += m.speeds[type];
                }
                return ok(sum);
            }
            case "saveResult": {
                Map<String, Object> sent = Json.parseObject(body);
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("bssid", sent.get("bssid") != null ? sent.get("bssid") : me.bssid);
                for (String key : new String[]{"download", "upload", "delay"}) {
                    result.put(key, ((Number) sent.get(key)).doubleValue());
                }
                me.result = result;
                LOCK.notifyAll();
                waitFor(() -> family.ended || family.members.stream().allMatch(m -> m.result != null), RESULT_WAIT_MS);
                Map<Object, List<Map<String, Object>>> points = new LinkedHashMap<>();
                List<Map<String, Object>> results = new ArrayList<>();
                for (Member m : family.members) {
                    if (m.result != null) {
                        points.computeIfAbsent(m.result.get("bssid"), k -> new ArrayList<>()).add(m.result);
                        results.add(m.result);
                    }
                }
                List<Object> rows = new ArrayList<>();
                for (Map.Entry<Object, List<Map<String, Object>>> point : points.entrySet()) {
                    rows.add(row(point.getKey(), point.getValue()));
                }
                rows.add(row("", results));
                return ok(rows);
            }
            case "clean":
                leave(me);
                return ok(null);
            default:
                return null;
        }
    }

    /** One result row: the results' downloads and uploads summed, their delays averaged. */
    private static Map<String, Object> row(Object bssid, List<Map<String, Object>> results) {
        double down = 0;
        double up = 0;
        double delay = 0;
        for (Map<String, Object> result : results) {
            down += (Double) result.get("download");
            up += (Double) result.get("upload");
            delay += (Double) result.get("delay");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("bssid", bssid);
        row.put("download", down);
        row.put("upload", up);
        row.put("delay", delay / results.size());
        return row;
    }

    /** Waits, holding LOCK, until done or the time is up. */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (long left = millis; !done.getAsBoolean() && left > 0; left = end - System.currentTimeMillis()) {
            LOCK.wait(left);
        }
    }

    /** Takes the member out of its family; after a round has run, that ends the family for the others. */
    private static void leave(Member member) {
        MEMBERS.remove(member.id, member);
        Family family = member.family;
        family.members.remove(member);
        if (family.round > 0) {
            family.ended = true;
        }
        if (family.members.isEmpty() && FAMILIES.get(family.ssid) == family) {
            FAMILIES.remove(family.ssid);
        }
        LOCK.notifyAll();
    }

    private static void lists(HttpExchange exchange) throws IOException {
        String base = MediaRoutes.baseUrl(exchange);
        String op = exchange.getRequestURI().getPath().substring("/speed-4funcs/api/configuration/".length());
        List<Object> data = new ArrayList<>();
        if ("getVideoList".equals(op)) {
            Map<String, Object> video = new LinkedHashMap<>();
            video.put("url", base + MediaRoutes.VIDEO_PATH);
            video.put("name", "Stand-in video");
            video.put("format", "mp4");
            video.put("type", "video");
            video.put("videoSource", "stand-in server");
            video.put("website", base);
            video.put("checked", true);
            video.put("delable", false);
            data.add(video);
        } else if ("getWebList".equals(op)) {
            for (int page = 1; page <= MediaRoutes.PAGES; page++) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("name", MediaRoutes.PAGE_TITLES[page - 1]);
                item.put("url", base + MediaRoutes.pagePath(page));
                item.put("checked", true);
                data.add(item);
            }
        } else {
            StandInServer.send(exchange, 404, "text/plain", "no such list");
            return;
        }
        StandInServer.json(exchange, ok(data));
    }
}

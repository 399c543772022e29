package com.huawei.hms.petalspeed.speedtest;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.exception.SpeedTestException;
import com.huawei.hms.petalspeed.speedtest.listener.ServerManager;
import com.huawei.hms.petalspeed.speedtest.model.EditableSpeedTestServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The speed test servers, as the server list at {@link #getBaseUrl()} gives them: GET
 * /petalspeed/servers?page=&size= answers a JSON array of servers (empty past the last page),
 * GET /petalspeed/servers/{id} one server or 404.
 */
public class ServerManagerImpl implements ServerManager {
    public static final String TAG = "ServerManagerImpl";

    /**
     * System property that points the server list elsewhere.
     */
    public static final String SERVER_PROPERTY = "petalspeed.server";

    public static final String DEFAULT_SERVER = "http://speedtest.petalspeed.example";

    /**
     * Servers of the first page among which the best one is chosen.
     */
    public static final int BEST_SERVER_CANDIDATES = 10;

    public static final int TIMEOUT_MS = 10000;

    private static final ServerManagerImpl INSTANCE = new ServerManagerImpl();

    /**
     * Every server seen, by id.
     */
    private final Map<String, EditableSpeedTestServer> servers = new ConcurrentHashMap<>();

    private final Gson gson = new Gson();

    public static ServerManagerImpl getInstance() {
        return INSTANCE;
    }

    public static String getBaseUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    @Override
    public List<SpeedTestServer> getServer(int page, int size) throws IOException {
        String json = get("/petalspeed/servers?page=" + page + "&size=" + size);
        EditableSpeedTestServer[] list = parse(json, EditableSpeedTestServer[].class);
        List<SpeedTestServer> result = new ArrayList<>();
        if (list != null) {
            for (EditableSpeedTestServer server : list) {
                servers.put(server.getId(), server);
                result.add(server);
            }
        }
        return result;
    }

    /**
     * @return the server of the first page whose ping address answers first
     * @throws IOException when no server is listed or none answers
     */
    @Override
    public SpeedTestServer getBestServer() throws IOException {
        SpeedTestServer best = null;
        float bestLatency = Float.MAX_VALUE;
        IOException failure = new SpeedTestException("no speed test server");
        for (SpeedTestServer server : getServer(1, BEST_SERVER_CANDIDATES)) {
            try {
                float latency = PingManager.getInstance().probe(((EditableSpeedTestServer) server).getPingUrl());
                if (latency < bestLatency) {
                    best = server;
                    bestLatency = latency;
                }
            } catch (IOException e) {
                LogManager.w(TAG, "server " + server.getId() + " does not answer", e);
                failure = e;
            }
        }
        if (best == null) {
            throw failure;
        }
        return best;
    }

    /**
     * @param id server id
     * @return the server, or null when the list does not know it
     * @throws IOException when the server list can't be reached
     */
    public EditableSpeedTestServer findServerById(String id) throws IOException {
        EditableSpeedTestServer server = servers.get(id);
        return server != null ? server : fetchServer(id);
    }

    /**
     * @param server server
     * @return whether it has the addresses a test needs
     */
    public boolean isServerValid(SpeedTestServer server) {
        EditableSpeedTestServer editable = (EditableSpeedTestServer) server;
        return editable.getPingUrl() != null && editable.getDownloadUrl() != null && editable.getUploadUrl() != null;
    }

    /**
     * @param server server
     * @return the server as the list gives it now, or null when the list no longer knows it
     * @throws IOException when the server list can't be reached
     */
    public EditableSpeedTestServer refreshServer(SpeedTestServer server) throws IOException {
        return fetchServer(server.getId());
    }

    private EditableSpeedTestServer fetchServer(String id) throws IOException {
        String json = get("/petalspeed/servers/" + URLEncoder.encode(id, "UTF-8"));
        EditableSpeedTestServer server = json == null ? null : parse(json, EditableSpeedTestServer.class);
        if (server != null) {
            servers.put(server.getId(), server);
        }
        return server;
    }

    private <T> T parse(String json, Class<T> type) throws IOException {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new IOException("bad server list answer", e);
        }
    }

    /**
     * @param path path and query
     * @return the answer, null for 404
     * @throws IOException when the server list can't be reached or fails
     */
    private String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("server list answered " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}

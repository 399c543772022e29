package cn.veltanix.netmaster.job.speedtest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.veltanix.netmaster.job.speedtest.data.SpeedTestStaticServerRepo;
import cn.veltanix.netmaster.utils.ALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads, in the background, what the speedtest.net-style servers tell: this client's address and
 * position (the config, from SpeedTestStaticServerRepo.URL_CONFIG) and the static server list
 * (synced and read through SpeedTestStaticServerRepo). One load runs per process until clear.
 */
public class GetSpeedTestHostsHandler {
    private static final String TAG = "GetSpeedTestHosts";
    private static final int TIMEOUT_MS = 10000;
    private static final Pattern CLIENT = Pattern.compile("<client\\s([^>]*)>");
    private static final Pattern SERVER = Pattern.compile("<server\\s([^>]*)>");
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
    /**
     * The attributes of a server, in the order of its values in getMapValue: index 0 lat, 1 lon,
     * 2 name, 3 country, 6 host.
     */
    private static final String[] SERVER_VALUES = {"lat", "lon", "name", "country", "cc", "sponsor", "host"};

    private static GetSpeedTestHostsHandler instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ConcurrentHashMap<Integer, String> mapKey = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, List<String>> mapValue = new ConcurrentHashMap<>();
    private volatile double selfLat;
    private volatile double selfLon;
    private volatile String ip;
    private volatile boolean started;
    private volatile boolean finished;
    private volatile OnGetConfig onGetConfig;
    public volatile boolean staticServersLoaded;
    public volatile boolean configLoaded;

    public static synchronized GetSpeedTestHostsHandler get() {
        if (instance == null) {
            instance = new GetSpeedTestHostsHandler();
        }
        return instance;
    }

    /**
     * Starts the load unless it has started already.
     */
    public static synchronized void startLoad(Context context) {
        GetSpeedTestHostsHandler handler = get();
        if (!handler.started) {
            handler.started = true;
            new Thread(handler::load, TAG).start();
        }
    }

    /**
     * Drops the loader and what it loaded; the next startLoad begins again.
     */
    public static synchronized void clear() {
        instance = null;
    }

    private void load() {
        loadConfig();
        SpeedTestStaticServerRepo.startSyncRemoteData(false, new SpeedTestStaticServerRepo.Callback() {
            @Override
            public void onCache() {
                onDone();
            }

            @Override
            public void onDone() {
                // the callback comes on the main thread; the list is read on this loader's own
                new Thread(() -> {
                    obtainStaticServers();
                    finished = true;
                    ALog.i(TAG, "loaded " + mapKey.size() + " servers, config " + configLoaded);
                }, TAG).start();
            }
        });
    }

    private void loadConfig() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SpeedTestStaticServerRepo.URL_CONFIG).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            Matcher client = CLIENT.matcher(readAll(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)));
            if (client.find()) {
                Map<String, String> attributes = attributes(client.group(1));
                selfLat = Double.parseDouble(attributes.get("lat"));
                selfLon = Double.parseDouble(attributes.get("lon"));
                ip = attributes.get("ip");
                configLoaded = true;
            }
        } catch (IOException | RuntimeException e) {
            ALog.w(TAG, "config not loaded: " + e);
        }
        OnGetConfig listener = onGetConfig;
        if (configLoaded && listener != null) {
            mainHandler.post(() -> listener.onGetConfig(selfLat, selfLon, ip));
        }
    }

    /**
     * Reads the static server list that SpeedTestStaticServerRepo holds into getMapKey (id to
     * upload URL) and getMapValue (id to its values), ids from 0.
     */
    public void obtainStaticServers() {
        BufferedReader reader = SpeedTestStaticServerRepo.getStaticServers();
        if (reader == null) {
            return;
        }
        try {
            Matcher server = SERVER.matcher(readAll(reader));
            for (int id = 0; server.find(); id++) {
                Map<String, String> attributes = attributes(server.group(1));
                List<String> values = new ArrayList<>();
                for (String name : SERVER_VALUES) {
                    values.add(attributes.get(name));
                }
                mapValue.put(id, values);
                mapKey.put(id, attributes.get("url"));
            }
            staticServersLoaded = !mapKey.isEmpty();
        } catch (IOException e) {
            ALog.w(TAG, "server list not read: " + e);
        }
    }

    /**
     * Gives each loaded server's name to NameServerHandler under the server's IP address (its host
     * without ":8080", as the server lists take it).
     */
    public void syncNames(Context context, NameServerHandler.Callback callback) {
        Map<String, String> names = new HashMap<>();
        for (List<String> values : mapValue.values()) {
            names.put(values.get(6).replace(":8080", ""), values.get(2));
        }
        NameServerHandler.get().setNames(names);
        if (names.isEmpty()) {
            callback.onEmpty();
        } else {
            callback.onDone();
        }
    }

    /**
     * Loads the config again; the listener gets it on the main thread.
     */
    public void reloadConfig() {
        new Thread(this::loadConfig, TAG).start();
    }

    public void setOnGetConfigListener(OnGetConfig listener) {
        onGetConfig = listener;
    }

    /**
     * True once the config and the server list have been tried, loaded or not.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * This client's public address from the config; null before it loaded.
     */
    public String getIp() {
        return ip;
    }

    public double getSelfLat() {
        return selfLat;
    }

    public double getSelfLon() {
        return selfLon;
    }

    public ConcurrentHashMap<Integer, String> getMapKey() {
        return mapKey;
    }

    public ConcurrentHashMap<Integer, List<String>> getMapValue() {
        return mapValue;
    }

    private static String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[8192];
        try {
            for (int n; (n = reader.read(buffer)) > 0; ) {
                sb.append(buffer, 0, n);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attributes = new HashMap<>();
        Matcher attribute = ATTRIBUTE.matcher(text);
        while (attribute.find()) {
            attributes.put(attribute.group(1), attribute.group(2));
        }
        return attributes;
    }

    public interface OnGetConfig {
        /**
         * This client's position and, as its name, its public address.
         */
        void onGetConfig(double lat, double lon, String name);
    }
}

/*
 * Keeps a local copy of the speed-test server list and turns the host data loaded by
 * GetSpeedTestHostsHandler into ServerInfo lists. startSyncRemoteData runs on a background thread.
 * It skips the download while the save time stored in shared preferences is inside the cache
 * window. Otherwise it tries up to three downloads into the app files directory, then posts
 * onCache or onDone to the main thread, both to the given callback and to the one registered
 * through waitingDoneSyncing. getStaticServers reads that downloaded file, or the bundled asset
 * when the file is absent. The list builders read the handler's id-keyed URL and value maps, and
 * return null or an empty list until that data is there.
 */
package cn.veltanix.netmaster.job.speedtest.data;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.veltanix.netmaster.data.ServerInfo;
import cn.veltanix.netmaster.job.speedtest.GetSpeedTestHostsHandler;
import cn.veltanix.netmaster.utils.ContextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpeedTestStaticServerRepo {
    private static final String TAG = SpeedTestStaticServerRepo.class.getSimpleName();

    /**
     * The window is 72 × 60 × 60 × 1000 = 259,200,000 ms, which still fits in an int. It is
     * compared with the time elapsed since the last saved sync.
     */
    private static long CACHE_TIME = 72 * 60 * 60 * 1000;
    /**
     * Key in the "test-speed" preferences that holds the epoch milliseconds of the last successful
     * sync.
     */
    private static final String KEY_SYNC_TIME = "sync-time";

    /**
     * The same name is used for the downloaded file in the files directory and for the bundled
     * asset used as fallback.
     */
    public static String FILE_NAME_STATIC_SERVER = "speedtest-servers-static.xml";

    public static String URL_REMOTE_SERVER = "https://www.speedtest.net/speedtest-servers-static.php";

    /**
     * The client config (this client's address and position) that GetSpeedTestHostsHandler loads.
     */
    public static String URL_CONFIG = "https://www.speedtest.net/speedtest-config.php";

    private static boolean synced;
    /**
     * Set and cleared only inside syncRemoteDataInternal; isSyncing exposes it to other classes.
     */
    private static boolean syncing;
    /**
     * Bound to the main looper, so callbacks posted from the sync thread run on the UI thread.
     */
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one listener. Each finished start notifies it once and then clears it; a later
     * registration replaces an earlier one.
     */
    private static Callback waitingDoneSyncingCallback = null;

    /**
     * Maps a country term to a sort rank where lower ranks come first; getSortLevel gives terms
     * not listed here rank 10.
     */
    private static Map<String, Integer> levelMap = new HashMap<>();

    static {
        levelMap.put("China", 0);
        levelMap.put("CN", 0);
        levelMap.put("Hong Kong", 1);
        levelMap.put("Taiwan", 2);
    }


    /**
     * Absolute path inside the app's private files directory, built from the application context
     * that ContextUtils supplies.
     */
    private static String pathOfLocalFile() {
        return ContextUtils.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + FILE_NAME_STATIC_SERVER;
    }


    /**
     * Get the static servers list file from local global cache or default
     *
     * @return static servers list file
     */
    public static BufferedReader getStaticServers() {
        // A downloaded copy takes priority; without one, or if opening it fails, the bundled asset
        // is read instead.
        File file = new File(pathOfLocalFile());
        if (file.exists() && file.isFile()) {
            try {
                // The caller owns the returned reader and must close it.
                return new BufferedReader(new FileReader(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // This can return null, so callers of getStaticServers must handle a null reader.
        return getDefaultServers();
    }

    // get default static servers list file if local file not exist
    private static BufferedReader getDefaultServers() {
        try {
            InputStream inputStream = ContextUtils.getApplicationAssets().open(FILE_NAME_STATIC_SERVER);
            return new BufferedReader(new InputStreamReader(inputStream));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the asset cannot be opened; the stack trace is printed and null is
        // returned.
        return null;
    }

    /**
     * Sync remote static servers list to local
     *
     * @param force    true   don't use cache data and time: sync data once
     *                 false  depend on cache data and time: sync data if necessary
     * @param callback call when sync done or use cache
     */
    public static void startSyncRemoteData(final boolean force, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Before any successful sync the stored time is 0, so usedTime equals the current
                // epoch time, far beyond CACHE_TIME, and a first run always downloads.
                long lastSyncedTime = lastSyncTime();
                long usedTime = System.currentTimeMillis() - lastSyncedTime;

                // skip sync if the last sync is still within cache time
                if (!force && usedTime <= CACHE_TIME) {
                    // Both callbacks run on the main thread, never on this worker thread.
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCache();
                            }

                            // The waiting listener gets the same outcome as the direct callback
                            // and is then dropped.
                            if (waitingDoneSyncingCallback != null) {
                                waitingDoneSyncingCallback.onCache();
                                waitingDoneSyncingCallback = null;
                            }
                        }
                    });
                    return;
                }

                // sync remote URL to local file
                int maxTimes = 3;
                // Post-decrement tests 3, 2 and 1, so there are at most three attempts; the loop
                // stops at the first success.
                while (maxTimes-- > 0) {
                    if (syncRemoteDataInternal()) {
                        break;
                    }
                }

                // onDone is posted whether or not an attempt succeeded; after three failures the
                // local file keeps its previous content.
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDone();
                        }

                        if (waitingDoneSyncingCallback != null) {
                            waitingDoneSyncingCallback.onDone();
                            waitingDoneSyncingCallback = null;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The listener is notified by the next startSyncRemoteData run, whether it ends in onCache or
     * onDone, and is cleared after that.
     */
    public static void waitingDoneSyncing(Callback callback) {
        waitingDoneSyncingCallback = callback;
    }

    public static boolean isSyncing() {
        return syncing;
    }


    /**
     * Returns true only after an HTTP 200 response has been read. Other status codes and any
     * exception return false, which lets the caller's loop try again.
     */
    private static synchronized boolean syncRemoteDataInternal() {
        // Calls are serialised: a second sync waits for a running fetch, then fetches again, so
        // its onDone follows a finished write. The finally block resets the flag.
        if (syncing) {
            return false;
        }

        syncing = true;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(URL_REMOTE_SERVER);
            urlConnection = (HttpURLConnection) url.openConnection();
            // getResponseCode opens the connection and sends the request if that has not happened
            // yet.
            int httpCode = urlConnection.getResponseCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                BufferedReader dataReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = dataReader.readLine()) != null) {
                        // Lines are joined again with "\n", so the saved text always ends in a
                        // newline and any "\r\n" endings become "\n".
                        sb.append(line).append("\n");
                    }
                } finally {
                    dataReader.close();
                }
                // An empty body leaves the old file in place, yet it still counts as success below
                // and resets the sync time.
                if (!TextUtils.isEmpty(sb)) {
                    File file = new File(pathOfLocalFile());
                    log("save " + pathOfLocalFile());
                    // FileWriter without the append flag truncates the file, so the new list
                    // replaces the old one completely.
                    FileWriter writer = new FileWriter(file);
                    try {
                        writer.write(sb.toString());
                    } finally {
                        writer.close();
                    }
                }
                synced = true;
                // This restarts the cache window. For example, a non-forced start 10 hours later
                // gets onCache instead of a download.
                saveSyncTime();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Runs on every exit path, including exceptions and non-200 responses.
            syncing = false;
        }
        return false;
    }

    private static void log(String msg){
        Log.i("SpeedTestRepo", msg);
    }

    /**
     * apply() writes asynchronously, so the stored time may reach disk after this method returns.
     */
    private static void saveSyncTime() {
        ContextUtils.getApplicationContext().getSharedPreferences("test-speed", Context.MODE_PRIVATE)
                .edit().putLong(KEY_SYNC_TIME, System.currentTimeMillis()).apply();
    }


    private static long lastSyncTime() {
        return ContextUtils.getApplicationContext().getSharedPreferences("test-speed", Context.MODE_PRIVATE)
                .getLong(KEY_SYNC_TIME, 0);
    }

    /**
     * Scans every host once for the smallest distance from the client's own coordinates and
     * returns a one-element list. It returns null until the handler reports it has finished.
     */
    public static List<ServerInfo> findClosestServer() {
        if (!GetSpeedTestHostsHandler.get().isFinished()) {
            return null;
        }
        // Starting bound in metres: only a host closer than this can be chosen, and if none is,
        // the id stays 0.
        double minRange = 19349458;
        int minRangeHostId = 0;
        ConcurrentHashMap<Integer, String> mapKey = GetSpeedTestHostsHandler.get().getMapKey();
        ConcurrentHashMap<Integer, List<String>> mapValue = GetSpeedTestHostsHandler.get().getMapValue();
        //Get your own lat and lon
        double selfLat = GetSpeedTestHostsHandler.get().getSelfLat();
        double selfLon = GetSpeedTestHostsHandler.get().getSelfLon();
        Log.i(TAG, "findClosestServer: selfLat, Lon " + selfLat + "," + selfLon + "|" + mapKey.size());
        for (int id : mapKey.keySet()) {
            Location source = new Location("Source");
            source.setLatitude(selfLat);
            source.setLongitude(selfLon);
            List<String> tmpValue = mapValue.get(id);
            Location dest = new Location("Dest");
            // Value entries 0 and 1 are parsed as latitude and longitude; a non-numeric entry
            // throws NumberFormatException.
            dest.setLatitude(Double.parseDouble(tmpValue.get(0)));
            dest.setLongitude(Double.parseDouble(tmpValue.get(1)));
            // distanceTo returns the distance in metres between the two points on the Earth's
            // surface.
            double distance = source.distanceTo(dest);
            // The comparison is strict, so among hosts at equal distance the first one met in
            // keySet order is kept.
            if (minRange > distance) {
                minRange = distance;
                minRangeHostId = id;
            }
        }
        List<String> hostValuesList = GetSpeedTestHostsHandler.get().getMapValue().get(minRangeHostId);
        String hostUrl = GetSpeedTestHostsHandler.get().getMapKey().get(minRangeHostId);
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setUrlUpload(hostUrl);
        // Only a literal ":8080" is removed, so "host:8080" becomes "host" while other ports stay
        // in place.
        serverInfo.setIp(hostValuesList.get(6).replace(":8080", ""));
        serverInfo.setServerName(hostValuesList.get(2));
        serverInfo.setUrlDownload(hostUrl.replace(hostUrl.split("/")[hostUrl.split("/").length - 1], "") + "random4000x4000.jpg");
        return Arrays.asList(serverInfo);
    }

    /**
     * Looks the term up in levelMap: "China" and "CN" give 0, "Hong Kong" 1, "Taiwan" 2, and
     * anything else 10.
     */
    private static int getSortLevel(String term) {
        if (levelMap.containsKey(term)) {
            return levelMap.get(term);
        } else {
            return 10;
        }

    }

    /**
     * Ranks every loaded host by the country term in value entry 3 without using the client's
     * position, then returns up to 200 of them. It returns an empty list when no hosts are loaded.
     */
    public static List<ServerInfo> getChineseServerList() {
        if (GetSpeedTestHostsHandler.get().getMapKey().isEmpty()) {
            return Collections.emptyList();
        }


        ConcurrentHashMap<Integer, String> mapKey = GetSpeedTestHostsHandler.get().getMapKey();
        ConcurrentHashMap<Integer, List<String>> mapValue = GetSpeedTestHostsHandler.get().getMapValue();


        List<ServerInfoWithNoNetworkSortLevel> result = new ArrayList<>();

        for (int id : mapKey.keySet()) {
            List<String> tmpValue = mapValue.get(id);

            Location dest = new Location("Dest");
            dest.setLatitude(Double.parseDouble(tmpValue.get(0)));
            dest.setLongitude(Double.parseDouble(tmpValue.get(1)));

            List<String> hostVakuesList = GetSpeedTestHostsHandler.get().getMapValue().get(id);
            String hostUrl = GetSpeedTestHostsHandler.get().getMapKey().get(id);
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.setUrlUpload(hostUrl);
            serverInfo.setIp(hostVakuesList.get(6).replace(":8080", ""));
            serverInfo.setServerName(hostVakuesList.get(2));
            serverInfo.setUrlDownload(hostUrl.replace(hostUrl.split("/")[hostUrl.split("/").length - 1], "") + "random4000x4000.jpg");

            // sort by country: China first, then Hong Kong, Taiwan, the rest
            int level = getSortLevel(hostVakuesList.get(3));
            result.add(new ServerInfoWithNoNetworkSortLevel(serverInfo, level));
        }

        // Collections.sort is stable, so hosts with the same rank keep their map iteration order.
        Collections.sort(result, new Comparator<ServerInfoWithNoNetworkSortLevel>() {
            @Override
            public int compare(ServerInfoWithNoNetworkSortLevel o1, ServerInfoWithNoNetworkSortLevel o2) {
                // Plain subtraction is safe here because every rank lies between 0 and 10.
                return o1.sortLevel - o2.sortLevel;
            }
        });

        final List<ServerInfo> sorted = new ArrayList<>();
        if (result.size() > 0) {
            // Caps the result at 200; with 350 hosts the first 200 are returned, with 50 all 50
            // are.
            for (final ServerInfoWithNoNetworkSortLevel p : result.subList(0, Math.min(200, result.size()))) {
                sorted.add(p.serverInfo);
            }
        }
        return sorted;
    }


    /**
     * Get server list sorted by distance
     *
     * @return up to 200 servers
     */
    public static List<ServerInfo> getSortedServerList() {

        // The static list is present but the config with the client's own position is not, so
        // servers are ordered by country rank instead of by distance.
        if (GetSpeedTestHostsHandler.get().staticServersLoaded && !GetSpeedTestHostsHandler.get().configLoaded) {
            Log.i(TAG, "getSortedServerList: ChineseServerList");
            // 优先支持国内
            return getChineseServerList();
        }

        // Past the fallback, the distance sort needs both the host maps and the client's
        // coordinates, so it returns nothing until loading has finished.
        if (!GetSpeedTestHostsHandler.get().isFinished()) {
            return Collections.emptyList();
        }
        ConcurrentHashMap<Integer, String> mapKey = GetSpeedTestHostsHandler.get().getMapKey();
        ConcurrentHashMap<Integer, List<String>> mapValue = GetSpeedTestHostsHandler.get().getMapValue();
        //Get your own lat and lon
        double selfLat = GetSpeedTestHostsHandler.get().getSelfLat();
        double selfLon = GetSpeedTestHostsHandler.get().getSelfLon();
        Log.i(TAG, "findClosestServer: selfLat, Lon " + selfLat + "," + selfLon + "|" + mapKey.size());
        List<ServerInfoWithDistance> queue = new ArrayList<>();
        for (int id : mapKey.keySet()) {
            Location source = new Location("Source");
            source.setLatitude(selfLat);
            source.setLongitude(selfLon);
            List<String> tmpValue = mapValue.get(id);
            Location dist = new Location("Dest");
            dist.setLatitude(Double.parseDouble(tmpValue.get(0)));
            dist.setLongitude(Double.parseDouble(tmpValue.get(1)));
            double distance = source.distanceTo(dist);
            List<String> hostVakuesList = GetSpeedTestHostsHandler.get().getMapValue().get(id);
            String hostUrl = GetSpeedTestHostsHandler.get().getMapKey().get(id);
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.setUrlUpload(hostUrl);
            serverInfo.setIp(hostVakuesList.get(6).replace(":8080", ""));
            serverInfo.setServerName(hostVakuesList.get(2));
            serverInfo.setUrlDownload(hostUrl.replace(hostUrl.split("/")[hostUrl.split("/").length - 1], "") + "random4000x4000.jpg");

            // Each host is paired with its distance in metres so that the list can be sorted once
            // after the loop.
            queue.add(new ServerInfoWithDistance(serverInfo, distance));
        }

        Collections.sort(queue, new Comparator<ServerInfoWithDistance>() {
            @Override
            public int compare(ServerInfoWithDistance o1, ServerInfoWithDistance o2) {
                // Distances are in metres and are compared as doubles. Servers at equal
                // distance keep their map order.
                return Double.compare(o1.distance, o2.distance);
            }
        });

        final List<ServerInfo> sorted = new ArrayList<>();
        if (queue.size() > 0) {
            // The same 200-entry cap as in getChineseServerList, applied here to the nearest hosts
            // first.
            for (final ServerInfoWithDistance p : queue.subList(0, Math.min(200, queue.size()))) {
                sorted.add(p.serverInfo);
            }
        }
        return sorted;
    }


    /**
     * Static server list sync callback
     */
    public interface Callback {
        /**
         * use cache data if sync in time
         */
        void onCache();

        /**
         * sync data done
         */
        void onDone();
    }

    /**
     * Pairs a ServerInfo with its country rank; it is used only for sorting inside
     * getChineseServerList.
     */
    static class ServerInfoWithNoNetworkSortLevel {
        final ServerInfo serverInfo;
        final int sortLevel;

        ServerInfoWithNoNetworkSortLevel(ServerInfo serverInfo, int sortLevel) {
            this.serverInfo = serverInfo;
            this.sortLevel = sortLevel;
        }
    }

    /**
     * Pairs a ServerInfo with its distance from the client in metres; it is used only for sorting
     * inside getSortedServerList.
     */
    static class ServerInfoWithDistance {
        final ServerInfo serverInfo;
        final double distance;

        ServerInfoWithDistance(ServerInfo serverInfo, double distance) {
            this.serverInfo = serverInfo;
            this.distance = distance;
        }
    }
}

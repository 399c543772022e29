package cn.veltanix.netmaster.job.speedtest;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The display names of the static speed-test servers, by the server's IP address. syncNames of
 * GetSpeedTestHostsHandler fills them from the loaded server list.
 */
public class NameServerHandler {
    private static final NameServerHandler INSTANCE = new NameServerHandler();

    private final Map<String, String> names = new HashMap<>();

    public static NameServerHandler get() {
        return INSTANCE;
    }

    /**
     * The name of the server at ip, or null when no loaded server has that address.
     */
    public synchronized String getName(Context context, String ip) {
        return names.get(ip);
    }

    synchronized void setNames(Map<String, String> serverNames) {
        names.clear();
        names.putAll(serverNames);
    }

    public interface Callback {
        /**
         * Names are known for at least one server.
         */
        void onDone();

        /**
         * No server was loaded, so no name is known.
         */
        void onEmpty();
    }
}

package cn.veltanix.netmaster.utils;

/**
 * The address of the app's backend.
 */
public class APIUtils {
    /**
     * The backend host's IP address, resolved in the background at start.
     */
    public static String HOST_IP;

    /**
     * The backend's base address: the system property netmaster.backend, by default the app's
     * placeholder host.
     */
    private static final String BACKEND_PROPERTY = "netmaster.backend";
    private static final String DEFAULT_BACKEND = "http://api.speedtest.example";

    /**
     * The absolute URL of a backend path, already carrying its "?" so that parameters can follow
     * as "&k=v": "/speed/start" gives "http://api.speedtest.example/speed/start?".
     */
    public static String getDebugUrl(String path) {
        return System.getProperty(BACKEND_PROPERTY, DEFAULT_BACKEND) + path + "?";
    }
}

/*
 * Shared string keys for intent extras and broadcast action names, plus one integer request code,
 * referenced by name elsewhere.
 */
package eu.fenrozo.netguard;

public class ActivityMain {
    /**
     * An integer request code, kept apart from the string keys below.
     */
    public static final int REQUEST_LAUNCH = 5;
    // Static: intent arguments
    public static final String EXTRA_REFRESH = "Refresh";
    public static final String EXTRA_SEARCH = "Search";
    public static final String EXTRA_RELATED = "Related";
    public static final String EXTRA_APPROVE = "Approve";
    public static final String EXTRA_LOGCAT = "Logcat";
    public static final String EXTRA_SIZE = "Size";
    public static final String EXTRA_CONNECTED = "Connected";
    public static final String EXTRA_METERED = "Metered";
    // Static: Broadcast actions
    public static final String ACTION_RULES_CHANGED = "eu.fenrozo.netguard.ACTION_RULES_CHANGED";
    public static final String ACTION_QUEUE_CHANGED = "eu.fenrozo.netguard.ACTION_QUEUE_CHANGED";
}

/*
 * Lazily creates one TimeStampManager over a DBHelper and hands it out through the single
 * process-wide instance.
 */
package eu.fenrozo.netguard.database;

import android.content.Context;

/**
 * Holds the one timestamp database of the capture sessions.
 */
public class DBManager {
    private static DBManager instance;

    private final TimeStampManager timeStampManager;

    private DBManager(Context context) {
        // The application context keeps this long-lived singleton from holding on to an activity.
        timeStampManager = new TimeStampManager(new DBHelper(context.getApplicationContext()));
    }

    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    public TimeStampManager getTimeStampManager() {
        return timeStampManager;
    }
}

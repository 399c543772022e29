/*
 * Names the sid and timestamp columns of the time table, and extending BaseColumns adds _ID, which
 * the table uses as its primary key.
 */
package eu.fenrozo.netguard.database.timestamp;

import android.provider.BaseColumns;

public interface TimeStampColumns  extends BaseColumns {
    String SID = "sid";
    String STARTTIMESTAMP = "starttimestamp";
    String STOPTIMESTAMP = "stoptimestamp";
}

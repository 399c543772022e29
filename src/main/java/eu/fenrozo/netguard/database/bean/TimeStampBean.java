/*
 * Holds one row of the time table as three strings: the sid key and its start and stop timestamps.
 * The fields are public and the accessors add no checks, and TimeStampContact reads and writes the
 * fields directly.
 */
package eu.fenrozo.netguard.database.bean;

public class TimeStampBean {
    public String sid;
    public String starttimestamp;
    public String stoptimestamp;

    public String getSid() {
        return sid;
    }

    public String getStarttimestamp() {
        return starttimestamp;
    }

    public String getStoptimestamp() {
        return stoptimestamp;
    }


    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setStarttimestamp(String starttimestamp) {
        this.starttimestamp = starttimestamp;
    }

    public void setStoptimestamp(String stoptimestamp) {
        this.stoptimestamp = stoptimestamp;
    }



}

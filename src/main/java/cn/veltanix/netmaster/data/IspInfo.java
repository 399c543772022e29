package cn.veltanix.netmaster.data;

/**
 * The network the phone reaches the internet through: its public IP address and its provider.
 */
public class IspInfo {
    public String ip;
    public String ispCn;
    public String cityCn;
    public String provinceCn;

    /**
     * Replaces the values that are missing with "", so that readers can compare them.
     */
    public void checkValue() {
        ip = ip == null ? "" : ip;
        ispCn = ispCn == null ? "" : ispCn;
        cityCn = cityCn == null ? "" : cityCn;
        provinceCn = provinceCn == null ? "" : provinceCn;
    }
}

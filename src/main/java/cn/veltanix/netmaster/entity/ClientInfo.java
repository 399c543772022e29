/*
 * Describes a network client and keeps a list of names it has used, with duplicates skipped.
 */
package cn.veltanix.netmaster.entity;

import java.util.ArrayList;
import java.util.List;

public class ClientInfo {
    public String ssid;
    public String bssid;
    public String clientId;
    public String name;
    public List<String> names; // 历史使用过的名称

    /**
     * Inserts before the last entry, not after it: with [a, b], adding c uses index 1 and yields
     * [a, c, b]; null or empty uses index 0.
     */
    public void addName(String name) {
        addName(name, names == null || names.isEmpty() ? 0 : names.size() -1);
    }

    /**
     * The list is created on first use; an index past its size makes ArrayList throw.
     */
    public void addName(String name, int index) {
        if (names == null) {
            names = new ArrayList<>();
        }
        if (!names.contains(name)) {
            names.add(index, name);
        }
    }

}

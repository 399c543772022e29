package cn.veltanix.netmaster.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The URLs of the files that the download test fetches, tried in order.
 */
public class BbumsDownloadList {
    public List<String> downloadUrlList = new ArrayList<>();

    public int getSize() {
        return downloadUrlList.size();
    }
}

/*
 * Response whose data is a list of rows, each with a bssid plus download, upload and delay.
 */
package cn.veltanix.netmaster.entity;

import java.io.Serializable;
import java.util.List;

public class ResultResp extends BaseResp {
    public List<Data> data;

    public static class Data implements Serializable {
        /**
         * Fixed value so Java serialization keeps accepting stored rows after compatible class
         * changes.
         */
        private static final long serialVersionUID = -673175245021805630L;
        public String bssid;
        public double download;
        public double upload;
        public double delay;
    }
}

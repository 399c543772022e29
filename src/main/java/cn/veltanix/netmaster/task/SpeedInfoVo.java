/*
 * Holds the address, ports and thread count for a speed test server, with one shared default
 * instance.
 */
package cn.veltanix.netmaster.task;

import java.io.Serializable;

public class SpeedInfoVo implements Serializable {

    private static final SpeedInfoVo DEFAULT = new SpeedInfoVo();

    //测速地址
    public String host;

    //测速端口
    public int port;

    //下载端口
    public int down_port;

    //上传端口
    public int up_port;

    //线程数
    public int threadnum = 8;

    static {
        DEFAULT.host = "203.0.113.10";
        DEFAULT.port = 9901;
        DEFAULT.down_port = 9663;
        DEFAULT.up_port = 9662;
        DEFAULT.threadnum = 8;
    }

    public static SpeedInfoVo getDefault() {
        // Returns the same mutable object each time, so writing its public fields changes the
        // default for every caller.
        return DEFAULT;
    }
}

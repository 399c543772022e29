/*
 * Shared Bundle and Intent keys, Message codes and timing constants for the speed test.
 */
package cn.veltanix.netmaster.task;

public class SpeedTestConst {
    public static final String LOG_TAG = "FTPTest";
    public static final String KEY_STATE_FINISH = "com.example.hwbest.ftptest.KEY_STATE_FINISH";
    public static final String KEY_SPEED = "com.example.hwbest.ftptest.KEY_SPEED";
    public static final String KEY_RESULTS = "com.example.hwbest.ftptest.KEY_RESULTS";
    public static final String KEY_MESSENGER = "com.example.hwbest.ftptest.KEY_MESSAGER";

    /**
     * Message.what codes: HmSpeedTask sends OP_SAMPLE for each speed sample and OP_FINISH once at
     * the end.
     */
    public static final int OP_FINISH = 0x68;
    public static final int OP_SAMPLE = 0x64;

    public static final int ONE_SECOND_MILI = 1000;
    public static final int SAMPLE_CHART_TIMES = 10;
    public static final int SLEEP_INTERVAL = 200;
}

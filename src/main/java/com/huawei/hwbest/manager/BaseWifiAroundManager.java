/*
 * Runs a timed Wi-Fi roaming test against a UDP server. A ten-probe echo exchange averages the
 * round-trip time, and then numbered packets are recorded with their gaps and arrival spacing.
 * Meanwhile a 50 ms BSSID poll and a control channel to the AP detect the moment the client moves
 * to another access point. startTest checks the collector cache and reaches runTest, which resets
 * the shared state and starts the countdown, the BSSID timer, the RTT probe and the switch
 * listener on their own timers and threads, all writing receive, lostRanges, shakeList and
 * bssidSwitchTime. stopTest clears flag once and runs stopCheck, which turns gaps and jitter near
 * the switch into the totals that computeAndUpdateUi and uploadResult report.
 */
package com.huawei.hwbest.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.entity.map.LocationBean;
import com.huawei.hwbest.entity.result.WifiResult;
import com.huawei.hwbest.entity.wifi.UdpInfo;
import com.huawei.hwbest.entity.wifi.WifiAroundBean;
import com.huawei.hwbest.entity.wifi.WifiAroundResult;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.utils.LocationLoader;
import com.huawei.hwbest.utils.ListUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 漫游测试管理类 统计切换过程中的时延，抖动, 丢包等统计指标
 *
 */

public abstract class BaseWifiAroundManager {
    private static final AppLogger LOG = new AppLogger(BaseWifiAroundManager
            .class.getSimpleName());
    /**
     * Starting value of countDown in seconds; the countdown timer ticks once a second and stops
     * the test when it reaches zero, so a run lasts at most about 90 s.
     */
    protected static final int DURATION = 90;//测试时长


    /**
     * Opening int of every control message exchanged with the AP; getMsg writes it first and
     * getSwitch reads it back only for logging.
     */
    public static final int SWITCH_MSG_HEAD = 0x20204546;
    /**
     * UDP port on the AP to which sendMsgToAp addresses START and END messages.
     */
    public static final int SWITCH_MSG_PORT = 11520;

    /**
     * Denominator of the loss rate in computeAndUpdateUi, so lost packets are expressed against
     * one second of traffic; it matches PAC_PERIOD, since 250 packets × 4 ms = 1000 ms.
     */
    protected static final int PAC_PER_SECOND = 250;//每秒通讯的包数
    /**
     * START and END are sent to the AP by sendMsgToAp; SWITCH is the only type getSwitch acts on
     * when it arrives.
     */
    public static final int SWITCH_MSG_START = 0x00000000;
    public static final int SWITCH_MSG_END = 0x00000001;
    public static final int SWITCH_MSG_SWITCH = 0x00000002;

    /**
     * What code the handler turns into stopTest; it is posted with a 3 s delay once a switch is
     * seen.
     */
    protected static final int MSG_STOP = 2000;//停止测试
    /**
     * Expected sender spacing: receiveData subtracts it from each arrival gap, isLost allows it
     * per missing packet, and computeAndUpdateUi multiplies lost packets by it to get the
     * switching delay in ms.
     */
    protected static final int PAC_PERIOD = 4;//包的时间间隔 单位ms

    /**
     * Carries probes, the "start" and "bye" strings and the numbered stream to desIp:port; closing
     * it in stopTest unblocks receiveData.
     */
    protected DatagramSocket datagramSocket;//收发包
    /**
     * Talks to the AP on SWITCH_MSG_PORT; closing it in stopTest unblocks the receive in
     * getSwitch.
     */
    protected DatagramSocket switchSocket;//收发包,指示切换

    protected WifiManager wm;
    protected List<WifiAroundBean> resultList;
    protected float rtt;

    protected Timer rttTimer, bssidTimer;
    protected WifiAroundBean wifiTestItem;

    /**
     * True while a run is active: getRttDelay sets it, receiveData loops on it, isLost stores
     * packets only while it holds, and stopTest clears it under the instance lock so
     * post-processing runs once.
     */
    protected boolean flag;//发送标志位

    protected long sendTime;
    /**
     * Sum in ms of probe round trips; getRttDelay divides it by 10 to get rtt.
     */
    protected int sum;
    /**
     * Each entry holds the indices in receive of the last packet before a sequence gap and the
     * packet after it, e.g. {41, 42}.
     */
    protected List<int[]> lostRanges;
    /**
     * Zero means no switch detected yet; checkBssid only sets it while it is zero, while an AP
     * SWITCH message overwrites it.
     */
    protected long bssidSwitchTime = 0;//bssid 切换的时间

    /**
     * Index in receive of the last packet stored at switch time, clamped to 0 for an empty list;
     * passed to onAround.
     */
    protected int bssidIndex = -1;//bssid 切换时接收包索引

    private WifiAroundListener mListener;
    protected WifiHandler mHandler;

    /**
     * The roaming test's server, host:port; the system property hwbest.roaming points it elsewhere.
     */
    private final String server = System.getProperty("hwbest.roaming", "124.70.45.35:19999");
    /**
     * The host is split at the last colon and the port follows it, so "host:5000" gives desIp
     * "host" and port 5000; getMsg later splits desIp on dots and needs a dotted IPv4 form.
     */
    protected String desIp = server.substring(0, server.lastIndexOf(':'));
    protected int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));


    private Context mContext;

    /**
     * Empty until checkBssid sees the first legal BSSID, which then becomes the baseline that
     * later BSSIDs are compared to.
     */
    protected String srcMac = "";

    /**
     * Shared list written by the receiver thread and read by the switch threads, by stop
     * processing and by the listener, which gets this list itself rather than a copy.
     */
    protected List<UdpInfo> receive = new ArrayList<>();//接收的包的信息

    private WifiResult wifiBefore;
    private WifiResult wifiAfter;
    private WifiAroundResult wifiAroundResult;
    /**
     * Sum and count of arrival gaps from shakeList that fall within about a second of the switch;
     * filled by checkSwtich.
     */
    protected int shakeTotal = 0;
    protected int shakeCount = 0;
    /**
     * Packets missing in gaps near the switch; computeAndUpdateUi derives both loss rate and
     * switching delay from it.
     */
    private int lostTotal;
    /**
     * Packets whose arrival gap exceeded the expected spacing by more than 100 ms, as collected by
     * isLost.
     */
    private List<UdpInfo> shakeList;
    protected long stopTime;
    private int countDown = DURATION;
    private LocationBean location;
    private String wifiSsid;
    private Timer countDownTimer;

    public BaseWifiAroundManager(Context context, WifiAroundListener listener) {
        // An empty ip leaves the default server from the hwbest.roaming property in place.
        this(context, "", 0, listener);
    }

    public BaseWifiAroundManager(Context context, String ip, int port, WifiAroundListener
            listener) {
        mContext = context;
        mListener = listener;

        // Only a non-empty ip replaces the target; otherwise the port argument is ignored as well.
        if (!StringUtil.isEmpty(ip)) {
            desIp = ip;
            this.port = port;
        }

        // Handler() without a looper binds to the looper of the thread that constructs this
        // manager, so MSG_STOP runs stopTest there.
        mHandler = new WifiHandler(mContext);
        String brand = SettingManager.getInstance().getBrand();
        if (StringUtil.isEmpty(brand)) {
            brand = SettingManager.getInstance().getBrand();
        }
    }

    /**
     * 测试前检查采集缓存
     */

    private void checkCollectorBeforeTest() {
        // A negative code initialises the cache and checks again, zero starts the test, and a
        // positive code syncs cache data and rechecks from the sync callback, so runTest is only
        // reached through the zero branch.
        int code = CollectorManager.getInstance().checkCollector();

        if (code < 0) {//没有缓存，初始化缓存
            CollectorManager.getInstance().initCacheCollector();
            checkCollectorBeforeTest();
        } else if (code == 0) {//有缓存，且正确
            runTest();
        } else {//有缓存，但是错误
            CollectorManager.getInstance().syncCacheData(code, mContext, () -> checkCollectorBeforeTest());
        }
    }

    private void checkSwtich() {
        // Each recorded gap counts as switching loss only when isSwtichRange places it near the
        // switch; e.g. numbers 100 and 130 add 29 lost packets.
        for (int[] lostRange : lostRanges) {
            UdpInfo udpInfoStart = receive.get(lostRange[0]);
            UdpInfo udpInfoEnd = receive.get(lostRange[1]);

            if (isSwtichRange(udpInfoStart, udpInfoEnd)) {
                //丢包
                LOG.debug("lost range:%s", "start:" + udpInfoStart.getNum() + "  end:" +
                        udpInfoEnd.getNum());
                lostTotal += (udpInfoEnd.getNum() - udpInfoStart.getNum()) - 1;
            }

        }

        // A jitter sample counts if it arrived at most 1 s before the switch, or if, after the
        // switch, its previous packet arrived within 1 s of it (receive time minus its own gap).
        for (UdpInfo shake : shakeList) {
            if (bssidSwitchTime >= shake.getReceiveTime()) {
                if (bssidSwitchTime - shake.getReceiveTime() <= 1000) {
                    shakeTotal += shake.getShake();
                    shakeCount++;
                }

            } else {
                if ((shake.getReceiveTime() - bssidSwitchTime - shake.getShake()) <= 1000) {
                    shakeTotal += shake.getShake();
                    shakeCount++;
                }
            }
        }
    }

    private byte[] getMsg(int type, String macAdd) {
        // 24 bytes = 4 head + 4 type + 4 length + 6 MAC + 4 IPv4 + 2 port; the length field of 12
        // covers the last three parts.
        int size = 24;
        // ByteBuffer writes big-endian by default, so all ints and the port go out in network
        // order.
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.putInt(SWITCH_MSG_HEAD);
        buffer.putInt(type);//消息类型
        buffer.putInt(12);//消息长度
        String[] elements = macAdd.split(":");
        for (String element : elements) {
            // 十六进制字符转换为十进制字节，再转换为无符号十进制字节
            int unsignedByte = Short.toUnsignedInt(Short.parseShort(element, 16));
            buffer.put((byte) unsignedByte);

        }

        // Uses the field desIp (the server), not the MAC passed in, so the message carries the
        // test server's IPv4 octets parsed as decimal.
        elements = desIp.split("\\.");
        for (String element : elements) {
            int unsignedByte = Short.toUnsignedInt(Short.parseShort(element));
            buffer.put((byte) unsignedByte);
        }
        buffer.putShort((short) port);
        return buffer.array();
    }

    private void getSwitch() {
        // Runs on its own thread because receive blocks until a reply arrives or stopTest closes
        // switchSocket, which lands in the IOException branch.
        new Thread(() -> {

            try {
                LOG.debug("switchSocket wifi ip:%s", wifiBefore.getIp());
                switchSocket = new DatagramSocket();
                // START goes out before waiting; if sendMsgToAp returns early nothing is sent and
                // the thread still blocks on receive.
                sendMsgToAp(SWITCH_MSG_START);

                // 18 bytes = head, type and length ints plus 6 MAC bytes; only one reply is read
                // per run.
                byte[] buffer = new byte[18];
                DatagramPacket receivePacket = new DatagramPacket(buffer, 18);

                switchSocket.receive(receivePacket);
                ByteBuffer receiveBuffer = ByteBuffer.allocate(18);
                receiveBuffer.put(buffer);
                receiveBuffer.flip();
                int head = receiveBuffer.getInt();
                LOG.debug("switchSocket head:%s", String.valueOf(head));

                int type = receiveBuffer.getInt();
                if (type == SWITCH_MSG_SWITCH) {
                    bssidSwitchTime = System.currentTimeMillis();
                    // Marks the last packet received before the switch, clamped to 0 when nothing
                    // has arrived yet.
                    bssidIndex = Math.max(receive.size() - 1, 0);
                    wifiTestItem.setSwitch(true);
                    wifiTestItem.setSwitchTimestamp(bssidSwitchTime);
                    LOG.info("bssidSwitchTime%s", String.valueOf(bssidSwitchTime));
                    saveSwitchTime(bssidIndex, bssidSwitchTime);
                    // Leaves 3 s of post-switch traffic to be recorded before the test stops.
                    mHandler.sendEmptyMessageDelayed(MSG_STOP, 3000);
                }

                LOG.debug("switchSocket type:%s", String.valueOf(type));
                int length = receiveBuffer.getInt();
                LOG.debug("switchSocket length:%s", String.valueOf(length));

                int len = 6;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < len; i++) {
                    sb.append(Integer.toHexString(receiveBuffer.get() & 0xFF) + ":");
                }
                LOG.debug("switchSocket mac:%s", sb.toString());

            } catch (IOException e) {
                LOG.debug("switchSocket error==%s", e.getMessage());
            }
        }).start();
    }

    /**
     * 开始计时
     */
    protected void countDown() {
        // Cancelling an earlier timer keeps a restarted run from ticking twice per second.
        if (countDownTimer != null) {
            countDownTimer.cancel();

        }
        countDownTimer = new Timer();
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // From 90 the ticks report 89 down to 1, and the 90th tick, about 90 s after
                // start, stops the test.
                --countDown;
                if (countDown > 0) {
                    mListener.onCountDown(countDown);
                } else {
                    stopTest();//终止测试
                }
            }
        }, 1000, 1000);
    }

    protected void failed(String msg) {
        if (mListener != null) {
            mListener.onFailed(msg);
        }
    }

    /**
     * 测试接收数据时延和抖动
     */
    protected void getRttDelay() {
        try {
            datagramSocket = new DatagramSocket();
            // Large receive buffer requested for the high-rate stream, since packets queue while
            // the receiver thread works.
            datagramSocket.setReceiveBufferSize(4 * 1024 * 1024);
            flag = true;
            // Ten probes go out 100 ms apart; the first tick also starts the receiver thread,
            // whose echoes add to sum.
            if (rttTimer == null) {
                rttTimer = new Timer();
                rttTimer.schedule(new TimerTask() {
                    int count = 0;

                    @Override
                    public void run() {
                        count++;
                        if (count <= 10) {
                            LOG.info("sendcount", count);
                            sendData("test" + count + " " + System.currentTimeMillis());
                            if (count == 1) {
                                new Thread(() -> receiveData()).start();
                            }
                        } else {
                            rttTimer.cancel();
                            rttTimer = null;
                            // Divides by 10 whatever replies arrived, e.g. 8 echoes totalling 400
                            // ms give rtt 40.
                            rtt = sum / 10f;
                            LOG.info("rttaaa==%s", rtt);
                            // Sent once the probe phase ends; later replies are handled by the
                            // numbered branch of receiveData.
                            sendData("start");

                        }
                    }
                }, 0, 100);
            }
        } catch (SocketException e) {
            LOG.debug("error==%s", e.getMessage());
        }
    }

    public boolean isConnectedToRouter(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        // Uses the legacy per-type NetworkInfo for Wi-Fi; checkBssid only logs the result.
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi.isConnected()) {
            LOG.debug("wifi.isConnected%s", "true");
            return true;
        }
        return false;
    }

    private boolean isSwtichRange(UdpInfo udpInfoStart, UdpInfo udpInfoEnd) {
        //切换在间隔期之间
        if (udpInfoStart.getReceiveTime() <= (bssidSwitchTime) && udpInfoEnd.getReceiveTime() >=
                (bssidSwitchTime)) {
            return true;
        }
        //切换在间隔期之间偏差
        if (Math.abs(udpInfoStart.getReceiveTime() - bssidSwitchTime) <= 1000) {
            return true;
        }
        //切换在间隔期之间偏差
        if (Math.abs(udpInfoEnd.getReceiveTime() - bssidSwitchTime) <= 1000) {
            return true;
        }

        return false;
    }

    /**
     * 根据丢包条件，判断是否丢包
     */
    protected synchronized boolean isLost(UdpInfo udpInfo) {
        //不符合期望包序列号则丢包
        if (lostRanges == null) {
            lostRanges = new ArrayList<>();
        }

        int receiveCount = receive.size();
        if (receiveCount < 1) {
            return false;
        }
        // Each new packet is compared only with the last stored one.
        UdpInfo recentNum = receive.get(receiveCount - 1);

        int numDiff = udpInfo.getNum() - recentNum.getNum();
        long delayBetween = udpInfo.getSendTime() - recentNum.getSendTime();
        //拿到包比最近的小，非丢包
        if (delayBetween < 0 || numDiff <= 0) {
            LOG.debug("get rid of:%s", String.valueOf(udpInfo.getNum()));
            return false;
        }

        // Stored only while the test is running; a packet after the stop is not counted at all.
        if (!flag)
            return false;
        receive.add(udpInfo);

        if (numDiff > 1) {
            // The previous packet sits at receiveCount - 1 and the new one lands at receiveCount
            // once added above.
            int[] range = {receiveCount - 1, receiveCount};
            lostRanges.add(range);
        }

        // Shake is the raw arrival gap; e.g. numDiff 3 and gap 120 ms give 120 − 2×4 = 112 > 100,
        // so it is recorded.
        udpInfo.setShake(udpInfo.getReceiveTime() - recentNum.getReceiveTime());
        if (udpInfo.getShake() - (numDiff - 1) * PAC_PERIOD > 100) {
            LOG.debug("shakeInfo:%s", "num:" + udpInfo.getNum() + ",time:" + udpInfo.getReceiveTime() +
                    ",bssidTime:" + bssidSwitchTime + ",shake:" + udpInfo.getShake());
            shakeList.add(udpInfo);
        }

        // Reports whether any gap has been seen so far in the run, not just this packet;
        // receiveData ignores the result.
        return lostRanges.size() > 0;
    }

    /**
     * 判断切换前后mac是否合法
     */
    private boolean isBssidLegal(String bssid) {
        // Empty BSSIDs and those containing the tested pattern are illegal, so they never become
        // srcMac.
        if (TextUtils.isEmpty(bssid) || bssid.contains("00:00:00:00:00")) {
            return false;
        }
        return true;
    }

    /**
     * 发送udp信息
     */
    private void sendData(String msg) {
        try {
            // Resolves desIp on every send; failures are only logged, and callers come from timer
            // and stop threads.
            InetAddress inteAddress = InetAddress.getByName(desIp);
            byte[] data = msg.getBytes();
            DatagramPacket packet = new DatagramPacket(data, data.length, inteAddress, port);
            datagramSocket.send(packet);
        } catch (IOException e) {
            LOG.debug("sendError==%s", e.getMessage());
        }
    }

    /**
     * 向AP发送切换控制消息
     *
     * @param type 0 开始，1 结束
     */
    private void sendMsgToAp(int type) {
        // Silently does nothing before getSwitch creates the socket or when no wlan0 MAC is found.
        if (switchSocket == null)
            return;

        // This local desIp is the device's wlan0 MAC and shadows the server field; getMsg still
        // reads the field for the IP bytes.
        String desIp = ListUtils.getMacAddress("wlan0");
        if (StringUtil.isEmpty(desIp)) {
            return;
        }
        byte[] data = getMsg(type, desIp);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(data[i]);
        }
        LOG.debug("sendMsgToAp data==%s", sb.toString());
        try {
            // Addressed to the IP captured in wifiBefore by startTest, on the fixed control port.
            DatagramPacket packet = new DatagramPacket(data, data.length,
                    new InetSocketAddress(InetAddress.getByName(wifiBefore.getIp()),
                    SWITCH_MSG_PORT));
            switchSocket.send(packet);

            LOG.debug("sendMsgToAp type==%s", String.valueOf(type));

        } catch (IOException e) {
            LOG.debug("sendMsgToAp error==%s", e.getMessage());
        }
    }

    protected void checkBssid() {
        WifiResult wiFiInfoManager = WifiInfoManager.getInstance().getWifiResult();
        if (wiFiInfoManager != null) {
            LOG.debug("checkBssid%s", "source " + wiFiInfoManager.getBssId());
        }
        if (bssidTimer == null) {
            bssidTimer = new Timer();
            // Polls every 50 ms; the first tick only fetches WifiManager and returns, and ticks
            // are skipped while Wi-Fi is not enabled.
            bssidTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    if (wm == null) {
                        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                        return;
                    }

                    if (WifiManager.WIFI_STATE_ENABLED != wm.getWifiState()) {
                        return;
                    }

                    // Sent every tick; replies whose first word is exactly "test" are dropped at
                    // the top of receiveData.
                    sendData("test " + System.currentTimeMillis());

                    WifiInfo wi = wm.getConnectionInfo();
                    if (null == wi) {
                        return;
                    }
                    if (!isConnectedToRouter(mContext)) {
                        LOG.debug("wifi.isConnected%s", "isConnectedToRouter");
                    }

                    boolean isSwtich = false;//是否切换
                    String afterBssid = wi.getBSSID();
                    wifiSsid = wi.getSSID();
                    //mac合法
                    if (isBssidLegal(afterBssid)) {
                        //第一次检测到mac
                        if (StringUtil.isEmpty(srcMac)) {
                            srcMac = afterBssid;
                            wifiTestItem.setBeforeBssid(srcMac);

                        } else if (!TextUtils.equals(srcMac, afterBssid)) {
                            // 不同，则切换
                            if (!isBssidLegal(wifiTestItem.getAfterBssid())) {
                                //如果合法，则静默，保留第一次检测到不同的bssid,
                                wifiTestItem.setAfterBssid(afterBssid);
                            }
                            isSwtich = true;
                        }
                    } else {
                        //检测到非法mac,记录下
                        wifiTestItem.setAfterBssid(afterBssid);
                        isSwtich = !StringUtil.isEmpty(srcMac) && !TextUtils.equals(srcMac, afterBssid);
                    }

                    // Only the first detection of the run sets the time, so flapping BSSIDs do not
                    // move it.
                    if (isSwtich && bssidSwitchTime == 0) {
                        LOG.info("isSwtich%s", "from:" + srcMac + " to:" + afterBssid);
                        bssidSwitchTime = System.currentTimeMillis();
                        bssidIndex = Math.max(receive.size() - 1, 0);

                        wifiTestItem.setSwitchTimestamp(bssidSwitchTime);
                        saveSwitchTime(bssidIndex, bssidSwitchTime);

                        LOG.info("bssidSwitchTime%s", String.valueOf(bssidSwitchTime));
                    }

                    // Posted on every tick after a switch until stopTest cancels this timer; later
                    // MSG_STOPs find flag cleared and skip post-processing, but each still starts
                    // the socket-closing thread.
                    if (bssidSwitchTime > 0) {
                        mHandler.sendEmptyMessageDelayed(MSG_STOP, 3000);
                    }

                }
            }, 0, 50);
        }
    }

    private void saveSwitchTime(int bssidIndex, long switchTimestamp) {
        Date date = new Date();
        date.setTime(switchTimestamp);
        // Time of day in the default time zone; the listener is called from the timer or switch
        // thread, not the handler's thread.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        wifiTestItem.setSwitchTime(dateFormat.format(date));
        mListener.onAround(bssidIndex, switchTimestamp);
    }

    protected void computeAndUpdateUi() {
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");

        int receiveSize = lostTotal;
        // Loss rate = lostTotal × 100 / 250, capped at 100; e.g. 25 lost gives 10.00% and a
        // switching delay of 25 × 4 = 100 ms, and 250 or more gives 100.00%.
        float ratio = 100 * receiveSize;
        String lostRate = decimalFormat.format(Math.min(ratio / PAC_PER_SECOND, 100));
        wifiTestItem.setShakeCount(shakeCount);
        wifiTestItem.setLostRate(lostRate + "%");
        wifiTestItem.setsDelay(lostTotal * PAC_PERIOD);
        LOG.debug("computeAndUpdateUi:%s", bssidSwitchTime + "");
        LOG.debug("shakeTotal:%s", shakeTotal + "");
        LOG.debug("switchIndex:%s", String.valueOf(bssidIndex));
        LOG.debug("lostrate:%s", lostRate + "%");
        LOG.debug("lost:%s", lostTotal * PAC_PERIOD + "ms");

    }

    protected void startTest() {
        location = new LocationBean();
        // The Wi-Fi snapshot taken here supplies the AP address for control messages and the
        // before fields of the upload.
        WifiInfoManager.getInstance().configWifi(mContext, false);
        wifiBefore = WifiInfoManager.getInstance().getWifiResult();
        LocationLoader.loadLocation(mContext, location);
        // The test itself starts only after the collector check reaches runTest.
        checkCollectorBeforeTest();
    }


    protected void receiveData() {
        long receiveTime = 0;//上一个数据包的接收时间
        int testNum = 0;

        // Exits when stopTest clears flag; closing the socket there also ends a blocked receive.
        while (flag) {
            // Datagrams longer than 100 bytes are truncated.
            byte[] buffer = new byte[100];
            DatagramPacket receivePacket = new DatagramPacket(buffer, 100);

            try {
                datagramSocket.receive(receivePacket);
                String revMsg = new String(receivePacket.getData(), 0, receivePacket.getLength());
                String[] revData = revMsg.split(" ");
                if (revData.length > 0) {
                    // Replies to checkBssid's "test <millis>" keep-alives are dropped; probe
                    // replies start with "test1" to "test10" and fall through to the branch below.
                    if ("test".equals(revData[0])) {
                        continue;
                    }
                }
                long rcTime = System.currentTimeMillis();
                LOG.info("receive data==%s", revMsg + " " + rcTime + "  " + bssidSwitchTime);
                if (revMsg.contains("test")) {
                    testNum++;
                    String[] testData = revMsg.split(" ");
                    // The second word of a probe reply is its send time, so the difference is one
                    // round trip in ms.
                    sendTime = Long.parseLong(testData[1]);

                    int temRtt = (int) (rcTime - sendTime);
                    sum += temRtt;
                    UdpInfo udpInfo = new UdpInfo();
                    udpInfo.setReceiveTime(rcTime);
                    udpInfo.setReceiveDelay(30.0f);
                    // Probe replies are stored too, and testNum counts them so the first numbered
                    // packet can be told apart below.
                    receive.add(udpInfo);
                    mListener.onWifiArroundProgress(receive);
                    continue;
                } else if ("max".equals(revMsg)) {
                    if (mListener != null) {
                        mListener.onFailed("测试用户数过多请稍后再测");
                    }
                    stopTest();
                    break;
                } else if ("bye".equals(revMsg)) {
                    stopTest();
                    break;
                }

                float receiveDelay;
                // The first numbered packet is assigned rtt; later ones get arrival gap minus 4
                // ms, clamped at 0, plus rtt, e.g. a 10 ms gap with rtt 30 gives 36.
                if (receiveTime == 0) {
                    receiveDelay = rtt;
                } else {
                    int offSet = (int) (rcTime - receiveTime) - PAC_PERIOD;//去除发送端本地间隔
                    if (offSet < 0) {
                        offSet = 0;
                    }
                    receiveDelay = offSet + rtt;
                }

                UdpInfo udpInfo = new UdpInfo();
                udpInfo.setReceiveTime(rcTime);
                // Numbered packets are "<sendTime> <num>"; a packet without these two numbers is
                // not parsed by this code.
                udpInfo.setNum(Integer.parseInt(revData[1]));
                udpInfo.setSendTime(Long.parseLong(revData[0]));
                udpInfo.setReceiveDelay(receiveDelay);

                // Once one numbered packet is stored, each later one goes through isLost for
                // ordering, gap and jitter checks.
                if (receive.size() - testNum > 0) {
                    //解决丢包错误
                    isLost(udpInfo);
                } else {
                    receive.add(udpInfo);
                }

                // Before a switch and for 500 ms after it, the listener is updated for each of the
                // first 100 entries and then on every 10th.
                if (bssidSwitchTime <= 0 || System.currentTimeMillis() - bssidSwitchTime < 500) {
                    if (receive.size() < 100 || (receive.size() % 10 == 0)) {
                        mListener.onWifiArroundProgress(receive);
                    }
                }


                // Only numbered packets update this, since probe replies leave the loop iteration
                // earlier.
                receiveTime = rcTime;
            } catch (IOException e) {
                LOG.debug("receiveError==%s", e.getMessage());
                // An error while running stops the test; an error caused by stopTest's close finds
                // flag cleared.
                if (flag) {
                    stopTest();
                }
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Sending and closing run off the caller's thread; flag is not cleared here.
        new Thread(() -> {
            if (datagramSocket != null && !datagramSocket.isClosed()) {
                sendData("bye");
                datagramSocket.close();
            }
        }).start();

        if (bssidTimer != null) {
            bssidTimer.cancel();
            bssidTimer = null;
        }

    }

    /**
     * 重置测试状态
     */
    protected void resetSetting() {
        // Fresh lists leave any list already handed to the listener untouched.
        rtt = 0;
        sum = 0;
        srcMac = "";

        bssidSwitchTime = 0;
        receive = new ArrayList<>();
        shakeList = new ArrayList<>();

        lostTotal = 0;
        shakeTotal = 0;
        shakeCount = 0;
        stopTime = 0;
        lostRanges = new ArrayList<>();
        bssidIndex = -1;
        countDown = DURATION;
        wifiSsid = "";
    }

    private void runTest() {
        TestManager.getInstance().generateTestId();

        // The task id is the start time in ms, and the collector bandwidth fills both
        // before-bandwidth and broadband package.
        wifiAroundResult = new WifiAroundResult();
        wifiAroundResult.setTaskId(String.valueOf(System.currentTimeMillis()));

        wifiAroundResult.setBeforeBandwidth(TestManager.getInstance().getCollectorResults()
                .getBandwidths());
        wifiAroundResult.setBroadbandPackage(wifiAroundResult.getBeforeBandwidth());


        // Created before the timers and threads start because checkBssid, getSwitch and
        // receiveData write to it.
        wifiTestItem = new WifiAroundBean();
        wifiTestItem.setTestTime(System.currentTimeMillis());
        // Must run before the timers start so counters, srcMac and bssidSwitchTime begin at zero.
        resetSetting();
        countDown();
        checkBssid();
        getRttDelay();
        getSwitch();
    }

    protected synchronized void stopCheck() {
        // Without a detected switch, loss and jitter totals stay zero.
        if (!(bssidSwitchTime > 0)) {
            return;
        }
        checkSwtich();//检测丢包，及抖动
        checkNoEndRange();
    }

    /**
     * 切换后不足1秒即停止接收时，按丢包处理
     */
    private void checkNoEndRange() {
        if (receive.isEmpty()) {
            return;
        }
        UdpInfo lastRange = receive.get(receive.size() - 1);
        long offtime = lastRange.getReceiveTime() - bssidSwitchTime;
        // If the last packet arrived under 1 s after the switch, or before it, the computed loss
        // is replaced by a fixed total.
        if (offtime < 1000) {
            lostTotal = 501;
        }
    }

    protected void stopTest() {
        // Timers go first so no further countdown or BSSID ticks fire during shutdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (bssidTimer != null) {
            bssidTimer.cancel();
            bssidTimer = null;
        }

        // Sends END to the AP and "bye" to the server, then closes both sockets, unblocking
        // getSwitch and receiveData; this runs concurrently with the steps below.
        new Thread(() -> {

            if (switchSocket != null) {
                sendMsgToAp(SWITCH_MSG_END);
                if (!switchSocket.isClosed()) {
                    switchSocket.close();
                }
            }
            sendData("bye");
            if (datagramSocket != null && !datagramSocket.isClosed()) {
                datagramSocket.close();
            }
        }).start();

        // Test-and-clear under the lock makes only the first caller compute results.
        synchronized (this) {
            if (!flag) {
                return;
            }
            flag = false;
        }
        stopTime = System.currentTimeMillis();

        stopCheck();

        WifiInfoManager.getInstance().configWifi(mContext, false);
        // The after snapshot supplies the after fields in uploadResult.
        wifiAfter = WifiInfoManager.getInstance().getWifiResult();
    }

    protected void success(WifiAroundBean item) {

        if (mListener != null) {
            mListener.onSuccess(item);
        }
    }

    public interface WifiAroundListener {
        /**
         * 更新回调
         *
         * @param receive
         */
        void onWifiArroundProgress(List<UdpInfo> receive);

        void onSuccess(WifiAroundBean result);

        void onFailed(String msg);

        /**
         * Receives the seconds remaining, counting down from 89.
         */
        void onCountDown(int wifiIndex);

        /**
         * Receives the index of the last packet before the switch and the switch time in ms.
         */
        void onAround(int bssidIndex, long switchTimestamp);
    }

    private class WifiHandler extends Handler {
        private WeakReference<Context> reference;

        public WifiHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // MSG_STOP is acted on only while the context is still reachable.
            Context context = reference.get();
            if (context != null) {
                switch (msg.what) {
                    case MSG_STOP:
                        stopTest();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    protected void uploadResult() {

        // Does nothing unless runTest has run in this instance.
        if (wifiAroundResult == null) {
            return;
        }
        if (location != null && TestManager.getInstance().getCollectorResults() != null) {
            TestManager.getInstance().getCollectorResults().setLocation(location);
        }
        wifiAroundResult.setPacketlossRate(wifiTestItem.getLostRate());
        wifiAroundResult.setSwitchingDuration(wifiTestItem.getsDelay());
        wifiAroundResult.setSwitchingTime(String.valueOf(wifiTestItem.getSwitchTimestamp()));
        wifiAroundResult.setShakeCount(shakeCount);


        if (wifiBefore != null) {
            wifiAroundResult.setBeforeBssid(wifiBefore.getBssId());
            wifiAroundResult.setBeforeFrepType(String.valueOf(wifiBefore.getType()));
            // When a before snapshot exists, its channel width replaces the collector bandwidth
            // set in runTest; the broadband package keeps the collector value.
            wifiAroundResult.setBeforeBandwidth(String.valueOf(wifiBefore.getChannelWidth()));
            wifiAroundResult.setBeforeChannel(String.valueOf(wifiBefore.getChannel()));
            wifiAroundResult.setBeforeWifiStandardName(String.valueOf(wifiBefore
                    .getWifiStandardValue()));
            wifiAroundResult.setBeforeMac(wifiBefore.getMac());

        }
        if (wifiAfter != null) {
            wifiAroundResult.setAfterBssid(wifiAfter.getBssId());
            wifiAroundResult.setAfterMac(wifiAfter.getMac());
            wifiAroundResult.setAfterFrepType(String.valueOf(wifiAfter.getType()));
            wifiAroundResult.setAfterChannel(String.valueOf(wifiAfter.getChannel()));
            wifiAroundResult.setAfterBandwidth(String.valueOf(wifiAfter.getChannelWidth()));
            wifiAroundResult.setAfterWifiStandardName(String.valueOf(wifiAfter
                    .getWifiStandardValue()));
        }

        TestManager.getInstance().uploadWifiAround(wifiAroundResult);
    }

}

/*
 * Runs a timed UDP roaming test against a test server while watching for the access point switch.
 * getRttDelay sends ten timed probes, then tells the server to start streaming numbered packets,
 * which receiveData collects into receive and passes through isLost to record sequence gaps and
 * stalls. A switch is found either by checkBssid polling the connection's BSSID every 50 ms or by
 * a switch reply on switchSocket, and the test stops three seconds later, when the countdown ends,
 * or when the server sends "bye". stopTest then counts lost packets and stalls near the switch,
 * and computeAndUpdateUi turns the totals into rate and delay values on wifiTestItem.
 */
package cn.veltanix.netmaster.manager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hwbest.entity.wifi.UdpInfo;
import cn.veltanix.netmaster.entity.wifi.WifiAroundBean;
import cn.veltanix.netmaster.entity.wifi.WifiResult;
import cn.veltanix.netmaster.log.Logger;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.APIUtils;
import cn.veltanix.netmaster.utils.StringUtil;
import cn.veltanix.netmaster.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseWifiAroundManager {

    /**测试时间*/
    protected static final int DURATION = 90; // in seconds

    /**每秒发包数*/
    protected static final int PAC_PER_SECOND = 250; // PPS
    /**数据包发送周期*/
    protected static final int PAC_PERIOD = 4; // in ms

    /**切换消息头*/
    public static final int SWITCH_MSG_HEAD = 538985798;

    /**切换消息端口号*/
    public static final int SWITCH_MSG_PORT = 11520;

    /**切换消息：开始*/
    public static final int SWITCH_MSG_START = 0;

    /**切换消息：结束*/
    public static final int SWITCH_MSG_END = 1;

    /**切换消息：切换*/
    public static final int SWITCH_MSG_SWITCH = 2;

    /**
     * Only message code WifiHandler handles; it maps to stopTest.
     */
    protected static final int MSG_STOP = 2000;

    private static final Logger LOG = new Logger(BaseWifiAroundManager.class.getSimpleName());

    /**wifi相关参数*/
    protected WifiManager wm;
    private Context mContext;
    protected WifiHandler mHandler;

    /**wifi信息*/
    private String wifiIp;
    private String wifiSsid;

    /*项目测试ip，端口地址*/
    protected String desIp = APIUtils.HOST_IP;
    /**
     * Kept when the constructor is given an empty desIp.
     */
    protected int port = 17777;

    /**测试回调*/
    private WifiAroundListener mListener;

    /**计时器*/
    private Timer countDownTimer;

    /**
     * Seconds left; set to DURATION by resetSetting and decremented on the countdown timer's
     * thread.
     */
    private int countDown;

    /**测试的基本参数*/
    protected int sum;
    // in ms，rtt=往返时间
    protected float rtt;
    //rtt测试包的发送时间
    protected long sendTime;

    /**
     * Holds the first valid BSSID seen, not this device's MAC; sendMsgToAp reads its own local of
     * the same name from wlan0.
     */
    protected String srcMac;
    /**
     * Stays 0 until checkBssid or getSwitch sees a switch; a nonzero value turns on the switch
     * statistics in stopCheck.
     */
    protected long bssidSwitchTime;
    protected Timer bssidTimer;
    protected Timer rttTimer;
    protected List<WifiAroundBean> resultList;
    /**
     * Probe echo entries and accepted data packets in arrival order; written by the receive thread
     * and read by timer and switch threads, and lostRanges index into it.
     */
    protected List<UdpInfo> receive;

    //基本数据集
    private List<UdpInfo> shakeList;
    /**
     * Each entry holds two adjacent indexes into receive whose sequence numbers jumped by more
     * than one; null until isLost first runs.
     */
    protected List<int[]> lostRanges;
    protected int shakeCount;
    protected int bssidIndex;
    /**
     * True while receiving; receiveData loops on it, and stopTest clears it under the object lock
     * so the end statistics run once.
     */
    protected boolean flag;
    /**
     * Packets lost around the switch; checkNoEndRange forces it to 501 when the stream ends within
     * a second of the switch.
     */
    private int lostTotal;
    protected int shakeTotal;

    /**套接字*/
    protected DatagramSocket datagramSocket;
    protected DatagramSocket switchSocket;

    /**
     * Set when the first stopTest call gets past the flag check.
     */
    protected long stopTime;

    protected WifiAroundBean wifiTestItem;

    /**
     * When desIp is empty the port argument is ignored too, so HOST_IP and 17777 are used.
     */
    public BaseWifiAroundManager(Context context, String desIp, int port, WifiAroundListener listener) {
        mContext = context;
        mListener = listener;
        if (!StringUtil.isEmpty(desIp)) {
            this.desIp = desIp;
            this.port = port;
        }

        // The no-argument Handler constructor binds to the calling thread's Looper, so the manager
        // must be built on a thread that has one.
        mHandler = new WifiHandler(this);
    }

    /**
     * Passes an empty address, so the server address comes from HOST_IP and the port stays 17777.
     */
    public BaseWifiAroundManager(Context context, WifiAroundListener listener) {
        this(context, "", 0, listener);
    }

    /**
     * start test
     */
    protected void startTest() {
        runTest();
    }

    /**
     * run test
     */
    private void runTest() {

        // create new test id
        TestManager.getInstance().generateTestId();

        // A new result bean each run; the BSSID and switch fields set by other threads land on
        // this instance.
        wifiTestItem = new WifiAroundBean();
        wifiTestItem.setTestTime(System.currentTimeMillis());

        WifiResult wifiResult = WifiInfoManager.getInstance().getWifiResult(mContext);

        // Returning here skips resetSetting, the timers and every socket, so only onFailed reaches
        // the listener.
        if (wifiResult == null) {
            mListener.onFailed("wifi result is null");
            return;
        }

        // Used by sendMsgToAp as the destination of switch messages.
        wifiIp = wifiResult.getIp();

        // Must run before the timers start, since their threads read receive, srcMac and
        // bssidSwitchTime straight away.
        resetSetting();

        // Each of these starts its own timer or thread and returns at once, so the countdown,
        // BSSID polling, probing and switch request all run in parallel.
        countDown();
        checkBssid();

        getRttDelay();

        getSwitch();
    }

    /**
     * 通知AP开始测试，并等待AP返回切换消息
     */
    private void getSwitch() {

        // A separate thread because the DNS lookup and the receive below block, and network I/O
        // may not run on the main thread.
        new Thread(() -> {
            try {
                if (StringUtil.isEmpty(APIUtils.HOST_IP)) {
                    try {
                        // Resolved only when empty. A failure is only logged.
                        APIUtils.HOST_IP = InetAddress.getByName("app.example").getHostAddress();
                        ALog.d("DNS", "IP: " + APIUtils.HOST_IP);
                    } catch (UnknownHostException e) {
                        ALog.d("SpeedProApp", Log.getStackTraceString(e));
                    }
                }
                // desIp was copied from HOST_IP when the object was built, maybe before it was
                // known.
                if (StringUtil.isEmpty(desIp)) {
                    desIp = APIUtils.HOST_IP;
                }
                if (StringUtil.isEmpty(desIp)) {
                    LOG.error("switchSocket error=%s", "server address unknown");
                    return;
                }

                // Ephemeral local port; the access point's reply must come back to this same
                // socket.
                switchSocket = new DatagramSocket();
                sendMsgToAp(SWITCH_MSG_START);
                // Reads one reply of up to 18 bytes; receive blocks until it arrives or stopTest
                // closes the socket, which throws and is logged below.
                byte[] info = new byte[18];
                DatagramPacket packet = new DatagramPacket(info, info.length);
                switchSocket.receive(packet);
                ByteBuffer byteBuffer = ByteBuffer.allocate(18);
                byteBuffer.put(info);
                ((Buffer) byteBuffer).flip();
                int head = byteBuffer.getInt();
                LOG.error("switchSocket head=%s", String.valueOf(head));
                // The second big-endian int is the message type; only 2 marks a switch, and any
                // other value ends the thread with no switch recorded.
                if (byteBuffer.getInt() == SWITCH_MSG_SWITCH) {
                    bssidSwitchTime = System.currentTimeMillis();
                    // Index of the last entry in receive, or 0 when nothing has arrived yet.
                    bssidIndex = Math.max(receive.size() - 1, 0);
                    wifiTestItem.setSwitch(true);
                    wifiTestItem.setSwitchTimestamp(bssidSwitchTime);
                    LOG.info("bssidSwitchTime:%s", String.valueOf(bssidSwitchTime));
                    saveSwitchTime(bssidIndex, bssidSwitchTime);
                    // Ends the test three seconds after the switch, leaving time to capture
                    // packets after it.
                    mHandler.sendEmptyMessageDelayed(MSG_STOP, 3000L);
                }
            } catch (IOException e) {
                LOG.error("switchSocket error=%s", e.getMessage());
            }
        }).start();
    }

    //向AP发送切换消息
    private void sendMsgToAp(int sMsg) {
        // Null when getSwitch never got far enough to open the socket, for example when stopTest
        // runs first.
        if (switchSocket == null) {
            return;
        }

        String srcMac = Utils.getMacAddress("wlan0");
        if (StringUtil.isEmpty(srcMac)) {
            return;
        }
        byte[] data = getMsg(sMsg, srcMac);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(data[i]);
        }
        LOG.error("sendMsgToAp data==%s", sb.toString());
        try {
            // wifiIp is a numeric address, so getByName parses it without a lookup; the reply
            // returns to switchSocket's port.
            DatagramPacket packet = new DatagramPacket(data, data.length
                    , new InetSocketAddress(InetAddress.getByName(wifiIp), SWITCH_MSG_PORT));
            switchSocket.send(packet);
        } catch (IOException e) {
            LOG.error("sendMsgToAp error==%s", e.getMessage());
        }
    }

    //组装消息：消息头、消息类型、数据长度、本机mac、服务器ip和端口
    private byte[] getMsg(int sMsg, String srcMac) {
        // 24 bytes: three ints (12), then 6 MAC bytes, 4 IPv4 bytes and a 2-byte port, which are
        // the 12 bytes the length field counts. The MAC needs six hex groups and desIp four
        // decimal groups; more groups throw BufferOverflowException, fewer leave zero bytes at the
        // end.
        ByteBuffer byteBuffer = ByteBuffer.allocate(24);
        //消息头
        byteBuffer.putInt(SWITCH_MSG_HEAD);
        //消息类型
        byteBuffer.putInt(sMsg);
        //后续数据长度
        byteBuffer.putInt(12);
        //mac地址，按16进制解析
        String[] macs = srcMac.split(":");
        for (String mac : macs) {
            // Each hex group is parsed as a number and its low byte kept, so "ff" becomes 255 and
            // is stored as 0xFF.
            byteBuffer.put((byte) Short.toUnsignedInt(Short.parseShort(mac, 16)));
        }
        String[] ip = desIp.split("\\.");
        for (String saddr : ip) {
            byteBuffer.put((byte) Short.toUnsignedInt(Short.parseShort(saddr)));
        }
        // Only the low 16 bits are written; 17777 fits, and ports above 32767 still give the right
        // two bytes.
        byteBuffer.putShort((short) port);
        return byteBuffer.array();
    }

    //判断bssid是否有效
    private boolean isBssidLegal(String bssid) {
        // Rejects null or empty values and any BSSID containing five zero groups, such as
        // 00:00:00:00:00:00 or 02:00:00:00:00:00.
        return !StringUtil.isEmpty(bssid) && !bssid.contains("00:00:00:00:00");
    }

    //保存切换时间，并通知监听器
    private void saveSwitchTime(int index, long time) {
        // Formats the time in local HH:mm:ss; the listener is called on the calling background
        // thread, not the main thread.
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        wifiTestItem.setSwitchTime(sdf.format(date));
        mListener.onAround(index, time);
    }

    //统计切换时段内的丢包数和卡顿
    private void checkSwtich() {
        // Null when isLost never ran, meaning at most one data packet arrived.
        if (lostRanges != null) {
            for (int[] range : lostRanges) {
                UdpInfo udpStart = receive.get(range[0]);
                UdpInfo udpEnd = receive.get(range[1]);

                if (isSwtichRange(udpStart, udpEnd)) {
                    // Counts the missing sequence numbers: numbers 100 and 104 add 3.
                    lostTotal += (udpEnd.getNum() - udpStart.getNum() - 1);
                }
            }
        }

        //统计切换前后1秒内的卡顿
        for (UdpInfo udpInfo : shakeList) {
            // Before the switch, counts stalls whose packet arrived at most 1000 ms earlier; after
            // it, subtracts the stall length so stalls that began within 1000 ms count. With the
            // switch at 10000, a packet at 11150 with shake 300 gives 850 and counts.
            if (bssidSwitchTime >= udpInfo.getReceiveTime()) {
                if (bssidSwitchTime - udpInfo.getReceiveTime() <= 1000L) {
                    shakeTotal += udpInfo.getShake();
                    ++shakeCount;
                }
            } else {
                if (udpInfo.getReceiveTime() - bssidSwitchTime - udpInfo.getShake() <= 1000L) {
                    shakeTotal += udpInfo.getShake();
                    ++shakeCount;
                }
            }
        }
    }

    /**
     * 切换后不足1秒就没有再收到数据包时，记为大量丢包
     */
    private void checkNoEndRange() {
        // Runs after checkSwtich, so the 501 below replaces any gap count; 501 gives a rate capped
        // at 100%.
        if (receive.isEmpty()) {
            return;
        }
        UdpInfo udpInfo = receive.get(receive.size() - 1);
        long between = udpInfo.getReceiveTime() - bssidSwitchTime;
        if (between < 1000L) {
            lostTotal = 501;
        }
    }

    //检查是否是切换状态
    private boolean isSwtichRange(UdpInfo start, UdpInfo end) {
        // A gap qualifies when it spans the switch or either end lies within 1000 ms of it; with
        // the switch at 5000, ends at 3500 and 5800 span it.
        if (start.getReceiveTime() <= bssidSwitchTime
                && end.getReceiveTime() >= bssidSwitchTime) {
            return true;
        }
        long diffStart = Math.abs(start.getReceiveTime() - bssidSwitchTime);
        if (diffStart <= 1000L) {
            return true;
        }
        long diffEnd = Math.abs(end.getReceiveTime() - bssidSwitchTime);
        if (diffEnd <= 1000L) {
            return true;
        }
        return false;
    }

    //发送数据包
    private void sendData(String body) {
        try {
            // Called on timer, receive and stop threads; failures, such as sending after the
            // socket closed, are only logged.
            InetAddress address = InetAddress.getByName(desIp);
            byte[] data = body.getBytes();
            DatagramPacket packet = new DatagramPacket(data, data.length, address, port);
            datagramSocket.send(packet);
        } catch (IOException e) {
            LOG.error("send data error=%s", e.getMessage());
        }
    }

    /**
     * 计时器
     */
    protected void countDown() {
        // Cancelling first keeps a repeated call from running two tickers; the first tick comes
        // one second after scheduling.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new Timer();
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                --countDown;
                if (countDown > 0) {
                    mListener.onCountDown(countDown);
                } else {
                    stopTest();
                }
            }
        }, 1000, 1000);
    }

    //测量rtt延迟，之后通知服务器开始发包
    protected void getRttDelay() {

        try {
            // A 4 MB receive buffer holds packets arriving at 250 per second while the receive
            // thread is busy.
            datagramSocket = new DatagramSocket();
            datagramSocket.setReceiveBufferSize(4 * 1024 * 1024);
            flag = true;
            // A second call while probes are still going keeps the running timer.
            if (rttTimer == null) {
                rttTimer = new Timer();
                rttTimer.schedule(new TimerTask() {
                    int count = 0;

                    @Override
                    public void run() {
                        // Ticks every 100 ms: ticks 1 to 10 send "test<n> <millis>", and tick 11
                        // stops the timer, sets rtt and sends "start". The division is integer: a
                        // sum of 257 gives 25, and it always divides by 10 however many echoes
                        // came back.
                        if (++count > 10) {
                            rttTimer.cancel();
                            rttTimer = null;
                            rtt = sum / 10;
                            LOG.info("rtt==%s", rtt);
                            sendData("start");
                        } else {
                            sendData("test" + count + " " + System.currentTimeMillis());
                            if (count == 1) {
                                // The receive loop starts after the first probe goes out and reads
                                // the same socket.
                                new Thread(() -> {
                                    receiveData();
                                }).start();
                            }
                        }
                    }
                }, 0, 100);
            }
        } catch (SocketException e) {
            LOG.error("getrtt error=%S", e.getMessage());
        }
    }

    //定时检查bssid是否切换
    protected void checkBssid() {
        // Polls every 50 ms; the first tick only fetches the WifiManager and returns.
        if (bssidTimer == null) {
            bssidTimer = new Timer();
            bssidTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (wm == null) {
                        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                        return;
                    }
                    if (WifiManager.WIFI_STATE_ENABLED == wm.getWifiState()) {
                        // "test " with a space, so echoes of this keepalive have the first token
                        // "test" and receiveData skips them, unlike probe echoes whose first token
                        // is "test1" and so on.
                        sendData("test " + System.currentTimeMillis());
                        String bssid = null;
                        WifiInfo connectionInfo = wm.getConnectionInfo();
                        if (connectionInfo != null) {
                            bssid = connectionInfo.getBSSID();

                            // The first valid BSSID becomes the before value; a different valid
                            // one is stored as the after value once, while an invalid one, as when
                            // disconnected, always overwrites it.
                            if (isBssidLegal(bssid)) {
                                if (StringUtil.isEmpty(srcMac)) {
                                    srcMac = bssid;
                                    wifiTestItem.setBeforeBssid(srcMac);
                                } else if (!TextUtils.equals(srcMac, bssid)) {
                                    if (!isBssidLegal(wifiTestItem.getAfterBssid())) {
                                        wifiTestItem.setAfterBssid(bssid);
                                    }
                                }
                            } else {
                                wifiTestItem.setAfterBssid(bssid);
                            }

                            // Fires once, while bssidSwitchTime is 0, for any BSSID different from
                            // the first one, including null or invalid values.
                            if (!StringUtil.isEmpty(srcMac)
                                    && !TextUtils.equals(srcMac, bssid)
                                    && bssidSwitchTime == 0) {
                                LOG.info("switch from %s to %s", srcMac, bssid);
                                bssidSwitchTime = System.currentTimeMillis();
                                bssidIndex = Math.max(receive.size() - 1, 0);
                                wifiTestItem.setSwitchTimestamp(bssidSwitchTime);
                                saveSwitchTime(bssidIndex, bssidSwitchTime);
                            }

                            // Every tick after the switch posts another delayed stop; the first
                            // fires three seconds after the switch and cancels this timer, and
                            // later ones find flag false and skip the statistics.
                            if (bssidSwitchTime > 0) {
                                mHandler.sendEmptyMessageDelayed(MSG_STOP, 3 * 1000L);
                            }
                        }
                    }
                }
            }, 0, 50);
        }
    }

    //接收数据包
    protected void receiveData() {

        // 0 until the first data packet, so that packet's delay is just rtt.
        long lastReceiveTime = 0;
        // rtt测试包的数量
        int testCount = 0;

        while (flag) {

            // Longer datagrams are cut to 100 bytes.
            byte[] buf = new byte[100];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                datagramSocket.receive(packet);
                String msg = new String(packet.getData(), 0, packet.getLength());

                String strings[] = msg.split(" ");
                if (strings.length > 0) {
                    if ("test".equals(strings[0])) {
                        continue;
                    }
                }

                long receiveTime = System.currentTimeMillis();

                // Probe echoes: the second token is the send time. The entry added has no sequence
                // number and a fixed delay of 30, and testCount keeps these entries out of the
                // first-packet check below.
                if (msg.contains("test")) {
                    testCount++;
                    sendTime = Long.parseLong(strings[1]);
                    sum += (int) (receiveTime - sendTime);
                    UdpInfo udpInfo = new UdpInfo();
                    udpInfo.setReceiveTime(receiveTime);
                    udpInfo.setReceiveDelay(30);
                    receive.add(udpInfo);
                    mListener.onProgress(receive);
                    continue;
                } else if ("max".equals(msg)) {
                    if (mListener != null) {
                        mListener.onFailed("测试用户数过多，请稍后再试");
                    }
                    stopTest();
                    return;
                } else if ("bye".equals(msg)) {
                    stopTest();
                    return;
                }

                // to calculate the receive delay
                float receiveDelay = 0;
                if (lastReceiveTime == 0) {
                    receiveDelay = rtt;
                } else {
                    long realDelay = (receiveTime - lastReceiveTime) - PAC_PERIOD; // in ms
                    if (realDelay < 0) {
                        realDelay = 0;
                    }
                    receiveDelay = rtt + realDelay;
                }


                UdpInfo udpInfo = new UdpInfo();
                udpInfo.setReceiveTime(receiveTime);
                // Data packets are "<sendMillis> <sequence>".
                udpInfo.setSendTime(Long.parseLong(strings[0]));
                udpInfo.setNum(Integer.parseInt(strings[1]));
                udpInfo.setReceiveDelay(receiveDelay);

                // to decide whether this packet is dropped
                if (receive.size() - testCount > 0) {
                    isLost(udpInfo);
                } else {
                    receive.add(udpInfo);
                }

                // Progress is sent only before the switch or within 500 ms after it, and then only
                // for the first 100 entries or at sizes divisible by 10, such as 250 but not 251.
                if ((bssidSwitchTime <= 0 || (System.currentTimeMillis() - bssidSwitchTime < 500))
                        && (receive.size() < 100 || (receive.size() % 10) == 0)) {
                    mListener.onProgress(receive);
                }

                lastReceiveTime = receiveTime;
            } catch (IOException e) {
                LOG.error("receive error==%s", e.getMessage());
                if (flag) {
                    stopTest();
                }
            }
        }
    }

    //判断是否存在丢包情况，并记录丢包区间，返回布尔值告知调用者
    protected synchronized boolean isLost(UdpInfo newUdp) {
        if (lostRanges == null) {
            lostRanges = new ArrayList<>();
        }

        // 少于1个包的对比
        int size = receive.size();
        if (size < 1) {
            return false;
        }

        //与上一个收到的包比较序号
        UdpInfo lastUdpInfo = receive.get(size - 1);
        int gap = newUdp.getNum() - lastUdpInfo.getNum();

        // 发过来的包无论是不是丢包，时间都应该大于前一个包
        // 序号或发送时间倒退的包不记录，直接return false
        if ((newUdp.getSendTime() < lastUdpInfo.getSendTime()) || gap <= 0) {
            LOG.error("%s", String.valueOf(newUdp.getNum()));
            return false;
        } else {
            // After stop nothing is appended, so the list stopCheck reads stays fixed.
            if (!flag) {
                return false;
            }
            receive.add(newUdp);
        }

        // the packet is not lost
        if (gap == 1) {
            // 判断帧卡顿，超过100ms才记录
            long shake = newUdp.getReceiveTime() - lastUdpInfo.getReceiveTime();
            newUdp.setShake(shake);
            long delay = newUdp.getShake() - (gap - 1) * PAC_PERIOD;
            if (delay > 100) {
                shakeList.add(newUdp);
            }

            return lostRanges.size() > 0;
        }
        // 记录：发生丢包的帧列表
        lostRanges.add(new int[]{size - 1, size});

        // 判断帧卡顿，超过100ms才记录
        long shake = newUdp.getReceiveTime() - lastUdpInfo.getReceiveTime();
        newUdp.setShake(shake);
        // Missing packets add 4 ms each to the expected gap: gap 5 with a 130 ms shake gives 130 -
        // 16 = 114, a stall.
        long delay = newUdp.getShake() - (gap - 1) * PAC_PERIOD;
        if (delay > 100) {
            shakeList.add(newUdp);
        }

        return lostRanges.size() > 0;
    }

    //测试结束时统计切换期间的丢包和卡顿
    protected synchronized void stopCheck() {
        // Without a switch, lostTotal and shakeCount stay 0.
        if (bssidSwitchTime > 0) {
            checkSwtich();
            checkNoEndRange();
        }
    }

    /**
     * 停止测试的方法
     */
    protected void stopTest() {
        // Timers are cancelled first so no tick starts another stop; the socket work runs on a new
        // thread, since MSG_STOP may arrive on the main thread.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (bssidTimer != null) {
            bssidTimer.cancel();
            bssidTimer = null;
        }

        new Thread(() -> {
            if (switchSocket != null) {
                // The end message goes out before closing, and closing also ends getSwitch's
                // blocked receive.
                sendMsgToAp(SWITCH_MSG_END);
                if (!switchSocket.isClosed()) {
                    switchSocket.close();
                }
            }

            // "bye" stops the server's stream; closing the socket then makes receiveData's receive
            // throw and leave the loop.
            sendData("bye");
            if (datagramSocket != null && !datagramSocket.isClosed()) {
                datagramSocket.close();
            }
        }).start();

        // Only the first caller gets past here, so the stop time and statistics are set once,
        // though every call cancels and closes again.
        synchronized (this) {
            if (!flag) {
                return;
            }
            flag = false;
        }
        stopTime = System.currentTimeMillis();
        stopCheck();
    }

    protected void success(WifiAroundBean wifiAroundBean) {
        if (mListener != null) {
            mListener.onSuccess(wifiAroundBean);
        }
    }

    protected void failed(String msg) {
        if (mListener != null) {
            mListener.onFailed(msg);
        }
    }

    //计算丢包率，并更新用户界面
    protected void computeAndUpdateUi() {
        // 30 lost packets give 3000 / 250 = 12.00% and a delay of 30 × 4 = 120 ms; 501 gives
        // 200.4, capped at 100.
        float listNum = lostTotal * 100.0F;
        float maxLostRate = PAC_PER_SECOND; // in pps
        maxLostRate = Math.min(listNum / maxLostRate, 100.0F);
        String format = new DecimalFormat("##0.00").format(maxLostRate);
        wifiTestItem.setShakeCount(shakeCount);
        wifiTestItem.setLostRate(format + "%");
        wifiTestItem.setsDelay(lostTotal * PAC_PERIOD);
    }

    /**
     * Sends "bye" and closes only while the data socket is open; it cancels the BSSID timer but
     * not the countdown or probe timers.
     */
    public void release() {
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
     * Does not touch flag, which getRttDelay sets; bssidIndex -1 and a null lostRanges mean no
     * switch and no gaps yet.
     */
    protected void resetSetting() {
        sum = 0;
        rtt = 0;
        srcMac = "";
        bssidSwitchTime = 0;
        receive = new ArrayList<>();
        shakeList = new ArrayList<>();
        shakeTotal = 0;
        lostTotal = 0;
        shakeCount = 0;
        stopTime = 0;
        lostRanges = null;
        bssidIndex = -1;
        countDown = DURATION;
    }

    /**
     * Empty here.
     */
    protected void uploadResult() {

    }

    /**
     * The weak reference keeps a pending delayed MSG_STOP from holding the manager; if it has been
     * collected, the message is ignored.
     */
    private static class WifiHandler extends Handler {

        private final WeakReference<BaseWifiAroundManager> reference;

        public WifiHandler(BaseWifiAroundManager manager) {
            reference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseWifiAroundManager manager = reference.get();
            if (manager != null) {
                switch (msg.what) {
                    case MSG_STOP:
                        manager.stopTest();
                        break;
                }
            }
        }
    }

    /**
     * Callbacks come from timer, receive and switch threads, not only the main thread; onProgress
     * is given the live receive list, which the receive thread keeps changing.
     */
    public interface WifiAroundListener {

        void onProgress(List<UdpInfo> receive);

        void onAround(int index, long time);

        void onSuccess(WifiAroundBean item);

        void onFailed(String msg);

        void onCountDown(int countDown);
    }
}

/*
 * Measures round-trip delay to a UDP server and turns a finished run into a saved result, on top
 * of BaseWifiAroundManager. getRttDelay opens the socket and sends ten time-stamped probes 100 ms
 * apart while a separate thread receives replies, then averages the delay and sends a start
 * message. startTest loads the stored results and checks the port before the base class starts,
 * and stopTest records, uploads and persists the measured item.
 */
package com.huawei.hwbest.manager;

import android.content.Context;

import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.setting.SettingManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

public class ProWifiAroundManager extends BaseWifiAroundManager {
    private static final AppLogger LOG = new AppLogger("ProWifiAroundManager");

    public ProWifiAroundManager(Context context, String desIp, int port, WifiAroundListener wifiAroundListener) {
        super(context, desIp, port, wifiAroundListener);
    }

    @Override
    protected void getRttDelay() {
        try {
            datagramSocket = new DatagramSocket();
            // 4194304 bytes is a 4 MiB receive buffer; flag is set only once the socket exists,
            // and stopTest checks it.
            datagramSocket.setReceiveBufferSize(4194304);
            flag = true;
        } catch (SocketException e) {
            LOG.error("error==%s", e.getMessage());
            failed("socket error: " + e.getMessage());
            return;
        }
        // The null check keeps a second call from scheduling another timer while one is running.
        if (rttTimer == null) {
            rttTimer = new Timer();
            rttTimer.schedule(new TimerTask() {
                int count = 0;
                // Holds the last send result.
                boolean sent = true;

                @Override
                public void run() {
                    // Ticks 1 to 10 send the probes test1 to test10, and tick 11 ends the run.
                    if (++count <= 10) {
                        sendTime = System.currentTimeMillis();
                        sent = sendData("test" + count + " ");
                        // A failed send cancels the timer and reports failure, so no later probes
                        // or start message go out.
                        if (!sent) {
                            rttTimer.cancel();
                            rttTimer = null;

                            failed("Server无法连通，请核对组网或修改Server IP&Port");


                        }

                        if (count == 1) {
                            // The receiver thread starts with the first probe so replies can be
                            // read from then on.
                            new Thread(() -> receiveData()).start();
                        }

                    } else {
                        rttTimer.cancel();
                        rttTimer = null;
                        // Averages over the ten probes, e.g. a sum of 250 gives an rtt of 25.0.
                        rtt = sum / 10.0F;
                        LOG.info("rttaaa==%s", rtt);
                        sendData("start");

                    }

                }
            }, 0, 100);
        }
    }

    /**
     * Sends one datagram to desIp and port, returning false when the host does not answer a
     * reachability check within 1000 ms or when sending throws.
     */
    private boolean sendData(String message) {
        try {
            InetAddress address = InetAddress.getByName(desIp);
            boolean isReachable = address.isReachable(1000);
            if (!isReachable) {
                LOG.error("sendError==%s", "server不可达");
                return false;
            }
            // A probe ("test<n> ") gets its time stamp here, after the lookup and the reachability
            // check, because the receiver measures the delay from that stamp.
            byte[] bytes = (message.startsWith("test") ? message + System.currentTimeMillis() : message).getBytes();
            DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length, address, port);
            datagramSocket.send(datagramPacket);
        } catch (IOException e) {
            LOG.error("sendError==%s", e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public void startTest() {
        resultList = SettingManager.getInstance().getResultList();
        // Ports outside 0..65535, such as 70000, end the run with a failure before the base test
        // starts.
        if (port < 0 || port > 65535) {
            failed("端口号超出范围");
            return;
        }
        super.startTest();
    }

    @Override
    public synchronized void stopTest() {
        // Does nothing unless getRttDelay opened the socket.
        if (!flag) {
            return;
        }
        super.stopTest();
        // Only the case with no switch time and bssidIndex -1 finishes without a record; every
        // other case computes, stores, uploads and reports the item.
        if (bssidSwitchTime == 0) {
            if (bssidIndex == -1) {
                LOG.info("SCN==%s", "no switch");
                success(null);
            } else {
                computeAndUpdateUi();
                resultList.add(wifiTestItem);
                uploadResult();
                success(wifiTestItem);
                // The list is saved after the add, so the persisted list includes the new item.
                SettingManager.getInstance().saveResultList(resultList);
            }
        } else {
            computeAndUpdateUi();
            resultList.add(wifiTestItem);
            uploadResult();
            success(wifiTestItem);
            SettingManager.getInstance().saveResultList(resultList);
        }
    }
}

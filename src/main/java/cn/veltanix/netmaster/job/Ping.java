/*
 * Approximates ping by timing non-blocking TCP connects to a host's port instead of sending ICMP.
 * doPing takes the host from a URL, creates one Target per packet and hands each to a Connector
 * thread; the connect starts at once in add(). The Connector then waits on a Selector and stamps
 * connectFinish when finishConnect succeeds. After a fixed two-second window doPing shuts the
 * Connector down, joins it, and computes loss, average, minimum, maximum and deviation from the
 * stamped times. A Target that never connected counts as lost.
 */
package cn.veltanix.netmaster.job;

import cn.veltanix.netmaster.utils.ALog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Ping {
    private static final String LOG_TAG = "Ping";
    /**
     * Read when each Target is built, so setPort has to be called before doPing to take effect.
     */
    private int port = 80;
    private int packetLost = 0;
    private int delay = 0;
    private int mMin = 0;
    private boolean isSuccessful = false;

    /**
     * 使用NIO socket模拟ping
     * 
     * @param host
     * @param packetNum
     */
    public void doPing(String host, int packetNum) {
        long timeStart = System.currentTimeMillis();
        List<Target> pingTask = new LinkedList<Target>();
        Connector connecting = null;
        try {
            // The host argument must be a full URL. A malformed URL or a failed lookup throws
            // IOException, which returns early and leaves isSuccessful false.
            InetAddress ia = InetAddress.getByName(new URL(host).getHost());
            String.format(
                    "PING  %s <%s> 56<84> bytes of data.", host,
                    ia.getHostAddress());
            connecting = new Connector();
            // Each add() begins its connect right away, so connectStart is stamped on the calling
            // thread even before the Connector runs.
            for (int i = 0; i < packetNum; i++) {
                Target p = new Target(host);
                pingTask.add(p);
                connecting.add(p);
            }
            connecting.start();
            // Connects that have not completed in this two-second window keep connectFinish at 0
            // and count as lost.
            Thread.sleep(2000);
            connecting.shutdown();
            // make sure connecting terminates!
            connecting.join();
        } catch (IOException e) {

            e.printStackTrace();
            return;
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (connecting != null) {
                connecting.shutdown();
            }
            return;
        }
        long avg = 0;
        long avgSquare = 0;
        // The first target's delay seeds min and max, even if it is -1 for a lost packet. Any
        // later real delay then replaces it.
        int adelay = pingTask.get(0).getDelay();
        int min = adelay;
        int max = adelay;
        int alost = 0;
        for (Target tp : pingTask) {
            adelay = tp.getDelay();
            if (adelay == -1) {
                alost++;
            } else {
                avgSquare += adelay * adelay;
                avg += adelay;
                if (adelay > max)
                    max = adelay;
                if (min == -1 || adelay < min) {
                    min = adelay;
                }
            }
        }
        int received = 0;
        double mdev = 0.0f;
        if (alost == packetNum) {
            packetLost = 100;
            delay = 0;
            mdev = 0.0f;
        } else {
            received = packetNum - alost;
            // For delays 30, -1, 50 and 40 over 4 packets: alost is 1, received is 3, loss is
            // 1*100/4 = 25, the delay is 120/3 = 40, and min is 30.
            packetLost = (packetNum - received) * 100 / packetNum;
            delay = (int) (avg / received);
            avgSquare = avgSquare / received;
            // Deviation is sqrt(mean of squares minus square of mean), using integer means. Delays
            // 10 and 20 give avgSquare 250 and delay 15, so sqrt(250-225) = 5.
            mdev = Math.sqrt(avgSquare - delay * delay);

        }
        long timeEnd = System.currentTimeMillis();
        String
                .format("%d packets transmitted, %d received, %s packet loss, time %d ms\n"
                        + "rtt min/avg/max/mdev = %d/%d/%d/%.3f ms", packetNum,
                        received, packetLost + "%", timeEnd - timeStart, min,
                        delay, max, mdev);
        // Only the minimum round trip is kept for getMin. The two formatted summary strings above
        // are not stored.
        mMin = min;
        ALog.d(LOG_TAG, "ping test finished! PacketLost:" + packetLost
                + "% delay:" + delay + "ms");
        isSuccessful = true;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPacketLost() {
        return packetLost;
    }

    public int getDelay() {
        return delay;
    }

    public int getMin() {
        return mMin;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    /**
     * One probe: the resolved address with the current port, the channel used, and the millisecond
     * stamps around its connect.
     */
    private class Target {
        InetSocketAddress inetSocketAddress;

        SocketChannel channel;

        long connectStart;

        long connectFinish = 0;
        InetAddress address;

        Target(String host) {
            try {
                address = InetAddress.getByName(new URL(host).getHost());
                inetSocketAddress = new InetSocketAddress(address, port);
            } catch (IOException e) {

                e.printStackTrace();
            }

        }

        /**
         * Returns -1 while connectFinish is still 0, which the statistics in doPing treat as a
         * lost packet.
         */
        int getDelay() {
            if (connectFinish != 0) {
                return (int) (connectFinish - connectStart);
            } else
                return -1;
        }

        String getResult() {
            return String.format("64 bytes from %s:  time=%d ms",
                    address.getHostAddress(), (connectFinish - connectStart));
        }

    }

    /**
     * The thread that owns the Selector. Other threads only queue Targets in pending and wake the
     * selector, because a channel registration can block while another thread is inside select().
     */
    private class Connector extends Thread {

        final LinkedList<Target> pending = new LinkedList<Target>();

        volatile boolean shutdown = false;

        Selector sel;

        Connector() throws IOException {
            sel = Selector.open();
            this.setName("Connector");
        }

        /**
         * 增加一个任务
         * 
         * @param isa
         *            地址和端口的Pair对
         */
        void add(Target isa) {
            SocketChannel sc = null;
            try {
                isa.connectStart = System.currentTimeMillis();
                sc = SocketChannel.open();
                sc.configureBlocking(false);
                // In non-blocking mode connect() may finish at once, for example on loopback. In
                // that case the finish time is taken here and the target never goes to the
                // selector.
                boolean connected = sc.connect(isa.inetSocketAddress);
                isa.channel = sc;
                if (connected) {
                    isa.connectFinish = System.currentTimeMillis();
                    sc.close();
                } else {
                    synchronized (pending) {
                        pending.add(isa);
                    }
                    // Breaks a blocked select() so that the loop registers the new target without
                    // waiting for other events.
                    sel.wakeup();
                }
            } catch (IOException e) {
                // On an I/O failure the channel is closed and connectFinish stays 0, so this
                // target counts as lost.
                if (sc != null) {
                    try {
                        sc.close();
                    } catch (IOException e2) {
                    }
                }
            }

        }

        /**
         * Runs on the Connector thread and registers each queued target with itself as the key
         * attachment, so processSelectedKeys can find the target. A channel that cannot be
         * registered is closed and counts as lost.
         */
        void processPendingTargets() throws IOException {
            synchronized (pending) {
                while (pending.size() > 0) {
                    Target next = pending.removeFirst();
                    try {
                        next.channel
                                .register(sel, SelectionKey.OP_CONNECT, next);
                    } catch (IOException e) {
                        next.channel.close();
                    }
                }
            }
        }

        void processSelectedKeys() throws IOException {
            for (Iterator<SelectionKey> i = sel.selectedKeys().iterator(); i
                    .hasNext();) {
                SelectionKey sk = i.next();
                // Removing the key from the selected set is needed; otherwise it would be handled
                // again after the next select().
                i.remove();
                Target t = (Target) sk.attachment();
                SocketChannel sc = (SocketChannel) sk.channel();

                try {
                    // finishConnect returning false leaves the key registered for another try.
                    // Success cancels the key before the channel is closed.
                    if (sc.finishConnect()) {
                        sk.cancel();
                        t.connectFinish = System.currentTimeMillis();
                        sc.close();
                    }
                } catch (IOException e) {
                    sc.close();
                }

            }
        }

        void shutdown() {
            shutdown = true;
            sel.wakeup();
        }

        /**
         * Each pass handles ready connects first, then registers queued targets, then checks the
         * shutdown flag. Targets queued just before shutdown are still registered before all
         * channels and the selector are closed.
         */
        public void run() {
            for (;;) {
                try {
                    int nKeys = sel.select();
                    if (nKeys > 0) {
                        processSelectedKeys();
                    }
                    processPendingTargets();
                    if (shutdown) {
                        for (SelectionKey k : sel.keys()) {
                            k.channel().close();
                        }
                        sel.close();
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}

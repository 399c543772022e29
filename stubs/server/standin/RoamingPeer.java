package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The Wi-Fi roaming test's peers (UDP, on 127.0.0.1), as the two BaseWifiAroundManager classes talk to them.
 *
 * <p>The peer, on UDP {@link #PEER_PORTS} (17777 for cn, 19999 for hwbest): a datagram starting with "test" is
 * sent back unchanged; "start" makes it send the sender data packets {@code "<send time ms> <seq>"} (seq from
 * 1) every {@link #PERIOD_MS} ms until "bye" or {@link #LIMIT_MS}; a start beyond {@link #MAX_CLIENTS} streams
 * at once is answered "max".
 *
 * <p>The access point's switch channel, on UDP {@link #AP_PORT}: takes the 24-byte big-endian message (int
 * 0x20204546, int type 0 start / 1 end, int 12, 6 MAC bytes, 4 address bytes, short port); a start puts the
 * sender on the AP's list until its end. GET /ap/roam on the HTTP port makes the AP report a roam to each
 * sender on the list: the 18-byte reply int 0x20204546, int 2, int 6, the sender's 6 MAC bytes (each is told
 * once); data = how many were told.
 */
final class RoamingPeer {

    static final int[] PEER_PORTS = {17777, 19999};
    static final int AP_PORT = 11520;
    static final int PERIOD_MS = 4;
    static final long LIMIT_MS = 90_000;
    static final int MAX_CLIENTS = 8;
    private static final int HEAD = 0x20204546;

    private static final ScheduledExecutorService TIMER = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "roaming-peer");
        t.setDaemon(true);
        return t;
    });
    private static final Map<SocketAddress, ScheduledFuture<?>> STREAMS = new ConcurrentHashMap<>();
    private static final Map<SocketAddress, byte[]> AP_LIST = new ConcurrentHashMap<>();
    private static DatagramSocket apSocket;

    private RoamingPeer() {
    }

    static void register(StandInServer server) {
        for (int port : PEER_PORTS) {
            DatagramSocket socket = bind(port);
            if (socket != null) {
                listen(socket, packet -> peer(socket, packet));
            }
        }
        apSocket = bind(AP_PORT);
        if (apSocket != null) {
            listen(apSocket, RoamingPeer::ap);
        }
        server.route("/ap/roam", exchange -> StandInServer.json(exchange, "{\"code\":1,\"data\":" + roam() + "}"));
    }

    private static DatagramSocket bind(int port) {
        try {
            return new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            System.out.println("UDP port " + port + " is taken (" + e.getMessage() + "): not served by this stand-in");
            return null;
        }
    }

    private interface PacketHandler {
        void handle(DatagramPacket packet) throws IOException;
    }

    private static void listen(DatagramSocket socket, PacketHandler handler) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1500];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    handler.handle(packet);
                } catch (IOException e) {
                    System.out.println("UDP " + socket.getLocalPort() + ": " + e.getMessage());
                }
            }
        }, "udp-" + socket.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    private static void peer(DatagramSocket socket, DatagramPacket packet) throws IOException {
        String msg = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
        SocketAddress sender = packet.getSocketAddress();
        if (msg.startsWith("test")) {
            socket.send(new DatagramPacket(packet.getData(), packet.getLength(), sender));
        } else if ("start".equals(msg)) {
            if (STREAMS.containsKey(sender)) {
                return;
            }
            if (STREAMS.size() >= MAX_CLIENTS) {
                send(socket, "max", sender);
                return;
            }
            long started = System.currentTimeMillis();
            int[] seq = {0};
            STREAMS.put(sender, TIMER.scheduleAtFixedRate(() -> {
                long now = System.currentTimeMillis();
                if (now - started >= LIMIT_MS) {
                    stop(sender);
                    return;
                }
                try {
                    send(socket, now + " " + (++seq[0]), sender);
                } catch (IOException e) {
                    stop(sender);
                }
            }, 0, PERIOD_MS, TimeUnit.MILLISECONDS));
        } else if ("bye".equals(msg)) {
            stop(sender);
        }
    }

    private static void send(DatagramSocket socket, String text, SocketAddress to) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    private static void stop(SocketAddress sender) {
        ScheduledFuture<?> stream = STREAMS.remove(sender);
        if (stream != null) {
            stream.cancel(false);
        }
    }

    private static void ap(DatagramPacket packet) {
        if (packet.getLength() < 24) {
            return;
        }
        ByteBuffer msg = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
        if (msg.getInt() != HEAD) {
            return;
        }
        int type = msg.getInt();
        msg.getInt();
        byte[] mac = new byte[6];
        msg.get(mac);
        if (type == 0) {
            AP_LIST.put(packet.getSocketAddress(), mac);
        } else if (type == 1) {
            AP_LIST.remove(packet.getSocketAddress());
        }
    }

    /** Tells each sender on the AP's list that it roamed; returns how many were told. */
    private static int roam() throws IOException {
        int told = 0;
        for (SocketAddress sender : AP_LIST.keySet()) {
            byte[] mac = AP_LIST.remove(sender);
            if (mac != null) {
                byte[] reply = ByteBuffer.allocate(18).putInt(HEAD).putInt(2).putInt(6).put(mac).array();
                apSocket.send(new DatagramPacket(reply, reply.length, sender));
                told++;
            }
        }
        return told;
    }
}

/*
 * Stand-in for NetGuard's VPN capture service (ServiceSinkhole): a VpnService with native packet
 * capture is a device part that is not rebuilt here. Start, stop and the package change nothing;
 * the capture file is written as an empty pcap (global header only): no packets are seen without a
 * VPN.
 */
package eu.fenrozo.netguard;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ServiceSinkhole {
    private ServiceSinkhole() {
    }

    public static void setPackage(String pkg) {
    }

    public static void start(String reason, Context context) {
    }

    public static void stop(String reason, Context context, boolean vpnOnly) {
    }

    /**
     * Turning capture on starts a new capture file, getDir("data")/netguard.pcap.
     */
    public static void setPcap(boolean enabled, Context context) {
        if (!enabled) {
            return;
        }
        File pcap = new File(context.getDir("data", Context.MODE_PRIVATE), "netguard.pcap");
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(0xa1b2c3d4).putShort((short) 2).putShort((short) 4).putInt(0).putInt(0)
                .putInt(65535).putInt(101);
        try (FileOutputStream out = new FileOutputStream(pcap)) {
            out.write(header.array());
        } catch (IOException e) {
            // no capture file; the caller finds none to copy
        }
    }
}

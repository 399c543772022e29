package cn.veltanix.netmaster.utils;

import android.net.wifi.ScanResult;

public class WifiUtil {

    /**
     * The Wi-Fi channel of a frequency in MHz and the width of a basic channel there, also in MHz:
     * 2412 gives {1, 20}, 5180 gives {36, 20}. An unknown band gives channel 0.
     */
    public static int[] getChannel(int freq) {
        int channel;
        if (freq == 2484) {
            channel = 14;
        } else if (freq >= 2412 && freq < 2484) {
            channel = (freq - 2407) / 5;
        } else if (freq >= 5000 && freq < 5925) {
            channel = (freq - 5000) / 5;
        } else if (freq > 5950 && freq <= 7125) {
            channel = (freq - 5950) / 5;
        } else {
            channel = 0;
        }
        return new int[]{channel, 20};
    }

    /**
     * The width in MHz of a ScanResult.channelWidth constant.
     */
    public static int getChannelWidth(int channelWidth) {
        switch (channelWidth) {
            case ScanResult.CHANNEL_WIDTH_40MHZ:
                return 40;
            case ScanResult.CHANNEL_WIDTH_80MHZ:
                return 80;
            case ScanResult.CHANNEL_WIDTH_160MHZ:
            case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                return 160;
            case ScanResult.CHANNEL_WIDTH_320MHZ:
                return 320;
            default:
                return 20;
        }
    }
}

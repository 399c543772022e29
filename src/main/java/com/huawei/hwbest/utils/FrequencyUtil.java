package com.huawei.hwbest.utils;

import android.net.wifi.ScanResult;

import com.huawei.hwbest.entity.result.WifiResult;

/**
 * Wi-Fi frequencies (MHz) to channels, bands and widths.
 */
public class FrequencyUtil {
    private static final int WIDTH_20 = 20;

    private FrequencyUtil() {
    }

    /**
     * The channel numbers of a centre frequency: 2412 gives 1, 2484 gives 14, 5180 gives 36; an
     * unknown frequency gives 0.
     */
    public static int[] getChannels(int freq) {
        if (freq == 2484) {
            return new int[]{14};
        }
        if (freq >= 2412 && freq < 2484) {
            return new int[]{(freq - 2407) / 5};
        }
        if (freq >= 5000 && freq <= 5900) {
            return new int[]{(freq - 5000) / 5};
        }
        if (freq >= 5955 && freq <= 7115) {
            return new int[]{(freq - 5950) / 5};
        }
        return new int[]{0};
    }

    /**
     * {channel, width in MHz} of a neighbour seen in a scan, taken as a 20 MHz channel.
     */
    public static int[] getChannelInfo(int freq) {
        return new int[]{getChannels(freq)[0], WIDTH_20};
    }

    /**
     * ScanResult's channel width constant in MHz.
     */
    public static int toChannelWidth(int channelWidth) {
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
                return WIDTH_20;
        }
    }

    /**
     * 0 for 2.4 GHz, 1 for 5 GHz, -1 otherwise.
     */
    public static int toFreqType(int freq) {
        return WifiResult.getFreqType(freq);
    }
}

package cn.veltanix.netmaster.utils;

import com.huawei.hwbest.utils.FrequencyUtil;

public class WifiUtil {

    /**
     * The Wi-Fi channel of a frequency in MHz and the width of a basic channel there, also in MHz:
     * 2412 gives {1, 20}, 5180 gives {36, 20}. An unknown band gives channel 0.
     */
    public static int[] getChannel(int freq) {
        return FrequencyUtil.getChannelInfo(freq);
    }

    /**
     * The width in MHz of a ScanResult.channelWidth constant.
     */
    public static int getChannelWidth(int channelWidth) {
        return FrequencyUtil.toChannelWidth(channelWidth);
    }
}

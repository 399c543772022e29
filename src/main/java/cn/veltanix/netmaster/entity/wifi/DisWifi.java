/*
 * Describes one scanned Wi-Fi network by its centre frequency, signal strength and name. The
 * constructor uses WifiUtil.getChannel once to work out the channel and the frequency range the
 * network occupies.
 */
package cn.veltanix.netmaster.entity.wifi;

import cn.veltanix.netmaster.utils.WifiUtil;

public class DisWifi {
    private String name;
    private final int freq;
    private final int freqMin;
    private final int freqMax;
    private final int rssi;
    /**
     * The channel comes from WifiUtil at construction but can be overwritten later; freqMin and
     * freqMax are not recomputed when it changes.
     */
    private int channel;
    private int type;

    public DisWifi(int freq, int rssi, String name) {
        this.freq = freq;
        // The result is read as [channel, width], and the range is freq minus and plus width/2
        // using integer division. Example: freq 2437 with width 20 gives a range of 2427 to 2447.
        int[] info = WifiUtil.getChannel(freq);
        channel = info[0];
        int channelWidth = info[1];
        freqMax = freq + channelWidth / 2;
        freqMin = freq - channelWidth / 2;
        this.rssi = rssi;
        this.name=name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRssi() {
        return rssi;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getFreq() {
        return freq;
    }

    public int getFreqMin() {
        return freqMin;
    }

    public int getFreqMax() {
        return freqMax;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

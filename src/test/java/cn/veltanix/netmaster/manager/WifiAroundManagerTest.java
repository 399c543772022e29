package cn.veltanix.netmaster.manager;

import static org.junit.Assert.assertEquals;

import cn.veltanix.netmaster.entity.wifi.WifiAroundBean;

import com.huawei.hwbest.entity.wifi.UdpInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The roaming test's figures: packets lost and stalls around the roam. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WifiAroundManagerTest {

    private static UdpInfo packet(int num, long receiveTime) {
        UdpInfo udpInfo = new UdpInfo();
        udpInfo.setNum(num);
        udpInfo.setSendTime(num * 4L);
        udpInfo.setReceiveTime(receiveTime);
        return udpInfo;
    }

    /** A test under way whose first data packet came at 1000 ms. */
    private static WifiAroundManager running() {
        WifiAroundManager manager = new WifiAroundManager(RuntimeEnvironment.getApplication(), null);
        manager.wifiTestItem = new WifiAroundBean();
        manager.resetSetting();
        manager.flag = true;
        manager.receive.add(packet(1, 1000));
        return manager;
    }

    @Test
    public void packetsMissingAcrossTheRoamCountAsLostAndTheStallNearItCounts() {
        WifiAroundManager manager = running();
        // a 200 ms stall more than a second before the roam, which does not count
        manager.isLost(packet(2, 1200));
        manager.isLost(packet(3, 1204));
        manager.bssidSwitchTime = 2210;
        // packets 4..7 never arrive and 8 comes after a stall
        manager.isLost(packet(8, 2500));
        // a packet with a number already seen is dropped
        manager.isLost(packet(8, 2501));
        for (int num = 9; num <= 16; num++) {
            manager.isLost(packet(num, 2500 + (num - 8) * 100L));
        }

        manager.stopCheck();
        manager.computeAndUpdateUi();
        assertEquals(12, manager.receive.size());
        assertEquals("1.60%", manager.wifiTestItem.getLostRate());
        assertEquals("16ms", manager.wifiTestItem.getDelay());
        assertEquals(1, manager.wifiTestItem.getShakeCount());
    }

    @Test
    public void aStreamThatEndsWithinASecondOfTheRoamCountsAsAllLost() {
        WifiAroundManager manager = running();
        manager.isLost(packet(2, 1004));
        manager.bssidSwitchTime = 1005;

        manager.stopCheck();
        manager.computeAndUpdateUi();
        assertEquals("100.00%", manager.wifiTestItem.getLostRate());
    }
}

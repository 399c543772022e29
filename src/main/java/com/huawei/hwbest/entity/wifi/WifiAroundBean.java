/*
 * Describes one Wi-Fi switch between two access points: before and after BSSID, name and band
 * type, plus delay, shake count, timestamps, and text fields for switch time and loss rate.
 * Besides plain accessors, getDelay, getWifiSwitch and getWifiSwitchDetail build display strings.
 * The last two build their text from the before and after BSSIDs when their stored field is empty.
 */
package com.huawei.hwbest.entity.wifi;

import cn.veltanix.netmaster.utils.StringUtil;

/**
 * wifi切换实体类
 * 
 */
public class WifiAroundBean 
{
	private String afterBssid;
	private String afterWifiName;
	private int afterFreqType;
	private String beforeBssid;
	private String beforeWifiName;
	private int beforeFreqType;
	private int sDelay;
	private int shakeCount;
	private long switchTimestamp;
	private long testTime;
	private boolean isSwitch;
	/**
	 * "--" is shown until setSwitchTime replaces it; lostRate starts the same way.
	 */
	private String switchTime = "--";
	private String lostRate = "--";
	/** before + after switch */
	private String wifiSwitch = "";
	/** 切换详情，非空时优先返回 */
	private String wifiSwitchDetail = "";

	public String getAfterBssid() 
	{
		return afterBssid;
	}

	public int getAfterFreqType() 
	{
		return afterFreqType;
	}

	public String getAfterWifiName() 
	{
		return afterWifiName;
	}

	public String getBeforeBssid() 
	{
		return beforeBssid;
	}

	public int getBeforeFreqType() 
	{
		return beforeFreqType;
	}

	public String getBeforeWifiName() 
	{
		return beforeWifiName;
	}

	public String getDelay() 
	{
		// Above 2000 the text is 大于2s; otherwise it is the number followed by ms, so 1500 gives
		// 1500ms and exactly 2000 gives 2000ms.
		return sDelay > 2000 ? "大于2s" : sDelay + "ms";
	}

	public String getLostRate() 
	{
		return lostRate;
	}

	public int getShakeCount() 
	{
		return shakeCount;
	}

	public String getSwitchTime() 
	{
		return switchTime;
	}

	public long getSwitchTimestamp() 
	{
		return switchTimestamp;
	}

	public long getTestTime() 
	{
		return testTime;
	}

	public String getWifiSwitch() 
	{
		if (!StringUtil.isEmpty(wifiSwitch)) 
		{
			return wifiSwitch;
		}
		// Keeps only the last five characters of the BSSID after "**"; a 17-character BSSID keeps
		// characters 12 to 16. beforeBssid must be non-null and at least five characters long, or
		// substring throws.
		String before = "**" + beforeBssid.substring(beforeBssid.length() - 5);
		// With no after BSSID, only the before part is shown; otherwise " -> **" and the after
		// BSSID's last five characters are appended.
		String after = StringUtil.isEmpty(afterBssid) ? ""
				: (" -> **" + afterBssid.substring(afterBssid.length() - 5));
		return before + after;
	}

	public String getWifiSwitchDetail() 
	{
		if (!StringUtil.isEmpty(wifiSwitchDetail)) 
		{
			return wifiSwitchDetail;
		}
		// Uses the full BSSIDs: just beforeBssid when there is no after BSSID, otherwise both
		// joined by " -> ".
		return StringUtil.isEmpty(afterBssid) ? beforeBssid
				: (beforeBssid + " -> " + afterBssid);
	}

	public int getsDelay() 
	{
		return sDelay;
	}

	public boolean isSwitch() 
	{
		return isSwitch;
	}

	public void setAfterBssid(String afterBssid) 
	{
		this.afterBssid = afterBssid;
	}

	public void setAfterFreqType(int afterFreqType) 
	{
		this.afterFreqType = afterFreqType;
	}
	
	public void setAfterWifiName(String afterWifiName) 
	{
		this.afterWifiName = afterWifiName;
	}

	public void setBeforeBssid(String beforeBssid) 
	{
		this.beforeBssid = beforeBssid;
	}

	public void setBeforeFreqType(int beforeFreqType) 
	{
		this.beforeFreqType = beforeFreqType;
	}

	public void setBeforeWifiName(String beforeWifiName) 
	{
		this.beforeWifiName = beforeWifiName;
	}

	public void setLostRate(String lostRate) 
	{
		this.lostRate = lostRate;
	}

	public void setShakeCount(int shakeCount) 
	{
		this.shakeCount = shakeCount;
	}

	public void setSwitch(boolean isSwitch) 
	{
		this.isSwitch = isSwitch;
	}

	public void setSwitchTime(String switchTime) 
	{
		this.switchTime = switchTime;
	}

	public void setSwitchTimestamp(long switchTimestamp) 
	{
		this.switchTimestamp = switchTimestamp;
	}

	public void setTestTime(long testTime) 
	{
		this.testTime = testTime;
	}

	public void setsDelay(int sDelay) 
	{
		this.sDelay = sDelay;
	}
}

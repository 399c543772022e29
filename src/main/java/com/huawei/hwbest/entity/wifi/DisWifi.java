/*
 * Describes one Wi-Fi hotspot for a distribution view. From the centre frequency, the constructor
 * looks up a channel and a bandwidth, then derives the lower and upper frequency bounds the
 * hotspot covers. Points and type are filled in later through setters.
 */
package com.huawei.hwbest.entity.wifi;

import com.huawei.hwbest.utils.FrequencyUtil;

/**
 * wifi分布WIFI热点实体类
 * 
 */
public class DisWifi 
{

	/** 频率 */
	private final int freq;
	/** 频率下限 */
	private final int freqMin;
	/** 频率上限 */
	private final int freqMax;
	/** 信道 */
	private int channel;
	/** 信号强度 */
	private final int rssi;
	/** 热点名称 */
	private String name;
	/** 节点表 */
	private float[][] points;
	private int type;
	private static final int NUM2 = 2;

	/**
	 * @param freq 频率
	 * @param rssi 信号强度
	 * @param ssid wifi名
	 */
	public DisWifi(int freq, int rssi, String ssid) 
	{
		this.freq = freq;
		// Element 0 is read as the channel and element 1 as the bandwidth, so the returned array
		// needs at least two entries.
		int[] freqData = FrequencyUtil.getChannelInfo(freq);
		this.channel = freqData[0];
		int bandwidth = freqData[1];
		// Adds and subtracts half the bandwidth with integer division: frequency 2412 with
		// bandwidth 20 gives freqMax 2422 and freqMin 2402, while a bandwidth of 25 would use 12
		// on each side.
		this.freqMax = freq + (bandwidth / NUM2);
		this.freqMin = freq - (bandwidth / NUM2);
		this.rssi = rssi;
		this.name = ssid;
	}

	public int getChannel() 
	{
		return channel;
	}

	public int getFreq() 
	{
		return freq;
	}

	public int getFreqMax() 
	{
		return freqMax;
	}

	public int getFreqMin() 
	{
		return freqMin;
	}

	public String getName() 
	{
		return name;
	}

	public float[][] getPoints() 
	{
		return points;
	}

	public int getRssi() 
	{
		return rssi;
	}

	public int getType() 
	{
		return type;
	}

	public void setChannel(int channel) 
	{
		this.channel = channel;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public void setPoints(float[][] points) 
	{
		// clone() copies only the outer array, so the inner rows stay shared with the caller; a
		// null argument throws NullPointerException.
		this.points = points.clone();
	}

	public void setType(int type) 
	{
		this.type = type;
	}
}

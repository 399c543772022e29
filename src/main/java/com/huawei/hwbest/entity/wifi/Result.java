/*
 * Holds summary figures of one Wi-Fi test: minimum, maximum, average and a shake value for speed
 * and for RSSI, plus a score. Nothing here computes them; each value is stored and returned as
 * given, and any field never set reads as zero.
 */
package com.huawei.hwbest.entity.wifi;

/**
 * WiFi测试结果
 */
public class Result 
{
	/**
	 * The extremes are int, the averages float and the shake values double, so each setter takes
	 * exactly that type and callers must convert before setting.
	 */
	private int speedMin;
	private int speedMax;
	private float speedAvg;
	private double speedShake;
	private int rssiMin;
	private int rssiMax;
	private float rssiAvg;
	private double rssiShake;
	private float score;

	public float getRssiAvg() 
	{
		return rssiAvg;
	}

	public int getRssiMax() 
	{
		return rssiMax;
	}

	public int getRssiMin() 
	{
		return rssiMin;
	}

	public double getRssiShake() 
	{
		return rssiShake;
	}

	public float getScore() 
	{
		return score;
	}

	public float getSpeedAvg() 
	{
		return speedAvg;
	}

	public int getSpeedMax() 
	{
		return speedMax;
	}

	public int getSpeedMin() 
	{
		return speedMin;
	}

	public double getSpeedShake() 
	{
		return speedShake;
	}

	public void setRssiAvg(float rssiAvg) 
	{
		this.rssiAvg = rssiAvg;
	}

	public void setRssiMax(int rssiMax) 
	{
		this.rssiMax = rssiMax;
	}

	public void setRssiMin(int rssiMin) 
	{
		this.rssiMin = rssiMin;
	}

	public void setRssiShake(double rssiShake) 
	{
		this.rssiShake = rssiShake;
	}

	public void setScore(float score) 
	{
		this.score = score;
	}

	public void setSpeedAvg(float speedAvg) 
	{
		this.speedAvg = speedAvg;
	}

	public void setSpeedMax(int speedMax) 
	{
		this.speedMax = speedMax;
	}

	public void setSpeedMin(int speedMin) 
	{
		this.speedMin = speedMin;
	}

	public void setSpeedShake(double speedShake) 
	{
		this.speedShake = speedShake;
	}
}

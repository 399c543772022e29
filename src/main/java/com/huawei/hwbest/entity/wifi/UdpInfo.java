/*
 * Records one UDP packet's number, send and receive times, receive delay and shake value, all
 * stored and read as given.
 */
package com.huawei.hwbest.entity.wifi;

public class UdpInfo 
{
	private int num;
	private long sendTime;
	private long receiveTime;
	/**
	 * Stored as a float while the times and shake are long; it is not derived from sendTime and
	 * receiveTime here.
	 */
	private float receiveDelay;
	private long shake;

	public int getNum() 
	{
		return num;
	}

	public float getReceiveDelay() 
	{
		return receiveDelay;
	}

	public long getReceiveTime() 
	{
		return receiveTime;
	}

	public long getSendTime() 
	{
		return sendTime;
	}

	public long getShake() 
	{
		return shake;
	}

	public void setNum(int num) 
	{
		this.num = num;
	}

	public void setReceiveDelay(float receiveDelay) 
	{
		this.receiveDelay = receiveDelay;
	}

	public void setReceiveTime(long receiveTime) 
	{
		this.receiveTime = receiveTime;
	}

	public void setSendTime(long sendTime) 
	{
		this.sendTime = sendTime;
	}

	public void setShake(long shake) 
	{
		this.shake = shake;
	}
}

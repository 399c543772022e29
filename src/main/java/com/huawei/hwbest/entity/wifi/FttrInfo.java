/*
 * Plain holder for FTTR details: a boolean flag plus factory, fttrType and type strings, each
 * stored and read through a matching accessor with no checks.
 */
package com.huawei.hwbest.entity.wifi;

public class FttrInfo 
{

	/**
	 * Defaults to false; its accessors are named setFttr and isFttr.
	 */
	private boolean isFttr;
	private String factory;
	private String fttrType;
	private String type;

	public String getFactory() 
	{
		return factory;
	}

	public String getFttrType() 
	{
		return fttrType;
	}

	public String getType() 
	{
		return type;
	}

	public boolean isFttr() 
	{
		return isFttr;
	}

	public void setFactory(String factory) 
	{
		this.factory = factory;
	}

	public void setFttr(boolean isFttr) 
	{
		this.isFttr = isFttr;
	}

	public void setFttrType(String fttrType) 
	{
		this.fttrType = fttrType;
	}

	public void setType(String type) 
	{
		this.type = type;
	}
}

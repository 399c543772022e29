/*
 * Flat record of one Wi-Fi switch: identifiers, the before and after access points described by
 * matching field pairs, switch timing and loss, and the device, location and account details of
 * the test. Every field has a getter and setter that store and return the value with no checks or
 * conversion. Channel, bandwidth and frequency type are strings here, unlike the int band types in
 * WifiAroundBean. Nothing in this class copies data to or from that bean.
 */
package com.huawei.hwbest.entity.wifi;

public class WifiAroundResult 
{
	/**
	 * id and taskId are strings while recordId is an int that reads 0 until set.
	 */
	private String id;
	private String taskId;
	private int recordId;
	/**
	 * Each before* field has an after* counterpart of the same type, and the eight pairs line up
	 * one to one.
	 */
	private String beforeBssid;
	private String beforeMac;
	private String beforeWifiStandardName;
	private String beforeChannel;
	private String beforeBandwidth;
	private String beforeFrepType;
	private String beforeVendor;
	private String beforeVendorType;
	private String afterBssid;
	private String afterMac;
	private String afterWifiStandardName;
	private String afterChannel;
	private String afterBandwidth;
	private String afterFrepType;
	private String afterVendor;
	private String afterVendorType;
	/**
	 * Kept as text, while switchingDuration beside it is an int that reads 0 until set.
	 */
	private String switchingTime;
	private int switchingDuration;
	/**
	 * Stored as a string, so any formatting of the rate is left to whoever sets it.
	 */
	private String packetlossRate;
	private int shakeCount;
	/**
	 * The date is kept as a string; no parsing or format check happens here.
	 */
	private String rcdCreateDate;
	private String operator;
	private String province;
	private String city;
	private String phoneType;
	private String phoneFirm;
	private String broadbandPackage;
	private String familyName;
	/**
	 * Both are plain strings, returned unchanged by their getters and null until set.
	 */
	private String sdkKey;
	private String imei;

	public String getAfterBandwidth() 
	{
		return afterBandwidth;
	}

	public String getAfterBssid() 
	{
		return afterBssid;
	}

	public String getAfterChannel() 
	{
		return afterChannel;
	}

	public String getAfterFrepType() 
	{
		return afterFrepType;
	}

	public String getAfterMac() 
	{
		return afterMac;
	}

	public String getAfterVendor() 
	{
		return afterVendor;
	}

	public String getAfterVendorType() 
	{
		return afterVendorType;
	}

	public String getAfterWifiStandardName() 
	{
		return afterWifiStandardName;
	}

	public String getBeforeBandwidth() 
	{
		return beforeBandwidth;
	}

	public String getBeforeBssid() 
	{
		return beforeBssid;
	}

	public String getBeforeChannel() 
	{
		return beforeChannel;
	}

	public String getBeforeFrepType() 
	{
		return beforeFrepType;
	}

	public String getBeforeMac() 
	{
		return beforeMac;
	}

	public String getBeforeVendor() 
	{
		return beforeVendor;
	}

	public String getBeforeVendorType() 
	{
		return beforeVendorType;
	}

	public String getBeforeWifiStandardName() 
	{
		return beforeWifiStandardName;
	}

	public String getBroadbandPackage() 
	{
		return broadbandPackage;
	}

	public String getCity() 
	{
		return city;
	}

	public String getFamilyName() 
	{
		return familyName;
	}

	public String getId() 
	{
		return id;
	}

	public String getImei() 
	{
		return imei;
	}

	public String getOperator() 
	{
		return operator;
	}

	/**
	 * Returns the stored string unchanged, or null if it was never set.
	 */
	public String getPacketlossRate() 
	{
		return packetlossRate;
	}

	public String getPhoneFirm() 
	{
		return phoneFirm;
	}

	public String getPhoneType() 
	{
		return phoneType;
	}

	public String getProvince() 
	{
		return province;
	}

	public String getRcdCreateDate() 
	{
		return rcdCreateDate;
	}

	public int getRecordId() 
	{
		return recordId;
	}

	public String getSdkKey() 
	{
		return sdkKey;
	}

	public int getShakeCount() 
	{
		return shakeCount;
	}

	public int getSwitchingDuration() 
	{
		return switchingDuration;
	}

	public String getSwitchingTime() 
	{
		return switchingTime;
	}

	public String getTaskId() 
	{
		return taskId;
	}

	public void setAfterBandwidth(String afterBandwidth) 
	{
		this.afterBandwidth = afterBandwidth;
	}

	public void setAfterBssid(String afterBssid) 
	{
		this.afterBssid = afterBssid;
	}

	public void setAfterChannel(String afterChannel) 
	{
		this.afterChannel = afterChannel;
	}

	public void setAfterFrepType(String afterFrepType) 
	{
		this.afterFrepType = afterFrepType;
	}

	public void setAfterMac(String afterMac) 
	{
		this.afterMac = afterMac;
	}

	public void setAfterVendor(String afterVendor) 
	{
		this.afterVendor = afterVendor;
	}

	public void setAfterVendorType(String afterVendorType) 
	{
		this.afterVendorType = afterVendorType;
	}

	public void setAfterWifiStandardName(String afterWifiStandardName) 
	{
		this.afterWifiStandardName = afterWifiStandardName;
	}

	public void setBeforeBandwidth(String beforeBandwidth) 
	{
		this.beforeBandwidth = beforeBandwidth;
	}

	public void setBeforeBssid(String beforeBssid) 
	{
		this.beforeBssid = beforeBssid;
	}

	public void setBeforeChannel(String beforeChannel) 
	{
		this.beforeChannel = beforeChannel;
	}

	public void setBeforeFrepType(String beforeFrepType) 
	{
		this.beforeFrepType = beforeFrepType;
	}

	public void setBeforeMac(String beforeMac) 
	{
		this.beforeMac = beforeMac;
	}

	public void setBeforeVendor(String beforeVendor) 
	{
		this.beforeVendor = beforeVendor;
	}

	public void setBeforeVendorType(String beforeVendorType) 
	{
		this.beforeVendorType = beforeVendorType;
	}

	public void setBeforeWifiStandardName(String beforeWifiStandardName) 
	{
		this.beforeWifiStandardName = beforeWifiStandardName;
	}

	public void setBroadbandPackage(String broadbandPackage) 
	{
		this.broadbandPackage = broadbandPackage;
	}

	public void setCity(String city) 
	{
		this.city = city;
	}

	public void setFamilyName(String familyName) 
	{
		this.familyName = familyName;
	}

	public void setId(String id) 
	{
		this.id = id;
	}

	public void setImei(String imei) 
	{
		this.imei = imei;
	}

	public void setOperator(String operator) 
	{
		this.operator = operator;
	}

	public void setPacketlossRate(String packetlossRate) 
	{
		this.packetlossRate = packetlossRate;
	}

	public void setPhoneFirm(String phoneFirm) 
	{
		this.phoneFirm = phoneFirm;
	}

	public void setPhoneType(String phoneType) 
	{
		this.phoneType = phoneType;
	}

	public void setProvince(String province) 
	{
		this.province = province;
	}

	/**
	 * Accepts any string, including null or a date in any format.
	 */
	public void setRcdCreateDate(String rcdCreateDate) 
	{
		this.rcdCreateDate = rcdCreateDate;
	}

	public void setRecordId(int recordId) 
	{
		this.recordId = recordId;
	}

	public void setSdkKey(String sdkKey) 
	{
		this.sdkKey = sdkKey;
	}

	public void setShakeCount(int shakeCount) 
	{
		this.shakeCount = shakeCount;
	}

	public void setSwitchingDuration(int switchingDuration) 
	{
		this.switchingDuration = switchingDuration;
	}

	public void setSwitchingTime(String switchingTime) 
	{
		this.switchingTime = switchingTime;
	}

	/**
	 * No consistency is checked between taskId and id or recordId.
	 */
	public void setTaskId(String taskId) 
	{
		this.taskId = taskId;
	}

}

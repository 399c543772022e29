/*
 * Holds one bandwidth record as three strings (bandwidth, ISP and Wi-Fi id) and supplies a Gson
 * type so a JSON array can be read straight into a List<IpBandWidthInfo>.
 */
package com.huawei.hwbest.entity.settings;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class IpBandWidthInfo {
	private String bandWidth;
	private String isp;
	private String wifiId;

	/**
	 * Subclassing TypeToken keeps the List<IpBandWidthInfo> argument at runtime, which type
	 * erasure would otherwise drop.
	 */
	private static class IpBandWidthInfoType extends TypeToken<List<IpBandWidthInfo>> {}

	public static Type getTypeToken() {
		return new IpBandWidthInfoType().getType();
	}
	public String getBandWidth() {
		return bandWidth;
	}

	public String getIsp() {
		return isp;
	}

	public String getWifiId() {
		return wifiId;
	}

	public void setBandWidth(String bandWidth) {
		this.bandWidth = bandWidth;
	}

	public void setIsp(String isp) {
		this.isp = isp;
	}

	public void setWifiId(String wifiId) {
		this.wifiId = wifiId;
	}
}

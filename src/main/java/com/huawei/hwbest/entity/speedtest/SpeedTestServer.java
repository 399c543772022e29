/*
 * Describes one speed-test server: location, sponsor, host, the URLs for download, upload and
 * ping, a type code, a distance and two check flags. A new instance is not blank. The constructor
 * fills a complete default server with fixed place names, host, upload URL and coordinates, and
 * sets most other text fields to "NA", so code reading an unconfigured server gets those values
 * rather than null. getTypeToken lets Gson read a JSON array into a List<SpeedTestServer>, and
 * toString builds a two-line text summary.
 */
package com.huawei.hwbest.entity.speedtest;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class SpeedTestServer implements Serializable {
	private static final double LATI = 23.1333D;

	private static final double LONG = 113.2667D;

	private static final String STR_NA = "NA";

	private static final long serialVersionUID = 6810954438970987365L;

	private String city;

	private String country;

	/**
	 * isCheck and isChecked are separate flags with separate accessor pairs
	 * (getCheckState/setCheckState and isChecked/setChecked); setting one does not change the
	 * other.
	 */
	private boolean isCheck;

	private String province;

	private String speedCity;

	private String sponsorNormalize;

	private String uploadUrl;

	private String url;

	private String groupName;

	private double longitude;

	private double latitude;

	private String name;

	private String countryCode;

	private String host;

	private String sp;

	private String sponsor;

	private double distance;

	private String id;

	private String from;

	private String downloadUrl;

	/**
	 * Starts as an empty list; the setter replaces the reference and getDownloadUrlList returns it
	 * live.
	 */
	private ArrayList<String> downloadUrlList;

	private boolean isChecked;

	private String pingUrl;

	private int speedTestType;

	private String upUrlPath;

	public SpeedTestServer() {
		this.country = "China";
		this.province = "Guangdong";
		this.city = "Guangzhou";
		this.sponsor = "Unicom-GZ";
		// "NA" is the same text as STR_NA; these fields are non-null and non-empty by default, so
		// a null or empty check does not detect an unset value.
		this.sponsorNormalize = "NA";
		this.url = "NA";
		this.downloadUrl = "NA";
		this.upUrlPath = "NA";
		this.uploadUrl = "http://speedtest1.gzuni.com/speedtest/upload.php";
		this.pingUrl = "NA";
		this.groupName = "NA";
		// Same values as the LONG and LATI constants.
		this.longitude = 113.2667D;
		this.latitude = 23.1333D;
		this.name = "Guangzhou";
		this.countryCode = "CN";
		this.host = "speedtest1.gzuni.com";
		// sp starts empty rather than "NA", while speedCity and from are left null.
		this.sp = "";
		this.distance = 0.0D;
		this.downloadUrlList = new ArrayList<>();
		this.id = "NA";
		this.isChecked = false;
		// isCheck is not assigned here and so also starts false.
		this.speedTestType = 0;
	}

	public boolean getCheckState() {
		return this.isCheck;
	}

	public String getCity() {
		return this.city;
	}

	public String getCountry() {
		return this.country;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public double getDistance() {
		return this.distance;
	}

	public String getDownloadUrl() {
		return this.downloadUrl;
	}

	public ArrayList<String> getDownloadUrlList() {
		return this.downloadUrlList;
	}

	public String getFrom() {
		return this.from;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public String getHost() {
		return this.host;
	}

	public String getId() {
		return this.id;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public String getName() {
		return this.name;
	}

	public String getPingUrl() {
		return this.pingUrl;
	}

	public String getProvince() {
		return this.province;
	}

	public String getSp() {
		return this.sp;
	}

	public String getSpeedCity() {
		return this.speedCity;
	}

	public int getSpeedTestType() {
		return this.speedTestType;
	}

	public String getSponsor() {
		return this.sponsor;
	}

	public String getSponsorNormalize() {
		return this.sponsorNormalize;
	}

	public String getUploadUrl() {
		return this.uploadUrl;
	}

	/**
	 * The field is upUrlPath while its accessors are named getUploadUrlPath and setUploadUrlPath;
	 * it is separate from uploadUrl.
	 */
	public String getUploadUrlPath() {
		return this.upUrlPath;
	}

	public String getUrl() {
		return this.url;
	}

	public boolean isChecked() {
		return this.isChecked;
	}

	public void setCheckState(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setDownloadUrlList(ArrayList<String> downloadUrlList) {
		this.downloadUrlList = downloadUrlList;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPingUrl(String pingUrl) {
		this.pingUrl = pingUrl;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setSp(String sp) {
		this.sp = sp;
	}

	public void setSpeedCity(String speedCity) {
		this.speedCity = speedCity;
	}

	public void setSpeedTestType(int speedTestType) {
		this.speedTestType = speedTestType;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public void setSponsorNormalize(String sponsorNormalize) {
		this.sponsorNormalize = sponsorNormalize;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public void setUploadUrlPath(String upUrlPath) {
		this.upUrlPath = upUrlPath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// Puts distance, place, sponsor, upload URL, group, coordinates, name, host, sp and type
		// on the first line, then ping and download URLs after System.lineSeparator(). url, id,
		// countryCode, from, speedCity, upUrlPath, the check flags and the download URL list are
		// left out.
		return new StringBuffer("").append("distance=" + this.distance).append(", country=" + this.country)

				.append(", province=" + this.province).append(", city=" + this.city).append(", sponsor=" + this.sponsor)

				.append(", sponsorNormalize=" + this.sponsorNormalize).append(", uploadUrl=" + this.uploadUrl)

				.append(", groupName=" + this.groupName).append(", longitude=" + this.longitude)

				.append(", latitude=" + this.latitude).append(", name=" + this.name).append(", host=" + this.host)

				.append(", sp=" + this.sp).append(",speedTestType=" + this.speedTestType)

				.append(System.lineSeparator()).append(",pingUrl=" + this.pingUrl).append(",downloadUrl=" + this.downloadUrl)

				.toString();
	}

	/**
	 * Subclassing TypeToken keeps List<SpeedTestServer> at runtime despite erasure; getTypeToken
	 * builds a new instance on each call and returns its Type.
	 */
	private static class SpeedTestServerType extends TypeToken<List<SpeedTestServer>> {
	}

	public static Type getTypeToken() {
		return new SpeedTestServerType().getType();
	}
}

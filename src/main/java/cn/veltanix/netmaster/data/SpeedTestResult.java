package cn.veltanix.netmaster.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Only the fields written in writeToParcel survive a parcel round trip. id, userID, ssid, appVer,
 * imei, imsi, iccid and detectServerList come back with their defaults.
 */
public class SpeedTestResult implements Parcelable {

	private static final String LOG_TAG = "SpeedTestResult";

	/**
	 * Detail travels both as a Parcelable and as a Serializable. A new field has to be added to
	 * writeToParcel and createFromParcel, in the same position in both.
	 */
	public static class Detail implements Parcelable, Serializable{

		public Detail(){
		}
		/**
		 * 往Parcel容器写入必要数据
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// The write order here must match the read order in CREATOR below. A mismatch shifts
			// every later read onto the wrong field.
			dest.writeString(serverIp);
			dest.writeString(serverName);
			dest.writeDouble(speedDown);
			dest.writeDouble(speedUp);
			dest.writeDouble(avgRTT);
			dest.writeString(packetLoss);
			// A null speedTable is written as a null array and comes back as null from
			// createLongArray.
			dest.writeLongArray(speedTable);
		}
		@Override
		public int describeContents()
		{
			return 0;
		}

		public static final Parcelable.Creator<Detail> CREATOR = new Parcelable.Creator<Detail>(){
			public Detail createFromParcel(Parcel in){
				Detail detail = new Detail();
				detail.serverIp = in.readString();
				detail.serverName = in.readString();
				detail.speedDown = in.readDouble();
				detail.speedUp = in.readDouble();
				detail.avgRTT = in.readDouble();
				detail.packetLoss = in.readString();
				detail.speedTable = in.createLongArray();
				return detail;
			}

			public Detail[] newArray(int size){
				return new Detail[size];
			}
		};

		public String 		serverIp;			//测速服务器 ip
		public String 		serverName;			//测速服务器名称

		public double 		speedDown=0;	//downloadSpeed in Mbps
		public double 		speedUp=0;		//uploadSpeed in Mbps
		public double 		avgRTT=0;			//RTT in ms
		/**
		 * Packet loss is kept as text with its percent sign, e.g. "0%", not as a number.
		 */
		public String 		packetLoss="0%";	//packet loss in %

		public long[]		speedTable;			//speed sample table

	}

	protected int 	id;				//db primary key
	protected String 	testID;			//execution ID
	protected String 	userID;			//userID sent
	private String 	ip;				//ip
	private String 	model;			//user device full model name
	private String 	os;				//user device OS description
	private String 	isp;			//user device access network info
	private String 	ispCity;		//user device access city
	private String 	prov;			//user device access province
	private String 	accessType;		//user device access type
	private double 	latitude;		//current phone gps info
	private double 	longitude;		//
	private String 	location="";	//geo info
	private double 	speedDown=0;	//downloadSpeed in Mbps
	private double 	speedUp=0;		//uploadSpeed in Mbps
	private double 	avgRTT=0;			//RTT in ms
	private String 	packetLoss="0%";	//packet loss in %
	protected long 	datetime;		//timestamp
	private String	wifiAp="";
	private String	ssid="";
	private long 	traffic;		//流量 in Byte
	private String 	appVer;			//app version
	private String 	imei;
	private String 	imsi;
	private String 	iccid;
	private String 	detectServerList="";	//测试服务器列表

	private int		rate=-1;		//评级, -1无效值
	private double	avgArea=0;		//本地平均速度, 用户所在区县内, byte=0表示尚未获取
	private double	avgIsp=0;			//同运营商平均速度, 全国范围, byte=0表示尚未获取

	/**
	 * Package-private and may be null. Nothing here fills it by default.
	 */
	List<Detail> details;

	public String getProv() {
		return prov;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public String getTestID() {
		return testID;
	}

	public void setTestID(String testID) {
		this.testID = testID;
	}

	public double getSpeedDown() {
		return speedDown;
	}

	public void setSpeedDown(double speedDown) {
		this.speedDown = speedDown;
	}

	public double getSpeedUp() {
		return speedUp;
	}

	public void setSpeedUp(double speedUp) {
		this.speedUp = speedUp;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getPacketLoss() {
		return packetLoss;
	}

	public void setPacketLoss(String packetLoss) {
		this.packetLoss = packetLoss;
	}

	public double getAvgArea() {
		return avgArea;
	}

	public void setAvgArea(double avgArea) {
		this.avgArea = avgArea;
	}

	public double getAvgIsp() {
		return avgIsp;
	}

	public void setAvgIsp(double avgIsp) {
		this.avgIsp = avgIsp;
	}

	public double getAvgRTT() {
		return avgRTT;
	}

	public void setAvgRTT(double avgRTT) {
		this.avgRTT = avgRTT;
	}

	public String getWifiAp() {
		return wifiAp;
	}

	public void setWifiAp(String wifiAp) {
		this.wifiAp = wifiAp;
	}

	public long getTraffic() {
		return traffic;
	}

	public void setTraffic(long traffic) {
		this.traffic = traffic;
	}

	public String getAppVer() {
		return appVer;
	}

	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public List<Detail> getDetails() {
		return details;
	}

	public void setDetails(List<Detail> details) {
		this.details = details;
	}

	/**
	 * 往Parcel容器写入必要数据
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Must match createFromParcel field for field, in order and type. Inserting a write here
		// without the matching read corrupts every value after it.
		dest.writeString(testID);			//execution ID
		dest.writeDouble(speedDown);	//downloadSpeed in Mbps
		dest.writeDouble(speedUp);		//uploadSpeed in Mbps
		dest.writeString(packetLoss);	//packet loss in %
		dest.writeInt(rate);
		dest.writeDouble(avgArea);
		dest.writeDouble(avgIsp);
		dest.writeLong(datetime);		//timestamp
		dest.writeDouble(avgRTT);			//RTT in ms
		// writeList stores each element with its class name. The reader passes Detail's class
		// loader so those elements can be rebuilt. A null list comes back as null.
		dest.writeList(details);

		dest.writeString(ip);				//ip
		dest.writeString(model);			//user device full model name
		dest.writeString(os);				//user device OS description
		dest.writeString(isp);			//user device access network info
		dest.writeString(ispCity);		//user device access city
		dest.writeString(prov);			//user device access province
		dest.writeString(accessType);		//user device access type
		dest.writeDouble(latitude);		//current phone gps info
		dest.writeDouble(longitude);		//
		dest.writeString(location);	//geo info
		dest.writeString(wifiAp);
		dest.writeLong(traffic);
	}

	/**
	 * 描述容器内含对象的类型,默认写0即可
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	public SpeedTestResult(){
	}
	/**
	 * 还原Parcel Data顺序需要与上面witeToParcel()函数中的写入顺序保持一致
	 */
	public static final Creator<SpeedTestResult> CREATOR = new Creator<SpeedTestResult>(){
		public SpeedTestResult createFromParcel(Parcel in){
			SpeedTestResult result = new SpeedTestResult();
			result.testID = in.readString();			//execution ID
			result.speedDown = in.readDouble();	//downloadSpeed in Mbps
			result.speedUp = in.readDouble();		//uploadSpeed in Mbps
			result.packetLoss = in.readString();	//packet loss in %
			result.rate = in.readInt();
			result.avgArea = in.readDouble();
			result.avgIsp = in.readDouble();
			result.datetime = in.readLong();		//timestamp
			result.avgRTT = in.readDouble();			//RTT in ms
			// Returns a new ArrayList, not the list instance that was written.
			result.details = in.readArrayList(
					Detail.class.getClassLoader());

			result.ip = in.readString();				//ip
			result.model = in.readString();			//user device full model name
			result.os = in.readString();				//user device OS description
			result.isp = in.readString();			//user device access network info
			result.ispCity = in.readString();		//user device access city
			result.prov = in.readString();			//user device access province
			result.accessType = in.readString();		//user device access type
			result.latitude = in.readDouble();		//current phone gps info
			result.longitude = in.readDouble();		//
			result.location = in.readString();	//geo info
			result.wifiAp = in.readString();
			result.traffic = in.readLong();
			return result;
		}

		public SpeedTestResult[] newArray(int size){
			return new SpeedTestResult[size];
		}
	};

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getIsp() {
		return isp;
	}

	public void setIsp(String isp) {
		this.isp = isp;
	}

	public String getIspCity() {
		return ispCity;
	}

	public void setIspCity(String ispCity) {
		this.ispCity = ispCity;
	}

	/**
	 * The stored value stays raw. Only the returned copy gets the "中国" prefix.
	 */
	public String getAccessType() {
		return fixAccessType(this.accessType);
	}

	// 运营商名称缺少"中国"前缀时补全
	private String fixAccessType(String type) {
		// A null stays null, so callers still need to check for it.
		if (type == null) {
			return null;
		}
		String ret_type=type;
        // If "中国" appears anywhere, the value is returned unchanged. For example, "电信4G" becomes
        // "中国电信4G", while "中国移动" stays as it is.
        if (!type.contains("中国")) {
            if (type.contains("电信")) {
                ret_type = type.replace("电信", "中国电信");
            }
            // Each branch replaces on the original type, not on ret_type. When several names
            // match, only the result of the last matching branch is returned.
            if (type.contains("联通")) {
                if (!type.contains("中国")) {
                    ret_type = type.replace("联通", "中国联通");
                }
            }
            if (type.contains("移动")) {
                if (!type.contains("中国")) {
                    ret_type = type.replace("移动", "中国移动");
                }
            }
        }

		return ret_type;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getDetectServerList() {
		return detectServerList;
	}

	public void setDetectServerList(String detectServerList) {
		this.detectServerList = detectServerList;
	}

}

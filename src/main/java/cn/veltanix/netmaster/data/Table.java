package cn.veltanix.netmaster.data;

/**
 * SQL schema strings for three tables. Column names are bracketed so they are read as plain
 * identifiers.
 */
public class Table {
	public static final String TABLE_NAME_SERVERS = "t_servers";

	public static final String TABLE_NAME_SPEEDTEST = "t_speedtest";

	public static final String TABLE_NAME_TRAFFIC = "t_traffic";

	/**
	 * rid, dlurl and upurl are each UNIQUE NOT NULL. An insert that repeats one of them, or leaves
	 * one out, fails on a constraint.
	 */
	public static final String CREATE_TABLE_SERVERS = 
			"CREATE TABLE ["+TABLE_NAME_SERVERS+"] (" +
					"[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
					"[rid] LONG UNIQUE NOT NULL," +		//server id
					"[ip] TEXT," +
					"[ispPinyin] TEXT," +
					"[ispCn] TEXT," +
					"[dlurl] TEXT UNIQUE NOT NULL," +
					"[upurl] TEXT UNIQUE NOT NULL," +
					"[area] TEXT," +
					"[partition] TEXT)";

	/**
	 * Column names differ from SpeedTestResult fields, e.g. delay holds avgRTT and loss holds
	 * packetLoss. Mapping code must pair them by meaning, not by name.
	 */
	public static final String CREATE_TABLE_SPEEDTEST = 
			"CREATE TABLE ["+TABLE_NAME_SPEEDTEST+"] (" +
					"[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
					"[test_id] TEXT," +			//execution ID
					"[userid] TEXT," +			//userID sent
					"[datetime] LONG," +	//timestamp
					"[ip] TEXT," +				//ip
					"[latitude] DOUBLE," +		//current phone gps info
					"[longitude] DOUBLE," +		//
					"[address] TEXT," +	//geo info
					"[access_type] TEXT," +		//user device access type
					"[access_isp] TEXT," +			//user device access network info
					"[download_speed] DOUBLE," +	//downloadSpeed in Mbps
					"[upload_speed] DOUBLE," +		//uploadSpeed in Mbps
					"[loss] TEXT," +	//packet loss in %
					"[delay] DOUBLE," +		//RTT in ms
					"[avg_area] DOUBLE," +		//byte=0表示尚未获取
					"[avg_isp] DOUBLE," +
					"[rate] INTEGER," +
					"[access_city] TEXT," +		//user device access city
					"[phone_model] TEXT," +			//user device full model name
					"[traffic] LONG," +		//一次测速耗费的流量 in Byte
					"[wifiAp] TEXT," +
					"[ssid] TEXT," +
					"[detectServerList] TEXT)";

	/**
	 * month is UNIQUE, so the table holds at most one row per month value.
	 */
	public static final String CREATE_TABLE_TRAFFIC = 
			"CREATE TABLE ["+TABLE_NAME_TRAFFIC+"] ( " +
					"[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
					"[month] INTEGER UNIQUE NOT NULL," +
					"[wifi] LONG," +
					"[mobile] LONG," +
					"[lastrx] LONG," +
					"[lasttx] LONG)";
}

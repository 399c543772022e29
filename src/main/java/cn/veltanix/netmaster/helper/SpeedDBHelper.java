/*
 * Reads and writes speed-test results and the speed-test server list in the tables that DataHelper
 * creates. Each method opens the shared connection through openDatabase and, on its normal and
 * caught-error paths, returns it with closeDatabase, so DataHelper's open count stays balanced.
 * Caught exceptions are printed, and the method returns what it has: a list, null, false or 0. The
 * server list is replaced as a whole inside one transaction, while results are appended one row
 * per test and read back newest first.
 */
package cn.veltanix.netmaster.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.veltanix.netmaster.activity.GlobalApp;
import cn.veltanix.netmaster.data.ServerInfo;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.utils.ALog;

import java.util.ArrayList;
import java.util.List;

public class SpeedDBHelper {
	
	private final String logTag = "SpeedDBHelper";
	
	/**
	 * Shared singleton, so every instance of this class uses the same connection and open count.
	 */
	private DataHelper mDataHelper;
	
	public SpeedDBHelper(){
		mDataHelper = DataHelper.getInstance(GlobalApp.getInstance());
	}
	
	/**
	 * Loads every t_servers row into a ServerInfo, mapping rid to the id field; an empty table or
	 * a failure yields an empty or partly filled list, never null.
	 */
	public synchronized List<ServerInfo> getServerInfoList(){
		
		SQLiteDatabase db = mDataHelper.openDatabase();
		List<ServerInfo> list = new ArrayList<ServerInfo>();
		
		Cursor c = null;
		boolean loaded = false;
		try{
			
			String sqlString = String.format("SELECT * FROM %s", "t_servers");
			c = db.rawQuery(sqlString, null); 
	
			// Returning here still runs the finally block, so closeDatabase is called.
			if ((c == null)) {
				ALog.d(logTag, "db getServerInfoList select return 0 cursor");
				return list;
			}
	
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					ServerInfo info = new ServerInfo();
					info.setId(c.getString(c.getColumnIndex("rid")));
					info.setIp(c.getString(c.getColumnIndex("ip")));
					info.setIspPinyin(c.getString(c.getColumnIndex("ispPinyin")));
					info.setIspCn(c.getString(c.getColumnIndex("ispCn")));
					info.setUrlDownload(c.getString(c.getColumnIndex("dlurl")));
					info.setUrlUpload(c.getString(c.getColumnIndex("upurl")));
					info.setArea(c.getString(c.getColumnIndex("area")));
					info.setPartition(c.getString(c.getColumnIndex("partition")));
					list.add(info);
				} while (c.moveToNext());
				// loaded only decides whether the success line is logged; the returned list is the
				// same either way.
				loaded = !list.isEmpty();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			if (c != null) {
				c.close();
			}

			mDataHelper.closeDatabase();
		}
		
		if (loaded) {
			ALog.d(logTag, "db getServerInfoList ok");
		}
		return list;
	}
	
	/**
	 * Replaces the stored server list: it rejects null or empty input, deletes every row, then
	 * inserts each entry, and commits only if the loop finishes without an exception.
	 */
	public synchronized boolean insertServerInfos(List<ServerInfo> list){

		if (list == null || list.size() <= 0) {
			ALog.e(logTag, "insertServerInfos failed list is empty");
			return false;
		}
		
		boolean ok = false;

		SQLiteDatabase db = mDataHelper.openDatabase();
		
		// One transaction for the delete and all inserts. A thrown exception rolls back the delete
		// and every insert in the batch.
		db.beginTransaction();

		// first delete
		try {
			// This delete runs inside the transaction, so a failure during the inserts keeps the
			// old rows of t_servers.
			db.execSQL("DELETE FROM t_servers");
		} catch (SQLException e) {
			e.printStackTrace();
			// Ends the transaction without marking it successful, so the transaction rolls back,
			// and returns the connection before returning false.
			db.endTransaction();
			mDataHelper.closeDatabase();
			return false;
		}

		try {
			// then add
			for (ServerInfo info : list) {

				ALog.d(logTag,
						String.format(
								"db insert: %s,%s,%s,%s,%s,%s",
								info.getId(), info.getIp(),
								info.getIspPinyin(),
								info.getUrlDownload(),
								info.getUrlUpload(), info.getArea(),
								info.getPartition()));

				ContentValues values = new ContentValues();
				values.put("rid", info.getId());
				values.put("ip", info.getIp());
				values.put("ispPinyin", info.getIspPinyin());
				values.put("ispCn", info.getIspCn());
				values.put("dlurl", info.getUrlDownload());
				values.put("upurl", info.getUrlUpload());
				values.put("area", info.getArea());
				values.put("partition", info.getPartition());
				
				// insert reports a failed row by returning -1 rather than throwing, so a duplicate
				// rid, dlurl or upurl skips only that row and the rest of the batch still commits.
				db.insert("t_servers", null, values);
			}

			ALog.d(logTag, "db insertServerInfos ok");
			// Marks the transaction to commit when endTransaction runs in the finally block;
			// without this call the delete and the inserts are undone.
			db.setTransactionSuccessful();
			ok = true;
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			db.endTransaction();
			mDataHelper.closeDatabase();
		}
		return ok;
	}
	
	/**
	 * Appends one t_speedtest row built from the result and returns true only when insert gives a
	 * row id other than -1; a null result throws inside the try, which yields false.
	 */
	public synchronized boolean insertResult(SpeedTestResult result){
		
		SQLiteDatabase db = mDataHelper.openDatabase();
		
		boolean ok = false;
		try{
			ContentValues values = new ContentValues();
			values.put("test_id", result.getTestID());
			values.put("userid", result.getUserID());
			values.put("datetime", result.getDatetime());
			values.put("upload_speed", result.getSpeedUp());
			values.put("download_speed", result.getSpeedDown());
			values.put("loss", result.getPacketLoss());
			values.put("delay", result.getAvgRTT());
			values.put("avg_area", result.getAvgArea());
			values.put("avg_isp", result.getAvgIsp());
			values.put("rate", result.getRate());
			values.put("ip", result.getIp());
			values.put("access_isp", result.getIsp());
			values.put("latitude", result.getLatitude());
			values.put("longitude", result.getLongitude());
			values.put("address", result.getLocation());

			values.put("access_type", result.getAccessType());
			values.put("phone_model", result.getModel());
			values.put("access_city", result.getIspCity());
			values.put("traffic", result.getTraffic());
			values.put("wifiAp", result.getWifiAp());
			values.put("ssid", result.getSsid());
			values.put("detectServerList", result.getDetectServerList());

			long ret = db.insert("t_speedtest", null, values);
			if(ret != -1){
				ok = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			mDataHelper.closeDatabase();
		}
		return ok;
	}
	
	/**
	 * Reads every stored result, newest first by datetime. This method is not synchronized on this
	 * object, so it can run alongside the synchronized methods; openDatabase and closeDatabase are
	 * still synchronized in DataHelper.
	 */
	public List<SpeedTestResult> getAllSpeedTestResults() {
		List<SpeedTestResult> results = new ArrayList<SpeedTestResult>();

		SQLiteDatabase db = mDataHelper.openDatabase();
		Cursor c = null;
		try {
			String orderby = "datetime desc";
			// A null column array selects every column, and the order string becomes the ORDER BY
			// clause.
			c = db.query("t_speedtest", null, null, null, null, null, orderby);

			if (c != null && c.moveToFirst()) {
				do {
					SpeedTestResult result = new SpeedTestResult();
					result.setTestID(c.getString(c.getColumnIndex("test_id")));
					result.setUserID(c.getString(c.getColumnIndex("userid")));
					result.setAvgArea(c.getDouble(c.getColumnIndex("avg_area")));
					result.setAvgIsp(c.getDouble(c.getColumnIndex("avg_isp")));
					result.setRate(c.getInt(c.getColumnIndex("rate")));
					result.setDatetime(c.getLong(c.getColumnIndex("datetime")));
					result.setIp(c.getString(c.getColumnIndex("ip")));
					result.setLocation(c.getString(c.getColumnIndex("address")));
					result.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
					result.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
					result.setIsp(c.getString(c.getColumnIndex("access_isp")));
					result.setAccessType(c.getString(c .getColumnIndex("access_type")));
					result.setIspCity(c.getString(c.getColumnIndex("access_city")));
					result.setModel(c.getString(c.getColumnIndex("phone_model")));
					result.setTraffic(c.getLong(c.getColumnIndex("traffic")));
					result.setWifiAp(c.getString(c.getColumnIndex("wifiAp")));
					result.setSsid(c.getString(c.getColumnIndex("ssid")));
					result.setDetectServerList(c.getString(c.getColumnIndex("detectServerList")));

					result.setSpeedDown(c.getDouble(c
							.getColumnIndex("download_speed")));
					result.setSpeedUp(c.getDouble(c
							.getColumnIndex("upload_speed")));
					result.setAvgRTT(c.getDouble(c.getColumnIndex("delay")));
					result.setPacketLoss(c.getString(c.getColumnIndex("loss")));
					results.add(result);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			mDataHelper.closeDatabase();
		}
		return results;
	}

	/**
	 * Returns only the newest result, or null when the table is empty.
	 */
	public SpeedTestResult getRecentSpeedTestResults(){

		SQLiteDatabase db = mDataHelper.openDatabase();
		Cursor c = null;
		SpeedTestResult result = null;
		try{
			// The order string carries LIMIT 1 after the sort, so the query yields at most one
			// row.
			String orderby = "datetime desc limit 1";
			c = db.query("t_speedtest", null, null, null, null, null, orderby);
			if (c != null && c.moveToFirst()) {
                result = new SpeedTestResult();
                result.setTestID(c.getString(c.getColumnIndex("test_id")));
                result.setUserID(c.getString(c.getColumnIndex("userid")));
                result.setAvgArea(c.getDouble(c.getColumnIndex("avg_area")));
                result.setAvgIsp(c.getDouble(c.getColumnIndex("avg_isp")));
                result.setRate(c.getInt(c.getColumnIndex("rate")));
                result.setDatetime(c.getLong(c.getColumnIndex("datetime")));
                result.setIp(c.getString(c.getColumnIndex("ip")));
                result.setLocation(c.getString(c.getColumnIndex("address")));
                result.setLatitude(Double.parseDouble(c.getString(c.getColumnIndex("latitude"))));
                result.setLongitude(Double.parseDouble(c.getString(c.getColumnIndex("longitude"))));
                result.setIsp(c.getString(c.getColumnIndex("access_isp")));
                result.setAccessType(c.getString(c.getColumnIndex("access_type")));
                result.setIspCity(c.getString(c.getColumnIndex("access_city")));
                result.setModel(c.getString(c.getColumnIndex("phone_model")));
                result.setTraffic(c.getLong(c.getColumnIndex("traffic")));
                result.setWifiAp(c.getString(c.getColumnIndex("wifiAp")));
                result.setSsid(c.getString(c.getColumnIndex("ssid")));
                result.setDetectServerList(c.getString(c.getColumnIndex("detectServerList")));
                
                // Speeds are read as strings and parsed only when present, so a null column leaves
                // the result's default speed in place.
                String speedDownStr = c.getString(c.getColumnIndex("download_speed"));
                if (speedDownStr != null) {
                	result.setSpeedDown(Double.parseDouble(speedDownStr));
                }
                String speedUpStr = c.getString(c.getColumnIndex("upload_speed"));
                if (speedUpStr != null) {
                    result.setSpeedUp(Double.parseDouble(speedUpStr));
                }
                result.setAvgRTT(c.getDouble(c.getColumnIndex("delay")));
                result.setPacketLoss(c.getString(c.getColumnIndex("loss")));

            }
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            mDataHelper.closeDatabase();
        }

        return result;
	}

	/**
	 * Deletes every speed-test result and returns the number of rows deleted, or 0 on failure;
	 * t_servers and t_traffic are left untouched. The finally block runs after the return value is
	 * computed, so the connection is closed either way.
	 */
	public int clear(){
		SQLiteDatabase db = mDataHelper.openDatabase();
        try {
			return db.delete("t_speedtest", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			mDataHelper.closeDatabase();
		}
		return 0;
	}
}

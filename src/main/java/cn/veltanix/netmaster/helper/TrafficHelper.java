/*
 * Counts the traffic sent and received by this app's UID, split into Wi-Fi and mobile totals per
 * calendar month. TrafficStats gives running counters, so the class keeps the last rx and tx
 * values it saw as a baseline and adds only the change since then. The totals and the baseline
 * live in one Traffic object and are stored in one t_traffic row per month through DataHelper. The
 * constructor loads or creates the current month's row, and each update finds the delta, adds it
 * to the total for the network type and writes the row back. When the month changes, a new row is
 * loaded or created first.
 */
package cn.veltanix.netmaster.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;

import cn.veltanix.netmaster.activity.GlobalApp;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.SystemStateUtils;

import java.util.Calendar;

/**
 * 维护上网流量.
 * <p>
 * 通过getUidRxBytes, getUidTxBytes实现. UID获取方式: int uid =
 * android.os.Process.myUid(); . 此方法得到的是应用开机后累计的流量,
 * 按月记录到数据库中.
 */
public class TrafficHelper {

    private final static String LOG_TAG = "TrafficHelper";
    private static TrafficHelper instance = null;
    /**
     * UID of this process, used for every TrafficStats query.
     */
    private final int mProcessUid;
    private DataHelper mDBService;
    private Context mContext;
    /**
     * Key of the month row held in memory, in the same year-times-100 form as the month column.
     */
    private int mMonth;
    /**
     * Wi-Fi and mobile totals for mMonth plus the rx and tx baseline of the last update.
     */
    private Traffic traffic = new Traffic();


    private TrafficHelper() {
        mProcessUid = android.os.Process.myUid();
        mContext = GlobalApp.getInstance();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based; the month column holds the year times 100 plus 1 to 12,
        // e.g. 202612, so a month of another year has a row of its own.
        int month = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
        mMonth = month;
        mDBService = DataHelper.getInstance(mContext);
        initTrafficData();
    }

    /**
     * Description:获取单例
     *
     * @return 实例
     */
    public static TrafficHelper getInstance() {
        // The first call builds the instance, which loads or creates the current month's row.
        if (instance == null) {
            instance = new TrafficHelper();
        }
        return instance;
    }

    /**
     * Description:初始化恢复当月流量数据.
     */
    private void initTrafficData() {

        ALog.i(LOG_TAG, "initTrafficData");
        // Every path through this method ends with closeDatabase on the database opened here.
        SQLiteDatabase db = mDBService.openDatabase();
        Cursor cursor = queryByMonth(mMonth, db);

        if (cursor == null) {
            // 查询月份表时出错.
            mDBService.closeDatabase();
            return;
        }

        if (cursor.getCount() != 0) {
            // sql "select * from table where month = ?" 针对每个月只会有0个或1个返回值
            cursor.moveToFirst();
            // cursor.getColumnIndex 失败返回 -1;
            traffic.wifiTraffic = cursor.getLong(cursor.getColumnIndex("wifi"));
            traffic.mobileTraffic = cursor.getLong(cursor.getColumnIndex("mobile"));
            traffic.lastRx = cursor.getLong(cursor.getColumnIndex("lastrx"));
            traffic.lastTx = cursor.getLong(cursor.getColumnIndex("lasttx"));
            cursor.close();
        } else {
            // 没有参数月份的数据
            cursor.close();

            // 尝试获取上个月的数据
            // January's previous month is December of the year before: 202601 gives 202512.
            int previousMonth = mMonth % 100 == 1 ? mMonth - 89 : mMonth - 1;
            Cursor oldCursor = queryByMonth(previousMonth, db);
            if (oldCursor == null) {
                // 查询月份表时出错.
                mDBService.closeDatabase();
                return;
            }

            // 1,初始化当月总流量记录, 和当前进程流量记录.
            traffic.wifiTraffic = 0;
            traffic.mobileTraffic = 0;

            // The previous month's saved baseline carries over, so bytes after its last update are
            // counted by the first update of the new month. Example: a saved lastrx of 5000 and a
            // counter now at 5300 add 300 bytes.
            if (oldCursor.getCount() != 0) {
                oldCursor.moveToFirst();
                traffic.lastRx = oldCursor.getLong(oldCursor.getColumnIndex("lastrx"));
                traffic.lastTx = oldCursor.getLong(oldCursor.getColumnIndex("lasttx"));
            } else {
                // 直接初始化为当前流量值
                traffic.lastRx = TrafficStats.getUidRxBytes(mProcessUid);
                traffic.lastTx = TrafficStats.getUidTxBytes(mProcessUid);
            }

            oldCursor.close();

            // 2,创建当月数据
            ContentValues cv = new ContentValues();
            // Stored as strings; the Wi-Fi and mobile totals are always 0 at this point.
            cv.put("month", Integer.toString(mMonth));
            cv.put("wifi", Integer.toString((int) (traffic.wifiTraffic)));
            cv.put("mobile", Integer.toString((int) (traffic.mobileTraffic)));
            cv.put("lasttx", Long.toString(traffic.lastTx));
            cv.put("lastrx", Long.toString(traffic.lastRx));

            try {
                db.insert("t_traffic", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDBService.closeDatabase();
    }

    /**
     * Description:按当前网络类型更新总流量.
     */
    public synchronized void updateTrafficFlow() {
        //统一计算
        int networkType = SystemStateUtils.getNetworkType(mContext);
        // Reads the current network type and counts the delta under it.
        update(networkType);
    }


    // 根据连接网络类型 networkType 更新流量累计信息
    public synchronized void updateTrafficFlow(int networkType) {
        update(networkType);
    }

    private void update(int networkType) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
        if (month != mMonth) {
            // A new month gets its own row, from the baseline that the last month saved.
            mMonth = month;
            initTrafficData();
        }
        long tmpRx = TrafficStats.getUidRxBytes(mProcessUid);
        long tmpTx = TrafficStats.getUidTxBytes(mProcessUid);

        ALog.d(LOG_TAG,
                String.format("updateTrafficFlow  tmpRx:%d tmpTx:%d lastRx:%d lastTx:%d", tmpRx,
                        tmpTx, traffic.lastRx, traffic.lastTx));

        // An unchanged counter writes nothing to the database.
        if (tmpRx == traffic.lastRx && tmpTx == traffic.lastTx) {
            // 流量没有变化, 无需更新
            return;
        }
        long increment = 0;
        if (traffic.lastRx > tmpRx) {
            // 计数被清零时, 直接按当前值累计
            increment = tmpRx + tmpTx;
        } else {
            // Example: a baseline of rx 1000 and tx 400 with counters now at 1500 and 600 adds 500
            // plus 200, which is 700 bytes.
            increment = (tmpRx - traffic.lastRx) + (tmpTx - traffic.lastTx);
        }

        ALog.d(LOG_TAG, "updateTrafficFlow networkType:" + networkType + " increasrment:" + increment);

        // A network type of 0 counts as mobile, and every other value counts as Wi-Fi.
        if (networkType == 0) {
            traffic.mobileTraffic += increment;
        } else {
            traffic.wifiTraffic += increment;
        }
        traffic.lastRx = tmpRx;
        traffic.lastTx = tmpTx;

        // Each counted change is written straight to the month row.
        save();
    }

    /**
     * Description:根据月份,查询表
     *
     * @param month 月份
     * @param db    数据库
     */
    private Cursor queryByMonth(int month, SQLiteDatabase db) {
        // Matches rows by the month column, passed as a string argument; a failed query returns
        // null.
        String condition = "month=?";
        String[] params = new String[]{Integer.toString(month)};
        try {
            return db.query("t_traffic", null,
                    condition, params, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Description:当月数据库进行更新. 全部更新.
     */
    private void save() {
        // Updates the row for mMonth only; that row is created by initTrafficData when the month
        // starts.
        String condition = "month=?";
        String[] params = new String[]{Integer.toString(mMonth)};

        ContentValues update = new ContentValues();
        update.put("wifi", Long.toString(traffic.wifiTraffic));
        update.put("mobile", Long.toString(traffic.mobileTraffic));
        update.put("lasttx", Long.toString(traffic.lastTx));
        update.put("lastrx", Long.toString(traffic.lastRx));
        ALog.i(LOG_TAG, "save");
        SQLiteDatabase db = mDBService.openDatabase();
        try {
            db.update("t_traffic", update, condition, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDBService.closeDatabase();
    }

    public long getWifiTraffic() {
        return traffic.wifiTraffic;
    }

    public long getMobileTraffic() {
        return traffic.mobileTraffic;
    }

    /**
     * Reads the live rx and tx counters instead of the stored monthly totals.
     */
    public long getProcessTraffic() {
        long tmpRx = TrafficStats.getUidRxBytes(mProcessUid);
        long tmpTx = TrafficStats.getUidTxBytes(mProcessUid);
        ALog.d(LOG_TAG, String.format("getProcessTraffic  tmpRx:%d tmpTx:%d", tmpRx, tmpTx));
        return tmpRx + tmpTx;
    }

    public int getMonth() {
        return mMonth;
    }

    /**
     * In-memory copy of one month row: the two totals and the last rx and tx counters read.
     */
    private class Traffic {
        int month;
        long wifiTraffic = 0;
        long mobileTraffic = 0;
        long lastTx = 0;
        long lastRx = 0;
    }
}

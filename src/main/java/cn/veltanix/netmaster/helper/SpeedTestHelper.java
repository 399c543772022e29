/*
 * Keeps one shared set of speed-test servers and picks which of them to test against. A background
 * task pages the Huawei server list, loads the stored server list from the database and fetches a
 * newer list by version. When the version differs it stores the new list and saves its version in
 * SharedPreferences, and then picks default servers. The pick narrows the list by the ISP and
 * province of the current network, then tops it up from the same partition, from other servers of
 * that ISP and at random. mAllServerList, mSelectServerList and each server's isChecked flag are
 * shared by these steps, and helpers turn per-server results into one speed and one RTT.
 */
package cn.veltanix.netmaster.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import cn.veltanix.netmaster.activity.GlobalApp;
import cn.veltanix.netmaster.data.IspInfo;
import cn.veltanix.netmaster.data.ServerInfo;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.request.SpeedTestRequest;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.CommonUtils;
import cn.veltanix.netmaster.utils.SystemStateUtils;

import com.huawei.hms.petalspeed.speedtest.SpeedTestServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpeedTestHelper {

    /**
     * How many servers selectDefaultServer tries to pick, and the size of each shortfall it tops
     * up.
     */
    public static final int DEFAULT_SELECT = 2;
    private static SpeedTestHelper mInstance = null;

    private static final String SHARE_PREFS_TAG = "SP_SpeedTest";
    private static final String LOG_TAG = SpeedTestResult.class.getSimpleName();

    /**
     * ISP name seen on the last network change; only a different name makes onNetChange pick
     * servers again.
     */
    public String mLastIsp = "";
    /**
     * Null until UpdateServerListTask runs; then it holds the database list or the newer list from
     * the network.
     */
    private List<ServerInfo> mAllServerList;
    private List<ServerInfo> mSelectServerList;

    private Context mContext;
    private SpeedDBHelper mDbService;
    /**
     * Non-null while an update task runs; the task sets it back to null at its end so a later
     * initServerList can start another.
     */
    private UpdateServerListTask initListTask;

    /**
     * True while the task pages the Huawei server list, read through isGettingHuaweiServer.
     */
    private AtomicBoolean isGetHuaweiServers = new AtomicBoolean();
    private List<SpeedTestServer> mHuaweiSpeedTestServerList;

    private SpeedTestHelper() {
        mContext = GlobalApp.getInstance();
        mDbService = new SpeedDBHelper();
    }

    public static synchronized SpeedTestHelper getInstance() {
        if (null == mInstance) {
            mInstance = new SpeedTestHelper();
        }
        return mInstance;
    }

    /**
     * Returns an empty list rather than null before the task has fetched anything.
     */
    public List<SpeedTestServer> getHuaweiSpeedTestServerList() {
        if (mHuaweiSpeedTestServerList == null) {
            return new ArrayList<>();
        } else {
            return mHuaweiSpeedTestServerList;
        }
    }

    public boolean isGettingHuaweiServer() {
        return isGetHuaweiServers.get();
    }

    /**
     * 根据数据库服务器列表版本信息,更新服务器列表
     */
    public void initServerList() {
        // Starts at most one update task at a time, on the shared thread pool.
        if (initListTask == null) {
            initListTask = new UpdateServerListTask();
            initListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ALog.d(LOG_TAG, "UpdateServerListTask is executing");
        }
    }

    public void onNetChange() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Runs on a new thread so reading ISP info and picking servers stay off the
                // caller's thread; it returns when no ISP info is known.
                IspInfo currentInfo = GlobalApp.getInstance().getIspInfo();
                if (null == currentInfo) {
                    return;
                }
                String newIsp = currentInfo.ispCn;
                if (!newIsp.equals(mLastIsp)) {
                    mLastIsp = newIsp;
                    // Picks servers again only once a server list has been loaded.
                    if (null != mAllServerList) {
                        //选择服务器
                        selectDefaultServer();
                    }
                }
            }
        }.start();
    }

    /**
     * Takes the highest download speed, starting from 0, so speeds of 3.5, 8.2 and 6.0 give 8.2; a
     * null or empty list gives 0.
     */
    public double getFinalSpeedDown(List<SpeedTestResult.Detail> testDetail) {
        double finalSpeed = 0;
        if (null == testDetail || testDetail.size() == 0) {
            return finalSpeed;
        }
        for (SpeedTestResult.Detail detail : testDetail) {
            if (detail.speedDown > finalSpeed) {
                finalSpeed = detail.speedDown;
            }
        }
        return finalSpeed;
    }

    /**
     * Same as getFinalSpeedDown but over upload speeds.
     */
    public double getFinalSpeedUp(List<SpeedTestResult.Detail> testDetail) {
        double finalSpeed = 0;
        if (null == testDetail || testDetail.size() == 0) {
            return finalSpeed;
        }
        for (SpeedTestResult.Detail detail : testDetail) {
            if (detail.speedUp > finalSpeed) {
                finalSpeed = detail.speedUp;
            }
        }
        return finalSpeed;
    }

    /**
     * Takes the lowest average RTT, starting from the first entry, so RTTs of 40, 25 and 31 give
     * 25; a null or empty list gives 0.
     */
    public double getFinalRTT(List<SpeedTestResult.Detail> testDetail) {
        double finalRTT = 0;
        if (null == testDetail || testDetail.size() == 0) {
            return finalRTT;
        }
        finalRTT = testDetail.get(0).avgRTT;
        for (SpeedTestResult.Detail detail : testDetail) {
            if (detail.avgRTT < finalRTT) {
                finalRTT = detail.avgRTT;
            }
        }
        return finalRTT;
    }

    public String getServerListVersion() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARE_PREFS_TAG,
                Context.MODE_PRIVATE);
        // Gives "0" when no version was saved.
        return sharedPreferences.getString("server_version", "0");
    }


    public void saveServerListVersion(String version) {
        // An empty version is stored as "0".
        if (version.isEmpty()) {
            version = "0";
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARE_PREFS_TAG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("server_version", version);
        editor.commit();
    }

    /**
     * 计算默认选择服务器列表
     */
    public synchronized List<ServerInfo> selectDefaultServer() {
        // Returns null and leaves the selection as it is when no server list is loaded. Example
        // with DEFAULT_SELECT of 2: one server matches the province, so the partition step is
        // asked for 1; if it finds none, the first remaining ISP server fills the gap, and a
        // random server is drawn only if that still leaves fewer than 2.
        if (null == mAllServerList || mAllServerList.size() <= 0) {
            return null;
        }
        //清除之前选择列表中的数据信息
        clearSelectionOfTestServer();
        IspInfo mIspInfo = GlobalApp.getInstance().getIspInfo();
        // With no ISP info the whole pick is random.
        if (null == mIspInfo) {
            mSelectServerList = selectRandomServerInfo(DEFAULT_SELECT);
            return mSelectServerList;
        } else {
            // Falls back to a copy of the full list because the province and partition steps
            // remove their picks from this list, and the full list must keep all its servers.
            List<ServerInfo> filterISPServerList = selectServerByIsp(mIspInfo.ispCn);
            if (null == filterISPServerList || filterISPServerList.size() <= 0) {
                filterISPServerList = new ArrayList<>(mAllServerList);
            }
            List<ServerInfo> filterProvinceServerList = selectServerByProvince(filterISPServerList,
                    (mIspInfo).provinceCn, DEFAULT_SELECT);
            int filterProvinceServerListSize = filterProvinceServerList.size();
            // Tops up the shortfall with servers from the partition of the first server whose area
            // is the current province.
            if (filterProvinceServerListSize < DEFAULT_SELECT) {
                List<ServerInfo> filterPartitionInfoList = selectServerByPartition(filterISPServerList,
                        getPartition((mIspInfo).provinceCn),
                        DEFAULT_SELECT - filterProvinceServerListSize);
                filterProvinceServerList.addAll(filterProvinceServerList.size(),
                        filterPartitionInfoList);
                filterProvinceServerListSize = filterProvinceServerList.size();
            }
            if (filterProvinceServerListSize < DEFAULT_SELECT) {
                List<ServerInfo> filterServerList;
                // Takes only as many of the remaining ISP servers, in list order, as are still
                // missing.
                if (filterISPServerList.size() > (DEFAULT_SELECT - filterProvinceServerListSize)) {
                    filterServerList = filterISPServerList.subList(0, DEFAULT_SELECT - filterProvinceServerListSize);
                } else {
                    filterServerList = filterISPServerList;
                }
                filterProvinceServerList.addAll(filterProvinceServerList.size(), filterServerList);
                filterProvinceServerListSize = filterProvinceServerList.size();
            }
            // The last top-up draws at random from the full server list.
            if (filterProvinceServerListSize < DEFAULT_SELECT) {
                List<ServerInfo> filterServerList = selectRandomServerInfo(
                        DEFAULT_SELECT - filterProvinceServerListSize);
                filterProvinceServerList.addAll(filterProvinceServerList.size(), filterServerList);
                filterProvinceServerListSize = filterProvinceServerList.size();
            }
            // Marks every picked server as checked after clearSelectionOfTestServer has unchecked
            // the rest.
            for (ServerInfo serverInfo : filterProvinceServerList) {
                serverInfo.isChecked = true;
            }
            mSelectServerList = filterProvinceServerList;
            return mSelectServerList;
        }
    }

    /**
     * 随机挑选服务器列表信息
     */
    private List<ServerInfo> selectRandomServerInfo(int size) {
        List<ServerInfo> selectServerInfoList = new ArrayList<>();
        if (null != mAllServerList && mAllServerList.size() > 0) {
            if (mAllServerList.size() <= size) {
                return new ArrayList<>(mAllServerList);
            }
            // Draws random indexes from 0 to size minus 1 until it has the requested number of
            // distinct servers; asking for as many servers as the list holds, or more, returns a
            // copy of the whole list instead.
            while (selectServerInfoList.size() < size) {
                int randomIndex = (int) Math.floor(Math.random() * mAllServerList.size());
                ServerInfo mSelectServerInfo = mAllServerList.get(randomIndex);
                if (!selectServerInfoList.contains(mSelectServerInfo)) {
                    mSelectServerInfo.isChecked = true;
                    selectServerInfoList.add(mSelectServerInfo);
                }
            }
        }
        return selectServerInfoList;
    }

    /**
     * 挑选同一分区服务器
     */
    private List<ServerInfo> selectServerByPartition(List<ServerInfo> filterISPServerList,
                                                     String partition, int size) {
        List<ServerInfo> mSelectServerList = new ArrayList<>();
        if (null == filterISPServerList) {
            return mSelectServerList;
        }
        for (ServerInfo serverInfo : filterISPServerList) {
            // Matches on partition, keeps at most size servers in list order, then removes them
            // from the given list so later top-up steps do not pick them again.
            if (serverInfo.getPartition().equals(partition)) {
                mSelectServerList.add(serverInfo);
            }
        }
        if (mSelectServerList.size() > size) {
            mSelectServerList = mSelectServerList.subList(0, size);
        }
        for (int index = 0; index < mSelectServerList.size(); index++) {
            filterISPServerList.remove(mSelectServerList.get(index));
        }
        return mSelectServerList;
    }

    /**
     * 根据地区信息获取分区信息
     */
    private String getPartition(String province) {
        if (null == mAllServerList) {
            return "";
        }
        for (ServerInfo speedTestServerInfo : mAllServerList) {
            // Returns the partition of the first server whose area equals the province, or an
            // empty string when none does.
            if (speedTestServerInfo.getArea().equals(province)) {
                return speedTestServerInfo.getPartition();
            }
        }
        return "";
    }

    /**
     * 挑选同一地区的服务器
     */
    private List<ServerInfo> selectServerByProvince(List<ServerInfo> filterISPServerList,
                                                    String provinceCn, int size) {
        List<ServerInfo> mSelectServerList = new ArrayList<>();
        if (null == filterISPServerList) {
            return mSelectServerList;
        }
        for (ServerInfo serverInfo : filterISPServerList) {
            // Matches on area, keeps at most size servers in list order, and removes the kept ones
            // from the given list so that the next steps only see what is left.
            if (serverInfo.getArea().equals(provinceCn)) {
                mSelectServerList.add(serverInfo);
            }
        }
        if (mSelectServerList.size() > size) {
            mSelectServerList = mSelectServerList.subList(0, size);
        }
        for (int index = 0; index < mSelectServerList.size(); index++) {
            filterISPServerList.remove(mSelectServerList.get(index));
        }
        return mSelectServerList;
    }

    /**
     * 挑选同一运营商的服务器
     */
    private List<ServerInfo> selectServerByIsp(String ispCn) {
        List<ServerInfo> filterServerInfoList = new ArrayList<>();
        if (null != mAllServerList) {
            for (ServerInfo serverInfo : mAllServerList) {
                // Keeps the servers whose ISP name equals the given one, in list order; an
                // unloaded list gives an empty result.
                if (serverInfo.getIspCn().equals(ispCn)) {
                    filterServerInfoList.add(serverInfo);
                }
            }
        }
        return filterServerInfoList;
    }

    private void clearSelectionOfTestServer() {
        // Empties the old selection and unchecks every server so that a new pick starts from a
        // clean set of flags.
        if (null != mSelectServerList) {
            mSelectServerList.clear();
        }
        for (ServerInfo serverInfo : mAllServerList) {
            serverInfo.isChecked = false;
        }
    }

    public List<ServerInfo> getSelectServerList() {
        // Returns the existing selection when there is one and works one out otherwise; with no
        // server list it starts the update task and returns null, so callers get servers only on a
        // later call.
        if (null != mAllServerList && mAllServerList.size() > 0) {
            if (null != mSelectServerList && mSelectServerList.size() > 0) {
                return mSelectServerList;
            }
            return selectDefaultServer();
        }
        initServerList();
        return null;
    }

    public static long getDownloadSize() {

        // Two MiB is used when the network type is null, not listed below, or throws.
        long defaultDownloadSize = 1024 * 1024 * 2;
        try {
            String accesstype = SystemStateUtils.getNetType();
            if (accesstype == null) {
                return defaultDownloadSize;
            }
            ALog.d(LOG_TAG, "accesstype = " + accesstype);
            // Wi-Fi and any type starting with 5G get 2 MiB, 4G and 3G get 500 KiB, and 2G gets
            // 100 KiB.
            if (accesstype.equals("Wi-Fi") || accesstype.startsWith("5G")) {
                defaultDownloadSize = 1024 * 1024 * 2;
            } else if (accesstype.equals("4G")
                    || accesstype.equals("3G")) {
                defaultDownloadSize = 500 * 1024;
            } else if (accesstype.equals("2G")) {
                defaultDownloadSize = 100 * 1024;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ALog.d(LOG_TAG, "init download size=" + defaultDownloadSize);
        return defaultDownloadSize;
    }

    public static long getUploadSize() {
        // Upload size is fixed at 20 MiB whatever the network type.
        return 1024 * 1024 * 20;
    }

    /**
     * Runs off the main thread: it fills the Huawei server list, updates the stored server list by
     * version and then picks default servers.
     */
    private class UpdateServerListTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            isGetHuaweiServers.set(true);
            // Fetches only when no Huawei list is held yet. It asks for pages of 10 starting at
            // page 1 and stops at an empty page or an IOException, so a failure on page 3 keeps
            // the servers from pages 1 and 2.
            if (mHuaweiSpeedTestServerList == null || mHuaweiSpeedTestServerList.size() == 0) {
                List<SpeedTestServer> allServer = new ArrayList<>();
                int i = 1;
                while (true) {
                    try {
                        Log.d(LOG_TAG, "huawei get index:" + i);
                        List<SpeedTestServer> tmp = GlobalApp.getInstance().getHuaweiSpeedTestService().getServerManager()
                                .getServer(i, 10);
                        if (tmp == null || tmp.size() == 0) {
                            break;
                        }
                        allServer.addAll(tmp);
                        for (SpeedTestServer server : tmp) {
                            Log.d(LOG_TAG, "server:" + server.getId() + " " + server.getCity() + " " + server.getName());
                        }
                        Log.d(LOG_TAG, "huawei " + i + " size:" + tmp.size());
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                    ++i;
                }
                mHuaweiSpeedTestServerList = allServer;

            }
            isGetHuaweiServers.set(false);

            mAllServerList = mDbService.getServerInfoList();
            //本地列表不为空才继续比较
            String dbVersion = "0";
            // An empty database list sends version "0"; otherwise it sends the saved version.
            if (null == mAllServerList || mAllServerList.size() <= 0) {
                dbVersion = "0";
                ALog.d(LOG_TAG, "Db serverlist is null, UpdateServerListTask execute..");
            } else {
                dbVersion = getServerListVersion();
                ALog.d(LOG_TAG, "UpdateServerListTask execute, check version: " + dbVersion);
            }
            SpeedTestRequest request = new SpeedTestRequest();
            List<ServerInfo> serverInfoList = new ArrayList<>();
            // getServerList fills serverInfoList and returns the network version; an empty version
            // means the update failed and the database list stays in use.
            String netVersion = request.getServerList(dbVersion, serverInfoList);
            if (CommonUtils.isStringEmpty(netVersion)) {
                ALog.e(LOG_TAG, "服务器列表更新失败");
            } else {
                // Replaces the list only when the versions differ, and saves the new version only
                // after the insert succeeds, so a failed insert keeps the old version for the next
                // check.
                boolean needReplaceDB = !netVersion.equals(dbVersion);
                //直接更新覆盖
                if (needReplaceDB) {
                    if (mDbService.insertServerInfos(serverInfoList)) {
                        saveServerListVersion(netVersion);
                        ALog.i(LOG_TAG, "Server list insert db Ok, update version OK: " + netVersion);
                        mAllServerList = serverInfoList;
                    }
                }
            }
            // Picks default servers from whichever list is now held.
            if (null != mAllServerList) {
                //选择服务器
                selectDefaultServer();
            }
            // Clears the task reference last so that initServerList can run a new task afterwards.
            initListTask = null;
            return true;
        }
    }
}

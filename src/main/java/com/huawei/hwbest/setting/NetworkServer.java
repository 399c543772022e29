/*
 * Runs a capture session for one game package. initVpn stores the package, the output path and the
 * game abbreviation, then starts the sinkhole service. startVpn records a start timestamp, resets
 * the pcap file and begins pinging the game server every five seconds on a background thread.
 * stopVpn records the stop timestamp, copies the capture into a per-session directory, writes the
 * session records as JSON and stops the service. The ping handler, task and delay list are shared
 * with the ping thread; cancelPing and postNext lock on the instance so a cancelled task does not
 * post itself again.
 */
package com.huawei.hwbest.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.http.GsonProvider;
import com.huawei.hwbest.entity.GameVpn;
import com.huawei.hwbest.floatview.GameUtil;
import com.huawei.hwbest.manager.TestManager;

import eu.fenrozo.netguard.CommandRunner;
import eu.fenrozo.netguard.DatabaseHelper;
import eu.fenrozo.netguard.ServiceSinkhole;
import eu.fenrozo.netguard.Util;
import eu.fenrozo.netguard.database.DBManager;
import eu.fenrozo.netguard.database.bean.TimeStampBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkServer {
    /**
     * Log tag for this class; the same logger is also used from the ping thread.
     */
    private static final AppLogger logger = new AppLogger("NetworkServer");
    /**
     * Single instance, created lazily by getInstance with the first context passed to it.
     */
    private static volatile NetworkServer instance = null;
    private final Context context;
    /**
     * Spaces are removed so the model can go into file and directory names, e.g. "Model X 1"
     * becomes "ModelX1".
     */
    private final String deviceModel = getSystemModel().replace(" ","");

    /**
     * Per-session directory, built on first use by getOutputDir and set back to null by initVpn,
     * so each session gets a new timestamped directory.
     */
    private String outputDir;
    /**
     * Volatile because PingTask reads it on the ping thread.
     */
    private volatile String serverAddress = "";
    /**
     * vpnStarted pairs startVpn with stopVpn, while vpnRunning (set by initVpn) pairs initVpn with
     * destroyVpn.
     */
    private boolean vpnStarted = false;
    private boolean vpnRunning;
    private volatile MainLooperHandler pingHandler;
    private volatile PingTask pingTask;
    /**
     * Holds the minimum round-trip time in ms from each parsed ping; it is filled on the ping
     * thread and read in stopVpn, hence the copy-on-write list.
     */
    private final List<Double> pingDelays = new CopyOnWriteArrayList<>();
    SharedPreferences prefs;

    public NetworkServer(Context context){
        this.context = context;
    }

    /**
     * Does nothing unless initVpn has run since the last destroyVpn; the "enabled" preference is
     * cleared before the service is stopped.
     */
    public void destroyVpn(){
        if (!vpnRunning) {
            return;
        }
        vpnRunning = false;
        logger.debug("--> destroyVpn");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("enabled",false).apply();
        ServiceSinkhole.stop("switch off", context, false);
        cancelPing();
    }

    public void initVpn(String gamePkg,String outputPath) throws RemoteException {
        logger.debug("initVpn");
        Log.v("NetworkServer","---initVpn");
        // A ping task left over from an earlier session is cancelled before the new setup starts.
        cancelPing();

        intoPackageName(context,"packageName",gamePkg);
        // Clearing this makes the next stopVpn build a fresh timestamped directory.
        outputDir = null;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("outputPath", outputPath).apply();

        // Saved so that stopVpn can put the abbreviation at the front of the pcap file name.
        prefs.edit().putString("abbreviation", GameUtil.getAbbreviation(gamePkg).get()).apply();

        ServiceSinkhole.setPackage(gamePkg);
        ServiceSinkhole.start("prepared", context);
        vpnRunning = true;
    }

    public boolean isMainThread(){
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * VPN启动操作.
     */
    public Bundle startVpn() {
        logger.debug("--> startVpn");
        // A second call returns null without resetting the timestamp, the pcap file or the ping.
        if(vpnStarted){
            return null;
        }
        vpnStarted = true;
        Bundle bundle = new Bundle();
        String pac = getPackageName(context,"packageName");
        logger.debug("pac %s", pac);

        // The JSON is only logged here.
        String json = Util.getJson(context,"VPNDomainInfo.json");
        logger.debug("json %s",json);
        serverAddress = GameUtil.getServerAddr(pac);
        if (!TextUtils.isEmpty(serverAddress)) {
            // The setting hwbest.gamehost points the ping at another host than the game's.
            serverAddress = System.getProperty("hwbest.gamehost", serverAddress);

            // The first ping runs five seconds after start; each later run is scheduled by the
            // task itself through postNext.
            pingHandler = new MainLooperHandler();
            pingTask = new PingTask();
            pingHandler.postDelayed(pingTask, 5000);
        }else{
            logger.error("game server ip is null");
        }

        TimeStampBean bean = new TimeStampBean();
        bean.setSid(pac);
        bean.setStarttimestamp(new Date().getTime() + "");
        bean.setStoptimestamp("");

        // The timestamp table is kept to at most one row, so the query in stopVpn finds exactly
        // the row cleanupLogs needs.
        List<TimeStampBean> list = DBManager.getInstance(context).getTimeStampManager().query();
        //时间戳表中已有记录则清空
        if(list != null && list.size()!=0){
            DBManager.getInstance(context).getTimeStampManager().clear();
        }

        DBManager.getInstance(context).getTimeStampManager().insert(bean);

        try {
            DatabaseHelper.getInstance(context).cleanupLog(Long.parseLong(bean.getStarttimestamp()),0);
        } catch (NumberFormatException e) {
            logger.error("cleanup log starttime parse error");
        }

        File pcap_file = new File(context.getDir("data", Context.MODE_PRIVATE), "netguard.pcap");

        logger.debug("pcap ------");
        // Capture is switched off, the old file is deleted and capture is switched back on, so the
        // new session writes into a fresh file.
        ServiceSinkhole.setPcap(false, context);

        if (pcap_file.exists() && !pcap_file.delete()) {
            logger.debug("Delete PCAP failed");
        }
        ServiceSinkhole.setPcap(true, context);

        GameVpn gameVpn = new GameVpn();
        gameVpn.setStartTimestamp(bean.getStarttimestamp());
        TestManager.getInstance().addGameVpn(gameVpn);

        bundle.putString("startTime", bean.getStarttimestamp());
        // The local address is a fixed constant; mindelay and filePath stay empty here and are
        // filled in by stopVpn.
        bundle.putString("localAddress", "10.1.10.1");
        bundle.putString("mindelay", "");
        bundle.putString("filePath", "");
        return bundle;
    }

    /**
     * 关闭VPN.
     * @return Bundle
     */
    public Bundle stopVpn(boolean isClient) {
        // Returns null unless startVpn ran first, so a repeated stop does nothing.
        if(!vpnStarted){
            return null;
        }
        vpnStarted=false;
        Bundle bundle = new Bundle();
        cancelPing();
        String pac = getPackageName(context,"packageName");
        //记录结束时间戳
        TimeStampBean bean = new TimeStampBean();
        bean.setSid(pac);
        bean.setStoptimestamp(new Date().getTime() + "");

        //更新数据库中的结束时间戳
        DBManager.getInstance(context).getTimeStampManager().update(bean);

        List<TimeStampBean> list = DBManager.getInstance(context).getTimeStampManager().query();

        // cleanupLogs acts only when the query returns exactly one row.
        cleanupLogs(list);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String abbreviation = prefs.getString("abbreviation","");
        try {
            // Builds the file name outputDir + abbreviation_model_yyyyMMddHHmmss.pcap, e.g.
            // ".../network/ab_M1_" followed by 14 digits and ".pcap".
            String path = getOutputDir(pac)
                    + abbreviation
                    + "_"
                    + deviceModel
                    + "_"
                    + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date().getTime()) + ".pcap";

            // If startVpn left no session record, one is created with the current time as its
            // start.
            GameVpn gameVpn = TestManager.getInstance().getLastGameVpn();
            if (gameVpn == null) {
                gameVpn = new GameVpn();
                gameVpn.setStartTimestamp(""+new Date().getTime());
                TestManager.getInstance().addGameVpn(gameVpn);
            }

            // The reported delay is the smallest one collected, e.g. [7.6, 9.1, 8.0] gives "7.6";
            // with no parsed pings it falls back to 50.
            if (pingDelays.size() != 0) {
                double min = Collections.min(pingDelays);
                bundle.putString("mindelay", "" + min);
                gameVpn.setNetworkDelay(min);
            }else{
                bundle.putString("mindelay", "50");
                gameVpn.setNetworkDelay(50);
            }

            // copyPcap returns "" on failure, so filePath and the record's pcap path can be empty.
            String dest = copyPcap(path,abbreviation);

            bundle.putString("stopTime", bean.getStoptimestamp());
            bundle.putString("filePath", dest);
            bundle.putString("localAddress", "10.1.10.1");

            gameVpn.setEndTimestamp(bean.getStoptimestamp());
            gameVpn.setPcapPath(dest);

            // outputDir was set by getOutputDir above, so VPNInfo.json sits next to the pcap copy.
            writeVpnInfo(outputDir);
            // The ping is already cancelled; this clears the delays and the server address so the
            // next session starts empty.
            resetState();

            ServiceSinkhole.stop("stop", context, false);

            return bundle;
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
        return null;
    }

    /**
     * Writes the whole session list to the file as UTF-8 JSON, replacing the file each time;
     * failures are only logged.
     */
    private void writeVpnInfo(String outputDir) {

        if(TestManager.getInstance().getVpns()  == null){
            logger.error("game vpn info is null");
            return;
        }
        String vpns = GsonProvider.getGson().toJson(TestManager.getInstance().getVpns());
        FileOutputStream out = null;
        try {
            File file = new File (outputDir + "VPNInfo.json");
            out = new FileOutputStream(file);
            out.write(vpns.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            logger.error("write vpn info error %s",e.getMessage());
        } finally{
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    logger.error("write vpn info error %s",e.getMessage());
                }
            }

        }
    }

    /**
     * Builds the directory under the system data directory as
     * /bestgame/<model>_<yyyy.MM.dd_HHmmss>_<package>/network/. The trailing slash lets file names
     * be appended directly.
     */
    private String getOutputDir(String pac) throws IOException{

        if(StringUtil.isEmpty(outputDir)){
            outputDir = Environment.getDataDirectory()
                    .getCanonicalPath()
                    + "/bestgame/"
                    + deviceModel
                    + "_"
                    + new SimpleDateFormat("yyyy.MM.dd_HHmmss").format(new Date().getTime())
                    + "_"
                    + pac
                    + "/network/";

        }
        return outputDir;
    }

    /**
     * Any row count other than one, such as zero or two, returns without clearing anything. The
     * row's values are read before the table is cleared.
     */
    private void cleanupLogs(List<TimeStampBean> list){
        if(list == null || list.size() != 1) return;
        String sid = list.get(0).getSid();

        String starttimestamp = list.get(0).getStarttimestamp();
        String stoptimestamp = list.get(0).getStoptimestamp();

        //清除时间戳
        DBManager.getInstance(context).getTimeStampManager().clear();

        //清除扫描日志
        try {
            // If the stop timestamp was never stored, parsing fails and is logged, but the uid
            // cleanup below still runs.
            DatabaseHelper.getInstance(context).cleanupLog(Long.parseLong(starttimestamp),Long.parseLong(stoptimestamp));
        } catch (NumberFormatException e) {
            logger.error("cleanup log time parse error");
        }

        //清除没有访问日志的包记录
        PackageManager pkgMgr = context.getPackageManager();
        int uid;
        try {
            // The uid comes from the stored package name; if the package is not installed,
            // clearNoLog is skipped.
            uid = pkgMgr.getApplicationInfo(sid,0).uid;
            DatabaseHelper.getInstance(context).clearNoLog(uid);
        } catch (PackageManager.NameNotFoundException e) {
            logger.debug("-----get uid failed");
        }
    }

    /**
     * Removes the pending post and drops the task, so a run in progress on the ping thread does
     * not post again.
     */
    private synchronized void cancelPing() {
        if (null != pingHandler && null != pingTask) {
            pingHandler.removeCallbacks(pingTask);
        }
        pingTask = null;
    }

    /**
     * Dropping the handler as well makes postNext, in any run still in progress, decline to post
     * again.
     */
    private void resetState() {
        pingDelays.clear();
        serverAddress = "";
        pingHandler = null;
        pingTask = null;
    }

    /**
     * Capture is paused while copying and resumed only if the "pcap" preference is true. An
     * empty string is returned when creation or copying failed.
     */
    private String copyPcap(String outFile,String abbreviation) {
        OutputStream out = null;
        FileInputStream in = null;
        boolean copied = false;
        try {
            ServiceSinkhole.setPcap(false, context);

            File pcap = new File(context.getDir("data", Context.MODE_PRIVATE), "netguard.pcap");

            in = new FileInputStream(pcap);
            // If createFile returns false, nothing is copied and "" is returned; the input stream
            // is still closed in finally.
            if(Util.createFile(outFile)){
                out = new FileOutputStream(outFile);

                byte[] ch = new byte[4096];
                int len = 0;
                long total = 0;
                // Copies in 4 KB chunks until read returns -1. A missing pcap file throws
                // FileNotFoundException before this point, which also gives "".
                while ((len = in.read(ch)) > 0) {
                    out.write(ch, 0, len);
                    total += len;
                }
                logger.debug("Copied bytes= %d", total);
                copied = true;
            }
        } catch (IOException e) {
            logger.error(e.toString());
        } finally {
            try {
                if(out != null)out.close();
            } catch (IOException e) {
                logger.error(e.toString());
            }
            try {
                if(in != null)in.close();
            } catch (IOException e) {
                logger.error(e.toString());
            }
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pcap", false)) {
                ServiceSinkhole.setPcap(true, context);
            }
        }
        return copied ? outFile : "";
    }

    /**
     * Both helpers use the private preferences file "packageName"; an unset key reads as "".
     */
    public static String getPackageName(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("packageName", 0);
        return sp.getString(key, "");
    }

    public static void intoPackageName(Context context,String key,String value){
        SharedPreferences sp = context.getSharedPreferences("packageName", 0);
        // commit writes synchronously, so startVpn and stopVpn reading the key afterwards see the
        // new value.
        sp.edit().putString(key,value).commit();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * Returns true for an empty string because the loop never runs. Any character that is neither
     * a digit nor a decimal point, such as a sign, makes it false. Null throws.
     */
    public static boolean isNumeric(String str){
        for (int i=0; i<str.length(); i++){
            if (!Character.isDigit(str.charAt(i)) && str.charAt(i) != '.') {
                return false;
            }
        }
        return true;
    }

    /**
     * The context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static NetworkServer getInstance(Context context){
        if (instance == null) {
            instance = new NetworkServer(context);
        }
        return instance;
    }

    /**
     * 定时 ping 游戏服务器并记录延迟.
     */
    private class PingTask implements Runnable {
        @Override
        public void run() {
            logger.info("%s sly---ip address:%s", "NetworkServer", serverAddress);
            String result = "";
            try {
                // Sends a single echo request per run, so the summary values all come from that
                // one reply.
                String command = "ping -c 1 " + serverAddress;
                result = new CommandRunner().runCommandUseJava(command);
                Log.v("sly-----cmd result:",result);
                // Output without the summary line (e.g. an unreachable host) skips parsing and
                // only schedules the next run.
                if(!result.contains("min/avg/max/mdev") && null != pingHandler) {
                    postNext();
                    return;
                }
                // Trace: "...min/avg/max/mdev = 7.602/7.602/7.602/0.000 ms" split on "=" leaves "
                // 7.602/7.602/7.602/0.000 ms". Split on "/" gives " 7.602" first, and removing
                // spaces gives 7.602, which is added.
                String[] min_avg_max_mdev = result.split("=");
                if(min_avg_max_mdev.length >0) {
                    int lastIndex = min_avg_max_mdev.length-1;
                    if(lastIndex >= 0 && lastIndex < min_avg_max_mdev.length) {
                        Log.v("sly-----最后一位:", min_avg_max_mdev[lastIndex]);
                        //min/avg/max/mdev  7.602/7.602/7.602/0.000 ms, pipe 2
                        String[] time = min_avg_max_mdev[lastIndex].split("/");
                        if (time.length > 0) {
                            Log.v("sly-----第一位:", time[0]);
                            String mindely = time[0].replace(" ", "");
                            // An empty string passes isNumeric, and parseDouble then throws, which
                            // the inner catch logs.
                            if (NetworkServer.isNumeric(mindely)) {
                                try {
                                    pingDelays.add(Double.parseDouble(mindely));
                                } catch (NumberFormatException e) {
                                    logger.error("mindely parse error");
                                }

                                logger.debug("sly--- adb_ping_spilt");
                                logger.debug(mindely);
                            }
                        }
                    }
                }

            } catch (NumberFormatException e) {
                logger.debug(e.getMessage());
            }
            // The next run is scheduled whether or not this run produced a delay.
            postNext();
        }

        /**
         * Posts again only if the handler still exists and this task is still the current one. The
         * check holds the lock that cancelPing uses, so a cancelled or replaced task stops.
         */
        private void postNext() {
            synchronized (NetworkServer.this) {
                if (null != pingHandler && pingTask == this) {
                    pingHandler.postDelayed(this, 5 * 1000);
                }
            }
        }
    }

    /**
     * Posted tasks run on a shared background thread, including each ping command in PingTask.
     */
    private static class MainLooperHandler extends Handler {
        private static HandlerThread pingThread;

        MainLooperHandler() {
            super(pingLooper());
        }

        /**
         * One HandlerThread is created on first use and shared by every handler instance;
         * getLooper waits until that thread's looper is ready.
         */
        private static synchronized Looper pingLooper() {
            if (pingThread == null) {
                pingThread = new HandlerThread("NetworkServerPing");
                pingThread.start();
            }
            return pingThread.getLooper();
        }
    }


}

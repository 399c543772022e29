/*
 * Holds app-wide startup work behind a singleton created on the first getInstance call. init asks
 * TestManager for the video test list and the web site list. It then resolves the test server host
 * on a background thread and stores its address in APIUtils.HOST_IP.
 */
package cn.veltanix.netmaster.application;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import cn.veltanix.netmaster.log.Logger;
import cn.veltanix.netmaster.manager.TestManager;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.APIUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Application level Class to make all global initialization here
 *
 */
public class SpeedProApp {

    private static final Logger LOG = new Logger(SpeedProApp.class.getSimpleName());

    private static SpeedProApp speedProApp;

    private SpeedProApp(){

    }

    public static SpeedProApp getInstance(){
        if (speedProApp == null) {
            speedProApp = new SpeedProApp();
        }
        return speedProApp;

    }

    /**
     * Initialize All global fields & objects here.
     *
     * @param context as application context
     */
    public void init(Context context) {
        //查询测试列表
        TestManager.getInstance().queryServerVideo(null);
        //查询网站列表
        TestManager.getInstance().queryServerWebItems(context);

        // 后台解析服务器域名
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // The host comes from the URL getDebugUrl returns for an empty path. HOST_IP
                    // is written only when the lookup finishes, so code reading it right after
                    // init may still see its earlier value. On UnknownHostException it stays
                    // unchanged and the trace is logged.
                    APIUtils.HOST_IP  = InetAddress.getByName(Uri.parse(APIUtils.getDebugUrl("")).getHost()).getHostAddress();
                    ALog.d("DNS", "IP: "+APIUtils.HOST_IP);
                } catch (UnknownHostException e) {
                    ALog.d("SpeedProApp", Log.getStackTraceString(e));
                }
            }
        }.start();
    }

}

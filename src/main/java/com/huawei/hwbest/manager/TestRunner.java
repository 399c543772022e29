/*
 * Runs the selected test types one after another and reports each step to a RunnerListener. start
 * sorts the enabled types, resets shared results, requests location and defers
 * checkCollectorBeforeTest, which loops until the collector check returns 0 before loading
 * optional video data and calling execute. execute hands the type at index to the listener;
 * callers advance with finishOne, gameDone or nextRound, and a repeat run goes through a second
 * round before testOver. The type list, index, repeat count, running flag and the bound
 * NetworkListenService are shared state kept in a single lazily created instance.
 */
package com.huawei.hwbest.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.analyze.ActionCall;
import com.huawei.hwbest.http.HttpCallback;
import cn.veltanix.netmaster.entity.HttpFail;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.map.LocationBean;
import com.huawei.hwbest.entity.result.HistoryListResult;
import com.huawei.hwbest.service.GameService;
import com.huawei.hwbest.service.NetworkListenService;
import com.huawei.hwbest.setting.NetworkServer;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.utils.LocationLoader;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 套餐启动器
 *
 */
public class TestRunner {

    /**
     * The leading digit of each type decides its place after Collections.sort in start: video,
     * web, speed, game, short video.
     */
    public static final String TYPE_VIDEO = "1video";
    public static final String TYPE_WEB = "2web";
    public static final String TYPE_SPEED = "3speed";
    public static final String TYPE_GAME = "4game";
    public static final String TYPE_SHORT_VIDEO = "5svideo";
    public static final String FAIL = "fail";

    private static final AppLogger LOG = new AppLogger("TestRunner");

    private static final int NUM_5 = 5;

    private static final int NUM_161 = 161;

    private static final int NUM_61 = 61;

    private static TestRunner instance;

    /**
     * Selected test types, changed by the open methods, filtered by checkBiz and sorted at start.
     */
    private List<String> types = new LinkedList<>();

    /**
     * Position in types of the test currently handed to the listener.
     */
    private int index;

    private Context mCtx;

    private RunnerListener mListener;

    /**
     * Whether bindService succeeded, so execute binds only once and unbindWifi unbinds only once.
     */
    private boolean wifiBind;

    private NetworkListenService networkListenService;

    private boolean isRunning;

    private Handler mHandler;

    /**
     * Starts at 1 and becomes 2 after the first round of a repeat run, so a third round is never
     * started.
     */
    private int repeatCount;

    private boolean isRepeat;

    private LocationBean locationBean;

    /**
     * Lazily creates the single instance without synchronization, so the first call should come
     * from one thread.
     */
    public static TestRunner getInstance() {
        if (instance == null) {
            instance = new TestRunner();
        }
        return instance;
    }

    private TestRunner() {
        // Bound to the main looper, so the collector check posted by start runs on the main thread
        // after start returns.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * 排除业务配置关闭的测试
     */
    private void checkBiz() {
        // Drops every type whose test is disabled in settings, so disabled tests are never handed
        // to the listener.
        types.removeIf(s -> !SettingManager.getInstance().isBizEnabled(String.valueOf(s)));
    }

    /**
     * Each open method inserts its type at the front only when it is absent and removes it on
     * false; start sorts the list afterwards, so insertion order does not matter.
     */
    public void openShortVideo(boolean open) {
        if (open) {
            if (!types.contains(TYPE_SHORT_VIDEO)) {
                types.add(0, TYPE_SHORT_VIDEO);
            }
        } else {
            types.remove(TYPE_SHORT_VIDEO);
        }
    }

    public void openSpeed(boolean open) {
        if (open) {
            if (!types.contains(TYPE_SPEED)) {
                types.add(0, TYPE_SPEED);
            }
        } else {
            types.remove(TYPE_SPEED);
        }
    }

    public void openVideo(boolean open) {
        if (open) {
            if (!types.contains(TYPE_VIDEO)) {
                types.add(0, TYPE_VIDEO);
            }
        } else {
            types.remove(TYPE_VIDEO);
        }
    }

    public void openWeb(boolean open) {
        if (open) {
            if (!types.contains(TYPE_WEB)) {
                types.add(0, TYPE_WEB);
            }
        } else {
            types.remove(TYPE_WEB);
        }
    }

    public void openGame(boolean open) {
        if (open) {
            if (!types.contains(TYPE_GAME)) {
                types.add(0, TYPE_GAME);
            }
        } else {
            types.remove(TYPE_GAME);
        }
    }

    public boolean isBizOpen(String biz) {
        return types.contains(biz);
    }

    /**
     * Only a connection to NetworkListenService keeps the service and starts its scan receiver and
     * scan; disconnection changes nothing.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (name.getClassName().equals(NetworkListenService.class.getName())) {
                networkListenService = ((NetworkListenService.LocalBinder) service).getService();
                networkListenService.registerScanReceiver();
                networkListenService.startScan();
            }

        }
    };

    /**
     * Re-enters execute without advancing index, because the game was removed from types rather
     * than counted by index.
     */
    public void gameDone() {
        GameManager.getInstance().setGaming(false);
        execute();
    }

    /**
     * Binds the network listen service on the first call, then either hands the next type to the
     * listener, starts a second round, or ends the run; with no listener the run is cancelled.
     */
    private void execute() {
        if (!wifiBind) {
            wifiBind = mCtx.bindService(new Intent(mCtx, NetworkListenService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
        if (mListener != null) {
            // A selected game always goes first regardless of index and is removed afterwards, so
            // a repeat run's second round has no game unless openGame adds it back.
            if (types.contains(TYPE_GAME)) {
                mListener.next(TYPE_GAME);
                types.remove(TYPE_GAME);
                return;
            }
            if (index < types.size()) {
                mListener.next(types.get(index));
            } else {
                // Index past the end of a repeat run with repeatCount 1 restarts at index 0 and
                // raises the count to 2; the next time the end is reached reset and testOver
                // follow.
                if (isRepeat && repeatCount == 1) {
                    roundOver();
                    repeatCount ++;
                    mListener.roundOver();
                } else {
                    reset();
                    mListener.testOver();
                }
            }
        } else {
            cancel();
        }
    }

    /**
     * Disabled game tests are skipped by advancing to the next type; a RemoteException returns
     * false without advancing.
     */
    public boolean startGame(Context context,String packageName) {
        if (SettingManager.getInstance().isBizEnabled(TYPE_GAME)) {
            try {
                TestManager.getInstance().setGameCls(packageName);
                GameManager.getInstance().clearGp();
                GameManager.getInstance().setGaming(true);
                NetworkServer.getInstance(context).initVpn(TestManager.getInstance().getGameRule().packageName, "");
                context.startActivity(TestManager.getInstance().getGameIntent(context));
                context.startService(new Intent(context, GameService.class));
                return true;
            } catch (RemoteException e) {
                LOG.error(e.getMessage());
                return false;
            }
        } else {
            finishOne();
            return false;
        }
    }

    /**
     * Unbinds the network service and restores index, repeat state and running flag before
     * TestManager is reset.
     */
    private void reset() {
        unbindWifi();
        index = 0;
        repeatCount = 1;
        isRepeat = false;
        isRunning = false;
        TestManager.getInstance().reset();
    }

    //每轮测试完成
    private void roundOver() {
        index = 0;
        TestManager.getInstance().reset();
    }

    /**
     * Loads web items and, when settings require them, video items before starting; startTest runs
     * after either success or failure of the video request.
     */
    private void test(boolean isRepeat) {
        if (isBizOpen(TYPE_WEB)) {
            TestManager.getInstance().checkWebItems(mCtx);
        }

        if (isBizOpen(TYPE_VIDEO)) {
            if (SettingManager.getInstance().needVideoItems()) {
                TestManager.getInstance().initVideoItems(new HttpCallback() {

                    @Override
                    public void call(Object data) {
                        startTest(isRepeat);
                    }

                    @Override
                    public void fail(HttpFail hipuDes) {
                        startTest(isRepeat);
                    }
                });
                return;
            }
        }
        startTest(isRepeat);
    }

    private void startTest(boolean isRepeat) {
        // The repeat flag goes to settings and a new test id is generated before the first type is
        // executed.
        SettingManager.getInstance().setRepeat(isRepeat);
        TestManager.getInstance().generateTestId();
        TestManager.getInstance().setTestStatus(2);
        execute();
    }

    private void unbindWifi() {
        if (wifiBind) {
            // The flag is cleared before unbinding so a second call skips the unbind.
            wifiBind = false;
            mCtx.unbindService(connection);
            if (networkListenService != null) {
                networkListenService.stopScan();
                networkListenService = null;
            }
        }
    }

    /**
     * 完成一项测试
     */
    public void finishOne() {
        // Ignored when no run is active, so late callbacks after cancel or testOver cannot restart
        // execution.
        if (isRunning) {
            index++;
            execute();
        }
    }

    /**
     * 切换到下轮
     */
    public void nextRound() {
        // roundOver already set index to 0, so execute starts the second round at its first type.
        if (isRunning) {
            TestManager.getInstance().setTestStatus(2);
            TestManager.getInstance().setRecyleCount(2);
            execute();
        }
    }

    /**
     * Resets runner state and then clears the shared test results and the stored Wi-Fi list.
     */
    public void cancel() {
        reset();

        TestManager.getInstance().reset();
        TestResultInstance.getInstance().reset();
        TestResultInstance.getInstance().resetTestResults();
        WifiInfoManager.getInstance().clearmPlist();

    }

    public interface RunnerListener {

        /**
         * 执行下一个业务
         * @param bizType 业务类型
         */
        void next(String bizType);

        /**
         * 轮次测试完成，进入下一轮
         */
        void roundOver();

        /**
         * 所有测试结束
         */
        void testOver();

    }

    /**
     * 启动测试
     * @param isRepeat 是否重复测试
     * @param listener 测试进度回调
     */
    public void start(Context context, boolean isRepeat, RunnerListener listener) {
        // A second start while running is ignored, including its listener.
        if (isRunning) return;

        checkBiz();
        mCtx = context;
        // 初始化定位信息
        locationBean = new LocationBean();
        TestManager.getInstance().setIsSingle(!isRepeat);
        TestManager.getInstance().resetCount();
        TestManager.getInstance().setIsTerminal(false);
        TestResultInstance.getInstance().reset();
        TestResultInstance.getInstance().resetTestResults();
        this.isRepeat = isRepeat;
        isRunning = true;
        index = 0;
        repeatCount = 1;
        mListener = listener;
        Collections.sort(types);
        LocationLoader.requestLocation(context, locationBean);
        // Deferred to the main looper, so start returns before any collector, location or test
        // work begins.
        mHandler.post(() -> checkCollectorBeforeTest(isRepeat));

    }

    /**
     * Refreshes the Wi-Fi list when the network type is 1, then acts on the collector check: a
     * negative result initialises the cache and checks again at once, a positive result syncs
     * cache data and checks again in its callback, and 0 proceeds to the tests.
     */
    public void checkCollectorBeforeTest(boolean isRepeat) {
        if (TestResultInstance.getInstance().getNetworkType() == 1) {
            WifiInfoManager.getInstance().clearmPlist();
            WifiInfoManager.setCurrentWifiResults(mCtx);
        }
        int checkCollector = CollectorManager.getInstance().checkCollector();
        if (checkCollector < 0) {
            CollectorManager.getInstance().initCacheCollector();
            checkCollectorBeforeTest(isRepeat);
        } else if (checkCollector == 0) {
            TestManager.getInstance().updateLocation(locationBean);
            if (isBizOpen(TestRunner.TYPE_SHORT_VIDEO)) {
                Log.e("setDyVideoInfoList", "get dyvideo");
                // Short video tests need their video list first, so the test begins in the query
                // callback.
                DyVideoSourceManager.getInstance().queryDyVideoList(new ActionCall() {
                    @Override
                    public void call() {
                        test(TestRunner.this.isRepeat);
                    }
                });
            } else {
                test(this.isRepeat);
            }
        } else {
            CollectorManager.getInstance().syncCacheData(checkCollector, mCtx, () -> checkCollectorBeforeTest(isRepeat));
        }
    }

    public HistoryListResult getResult(Context context) {
        return TestManager.getInstance().upload(context);
    }
}

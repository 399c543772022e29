/*
 * Runs a foreground service that gets one location fix through the Baidu location SDK and writes
 * it into the shared collector results. Each start command rebuilds the client, then registers the
 * listener and starts the client unless a test is running. Callbacks that arrive during a test are
 * dropped. When a fix with a non-empty country arrives, the listener is unregistered and the
 * client is stopped, so location is taken once per start command.
 */
package com.huawei.hwbest.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.http.GsonProvider;
import com.huawei.hwbest.entity.CollectorResults;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.map.LocationBean;
import com.huawei.hwbest.manager.TestManager;

public class BaiduLocationService extends Service {
    private static final AppLogger logger = new AppLogger("BaiduLocationService");

    /**
     * Created anew by initLocationClient on each start command and set to null by stopLocation. If
     * construction throws it stays null, and startLocation then does nothing.
     */
    private LocationClient locationClient;

    private BaiduLocationListener locationListener;

    /**
     * Registers the listener before starting so the first fix reaches it, and skips start when the
     * client already runs; nothing happens at all while a test is running.
     */
    private void startLocation() {
        logger.debug("register baiduLocation");
        if (locationClient != null && !TestManager.getInstance().isTesting()) {
            locationClient.registerLocationListener(locationListener);
            if (!locationClient.isStarted()) {
                logger.debug(" baiduLocation start");
                locationClient.start();
            }
        }
    }

    /**
     * After this the client is null, so a later start command must go through initLocationClient
     * again before anything is registered.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
            locationClient = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.debug(" start service ");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // The channel id "2" created here must match the id given to the builder below.
            manager.createNotificationChannel(new NotificationChannel("2", BaiduLocationService.class.getName(), NotificationManager.IMPORTANCE_HIGH));
        }
        startForeground(1, new Notification.Builder(getApplicationContext(), "2").build());
    }

    @Override
    public void onDestroy() {
        logger.debug(" kill this service");
        stopLocation();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initLocationClient();
        startLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Tears down any previous client first, so repeated start commands do not leave an older
     * client delivering fixes.
     */
    private void initLocationClient() {
        stopLocation();
        try {
            locationClient = new LocationClient(this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        locationListener = new BaiduLocationListener();
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        // Asks for a fix every 10 s (1000 * 10 ms) until handleLocation stops the client.
        option.setScanSpan(1000 * 10);
        option.setTimeOut(3000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedLocationDescribe(true);
        option.setIgnoreKillProcess(false);
        locationClient.setLocOption(option);
    }

    private void handleLocation(BDLocation location) {
        //首次定位定位到了才不再定位
        if (location == null || (location.getLocType() != 161 && location.getLocType() != 61)) {
            logger.info(" location is null");
            return;
        }
        // Kept as strings so they can be compared with the latitude and longitude strings stored
        // in the bean.
        String tmpLocationSrc = String.valueOf(location.getLatitude());
        String tmpLocationDst = String.valueOf(location.getLongitude());

        CollectorResults collectorResults = TestResultInstance.getInstance().getCollectorResults();

        // Creates and stores collector results when none exist. Otherwise it returns early when
        // the stored coordinates equal the new ones: with stored "39.9"/"116.4" and a new fix with
        // the same values, nothing is written and the client keeps running.
        if (collectorResults == null) {
            collectorResults = new CollectorResults();
            TestResultInstance.getInstance().setCollectorResults(collectorResults);
        }

        else if (collectorResults.getLocation() != null&&
                tmpLocationSrc.equals(collectorResults.getLocation().getLat()) &&
                tmpLocationDst.equals(collectorResults.getLocation().getLon())) {
                //经纬度未改变，后续处理不必进行了
                return;
        }
        // Only a fix with a country is written, and the province goes into both province and
        // region name. Stopping the client here ends the 10 s updates, but the field is not
        // nulled, so onDestroy still unregisters and stops it.
        if(!StringUtil.isEmpty(location.getCountry())) {
            LocationBean bean = TestResultInstance.getInstance().getCollectorResults().getLocation();
            bean.setCity(location.getCity());
            bean.setCountry(location.getCountry());
            bean.setCountryCode(location.getCountryCode());
            bean.setProvince(location.getProvince());
            bean.setRegionName(location.getProvince());
            bean.setDistrict(location.getDistrict());
            bean.setLat(String.valueOf(location.getLatitude()));
            bean.setLon(String.valueOf(location.getLongitude()));
            logger.info("baidulocation info : %s", GsonProvider.getGson().toJson(location));
            logger.info("baidulocationBean info : %s", GsonProvider.getGson().toJson(bean));
            //定位到后不再定位
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        return;
    }

    /**
     * Forwards each fix to handleLocation, except while TestManager reports a test in progress.
     */
    private class BaiduLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (TestManager.getInstance().isTesting() ) {
                return;
            }
            handleLocation(bdLocation);
        }
    }
}

/*
 * Hosts the main screen, a ViewPager of fragments from SampleFragmentPagerAdapter tied to a
 * FadeTabIndicator, and passes updates on to the SpeedTestFragment and ResultsFragment pages it
 * finds in the fragment manager. onCreate first checks the privacy flag in the SP_AppInfo
 * preferences and hands control to PrivacyActivity until that flag is set. After consent it starts
 * ISP lookup, location and speed-test host loading, and on the first run it begins a permission
 * chain. In that chain ensureRequestPermissions and onRequestPermissionsResult call each other,
 * one permission per round. A connectivity receiver, registered in onCreate and removed in
 * onDestroy, refreshes ISP info and the network type as the network comes and goes.
 */
package cn.veltanix.netmaster.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.adapter.SampleFragmentPagerAdapter;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.fragment.ResultsFragment;
import cn.veltanix.netmaster.fragment.SpeedTestFragment;
import cn.veltanix.netmaster.helper.GetIspInfoTask;
import cn.veltanix.netmaster.helper.TrafficHelper;
import cn.veltanix.netmaster.indicator.FadeTabIndicator;
import cn.veltanix.netmaster.job.speedtest.GetSpeedTestHostsHandler;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.Location;
import cn.veltanix.netmaster.utils.PermissionPageUtils;
import cn.veltanix.netmaster.utils.SystemStateUtils;

/**
 * Main activity that hosts the fragments
 */
public class MainActivity extends BaseActivity {
    private final static String LOG_TAG = "MainActivity";
    /**
     * Public so other classes can request storage with it; a denial under this code shows the
     * storage toast in onRequestPermissionsResult.
     */
    public static final int ACCESS_STORAGE_CODE = 0x1005;
    private FadeTabIndicator fadeTabIndicator;
    private ViewPager viewPager;
    private SampleFragmentPagerAdapter mPagerAdapter;
    private TrafficHelper mTrafficHelper;
    /**
     * Time in milliseconds of the last back press that showed the press-again toast; it starts at
     * 0, so the first press never exits.
     */
    private long mExitTime;
    static final int GPS_REQUEST_CODE = 0x1001;
    static final int READ_PHONE_STATE_REQUEST_CODE = 0x1002;
    static final int ACCESS_WIFI_STATE_REQUEST_CODE = 0x1003;
    /**
     * Set once READ_PHONE_STATE is denied, so ensureRequestPermissions skips it and moves on to
     * Wi-Fi state instead of asking again.
     */
    boolean ignoreIMEIPermission = false;
    /**
     * Code for the start-up location request made by checkLocation.
     */
    public static final int REQUEST_CODE_START_LOCATION = 1;
    /**
     * Code for the location request made by requestLocationPermissionFromSetting, whose denial is
     * timed against requestPermissionTime.
     */
    private static final int REQUEST_CODE_SETTING_LOCATION = 2;
    /**
     * Counts calls to ensureRequestPermissions in this activity instance and bounds how many
     * rounds the chain can run.
     */
    int permissionLevel = 0;
    /**
     * Set when requestLocationPermissionFromSetting fires, so that a denial arriving within 200 ms
     * can be told apart from one the user made.
     */
    private long requestPermissionTime = 0;
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so host loading is started again each time the
        // activity resumes.
        GetSpeedTestHostsHandler.startLoad(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fadeTabIndicator = (FadeTabIndicator) findViewById(R.id.fade_tab_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new SampleFragmentPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        // Keeping these pages alive also leaves their fragments attached, so the getFragments
        // loops below can reach them.
        viewPager.setOffscreenPageLimit(3);//can keep three fragments
        // Returning true consumes the touch, so the pager cannot be swiped while a test runs;
        // returning false lets the pager handle it normally.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (GlobalApp.getInstance().isTesting())// speed test disable any other actions
                    return true;
                return false;
            }
        });
        fadeTabIndicator.setViewPager(viewPager);
        // The indicator starts on the first tab.
        fadeTabIndicator.setCurrentItem(0);
        mTrafficHelper = TrafficHelper.getInstance();
        //GPRS NET CHANGE receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered before the privacy check, so it exists even if this instance finishes at
        // once; onDestroy unregisters it in both cases. Only senders holding the named permission
        // reach it, and onReceive runs through a Handler made on the main thread.
        registerReceiver(mNetStatusReceiver, intentFilter, "broadcast.permission", new Handler());
     
        // Until PrivacyActivity stores privacy_asked, nothing below runs: this instance closes,
        // and PrivacyActivity starts MainActivity again after the user agrees.
        if (!isPrivacyAsked()) {
            Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Everything from here on depends on the consent checked above.
        GlobalApp.getInstance().initWithPermission();
        new GetIspInfoTask().execute();
        Location.getInstance().requestLocation();
        GetSpeedTestHostsHandler.startLoad(this);
        // checked_permission is written right after the first round starts, so the chain starts
        // from here only once; its later rounds come from onRequestPermissionsResult.
        if (!isPermissionChecked()) {
            ensureRequestPermissions();
            setPermissionChecked(true);
        }
    }

    /**
     * Asks for at most one thing per call, in the order phone state, Wi-Fi state, then location.
     * Each system answer returns to onRequestPermissionsResult, which calls this method again to
     * reach the next item.
     */
    public void ensureRequestPermissions() {
        // Calls one to ten go ahead; the eleventh and any later call return without asking for
        // anything.
        if (permissionLevel+1 > 10) {//不在无限循环
            return;
        }
        permissionLevel++;
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED && !ignoreIMEIPermission) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    READ_PHONE_STATE_REQUEST_CODE);
        } else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_WIFI_STATE},
                    ACCESS_WIFI_STATE_REQUEST_CODE);
        } else if (!isGrantLocationAsked()) {
            // The flag is stored before checkLocation runs, so location is offered through this
            // chain at most once, even if no answer ever comes back.
            setIsGrantLocationAsked(true);
            checkLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] fPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, fPermissions, grantResults);
        if (requestCode == REQUEST_CODE_START_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                // A grant alone does not give GPS fixes, so when the GPS provider is off the user
                // is sent to the system location settings instead of the network type being
                // updated now.
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    updateNetworkType();
                } else {
                    new AlertDialog.Builder(this, R.style.AlertDialogTip)
                            .setTitle(R.string.grant_location_permission_title)
                            .setMessage(R.string.open_gps_content)
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 跳转GPS设置界面
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    MainActivity.this.startActivity(intent);
                                    dialog.dismiss();
                                }
                            }).show();
                }
            } else {
                // On a denial of the start-up location request the user only sees an explanation
                // dialog; nothing is asked again here.
                new AlertDialog.Builder(this, R.style.AlertDialogTip)
                        .setTitle(R.string.grant_location_permission_title)
                        .setMessage(R.string.grant_location_permission_content)
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        } else if (requestCode == REQUEST_CODE_SETTING_LOCATION) {
            // The grant refreshes the network type shown in SpeedTestFragment.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //已获得权限
                updateNetworkType();
            } else {
                //再次不允许
                // an immediate denial means the system dialog was not shown, so open the permission page
                if (System.currentTimeMillis() - requestPermissionTime < 200) {
                    new PermissionPageUtils(this).jumpPermissionPage();
                }
            }
        } else {
            // An empty result array, which the platform delivers when the request is interrupted,
            // is treated like a grant and continues the chain.
            if (grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ensureRequestPermissions();
            } else {
                // Only a phone-state denial keeps the chain going; a denial of Wi-Fi state, GPS or
                // storage shows a toast and ends it.
                if (requestCode == READ_PHONE_STATE_REQUEST_CODE) {
                    // do not ask for phone state again, continue with the other permissions
                    ignoreIMEIPermission = true;
                    ensureRequestPermissions();
                } else if (requestCode == GPS_REQUEST_CODE) {
                    Toast.makeText(MainActivity.this, R.string.no_gps_permisson, Toast.LENGTH_SHORT).show();
                } else if (requestCode == ACCESS_WIFI_STATE_REQUEST_CODE) {
                    Toast.makeText(MainActivity.this, R.string.no_wifi_permisson, Toast.LENGTH_SHORT).show();
                } else if (requestCode == ACCESS_STORAGE_CODE) {
                    Toast.makeText(MainActivity.this, R.string.storage_permisson, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Requests fine location only when it is missing; if it is already granted nothing happens and
     * no callback follows.
     */
    public void checkLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_START_LOCATION);
        }
    }

    /**
     * Second way to ask for location, used after the start-up request; its answer is handled under
     * REQUEST_CODE_SETTING_LOCATION using the time stored here.
     */
    public void requestLocationPermissionFromSetting() {
        //开始请求权限
        requestPermissionTime = System.currentTimeMillis();
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_CODE_SETTING_LOCATION);
    }

    /*
     * activity onDestroy function, call on activity exit
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNetStatusReceiver != null) {
            // Pairs with the registerReceiver call in onCreate, which runs before any early
            // finish.
            unregisterReceiver(mNetStatusReceiver);
        }
        // clear is called only while the loader reports that it has not finished.
        if(!GetSpeedTestHostsHandler.get().isFinished()){
            GetSpeedTestHostsHandler.clear();
        }
    }

    /**
     * The network status receiver
     */
    private BroadcastReceiver mNetStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only CONNECTIVITY_ACTION is registered, but the action is still checked before the
            // extras are read.
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //get the network type
                ALog.d(LOG_TAG, "network change");
                //APN change
                NetworkInfo info = (NetworkInfo) intent.getExtras().get(
                        ConnectivityManager.EXTRA_NETWORK_INFO);
                // State and type describe the network named in the broadcast, which may differ
                // from the active network looked up next.
                NetworkInfo.State state = info.getState();
                int netType = info.getType();
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A loss is taken as real only when the broadcast or the missing active network
                // says so and SystemStateUtils also finds no network; then traffic is recorded for
                // the broadcast's network type and the ISP info is cleared.
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                //double check
                if ((activeNetwork == null || state == NetworkInfo.State.DISCONNECTED)
                        && !SystemStateUtils.isNetworkAvaliable(MainActivity.this)) {// set the net status
                    //update traffic flow
                    mTrafficHelper.updateTrafficFlow(netType);
                    mGlobalApp.setIspInfo(null);
                } else if (state == NetworkInfo.State.CONNECTED && activeNetwork.getType() == info.getType()) {// get the isp info of current active network
                    // Reached only when the broadcast network is connected and is also the active
                    // one, so a connect event for another network is ignored.
                    onNetConnected();
                }
            }
        }
    };

    /**
     * when net connected, update the isp info and network type
     */
    private void onNetConnected() {
        // The ISP lookup runs as a task while the network type in SpeedTestFragment is refreshed
        // right away.
        new GetIspInfoTask().execute();
        updateNetworkType();
    }


    /**
     * Passes a new result to every attached ResultsFragment; if none is attached, the result goes
     * nowhere from here.
     */
    public void updateResult(SpeedTestResult speedTestResult) {
        for (Fragment child : getSupportFragmentManager().getFragments()) {
            if (child instanceof ResultsFragment) {
                ((ResultsFragment) child).updateList(speedTestResult);
            }
        }
    }

    /**
     * Asks every attached SpeedTestFragment to redraw its last-test view.
     */
    public void updateLastTest() {
        for (Fragment child : getSupportFragmentManager().getFragments()) {
            if (child instanceof SpeedTestFragment) {
                ((SpeedTestFragment) child).initViewLastTest();
            }
        }
    }

    /**
     * Called after location is granted and whenever the active network connects.
     */
    public void updateNetworkType() {
        for (Fragment child : getSupportFragmentManager().getFragments()) {
            if (child instanceof SpeedTestFragment) {
                ((SpeedTestFragment) child).updateNetworkType();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a test runs, back is consumed with a toast; otherwise two presses within 2000 ms
        // are needed to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mGlobalApp.isTesting()) {
                Toast.makeText(this, R.string.speed_testing, Toast.LENGTH_SHORT).show();
                return true;
            }
            // Example: a press at time t shows the toast and stores t; another press at t+1500
            // finishes, while one at t+2500 shows the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(MainActivity.this, R.string.press_again, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Every flag here lives in the SP_AppInfo file, which PrivacyActivity also writes
     * privacy_asked into; that shared file is how the two activities hand off.
     */
    private boolean isGrantLocationAsked() {
        SharedPreferences sharedPreferences = getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("grant_location_asked", false);
    }

    private void setIsGrantLocationAsked(boolean isAsked) {
        SharedPreferences sharedPreferences = getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("grant_location_asked", isAsked).apply();
    }

    private boolean isPermissionChecked() {
        SharedPreferences sharedPreferences = getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("checked_permission", false);
    }

    private void setPermissionChecked(boolean check) {
        getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE).edit().putBoolean("checked_permission", check).apply();
    }

    private boolean isPrivacyAsked() {
        SharedPreferences sharedPreferences = getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("privacy_asked", false);
    }
}

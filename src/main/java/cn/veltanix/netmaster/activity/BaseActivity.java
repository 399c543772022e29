/*
 * Base activity for the app's screens. onCreate makes the status bar translucent, tints the status
 * and navigation bars with the title-bar color and caches the Application as GlobalApp. Every
 * toast helper goes through toastNow, which cancels the previous toast so that only the newest one
 * is visible.
 */
package cn.veltanix.netmaster.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.veltanix.netmaster.R;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 依赖于com.readystatesoftware.systembartint包，实现降级为状态栏
 *
 */

public class BaseActivity extends AppCompatActivity {

    protected Toast mToast;
    protected GlobalApp mGlobalApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明化状态栏等等
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(R.color.titlebar_background));

        // This cast throws ClassCastException unless the manifest's application class is GlobalApp
        // or a subclass of it.
        mGlobalApp = (GlobalApp) getApplication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the reference is dropped here. A toast that is already showing is not cancelled.
        mToast = null;
    }

    /**
     * duration is passed to Toast, e.g. LENGTH_SHORT or LENGTH_LONG.
     */
    protected void toastNow(String str, int duration) {
        // Cancelling first stops rapid calls from queuing up toasts one after another.
        if (mToast != null) {
            mToast.cancel();
        }
        // The application context is used so that the toast holds no reference to this activity.
        mToast = Toast.makeText(getApplicationContext(), str, duration);
        mToast.show();
    }

    protected void toast(String str) {
        toastNow(str, Toast.LENGTH_LONG);
    }

    protected void toast(int resStr) {
        String str = getResources().getString(resStr);
        toastNow(str, Toast.LENGTH_LONG);
    }

    protected void toastShort(String str) {
        toastNow(str, Toast.LENGTH_SHORT);
    }

    protected void toastShort(int resStr) {
        String str = getResources().getString(resStr);
        toastNow(str, Toast.LENGTH_SHORT);
    }

    protected String getStr(int resStr) {
        return getResources().getString(resStr);
    }

}

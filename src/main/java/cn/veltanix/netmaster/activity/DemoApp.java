/*
 * A minimal Application that, at startup, only passes itself to the SpeedProApp singleton's init.
 */
package cn.veltanix.netmaster.activity;

import android.app.Application;

import cn.veltanix.netmaster.application.SpeedProApp;

/**
 * Demo global Application,demo入口处只是简单使用api, 具体请参考 {@link SpeedProApp}
 *
 */
public class DemoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SpeedProApp.getInstance().init(this);
    }

}

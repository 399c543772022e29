/*
 * Shows a floating window through Controller on each start command and dismisses it on destroy,
 * while binding returns a Messenger whose handler applies only default message handling.
 */
package com.huawei.hwbest.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.huawei.hwbest.floatview.Controller;

public class GameService extends Service {

    private Messenger messenger;

    @Override
    public IBinder onBind(Intent intent) {
        // The messenger is created in onCreate, which the framework runs before onBind.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GameMessageHandler handler = new GameMessageHandler();
        messenger = new Messenger(handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Controller.getInstance().dismissWindow();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Controller.getInstance().showWindow(this);
        return super.onStartCommand(intent, flags, startId);
    }

    private static class GameMessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}

/*
 * Runs one speed test per incoming intent on the IntentService worker thread. It passes the
 * intent's Messenger extra to a new HmSpeedTask and runs it synchronously; onDestroy stops the
 * last task, if one was created.
 */
package com.huawei.hwbest.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Messenger;

import cn.veltanix.netmaster.task.HmSpeedTask;

public class SpeedTestService extends IntentService {

    private HmSpeedTask ftpTestTask = null;

    public SpeedTestService() {
        super("FTPTest");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ftpTestTask != null) {
            ftpTestTask.stopTask();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Messenger messarger = (Messenger) intent.getParcelableExtra("com.huawei.hwbest.ftptest.KEY_MESSAGER");
        ftpTestTask = new HmSpeedTask(this, messarger);
        ftpTestTask.run();
    }
}

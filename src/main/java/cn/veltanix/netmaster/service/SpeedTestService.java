/*
 * Runs a speed test for each intent on the IntentService worker thread, passing the Messenger from
 * the intent to a new HmSpeedTask that reports back through it.
 */
package cn.veltanix.netmaster.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Messenger;

import cn.veltanix.netmaster.task.HmSpeedTask;
import cn.veltanix.netmaster.task.SpeedTestConst;

public class SpeedTestService extends IntentService {

    private HmSpeedTask hmSpeedTask = null;

    public SpeedTestService() {
        super(SpeedTestConst.LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Messenger msger = intent.getParcelableExtra(SpeedTestConst.KEY_MESSENGER);

        hmSpeedTask = new HmSpeedTask(this, msger);
        hmSpeedTask.run();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null until the first intent is handled; afterwards it holds only the latest task.
        if (null != hmSpeedTask) {
            hmSpeedTask.stopTask();
        }
    }
}

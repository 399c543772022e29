/*
 * Starts a speed test through HmTestManager and relays its progress to a Messenger as Android
 * Messages. Each listener sample becomes an OP_SAMPLE message queued on a single-thread executor,
 * so messages are sent in arrival order. One OP_FINISH message carrying the state and results ends
 * the run. The isRunning flag gates every send: run sets it, and notifyFinish clears it and shuts
 * the executor down, while synchronized methods keep a finish from interleaving with a sample
 * send.
 */
package cn.veltanix.netmaster.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.veltanix.netmaster.log.Logger;
import cn.veltanix.netmaster.manager.HmTestManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HmSpeedTask {
    private final static Logger LOG = new Logger("HmSpeedTask");

    private final Messenger messenger;
    private final ExecutorService singleThreadExecutor;

    /**
     * Also read and written by run without the lock, hence volatile.
     */
    private volatile boolean isRunning = false;
    private Context context;

    public HmSpeedTask(Context ctx, Messenger msg) {
        context = ctx;
        messenger = msg;
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    public void run() {
        // Makes repeated run calls a no-op until notifyFinish clears the flag.
        if (isRunning) {
            return;
        } else {
            isRunning = true;
        }

        // With no Messenger, no listener is registered, so notifySpeed is never reached with a
        // null messenger.
        if (null != messenger) {
            HmTestManager.getInstance().startTest(new HmTestManager.HmSpeedListener() {

                @Override
                public void downProgress(double speed) {
                    // Type 0 marks download samples and type 1 upload samples, carried under the
                    // "type" key.
                    postSample(speed, 0);
                }

                @Override
                public void upProgress(double speed) {
                    postSample(speed, 1);
                }

                @Override
                public void onComplete(SpeedResultInfo result) {
                    notifyFinish(SpeedTestResultType.SUCCESS, result);
                }

                @Override
                public void onError() {
                    notifyFinish(SpeedTestResultType.HM_ERROR);
                }
            });
        }
    }

    /**
     * 取消测速
     */
    public void stopTask() {
        HmTestManager.getInstance().stop();
    }

    private synchronized void postSample(double speed, int type) {
        if (isRunning) {
            singleThreadExecutor.submit(() -> notifySpeed(SpeedTestConst.OP_SAMPLE, speed, type));
        }
    }

    private synchronized void notifySpeed(int what, double speed, int type) {
        // Samples queued before a finish but executed after it are dropped here.
        if (!isRunning) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = what;
        Bundle data = new Bundle();
        data.putSerializable(SpeedTestConst.KEY_SPEED, speed);
        data.putInt("type", type);
        msg.setData(data);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            LOG.error(e.getMessage());
        }
    }

    private void notifyFinish(SpeedTestResultType state) {
        notifyFinish(state, null);
    }

    private synchronized void notifyFinish(SpeedTestResultType state, SpeedResultInfo results) {
        if (!isRunning) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = SpeedTestConst.OP_FINISH;

        Bundle data = new Bundle();
        // Only the ordinal is sent, so the receiver maps it back through SpeedTestResultType
        // order; for example, HM_ERROR arrives as 1.
        data.putInt(SpeedTestConst.KEY_STATE_FINISH, state.ordinal());
        data.putSerializable(SpeedTestConst.KEY_RESULTS, results);
        msg.setData(data);
        try {
            if(messenger != null){
                messenger.send(msg);
            }
        } catch (RemoteException re) {
            LOG.error(re.getMessage());
        }

        // Clearing the flag ends the run, so later callbacks and still-queued samples are ignored.
        isRunning = false;
        context = null;
        singleThreadExecutor.shutdown();
    }
}

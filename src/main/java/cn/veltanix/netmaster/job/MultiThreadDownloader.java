/*
 * Downloads one file from a URL over several FileDownloadThread workers and measures the download
 * speed, reporting progress and a final result through DownloadListener. run() splits the file
 * into byte ranges, starts one worker per range, then polls every 200 ms until every worker
 * reports isFinished() or cancelDownload() sets the cancel flag. Workers share this object and can
 * feed it through addDownloadSize and onThreadEnd. calcDownloadSpeed turns the downloaded byte
 * count into an average in KB per second and keeps the running samples. The finally block reports
 * the mean of the three highest samples as the final speed.
 */
package cn.veltanix.netmaster.job;

import cn.veltanix.netmaster.utils.ALog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class MultiThreadDownloader extends Thread {
    private static final String LOG_TAG = MultiThreadDownloader.class
            .getSimpleName();

    /**
     * onProgressChange receives a percentage and the average speed in KB per second from
     * calcDownloadSpeed. onTestFinish receives the combined success flag and the elapsed time in
     * milliseconds held in mAllTime.
     */
    public interface DownloadListener {
        void onProgressChange(int progress, double speed);

        void onTestFinish(boolean result, long elapse);
    }

    private int mThreadNum = 2;
    private String mDownloadURL;
    private DownloadListener mListener;
    private int mBlockSize;
    private long mFileSize;
    private long mStartTime = 0;
    private long mEndTime = 0;
    private long mAllTime = 0;
    private long mLastTime = 0;// 上次时间
    private long mLastFileSize = 0;// 上次下载量
    /**
     * Holds the bytes received in each interval of at least one second, appended by
     * calcDownloadSpeed; it stays null until run() starts.
     */
    private ArrayList<Long> mSpeedTable;
    private boolean mIsCancelled;
    private boolean mIsFinished;
    private double mSpeed;

    private int mMode;
    /**
     * Holds every average speed computed by calcDownloadSpeed; the finally block of run() takes
     * the top three of these as the reported speed.
     */
    private ArrayList<Double> mDisplaySpeedTable;
    private int mDownloadedSize = 0;
    private boolean mIsTaskSuccess = true;

    public MultiThreadDownloader(DownloadListener listener, long fileSize,
            String downloadURL, int mode) {
        mFileSize = fileSize;
        mDownloadURL = downloadURL;
        mListener = listener;
        mMode = mode;
    }

    /**
     * Marks the task as failed before interrupting the workers, so the polling loop in run() exits
     * on its next pass. If run() has not yet built fds, nothing else happens.
     */
    public void cancelDownload() {
        mIsCancelled = true;
        mIsTaskSuccess = false;
        if (fds == null) {
            return;
        }
        for (int i = 0; i < fds.length; i++) {
            FileDownloadThread d = fds[i];
            if (d != null && d.isAlive()) {
                fds[i].interrupt();
            }
        }
        calcDownloadSpeed();// 获取已下载的速度信息
    }

    public boolean isFinish() {
        return mIsFinished;
    }

    public long getAllTime() {
        return mAllTime;
    }

    /**
     * A single failing worker is enough to mark the whole task failed, because a later success
     * never resets the flag. Each call overwrites mEndTime, so the last worker to end sets it.
     */
    public void onThreadEnd(boolean isTaskSuccess) {
        synchronized (this) {
            if (!isTaskSuccess) {
                mIsTaskSuccess = false;
            }
            mEndTime = System.currentTimeMillis();
        }
    }

    public double getDownloadedSize() {
        return mDownloadedSize;
    }

    /**
     * Synchronized so that calls from several workers at once add up without lost increments.
     */
    public synchronized double addDownloadSize(int curSize) {
        mDownloadedSize += curSize;
        return mDownloadedSize;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public ArrayList<Long> getmSpeedTable() {
        return mSpeedTable;
    }

    public void run() {
        ALog.d(LOG_TAG, "download from " + mDownloadURL + " size:" + mFileSize);
        mSpeedTable = new ArrayList<Long>();
        mDisplaySpeedTable = new ArrayList<Double>();

        try {
            URL url = new URL(mDownloadURL);
            if (mMode == 1) {
                mThreadNum = 2;// 2个线程
                // For example, a 1,000,000 byte file gives blocks of 500,000, so thread 0 gets
                // bytes 0 to 499,999 and thread 1 gets 500,000 to 999,999.
                mBlockSize = (int) (mFileSize / mThreadNum);// 计算每个线程要下载的大小
                // 下载任务分给多个线程
                fds = new FileDownloadThread[mThreadNum];
                for (int threadId = 0; threadId < mThreadNum; threadId++) {
                    int startPos = mBlockSize * (threadId);// 开始位置
                    int endPos = mBlockSize * (threadId + 1) - 1;// 结束位置
                    FileDownloadThread fdt = new FileDownloadThread(this, url,
                            startPos, endPos);
                    fdt.setName("Thread" + threadId);
                    fdt.start();
                    fds[threadId] = fdt;
                }
            } else if (mMode == 2) {
                mThreadNum = 8;
                fds = new FileDownloadThread[mThreadNum];
                mBlockSize = (int) (mFileSize / mThreadNum);// 计算每个线程要下载的大小
                // In this mode each of the eight threads is given the same range, from 0 to
                // mBlockSize.
                for (int threadId = 0; threadId < mThreadNum; threadId++) {
                    int startPos = 0;// 开始位置
                    int endPos = mBlockSize;// 结束位置
                    FileDownloadThread fdt = new FileDownloadThread(this, url,
                            startPos, endPos);
                    fdt.setName("Thread" + threadId);
                    fdt.start();
                    fds[threadId] = fdt;
                }
            }

            mStartTime = System.currentTimeMillis();
            mLastTime = mStartTime;
            // Sleeps before each check, so progress is reported about five times a second. A
            // worker that is not finished keeps the loop going.
            while (true) {
                Thread.sleep(200);
                boolean notFinished = false;// 假定全部线程下载完成
                for (int i = 0; i < fds.length; i++) {
                    if (!fds[i].isFinished()) {// 如果发现线程未完成下载
                        notFinished = true;
                    }
                }
                if (!notFinished) {
                    mIsFinished = true;
                }
                if (mIsFinished || mIsCancelled) {
                    break;
                } else {
                    mSpeed = calcDownloadSpeed();
                    // The byte count is scaled to a whole percentage; 250,000 of 1,000,000 bytes
                    // gives 25.
                    int curPercent = Double.valueOf(
                            mDownloadedSize * 1.0 / mFileSize * 100).intValue();
                    mListener.onProgressChange(curPercent, mSpeed);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            mIsTaskSuccess = false;
            if (mStartTime == 0) {
                mStartTime = System.currentTimeMillis();
                mLastTime = mStartTime;
            }
        } finally {
            // This call appends one more sample to mDisplaySpeedTable before N is read, and it
            // also updates mAllTime, which onTestFinish reports.
            double avgSpeed = calcDownloadSpeed();
            int N = mDisplaySpeedTable.size();
            double[] speeds = new double[N];
            for (int i = 0; i < N; i++) {
                try {
                    speeds[i] = mDisplaySpeedTable.get(i);
                } catch (Exception e) {
                }
            }
            Arrays.sort(speeds);
            double sum = 0;
            int count = 0;
            // Only the top three values in the sorted array are summed. For samples 10, 40, 30 and
            // 20, the sorted order is 10, 20, 30, 40, and the result is (20 + 30 + 40) / 3 = 30.
            for (int i = N - 1; i >= 0; i--) {
                if (i >= N - 3) {
                    sum += speeds[i];
                    count++;
                }
            }
            if (count != 0) {
                avgSpeed = sum / count;
            }
            mSpeed = avgSpeed;
            mListener.onProgressChange(100, avgSpeed);
            mListener.onTestFinish(mIsTaskSuccess, mAllTime);
            mIsFinished = true;
        }
    }

    // 下载线程
    FileDownloadThread[] fds;

    /**
     * Synchronized because both run() and cancelDownload() call it and it changes the shared
     * sample state. Once the task is finished and a worker has set mEndTime, that time replaces
     * the current clock, so the elapsed time stops growing. For example, 2,048,000 bytes after 4
     * seconds is 2000 KB / 4 s = 500 KB/s.
     */
    private synchronized double calcDownloadSpeed() {

        long curTime = System.currentTimeMillis();// 当前时间
        if (mIsFinished && mEndTime > 0) {
            curTime = mEndTime;
        }
        double fileSizeKB = mDownloadedSize / 1024.0;// 转化成KB
        double downloadTime = (double) (curTime - mStartTime) / 1000.0;// 计算已经下载的时间,秒为单位

        // A byte delta is recorded only when at least 1000 ms have passed since the last recorded
        // one, so polling every 200 ms adds about one entry per second.
        if (curTime - mLastTime >= 1000) {
            long curFileSize = mDownloadedSize - mLastFileSize;
            mLastTime = curTime;
            mLastFileSize = (long) mDownloadedSize;
            if (mSpeedTable != null) {
                mSpeedTable.add(curFileSize);
            }
        }
        mAllTime = curTime - mStartTime;

        double avgSpeed = 0.0;
        if (downloadTime > 0) {
            avgSpeed = fileSizeKB / downloadTime;
        }
        ALog.i(LOG_TAG, String.format(
                "avg download speed: %.2f size:%.2f time:%f", avgSpeed,
                fileSizeKB, downloadTime));
        mDisplaySpeedTable.add(avgSpeed);
        return avgSpeed;

    }

}

/*
 * Runs a download speed test on a background AsyncTask. runJob clears mIsStop, tells the listener
 * and starts SpeedTestTask. The task fetches a URL list and, for each server, tries the URLs in
 * order through MultiThreadDownloader until one delivers data. Downloader progress is scaled
 * across the servers and published to the listener. When the task ends, onPostExecute averages the
 * collected details and reports success or failure. mIsStop is the state shared by all of these:
 * runJob refuses to start while it is false, and notifyStop sets it and cancels the current
 * downloader and task.
 */
package cn.veltanix.netmaster.job;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import cn.veltanix.netmaster.data.BbumsDownloadList;
import cn.veltanix.netmaster.data.ServerInfo;
import cn.veltanix.netmaster.data.SpeedTestResult.Detail;
import cn.veltanix.netmaster.helper.SpeedTestHelper;
import cn.veltanix.netmaster.helper.TrafficHelper;
import cn.veltanix.netmaster.listener.DownloadTestListener;
import cn.veltanix.netmaster.request.BbumsDownloadListRequest;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.SystemStateUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadTestJob {

	private static final String LOG_TAG = "DownloadTestJob";
	
	private Context mContext;

	private SpeedTestHelper mHelper;
	private DownloadTestListener mListener;
	
	// 参与测试的服务器列表
	private List<ServerInfo> mTestList;
	private List<Detail> mResultDetails;
	/**
	 * Fresh for each run; it gets one Detail per server that delivered data, and it is merged into
	 * mResultDetails only on success.
	 */
	private List<Detail> mResultDetialsTmp;
	
	/**
	 * Starts true so the first runJob proceeds. It is false while a test runs and set back to true
	 * by notifyStop or onPostExecute, so a second runJob during a run returns false.
	 */
	private boolean mIsStop = true;

	private SpeedTestTask mSpeedTestJob;
	
	//超时设置
	private final int SPEED_TEST_TIMEOUT = 15000;
	//错误重试阈值设置(Byte)
	private final int RETRY_DATA_SIZE = 1024*1024*15;	
	
	private final int NORMAL_MODE = 1;
	private final int RETRY_MODE = 2;
	
	public DownloadTestJob(Context context, DownloadTestListener listener) {
		this.mContext = context;
		this.mListener = listener;
		
		mHelper = SpeedTestHelper.getInstance();
	}
	
	public boolean runJob(List<ServerInfo> serverList, List<Detail> resultDetails) {
		boolean bRet = false;
		
		if(mIsStop) {
			bRet = true;
			mIsStop = false;
		} else {
			return bRet;
		}
		
		if(mListener != null) {
			mListener.onTestStart();
		}
		
		final String category = "DownloadTestJob";
		ALog.d(category, "runJob DownloadTestJob");
		
		this.mTestList = serverList;
		this.mResultDetails = resultDetails;
		mResultDetialsTmp = new ArrayList<Detail>();
		
		mSpeedTestJob = new SpeedTestTask();
		mSpeedTestJob.execute();
		
		return bRet;
	}
	
	/**
	 * Sets the stop flag first so the progress callback and the server loop bail out, then cancels
	 * the running download and the task (with interruption) and reports onTestStop.
	 */
	public void notifyStop() {
		mIsStop = true;
		
		if(mDownloader != null) {
			mDownloader.cancelDownload();
			
			mDownloader = null;
		}
		
		if(mSpeedTestJob != null) {
			mSpeedTestJob.cancel(true);
			mSpeedTestJob = null;
		}
		
		if(mListener != null) {
			mListener.onTestStop();
		}
	} 

	/**
	 * The downloader of the current attempt; written by doDownloadTest on the worker thread, read
	 * there and by notifyStop.
	 */
	private MultiThreadDownloader mDownloader;
	public class SpeedTestTask extends AsyncTask<Void, Double, Integer> {
		private final String TAG = "DownloadTestJob";
		private int mOldProgress = 0;
		private int mTestCurrentCount;
		private int mTestTotalCount;

		private MultiThreadDownloader.DownloadListener listener = new MultiThreadDownloader.DownloadListener() {
			
			@Override
			public void onTestFinish(boolean bSuccess, long timeUsed) {
			}
			
			@Override
			public void onProgressChange(int progress, double speed) {
				
				if(mIsStop) {
					return;
				}
				
				int progressBytes = progress; 				
				// Maps the current download's progress into this server's share of 0..100. With 4
				// servers, on the 2nd server, progress 50 gives 25 + 0.25*50 = 37.5, cast to 37.
				int progressTotal = (int) ((float) (mTestCurrentCount - 1) / mTestTotalCount * 100 + (1.0 / mTestTotalCount)
						* progressBytes);
				
				// Keeps the reported value from moving backwards.
				if(progressTotal < mOldProgress) {
					progressTotal = mOldProgress;
				}
				
				publishProgress((double) progressTotal, speed);
				
				mOldProgress = progressTotal;
			}
		};
		
		
		@Override
		protected void onProgressUpdate(Double... values) {
			super.onProgressUpdate(values);
			if(mListener != null) {
				mListener.onProgressChanged(values[0].intValue(), values[1]);
			}
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			BbumsDownloadList bbumsDownload = BbumsDownloadListRequest.getDownloadList();
			
			int nDownloadUrlSize = 0;
			if(bbumsDownload == null) {
				nDownloadUrlSize = 0;
			}
			else {
				nDownloadUrlSize = bbumsDownload.getSize();	
			}
			
			mOldProgress = 0;
			mTestCurrentCount = 0;

			mTestTotalCount = mTestList.size();
			int count = nDownloadUrlSize;

			// Needs at least one server and one URL; a null list from the request counts as zero
			// URLs.
			if (!(mTestTotalCount > 0 && count > 0)) {
				String cate = "DownloadTestJob";
				ALog.e(cate, "Test list is 0, return");

				return -1;
			}
			
			long dataSize = SpeedTestHelper.getDownloadSize();
			
			for (ServerInfo info : mTestList) {
				if (mIsStop) {
					break;
				}
				
				mTestCurrentCount = mTestCurrentCount + 1;
				Detail detail = new Detail();
				detail.serverIp = info.getIp();
				detail.serverName = info.getServerName();
				
				// Tries the URLs in order for this server and stops at the first one that delivers
				// data; if none do, the server gets no Detail.
				for (int i = 0; i < count; i++) {
					String url = bbumsDownload.downloadUrlList.get(i);					
					if(url == null || url.equals("")) {
						String cate = "DownloadTestJob";
						ALog.e(cate, "url is null");

						return -1;
					}
					
					info.setUrlDownload(url);

					ALog.v(TAG, "speedtest start..");
					ALog.v(TAG, "server is " + info.getServerName());
					ALog.v(TAG, "downloadURL is " + info.getUrlDownload());

					// 读取数据
					doDownloadTest(dataSize, url, NORMAL_MODE);
					ALog.d(TAG, "Test[download] finished.");
					// Read back from the field because doDownloadTest may have replaced it with a
					// retry downloader and notifyStop may have cleared it.
					final MultiThreadDownloader downloader = mDownloader;
					if (downloader == null)
						break;
					
					detail.speedDown = downloader.getSpeed();
					
					// 没有下载到数据，换下一个地址重试
					if (downloader.getDownloadedSize() == 0)
						continue;
					
					final List<Long> speedTable = downloader.getmSpeedTable();
					detail.speedTable = new long[speedTable.size()];
					for(int k= 0;k<speedTable.size();k++) {
						detail.speedTable[k] = speedTable.get(k);
					}
					
					mResultDetialsTmp.add(detail);
					break;	
				}
			}

			return 1;
		}
		
		/**
		 * Starts one download and polls every 500 ms until it finishes, the task is cancelled or
		 * the per-download budget runs out: SPEED_TEST_TIMEOUT divided by the server count, e.g.
		 * 15000/3 = 5000 ms.
		 */
		private void doDownloadTest(long dataSize, String url, int mode) {
			final MultiThreadDownloader downloader = new MultiThreadDownloader(listener, dataSize, url, mode);
			mDownloader = downloader;
			long beginTime = System.currentTimeMillis();
			downloader.start();
			
			ALog.v(TAG, "speedtest wait..");
			
			// 阻塞等待
			while (!isCancelled()) {
				if (downloader.isFinish()) {
					long timeUsed = downloader.getAllTime();
					ALog.w(TAG, "take time: " + timeUsed);
					// A run of at most 1000 ms is repeated with RETRY_DATA_SIZE when dataSize is
					// exactly 2 MB on Wi-Fi, or 500 KB on 4G if the traffic cap allows. The
					// recursive call overwrites mDownloader, so the retry's speed is the one
					// recorded.
					if(timeUsed <= 1000) {
						String accessType = SystemStateUtils.getNetType();
						ALog.w(TAG, "accessType: " + accessType + ", dataSize: " + dataSize);
						if(("Wi-Fi".equals(accessType) && dataSize == 2 * 1024 * 1024) 
								|| ("4G".equals(accessType) && dataSize == 500 * 1024 && checkLeftLimit())) {
							doDownloadTest(RETRY_DATA_SIZE, url, RETRY_MODE);
						}
					}
					
					return;
				} else if((System.currentTimeMillis() - beginTime) < SPEED_TEST_TIMEOUT / mTestTotalCount) {
					//check per 500ms
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					downloader.cancelDownload();
					ALog.w(TAG, "speedtest timeout(" + SPEED_TEST_TIMEOUT/mTestTotalCount + ")ms and cancelled.");
					return;
				}
			}
			
			ALog.w(TAG, "speedtest cancelled.");
			if (!downloader.isFinish())
				downloader.cancelDownload();
		}
		
		/**
		 * Returns false only when a mobile traffic cap is set and the retry would reach it. A
		 * stored value such as "10M" loses its last character, so with 0 bytes used, 15 MB ≥ 10 MB
		 * blocks the retry.
		 */
		private boolean checkLeftLimit() {
			SharedPreferences preferences = mContext.getSharedPreferences("SP_AppInfo", 0);
			boolean isLimit = preferences.getBoolean("isLimit", false);
			if (isLimit) {
				String limitDisplay = preferences.getString("limitDisply", "10M");
				// 去掉末尾的单位字符
				int intLimit = Integer.parseInt(limitDisplay.substring(0, limitDisplay.length() - 1));
				long trafficUsed = TrafficHelper.getInstance().getMobileTraffic();
				if(trafficUsed + RETRY_DATA_SIZE >= intLimit * 1024L * 1024) {
					ALog.w(TAG, "no enough traffic to retry " + RETRY_DATA_SIZE/(1024*1024) + "M");
					return false;
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// Skipped if the job was stopped. Otherwise it marks the job idle and reports success
			// only when the helper's average over the collected details is positive.
			if(!mIsStop) {
				mIsStop = true;
				
				if(mListener != null) {
					double speedAvg = mHelper.getFinalSpeedDown(mResultDetialsTmp);
					
					if(speedAvg > 0) {
						mListener.onProgressChanged(100, speedAvg);
						mergeResult();						
						mListener.onTestSuccess(mResultDetails);
					} else {
						mListener.onTestFailed("SpeedTest err!");
					}	
				}
			}
		}
	}
	
	/**
	 * A null target makes the field take the temporary list itself, and an empty one gets all
	 * details copied in. Otherwise only the speedDown of existing entries with a matching serverIp
	 * is updated; servers not already listed are not added.
	 */
	private void mergeResult() {
		if(mResultDetails == null) {
			mResultDetails = mResultDetialsTmp;
		} else if(mResultDetails.size() == 0) {
			mResultDetails.addAll(mResultDetialsTmp);
		} else {
			for(Detail detail : mResultDetails) {
				for(Detail tmp : mResultDetialsTmp) {
					if(detail.serverIp.equals(tmp.serverIp)) {
						detail.speedDown = tmp.speedDown;
						break;
					}
				}
			}
		}
	}
	

}

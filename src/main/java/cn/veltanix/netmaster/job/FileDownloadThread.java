/*
 * Downloads one byte range over HTTP GET in its own thread, reading through a 50 KB buffer. It
 * adds each chunk to its own count and reports it to the owning MultiThreadDownloader through
 * addDownloadSize. Reading ends when the stream ends, the thread is interrupted or an exception is
 * thrown. The finally block then sets finished, closes the stream and connection, and calls
 * onThreadEnd with the success flag.
 */
package cn.veltanix.netmaster.job;

import cn.veltanix.netmaster.utils.ALog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

//读取下载内容线程
public class FileDownloadThread extends Thread {
	
	private static final String LOG_TAG = "FileDownloadThread";
	
	private static final int BUFFER_SIZE = 1024 * 50;
	
	private URL downloadUrl;
	/**
	 * Start and end positions, inclusive, of the byte range that this worker requests.
	 */
	private int mStartPosition;
	private int mEndPosition;
	private int mDownloadSize = 0;
	
	private boolean finished = false;
	
	private MultiThreadDownloader mMultiDownloader;
	
	private boolean isSuccess = false;

	public FileDownloadThread(MultiThreadDownloader downloader, URL downloadUrl, int startPosition, int endPosition) {
		this.mMultiDownloader = downloader;
		this.downloadUrl = downloadUrl;
		this.mStartPosition = startPosition;
		this.mEndPosition = endPosition;
	}

	public void run() {
		isSuccess = true;
        byte[] buf = new byte[BUFFER_SIZE];
        HttpURLConnection connection = null;
        InputStream inputStream = null;
	    try {
	        ALog.d(LOG_TAG,"thread " + this.getName() + " start");
	        ALog.d(LOG_TAG,"download from: " + mStartPosition + "  to:" + mEndPosition);
	        connection = (HttpURLConnection)downloadUrl.openConnection();

	        connection.setConnectTimeout(20000);
	        connection.setReadTimeout(20000);
	        connection.setUseCaches(false);
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Accept","*/*");
	        connection.setRequestProperty("Accept-Encoding","gzip");
	        connection.setRequestProperty("Referer", downloadUrl.toString());
	        connection.setRequestProperty("Connection", "Keep-Alive");
	        // Both ends are inclusive, so a range of 0 to 1023 asks for 1024 bytes.
	        connection.setRequestProperty("Range", "bytes=" + mStartPosition + "-" + mEndPosition);
	        
	        connection.connect();
			inputStream = connection.getInputStream();
			ALog.d(LOG_TAG,"download thread start..");
			long beginTime = System.currentTimeMillis();
			int len = 0;
			while (true) {
				// Interruption is checked only between reads; a blocked read ends only when data
				// arrives, the stream closes or the 20 s read timeout fires.
				if (isInterrupted()) {
					ALog.w(LOG_TAG, "download thread interrupted.");
					break;
				}
				if ((len = inputStream.read(buf, 0, BUFFER_SIZE)) > 0) {
					mDownloadSize += len;
					mMultiDownloader.addDownloadSize(len);
				} else {
					break;
				}
			}
			long endTime = System.currentTimeMillis();
			ALog.d(LOG_TAG,"download time: " + (endTime-beginTime));
			
			isSuccess = true;
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// A timeout after some bytes still counts as success, because the bytes already read
			// were counted toward the total.
			isSuccess = mDownloadSize > 0;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			// notify the download finished
			finished = true;
			
			if(inputStream != null)
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			if(connection != null)
				connection.disconnect();
			ALog.d(LOG_TAG, String.format("[%s]thread end, result:%b", this.getName(), isSuccess));
			// Called once per run, after cleanup, whatever the outcome.
			mMultiDownloader.onThreadEnd(isSuccess);
		}
				
	}

	public boolean isFinished() {
		return finished;
	}
	
	public int getDownloadSize() {
		ALog.i(LOG_TAG, "get download size: " + mDownloadSize);
		return mDownloadSize;
	}
}

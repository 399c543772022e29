/*
 * Fetches ISP information off the main thread, then on the main thread stores it in the app and
 * reacts to it. The first result loads the server list, and a later result with a different IP
 * signals a network change. A static flag makes a task that starts while another request is
 * running return null, so its post-step does nothing.
 */
package cn.veltanix.netmaster.helper;

import android.os.AsyncTask;

import cn.veltanix.netmaster.activity.GlobalApp;
import cn.veltanix.netmaster.data.IspInfo;
import cn.veltanix.netmaster.request.GlobalRequest;

public class GetIspInfoTask extends AsyncTask<Void, Void, IspInfo>{
	private static boolean running = false;

	@Override
	protected IspInfo doInBackground(Void... params) {
		if(running){ // skip while another request is in progress
			return null;
		}else{
			running = true;
		}
		IspInfo ispInfo = null;
		
		GlobalRequest request = new GlobalRequest();
		ispInfo = request.getIspInfo();

		running = false;
		return ispInfo;
	}

	@Override
	protected void onPostExecute(IspInfo result) {
		super.onPostExecute(result);
		if(result != null){
			IspInfo olddata = GlobalApp.getInstance().getIspInfo();
			if (olddata == null) {
				SpeedTestHelper.getInstance().initServerList();
			} else if (!olddata.ip.equals(result.ip)) {
				SpeedTestHelper.getInstance().onNetChange();
			}
			GlobalApp.getInstance().setIspInfo(result);
		}
	}
}

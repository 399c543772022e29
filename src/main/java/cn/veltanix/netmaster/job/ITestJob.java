/*
 * Contract for a test job: runJob starts it and returns true on success, and notifyStop halts it.
 */
package cn.veltanix.netmaster.job;

import cn.veltanix.netmaster.data.ServerInfo;
import cn.veltanix.netmaster.data.SpeedTestResult.Detail;

import java.util.List;

public interface ITestJob {
	/**
	 * 任务开始运行，成功返回true
	 */
	public boolean runJob(List<ServerInfo> serverList, List<Detail> resultDetails);
	
	/**
	 * 中止任务运行
	 */
	public void notifyStop();
}

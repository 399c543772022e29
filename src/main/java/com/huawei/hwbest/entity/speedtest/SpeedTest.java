/*
 * Describes one speed-test job: either a protocol with upload and download URLs, a size and the
 * inherited timeout, or, when built from a SpeedTestInfo, a remote host, port, credentials,
 * passive flag and remote file name. The three constructors fill different subsets of fields and
 * leave the rest null or zero, so readers must know which constructor made the object. isPassive
 * and remoteFileName have no setters and are filled only by the SpeedTestInfo constructor.
 */
package com.huawei.hwbest.entity.speedtest;

import android.text.TextUtils;

import com.huawei.hwbest.entity.AbstractTest;
import com.huawei.hwbest.speedtest.enumeration.SpeedTestProtocol;

public final class SpeedTest extends AbstractTest {
	private static final long serialVersionUID = -2999609083913948412L;
	private String fileDir;
	private int isPassive;
	private String password;
	private int port;
	private int protocol;
	private String remoteFileName;
	private String remoteIp;
	private long size;
	private String urlDown;
	private String urlDownSecond;
	private String urlUp;
	private String urlUpSecond;
	private String user;

	public SpeedTest() {
		// protocol holds an enum ordinal, so its value follows the declaration order of
		// SpeedTestProtocol; reordering that enum changes what stored integers mean.
		this.protocol = SpeedTestProtocol.FTP.ordinal();
	}

	public SpeedTest(int protocol, String urlUp, String urlDown, int timeout, long size) {
		this.protocol = protocol;
		this.urlUp = urlUp;
		this.urlDown = urlDown;
		this.timeout = timeout;
		this.size = size;
	}

	/**
	 * Copies the server fields only; URLs, timeout and fileDir stay unset.
	 */
	public SpeedTest(SpeedTestInfo info) {
		this.protocol = info.getProtocol();
		this.remoteIp = info.getRemoteIp();
		this.port = info.getPort();
		this.user = info.getUser();
		this.password = info.getPassword();
		this.isPassive = info.getIsPassive();
		this.remoteFileName = info.getRemoteFileName();
		this.size = info.getSize();
	}

	public String getFileDir() {
		return this.fileDir;
	}

	public int getIsPassive() {
		return this.isPassive;
	}

	public String getPassword() {
		return this.password;
	}

	public int getPort() {
		return this.port;
	}

	public int getProtocol() {
		return this.protocol;
	}

	public String getRemoteFileName() {
		return this.remoteFileName;
	}

	public String getRemoteIp() {
		return this.remoteIp;
	}

	public long getSize() {
		return this.size;
	}

	public String getUrlDown() {
		return this.urlDown;
	}

	// Falls back to the primary download URL when no second one is set.
	public String getUrlDownSecond() {
		// TextUtils.isEmpty treats both null and "" as missing. The fallback is written into the
		// field, so after the first call the second URL stays equal to the primary one even if
		// setUrlDown later changes it, until setUrlDownSecond is called.
		if (TextUtils.isEmpty(this.urlDownSecond)) {
			this.urlDownSecond = this.urlDown;
		}
		return this.urlDownSecond;
	}

	public String getUrlUp() {
		return this.urlUp;
	}

	public String getUrlUpSecond() {
		return this.urlUpSecond;
	}

	public String getUser() {
		return this.user;
	}

	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setUrlDown(String urlDown) {
		this.urlDown = urlDown;
	}

	public void setUrlDownSecond(String urlDownSecond) {
		this.urlDownSecond = urlDownSecond;
	}

	public void setUrlUp(String urlUp) {
		this.urlUp = urlUp;
	}

	public void setUrlUpSecond(String urlUpSecond) {
		this.urlUpSecond = urlUpSecond;
	}

	public void setUser(String user) {
		this.user = user;
	}
}

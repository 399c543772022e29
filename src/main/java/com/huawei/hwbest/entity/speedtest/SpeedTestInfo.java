/*
 * Carries a remote server's connection settings (address, port, user, password, passive flag,
 * remote file name, size and protocol), which the SpeedTest(SpeedTestInfo) constructor copies
 * field by field. A field added here reaches SpeedTest only if that constructor copies it too.
 */
package com.huawei.hwbest.entity.speedtest;

public class SpeedTestInfo {
	/**
	 * An int flag rather than a boolean; SpeedTest copies it unchanged.
	 */
	private int isPassive;

	private String password;

	private int port;

	/**
	 * Copied into SpeedTest.protocol, whose default is a SpeedTestProtocol ordinal, so it is read
	 * with that numbering.
	 */
	private int protocol;

	private String remoteFileName;

	private String remoteIp;

	private long size;

	private String user;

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

	public String getUser() {
		return this.user;
	}

	public void setIsPassive(int isPassive) {
		this.isPassive = isPassive;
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

	public void setRemoteFileName(String remoteFileName) {
		this.remoteFileName = remoteFileName;
	}

	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setUser(String user) {
		this.user = user;
	}
}

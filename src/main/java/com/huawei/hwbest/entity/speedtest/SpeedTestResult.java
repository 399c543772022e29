/*
 * One serializable speed sample or average: the measured speed and an original speed, when it was
 * taken, progress, elapsed seconds and an upload flag.
 */
package com.huawei.hwbest.entity.speedtest;

import java.io.Serializable;

public final class SpeedTestResult implements Serializable {
	private static final int DEFAULT_VALUE = -1;

	private static final long serialVersionUID = 4831638042788833715L;

	private float speed;
	private long sampleTime;
	private int progress;
	private float oriSpeed;
	private double seconds;
	private int isUpload;

	public SpeedTestResult() {
		// -1 marks speeds not yet measured; SpeedTestResults starts and resets its averages with
		// fresh instances, so they read -1 until set.
		this.speed = -1.0F;
		this.sampleTime = 0L;
		this.oriSpeed = -1.0F;
		this.seconds = 0.0D;
		this.isUpload = 0;
	}

	public int getIsUpload() {
		return this.isUpload;
	}

	public float getOriSpeed() {
		return this.oriSpeed;
	}

	public int getProgress() {
		return this.progress;
	}

	public long getSampleTime() {
		return this.sampleTime;
	}

	public float getSpeed() {
		return this.speed;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public void setOriSpeed(float oriSpeed) {
		this.oriSpeed = oriSpeed;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setSampleTime(long sampleTime) {
		this.sampleTime = sampleTime;
	}

	/**
	 * The int argument widens into the double field, so only whole seconds can be stored through
	 * this setter.
	 */
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}
}

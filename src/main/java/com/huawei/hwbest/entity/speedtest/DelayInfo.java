/*
 * Collects delay and speed samples in two lists that callers fill through the returned references,
 * then reports the smallest delay and the largest speed.
 */
package com.huawei.hwbest.entity.speedtest;

import java.util.ArrayList;
import java.util.Arrays;

public class DelayInfo {
	private static final int DEFAULT = -1;
	private final ArrayList<Double> speeds = new ArrayList<>();
	private final ArrayList<Integer> delays = new ArrayList<>();

	// Smallest recorded delay, or -1 when none was recorded.
	public int getDelayValue() {
		int size = this.delays.size();
		if (size == 0) {
			return -1;
		}
		// Sorting a copy leaves the recorded order intact; for delays 30, 12, 45 the sorted copy
		// starts with 12.
		Integer[] sortedDelays = new Integer[size];
		this.delays.toArray(sortedDelays);
		Arrays.sort(sortedDelays);
		return sortedDelays[0];
	}

	public ArrayList<Integer> getDelays() {
		return this.delays;
	}

	// Largest recorded speed, or -1 when none was recorded.
	public double getEvaluateDownloadSpeed() {
		int size = this.speeds.size();
		if (size == 0) {
			return -1.0D;
		}
		Double[] sortedSpeeds = new Double[size];
		this.speeds.toArray(sortedSpeeds);
		Arrays.sort(sortedSpeeds);
		// After the ascending sort the last slot holds the maximum, e.g. speeds 2.5, 9.1, 4.0 give
		// 9.1.
		return sortedSpeeds[(size - 1)];
	}

	public ArrayList<Double> getSpeeds() {
		return this.speeds;
	}
}

/*
 * Aggregates one speed-test run: upload and download averages, per-sample lists and completion
 * states, plus delay, jitter, packet loss, MOS, traffic counters, carrier, city and location. The
 * constructor leaves each direction marked FAILURE, with fresh averages reading -1 and empty
 * sample lists. resetResult puts the completion states, delay and averages back to that state
 * between runs. Sample lists and averages are shared by reference with callers, so changes made
 * through the getters land in this object.
 */
package com.huawei.hwbest.entity.speedtest;

import com.huawei.hwbest.entity.AbstractTestResult;
import com.huawei.hwbest.entity.JsonIgnore;
import com.huawei.hwbest.entity.enumeration.EnumCompletions;
import com.huawei.hwbest.entity.map.LocationBean;

import java.util.ArrayList;

public final class SpeedTestResults extends AbstractTestResult {
	/**
	 * Matches the -1 the constructor writes into downloadSpeedAvg and downloadSpeedMax to mean not
	 * measured.
	 */
	private static final float DEFAULT_VALUE = -1.0F;

	private static final long serialVersionUID = 6696969250732914271L;

	private SpeedTestResult downAverage;

	@JsonIgnore
	private EnumCompletions downCompletions;

	private ArrayList<SpeedTestResult> downSample;

	private float downloadSpeedAvg;

	private float downloadSpeedMax;

	private double avgDelay;

	private int averageConsultSpeed;

	private String carrier;

	private String city;

	/**
	 * Unlike avgDelay, which starts at 0, delay starts at -1 and is reset to -1, so a measured 0
	 * stays distinguishable from none.
	 */
	private double delay;

	private float jitterResult;

	private LocationBean location;

	private float mos;

	private int minConsultSpeed;

	private float pckLossResult;

	private double plr;

	private double speedTestRxTraffic;

	private double speedTestTxTraffic;

	private String speedPingIp;

	private long startTime;

	private String wifiIngResult;

	private SpeedTestResult upAverage;

	@JsonIgnore
	private EnumCompletions upCompletions;

	/**
	 * Final, so the same list lives as long as the object; unlike downSample it cannot be swapped
	 * by a setter.
	 */
	private final ArrayList<SpeedTestResult> upSample;

	private String speedId;

	private boolean isUpStandard;

	public SpeedTestResults() {
		this.upCompletions = EnumCompletions.FAILURE;

		this.upAverage = new SpeedTestResult();

		this.upSample = new ArrayList<>();

		this.downCompletions = EnumCompletions.FAILURE;

		this.downAverage = new SpeedTestResult();

		this.downSample = new ArrayList<>();

		this.downloadSpeedAvg = -1.0F;

		this.downloadSpeedMax = -1.0F;

		// location starts as an empty LocationBean rather than null, so getLocation returns a
		// non-null value unless setLocation is passed null.
		this.location = new LocationBean();

		this.delay = -1.0D;

		this.speedTestTxTraffic = 0.0D;

		this.speedTestRxTraffic = 0.0D;

		// isUpStandard starts true and is not touched by resetResult.
		this.isUpStandard = true;
	}


	public int getAverageConsultSpeed() {
		return this.averageConsultSpeed;
	}

	public double getAvgDelay() {
		return this.avgDelay;
	}

	public String getCarrier() {
		return this.carrier;
	}

	public String getCity() {
		return this.city;
	}

	public double getDelay() {
		return this.delay;
	}

	public SpeedTestResult getDownAverage() {
		return this.downAverage;
	}

	public EnumCompletions getDownCompletions() {
		return this.downCompletions;
	}

	public ArrayList<SpeedTestResult> getDownSample() {
		return this.downSample;
	}

	public float getDownloadSpeedAvg() {
		return this.downloadSpeedAvg;
	}

	public float getDownloadSpeedMax() {
		return this.downloadSpeedMax;
	}

	public float getJitterResult() {
		return this.jitterResult;
	}

	public LocationBean getLocation() {
		return this.location;
	}

	public int getMinConsultSpeed() {
		return this.minConsultSpeed;
	}

	/**
	 * Overrides the parent's double accessor while mos is stored as a float set through setMos, so
	 * the value returned only has float precision.
	 */
	@Override
	public double getMos() {
		return this.mos;
	}

	public float getPckLossResult() {
		return this.pckLossResult;
	}

	public double getPlr() {
		return this.plr;
	}

	public String getSpeedId() {
		return this.speedId;
	}

	public String getSpeedPingIp() {
		return this.speedPingIp;
	}

	public double getSpeedTestRxTraffic() {
		return this.speedTestRxTraffic;
	}

	public double getSpeedTestTxTraffic() {
		return this.speedTestTxTraffic;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public SpeedTestResult getUpAverage() {
		return this.upAverage;
	}

	public EnumCompletions getUpCompletions() {
		return this.upCompletions;
	}

	/**
	 * Returns the live list; callers append samples through it.
	 */
	public ArrayList<SpeedTestResult> getUpSample() {
		return this.upSample;
	}

	public String getWifiIngResult() {
		return this.wifiIngResult;
	}

	public boolean isUpStandard() {
		return this.isUpStandard;
	}

	/**
	 * Sets the two direction states and the inherited overall state to the same FAILURE value,
	 * puts delay back to -1 and swaps in new averages, so an average object a caller still holds
	 * keeps its old values. Sample lists, download speed figures, jitter, loss, MOS, traffic,
	 * location and the other fields keep whatever the previous run left.
	 */
	public void resetResult() {
		EnumCompletions enumCompletions = EnumCompletions.FAILURE;
		this.downCompletions = enumCompletions;
		this.upCompletions = enumCompletions;
		setCompletions(enumCompletions);
		this.delay = -1.0D;
		this.upAverage = new SpeedTestResult();
		this.downAverage = new SpeedTestResult();
	}

	public void setAverageConsultSpeed(int averageConsultSpeed) {
		this.averageConsultSpeed = averageConsultSpeed;
	}

	public void setAvgDelay(double avgDelay) {
		this.avgDelay = avgDelay;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDelay(double delay) {
		this.delay = delay;
	}

	public void setDownAverage(SpeedTestResult downAverage) {
		this.downAverage = downAverage;
	}

	public void setDownCompletions(EnumCompletions downCompletions) {
		this.downCompletions = downCompletions;
	}

	/**
	 * Replaces the list reference, so a list fetched earlier with getDownSample no longer belongs
	 * to this object after the call.
	 */
	public void setDownSample(ArrayList<SpeedTestResult> downSample) {
		this.downSample = downSample;
	}

	public void setDownloadSpeedAvg(float downloadSpeedAvg) {
		this.downloadSpeedAvg = downloadSpeedAvg;
	}

	public void setDownloadSpeedMax(float downloadSpeedMax) {
		this.downloadSpeedMax = downloadSpeedMax;
	}

	public void setJitterResult(float jitterResult) {
		this.jitterResult = jitterResult;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	public void setMinConsultSpeed(int minConsultSpeed) {
		this.minConsultSpeed = minConsultSpeed;
	}

	public void setMos(float mos) {
		this.mos = mos;
	}

	public void setPckLossResult(float pckLossResult) {
		this.pckLossResult = pckLossResult;
	}

	public void setPlr(double plr) {
		this.plr = plr;
	}

	public void setSpeedId(String speedId) {
		this.speedId = speedId;
	}

	public void setSpeedPingIp(String speedPingIp) {
		this.speedPingIp = speedPingIp;
	}

	public void setSpeedTestRxTraffic(double speedTestRxTraffic) {
		this.speedTestRxTraffic = speedTestRxTraffic;
	}

	public void setSpeedTestTxTraffic(double speedTestTxTraffic) {
		this.speedTestTxTraffic = speedTestTxTraffic;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setUpAverage(SpeedTestResult upAverage) {
		this.upAverage = upAverage;
	}

	public void setUpCompletions(EnumCompletions upCompletions) {
		this.upCompletions = upCompletions;
	}

	public void setUpStandard(boolean isUpStandard) {
		this.isUpStandard = isUpStandard;
	}

	public void setWifiIngResult(String wifiIngResult) {
		this.wifiIngResult = wifiIngResult;
	}
}

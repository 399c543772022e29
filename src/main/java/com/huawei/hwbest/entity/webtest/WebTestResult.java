/*
 * Holds one web page's measurements from a web test: load and response delays, first-screen delay,
 * download speed and size, several MOS scores, plus the page's url, name, progress, start time and
 * status. Fields not yet measured carry negative sentinels, STATUS_WAITING (-3) or DEFAULT_VALUE
 * (-1), so readers can tell them from real numbers. reset() returns the status and three of the
 * measurements to the waiting value. Equality and ordering depend on mos alone, so sorting a list
 * of results orders the pages by mos.
 */
package com.huawei.hwbest.entity.webtest;

import com.huawei.hwbest.entity.AbstractTestResult;
import com.huawei.hwbest.entity.JsonIgnore;

import java.math.BigDecimal;

/**
 * 网页测试结果实体
 * 
 */
public class WebTestResult extends AbstractTestResult implements Comparable<WebTestResult> 
{

	private static final long serialVersionUID = -4328052728160130642L;
	/**
	 * Marks firstScreen, downloadSize and progress as not yet set; status uses STATUS_WAITING
	 * instead.
	 */
	private static final int DEFAULT_VALUE = -1;
    /** 即将完成 */
    public static final int STATUS_WILL_FINISH = -4;
    /** 等待测试 */
    public static final int STATUS_WAITING = -3;
    /** 开始测试 */
    public static final int STATUS_START = -2;
    /** 测试超时 */
    public static final int STATUS_TIMEOUT = -1;
    /** 测试完成 */
    public static final int STATUS_SUCCESS = 0;
    /** 加载时延 */
    private long loadingTime = STATUS_WAITING;
    /** 响应时延 */
    private long responseTime = STATUS_WAITING;
    /** 网页响应时延是否已完成 */
    @JsonIgnore
    private boolean isResponseTimeFinish = false;
    /** 首屏时延 */
    private long firstScreen = DEFAULT_VALUE;
    /** 当前测试的下载速率 */
    private float downSpeed = STATUS_WAITING;
    /** 总下载大小 */
    private long downloadSize = DEFAULT_VALUE;
    /**
     * Defaults to 0.0f like the other MOS fields rather than to a negative sentinel, so an unset
     * score reads as zero.
     */
    private float firstMos;
    /** 加载延时的MOS */
    private float loadMos;
    /** 资源时延的MOS */
    private float resMos;
    /**
     * The only field that equals and compareTo look at; getMos returns it widened to double.
     */
    private float mos;
    /** 当前测试网页网址 */
    private String url;
    /** 测试完成状态 */
    @JsonIgnore
    private int status = STATUS_WAITING;
    /** 被测试网页的名称 */
    private String name;
    /** 测试进度 */
    @JsonIgnore
    private int progress = DEFAULT_VALUE;
    /** 单个网页开始测试的开始时间 */
    private long startTime;
    /** 目前测试是否完成 */
    @JsonIgnore
    private boolean isCurrentTestFinish = false;

    /**
     * Constructor
     * 
     * @param index 测试索引
     */
    public WebTestResult(int index) 
    {
		// Only the index goes to AbstractTestResult; every field here keeps its initializer value.
		super(index);
	}

	/**
	 * 本方法作用：
	 * 判定两个网页比较结果是否相等。
	 * @param o	被比较对象
	 * @return	比较结果
	 */
	@Override
	public boolean equals(Object o) 
	{
		if (o instanceof WebTestResult)
		{
			WebTestResult cmd = (WebTestResult) o;
			// Compares the exact binary value of each float: 3.5f against 3.5f gives 0 and so
			// true, while 3.5f against 3.4999998f gives false. A NaN or infinite mos makes the
			// BigDecimal constructor throw NumberFormatException.
			return new BigDecimal(mos).compareTo(new BigDecimal(
					cmd.mos))==0?true:false;
		}
		else
		{
			// Anything other than a WebTestResult, null included, is not equal.
			return false;
		}
	}

    /**
     * Starts at -3.0f, the waiting sentinel stored as a float, and reset() puts it back there.
     */
    public float getDownSpeed() 
    {
        return downSpeed;
    }

    public float getFirstMos() 
    {
        return firstMos;
    }

    public long getFirstScreen() 
    {
        return firstScreen;
    }

    public float getLoadMos() {
        return loadMos;
    }

    public long getLoadingTime() 
    {
        return loadingTime;
    }

    @Override
    public double getMos() 
    {
        return mos;
    }


    public String getName() 
    {
        return name;
    }

    public int getProgress() 
    {
        return progress;
    }

    public float getResMos() 
    {
        return resMos;
    }

    public long getResponseTime() 
    {
        return responseTime;
    }

    public long getStartTime() 
    {
        return startTime;
    }

    public int getStatus() 
    {
        return status;
    }

    public String getUrl() 
    {
        return url;
    }

	@Override
	public int hashCode() 
	{
		return super.hashCode();
	}

    public boolean isCurrentTestFinish() 
    {
        return isCurrentTestFinish;
    }

    public boolean isResponseTimeFinish() 
    {
        return isResponseTimeFinish;
    }

    /**
     * Only status, loadingTime, downSpeed and responseTime go back to STATUS_WAITING (-3);
     * firstScreen, downloadSize, the MOS scores, progress, url, name, startTime and both finish
     * flags keep their values.
     */
    public void reset() 
    {
        setStatus(STATUS_WAITING);
        setLoadingTime(STATUS_WAITING);
        setDownSpeed(STATUS_WAITING);
        setResponseTime(STATUS_WAITING);
    }

    public void setCurrentTestFinish(boolean isCurrentTestFinish) 
    {
        this.isCurrentTestFinish = isCurrentTestFinish;
    }

    public void setDownSpeed(float downSpeed) 
    {
        this.downSpeed = downSpeed;
    }

    public void setDownloadSize(long downloadSize) 
    {
        this.downloadSize = downloadSize;
    }

    public void setFirstMos(float firstMos) 
    {
        this.firstMos = firstMos;
    }

    public void setFirstScreen(long firstScreen) 
    {
        this.firstScreen = firstScreen;
    }

    public void setLoadMos(float loadMos) 
    {
        this.loadMos = loadMos;
    }

    public void setLoadingTime(long loadingTime) 
    {
        this.loadingTime = loadingTime;
    }

    public void setMos(float mos) 
    {
        this.mos = mos;
    }

    public void setName(String name) 
    {
        this.name = name;
    }

    public void setProgress(int progress) 
    {
        this.progress = progress;
    }

    public void setResMos(float resMos) 
    {
        this.resMos = resMos;
    }

    public void setResponseTime(long responseTime) 
    {
        this.responseTime = responseTime;
    }

    public void setResponseTimeFinish(boolean isResponseTimeFinish) 
    {
        this.isResponseTimeFinish = isResponseTimeFinish;
    }

    public void setStartTime(long startTime) 
    {
        this.startTime = startTime;
    }

    /**
     * Stores any int; it is not checked against the STATUS_* constants, which run from -4 to 0.
     */
    public void setStatus(int status) 
    {
        this.status = status;
    }

    public void setUrl(String url) 
    {
        this.url = url;
    }

	/*
	 @see Comparable#compareTo(Object)
	*/
	@Override
	public int compareTo(WebTestResult another) 
	{
		// Ascending by mos, so 2.0 against 3.5 gives -1. Double.compare ranks NaN above every
		// number and -0.0 below 0.0.
		if (Double.compare(this.mos, another.mos)<0)
		{
			return -1;
		}
		else if (Double.compare(this.mos, another.mos)>0)
		{
			return 1;
		}
		// Reached when Double.compare finds the two mos values equal, including when both are NaN.
		return 0;
	}
}

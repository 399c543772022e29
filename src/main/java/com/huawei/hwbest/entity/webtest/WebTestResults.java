/*
 * Collects the per-page WebTestResult objects of one web test, along with an aggregate download
 * speed, open duration and response time that stay -1 until set. Callers fill the list through
 * getUrlTestResList and then walk it with a cursor. getCurrentWebTestResult reads the entry at
 * currentTestPosition, and getNextWebTestResult advances the cursor first. Both return null once
 * the cursor is past the end.
 */
package com.huawei.hwbest.entity.webtest;

import com.huawei.hwbest.entity.AbstractTestResult;
import com.huawei.hwbest.entity.JsonIgnore;
import com.huawei.hwbest.entity.enumeration.EnumCompletions;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页测试结果集合
 */
public class WebTestResults extends AbstractTestResult 
{
	private static final long serialVersionUID = 4831638042788833714L;
	private static final int DEFAULT_VALUE = -1;
	/** 平均下载速率 */
	private float downloadSpeed = DEFAULT_VALUE;
	private EnumCompletions resFlag;
	/** 多个网页全部打开所花费的时间 */
	private long openDuration = DEFAULT_VALUE;
	/** 多网站的总访问时延 */
	private long responseTime = DEFAULT_VALUE;
	/** 所有网页的WebTestResult对象集合 */
	private final List<WebTestResult> urlTestResList = new ArrayList<WebTestResult>();
	/** 记录当前测试序号,来获取WebTestResult对象 */
	@JsonIgnore
	private int currentTestPosition = 0;
	/**
	 * Cached list size, refreshed only when getWebTestListSize runs.
	 */
	@JsonIgnore
	private int webTestListSize = 0;

	public int getCurrentTestPosition() 
	{
		return currentTestPosition;
	}

	public WebTestResult getCurrentWebTestResult() 
	{
		return currentTestPosition >= urlTestResList.size() ? null
				: urlTestResList.get(currentTestPosition);
	}

	public float getDownloadSpeed() 
	{
		return downloadSpeed;
	}

	/**
	 * 获取下一个WebTestResult
	 * 
	 * @return 下一个WebTestResult，已到末尾时为null
	 */
	public WebTestResult getNextWebTestResult() 
	{
		// Advances before reading, so with three entries and the cursor at 0, successive calls
		// return indexes 1 and 2 and then null. The cursor keeps growing past the end on further
		// calls.
		currentTestPosition++;
		return currentTestPosition >= urlTestResList.size() ? null
				: urlTestResList.get(currentTestPosition);
	}

	public long getOpenDuration() 
	{
		return openDuration;
	}

	public long getResponseTime() 
	{
		return responseTime;
	}

	public List<WebTestResult> getUrlTestResList() 
	{
		return urlTestResList;
	}

	public int getWebTestListSize() 
	{
		// Recomputes the cached size from the list on every call and returns it.
		return webTestListSize = urlTestResList.size();
	}

	public void setDownloadSpeed(float downloadSpeed) 
	{
		this.downloadSpeed = downloadSpeed;
	}

	public void setOpenDuration(long openDuration) 
	{
		this.openDuration = openDuration;
	}

	public void setResFlag(EnumCompletions resFlag) 
	{
		this.resFlag = resFlag;
	}

	public void setResponseTime(long responseTime) 
	{
		this.responseTime = responseTime;
	}
}

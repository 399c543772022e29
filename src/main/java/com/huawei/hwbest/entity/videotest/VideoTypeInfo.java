/*
 * Describes a video provider type: its key, the provider names in two languages, an icon URL, the
 * supported qualities, the plain and url4k URL lists, the URL matches map, a parse parameter,
 * other parameters and a version code. Instances are told apart only by videoType, since equals
 * and hashCode use nothing else, so two entries with the same type collapse into one as HashSet
 * members or HashMap keys even if every other field differs. Strings default to empty, but every
 * list and map defaults to null, so callers must null-check them.
 */
package com.huawei.hwbest.entity.videotest;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VideoTypeInfo {
    private String videoType = "";

    private String videoProviderNameCn = "";

    private String videoProviderNameEn = "";

    private List<String> videoSupportQualitys = null;

    private List<String> urlList = null;

    private List<String> url4kList = null;

    private Map<String, String> videoUrlMatchesMap = null;

    private String parseParam = "";

    private String videoProviderIconUrl = "";

    private Map<String, String> otherParamsMap = null;

    private String versionCode = "";

    /**
     * Calls equals on this object's videoType, so videoType must not be null here; the match is
     * case-sensitive, so types abc and ABC are unequal.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof VideoTypeInfo) && videoType
                                                   .equals(((VideoTypeInfo) o).getVideoType());
    }

    public Map<String, String> getOtherParamsMap() {
        return otherParamsMap;
    }

    public String getParseParam() {
        return parseParam;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVideoProviderIconUrl() {
        return videoProviderIconUrl;
    }

    public String getVideoProviderNameCn() {
        return videoProviderNameCn;
    }

    public String getVideoProviderNameEn() {
        return videoProviderNameEn;
    }

    public List<String> getVideoSupportQualitys() {
        return videoSupportQualitys;
    }

    public String getVideoType() {
        return videoType;
    }

    public Map<String, String> getVideoUrlMatchesMap() {
        return videoUrlMatchesMap;
    }

    public List<String> geturl4kList() {
        return url4kList;
    }

    /**
     * Objects.hashCode returns 0 for a null videoType, so hashing accepts null even though equals
     * does not.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(videoType);
    }

    public void setOtherParamsMap(Map<String, String> otherParamsMap) {
        this.otherParamsMap = otherParamsMap;
    }

    public void setParseParam(String parseParam) {
        this.parseParam = parseParam;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVideoProviderIconUrl(String videoProviderIconUrl) {
        this.videoProviderIconUrl = videoProviderIconUrl;
    }

    public void setVideoProviderNameCn(String videoProviderNameCn) {
        this.videoProviderNameCn = videoProviderNameCn;
    }

    public void setVideoProviderNameEn(String videoProviderNameEn) {
        this.videoProviderNameEn = videoProviderNameEn;
    }

    public void setVideoSupportQualitys(List<String> videoSupportQualitys) {
        this.videoSupportQualitys = videoSupportQualitys;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setVideoUrlMatchesMap(Map<String, String> videoUrlMatchesMap) {
        this.videoUrlMatchesMap = videoUrlMatchesMap;
    }

    public void seturl4kList(List<String> url4kList) {
        this.url4kList = url4kList;
    }

}

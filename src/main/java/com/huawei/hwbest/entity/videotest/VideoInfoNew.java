/*
 * Describes one video a test can play: its URL, name, format, quality, type, bitrate, source and
 * website, plus the checked and delable flags. Every field starts at its Java default (null, false
 * or 0.0), so a caller must expect null strings on an entry that was only partly filled.
 */
package com.huawei.hwbest.entity.videotest;

public class VideoInfoNew {
    private double bitrate;

    private boolean checked;

    private boolean delable;

    private String format;

    private String name;

    private String quality;

    private String type;

    private String url;

    private String videoSource;

    private String website;

    public double getBitrate() {
        return bitrate;
    }

    public String getFormat() {
        return format;
    }

    public String getName() {
        return name;
    }

    public String getQuality() {
        return quality;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoSource() {
        return videoSource;
    }

    /**
     * Reads the website field under a plural name, so JavaBeans-style introspection sees a
     * property called websites rather than website.
     */
    public String getWebsites() {
        return website;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isDelable() {
        return delable;
    }

    public void setBitrate(double bitrate) {
        this.bitrate = bitrate;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDelable(boolean delable) {
        this.delable = delable;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

}

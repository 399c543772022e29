/*
 * Describes a named group of VideoInfoNew entries with its own checked flag. videoItem stays null
 * until setVideoItem runs, and the group's flag is stored apart from each entry's checked flag, so
 * nothing here keeps the two in agreement.
 */
package com.huawei.hwbest.entity.videotest;

import java.util.List;

public class VideoGroupInfo {
    private boolean checked;

    private String groupName;

    private List<VideoInfoNew> videoItem;

    public String getGroupName() {
        return groupName;
    }

    public List<VideoInfoNew> getVideoItem() {
        return videoItem;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setVideoItem(List<VideoInfoNew> videoItem) {
        this.videoItem = videoItem;
    }

}

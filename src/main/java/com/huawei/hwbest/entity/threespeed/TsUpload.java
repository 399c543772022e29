/*
 * Flat upload record for one test, holding ids, type and score as numbers and the measured speeds
 * as strings.
 */
package com.huawei.hwbest.entity.threespeed;

public class TsUpload {
    public long taskId;
    public String name;
    public int type;
    public int score;
    public String permeateSpeed;
    public String downloadSpeed;
    public String videoSpeed;
    public String upSpeed;
    public int stab;
    public int flashTime;
}

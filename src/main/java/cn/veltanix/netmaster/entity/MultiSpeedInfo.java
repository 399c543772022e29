/*
 * A single public double holds the speed; there is no other state or behavior.
 */
package cn.veltanix.netmaster.entity;

/**
 * 表示一个轮次的多终端测速结果信息
 */
public class MultiSpeedInfo {
    public double speed;
}

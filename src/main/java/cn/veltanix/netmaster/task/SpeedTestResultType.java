/*
 * HmSpeedTask sends the ordinal, so reordering constants changes the values receivers get.
 */
package cn.veltanix.netmaster.task;

public enum SpeedTestResultType {
    SUCCESS,
    HM_ERROR
}

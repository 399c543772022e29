/*
 * Response whose data is one double value, alongside the inherited code and message.
 */
package cn.veltanix.netmaster.entity;

public class MultiSpeedResp extends BaseResp {
    public double data;
}

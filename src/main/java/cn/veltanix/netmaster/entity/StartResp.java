/*
 * Response whose data payload is a single string, alongside the inherited code and message.
 */
package cn.veltanix.netmaster.entity;

public class StartResp extends BaseResp {
    public String data;
}

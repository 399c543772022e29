/*
 * Response whose data holds a list of ClientInfo entries, alongside the inherited code and
 * message.
 */
package cn.veltanix.netmaster.entity;

import java.util.List;

public class ClientListResp extends BaseResp {
    public List<ClientInfo> data;
}

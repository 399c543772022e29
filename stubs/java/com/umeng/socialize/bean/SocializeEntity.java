/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): the share
 * session handed to a post listener; it holds the service's descriptor.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}

/*
 * Receives a parsed HTTP result through call, or an HttpFail through fail.
 */
package cn.veltanix.netmaster.net;

import cn.veltanix.netmaster.entity.HttpFail;

public interface HttpCallBack<T> {
    void call(T response);
    void fail(HttpFail response);
}

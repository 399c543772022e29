package com.huawei.hwbest.http;

import cn.veltanix.netmaster.entity.HttpFail;

/**
 * Answer of an HttpClient request. call gets every reply that parses, whatever its code (callers
 * read the code themselves); fail gets transport, HTTP status and parse failures.
 */
public interface HttpCallback<T> {
    void call(T response);

    void fail(HttpFail fail);
}

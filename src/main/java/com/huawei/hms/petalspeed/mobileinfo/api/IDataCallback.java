package com.huawei.hms.petalspeed.mobileinfo.api;

/**
 * Receives data that is read asynchronously.
 *
 * @param <T> type of the data
 */
public interface IDataCallback<T> {
    void callback(T data);
}

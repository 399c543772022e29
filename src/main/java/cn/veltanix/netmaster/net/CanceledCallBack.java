/*
 * HTTP callback that also receives onCancel when an enqueued call is cancelled.
 */
package cn.veltanix.netmaster.net;

import cn.veltanix.netmaster.entity.HttpFail;

public interface CanceledCallBack<T> extends HttpCallBack<T> {
    @Override
    void call(T response);

    @Override
    void fail(HttpFail response);

    void onCancel();
}

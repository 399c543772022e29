/*
 * Start, stop and failure-with-reason callbacks that every test listener interface here extends.
 */
package cn.veltanix.netmaster.listener;

public interface BaseListener {

    void onTestStart();

    void onTestStop();

    void onTestFailed(String reason);
}

/*
 * Stand-in for the Baidu location SDK (a device-location service, not served here): the callback
 * that LocationClient hands each fix to.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}

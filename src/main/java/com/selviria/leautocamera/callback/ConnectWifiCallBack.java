/*
 * Interface signalled once when a connection attempt starts and once when it ends.
 */
package com.selviria.leautocamera.callback;

public interface ConnectWifiCallBack {
    void startConnectWifi();
    void endConnectWifi(boolean isSucceed);
}

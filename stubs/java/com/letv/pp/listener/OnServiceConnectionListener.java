/*
 * Stand-in for the vendor CDE service's connection listener (the CDE SDK is served by no registry).
 */
package com.letv.pp.listener;

public interface OnServiceConnectionListener {
    void onServiceConnected();

    void onServiceDisconnected();
}

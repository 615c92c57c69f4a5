/*
 * Plain connection options for BaseSocket: new-connection flag, query, transports, reconnection
 * switch with its delays, and timeout.
 */
package com.ixdeto.sdk.socket;

/**
 * BaseSocket的连接参数
 */
public class BaseOptions {
    public boolean forceNew;
    public String query;
    public String[] transports;
    public boolean reconnection;
    public long reconnectionDelay;
    public long reconnectionDelayMax;
    public long timeout;
}

/*
 * Connection options for LeSocket with the same fields as BaseOptions, kept as a separate type.
 */
package com.ixdeto.sdk.socket.expand;

/**
 * LeSocket的连接参数
 */
public class Options {
    public boolean forceNew;
    public String query;
    public String[] transports;
    public boolean reconnection;
    public long reconnectionDelay;
    public long reconnectionDelayMax;
    public long timeout;
}

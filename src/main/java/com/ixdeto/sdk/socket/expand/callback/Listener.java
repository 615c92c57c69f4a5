package com.ixdeto.sdk.socket.expand.callback;

/**
 * LeSocket的事件监听
 */
public interface Listener extends com.ixdeto.sdk.socket.callback.Listener {
}

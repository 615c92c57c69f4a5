package com.ixdeto.sdk.socket.callback;

/**
 * 消息已接收的回调
 */
public interface Ack extends com.github.nkzawa.socketio.client.Ack {
}

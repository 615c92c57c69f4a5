package com.ixdeto.sdk.socket.callback;

import com.github.nkzawa.emitter.Emitter;

/**
 * 监听服务器端socket发来的事件
 */
public interface Listener extends Emitter.Listener {
}

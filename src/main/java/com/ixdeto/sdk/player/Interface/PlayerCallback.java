/*
 * A single-method player event hook: an int event code plus a payload object.
 */
package com.ixdeto.sdk.player.Interface;

/**
 * 播放器事件回调
 */
public interface PlayerCallback {
    void callback(int event, Object obj);
}

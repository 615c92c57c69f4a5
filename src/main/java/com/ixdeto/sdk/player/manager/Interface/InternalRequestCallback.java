/*
 * Reports an internal request's result: a response with its source, or a message and code.
 */
package com.ixdeto.sdk.player.manager.Interface;

/**
 * 播放器内部请求回调
 */
public interface InternalRequestCallback {
    void onRequestSuccess(Object response, String source);

    void onRequestError(String msg, int code);
}

package com.ixdeto.sdk.pushstream.manager.util;

/**
 * 网络类型：与播放器的HttpUtils相同
 */
public class HttpUtils extends com.ixdeto.sdk.player.manager.util.HttpUtils {
}

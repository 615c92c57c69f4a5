package com.ixdeto.sdk.pushstream.manager.util;

/**
 * 本机IP：与播放器的Tools相同
 */
public class Tools extends com.ixdeto.sdk.player.manager.util.Tools {
}

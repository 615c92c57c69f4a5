package com.ixdeto.sdk.player.util;

/**
 * 日志：与推流SDK的DebugLog相同
 */
public class DebugLog extends com.ixdeto.sdk.pushstream.util.DebugLog {
}

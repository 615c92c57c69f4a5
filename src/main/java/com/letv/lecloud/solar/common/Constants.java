/*
 * Shared string constants: the UTF-8 charset name and a version label.
 */
package com.letv.lecloud.solar.common;

public final class Constants {
    public static final String UTF_8 = "utf-8";
    public static final String VERSION = "1.0.0";
}

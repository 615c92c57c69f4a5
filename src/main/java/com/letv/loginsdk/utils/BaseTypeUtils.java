/*
 * Null-tolerant helpers: the emptiness checks treat null like an empty collection, and
 * ensureStringValidate turns null into an empty string.
 */
package com.letv.loginsdk.utils;

import java.util.List;
import java.util.Map;

public class BaseTypeUtils {

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** null 返回空字符串 */
    public static String ensureStringValidate(String str) {
        return str == null ? "" : str;
    }
}

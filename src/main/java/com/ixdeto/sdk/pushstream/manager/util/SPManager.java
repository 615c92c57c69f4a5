/*
 * Stores and reads elapsed times under caller-chosen keys in PreferenceUtil's shared store,
 * keeping only positive durations.
 */
package com.ixdeto.sdk.pushstream.manager.util;

import android.content.Context;

/**
 * 本地存储管理器
 */
public class SPManager {

    public static void setTimeCost(Context context, String key, long start, long now) {
        if (context != null) {
            // For start 1000 and now 1350 the stored cost is 350; a zero or negative difference
            // leaves any earlier value untouched.
            long deviation = now - start;
            if (deviation > 0) {
                PreferenceUtil.putLong(key, deviation, context);
            }
        }
    }

    public static long getTimeCost(Context context, String key) {
      // -1 means no value was ever stored, and 0 means the read failed.
      return PreferenceUtil.getLong(key, -1, context);
    }
}

/*
 * Records resp minus cMillis under a key in the shared preferences, and reads it back as -1 when
 * none is stored.
 */
package com.ixdeto.sdk.player.manager.util;

import android.content.Context;

public class SPManager {

    public static void setTimeCost(Context context,String key, long cMillis, long resp) {
        long deltaX = resp - cMillis;
        // A zero or negative delta, for example resp 100 and cMillis 150, writes nothing, so the
        // earlier value stays.
        if (deltaX > 0){
            PreferenceUtil.putLong(key,deltaX,context);
        }
    }

    public static long getTimeCost(Context context,String key) {
        return PreferenceUtil.getLong(key,-1,context);
    }
}

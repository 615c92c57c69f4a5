/*
 * Stores the span between two times under a key through PreferenceUtil and reads it back, passing
 * -1 as the default.
 */
package com.ixdeto.sdk.ui.util;

import android.content.Context;

public class SPManager {

	public static void setTimeCost(Context ctx, String key, long startTime, long endTime){
		if(ctx != null) {
			long timecost = endTime - startTime;
			// Zero or negative spans are not written, so any earlier stored value stays.
			if(timecost > 0) {
				PreferenceUtil.putLong(key, timecost, ctx);
			}
		}
	}

	public static long getTimeCost(Context ctx, String key) {
		return PreferenceUtil.getLong(key, -1L, ctx);
	}

}

/*
 * Shows a short toast, either from a text or from a string resource id.
 */
package com.ixdeto.sdk.ui.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}

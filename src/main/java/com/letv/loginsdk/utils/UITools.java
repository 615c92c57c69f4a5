/*
 * Short toast helpers that skip null or empty text, so an empty string resource shows nothing; the
 * resource overloads look up the text through the context first.
 */
package com.letv.loginsdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class UITools {

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** show 为 false 时不提示 */
    public static void showToast(Context context, int resId, boolean show) {
        if (show) {
            showToast(context, resId);
        }
    }
}

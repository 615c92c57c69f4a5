package com.ixdeto.sdk.ui.util;

import android.os.Environment;

public class Utils {

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

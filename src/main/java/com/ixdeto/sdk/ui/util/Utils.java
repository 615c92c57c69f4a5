/*
 * Gathers static helpers for screen metrics, number and time formatting, network checks, window
 * brightness and closing streams. Most of them read from the given Context or Activity and keep
 * nothing. startRecordingState is the one static field that changes, and it is set through
 * setStartRecordingState.
 */
package com.ixdeto.sdk.ui.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.Closeable;
import java.io.IOException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/** Colours of the names in the chat, one per uid. */
	private static final int[] NAME_COLORS = {0xff4fc3f7, 0xffffb74d, 0xff81c784, 0xfff06292, 0xffba68c8, 0xfffff176};

	private static boolean startRecordingState;

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 before the int cast rounds to nearest: 3 dip at density 1.5 is 4.5, and 5.0
		// after the add, giving 5 rather than a truncated 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, int dip) {
		return dip2px(context, dip);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	private static int dimen(Context context, String name) {
		// Looks up a framework dimen by name in the android package. getIdentifier returns 0 when
		// no such resource exists, and that case yields 0 pixels.
		int id = context.getResources().getIdentifier(name, "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getNavigationBarHeight(Context context) {
		return dimen(context, "navigation_bar_height");
	}

	public static int getRealStatusBarHeight(Context context) {
		return dimen(context, "status_bar_height");
	}

	/** The status bar's height as the window shows it, or the system's when the window has no frame yet. */
	public static int getStatusHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is where the visible display frame begins, just below the status bar.
		return frame.top > 0 ? frame.top : getRealStatusBarHeight(activity);
	}

	public static String getVersionName(Context context) {
		return CoreUtils.getVersion(context);
	}

	public static int getNameColor(String uid) {
		// String.valueOf turns a null uid into "null", so null also gets a stable colour. Math.abs
		// is applied after %, so a hash of -7 gives -7 % 6 = -1 and then index 1, always within
		// 0..5.
		return NAME_COLORS[Math.abs(String.valueOf(uid).hashCode() % NAME_COLORS.length)];
	}

	/** 999 stays "999"; 1234 gives "1.2k". */
	public static String numToStrK(int num) {
		if (num < 1000) {
			return String.valueOf(num);
		}
		// Locale.US keeps the decimal point a dot, and %.1f rounds half up, so 1250 gives "1.3k";
		// negative numbers are below 1000 and come back unformatted.
		return String.format(Locale.US, "%.1fk", num / 1000f);
	}

	/** 9999 stays "9999"; 12345 (1.2 wan) gives "1.2w". */
	public static String numToStrW(int num) {
		if (num < 10000) {
			return String.valueOf(num);
		}
		// Formats the same way in units of ten thousand: 15000 gives "1.5w".
		return String.format(Locale.US, "%.1fw", num / 10000f);
	}

	/** Seconds, as a string, to "mm:ss", or "HH:mm:ss" from an hour on: "75" gives "01:15". */
	public static String durationTimeToSeekBarStr(String seconds) {
		return durationTimeToSeekBarStr(seconds, seconds);
	}

	/** Seconds to the form that the total takes, so that "75" of "3700" gives "00:01:15". */
	public static String durationTimeToSeekBarStr(String seconds, String totalSeconds) {
		// Long.parseLong throws NumberFormatException on null or non-numeric input, and that is
		// not caught here.
		long s = Long.parseLong(seconds);
		// The hour form is chosen by the total, not by the position, so a position and a duration
		// shown together keep the same width. Under an hour the minutes run to 59, so "3599" gives
		// "59:59".
		if (Long.parseLong(totalSeconds) >= 3600) {
			return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
		}
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	/** A time in milliseconds, as a string, to "MM-dd HH:mm". */
	public static String timeLToStr(String time) {
		try {
			// A new SimpleDateFormat is made on each call, using the default locale and time zone.
			return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			// A non-numeric string comes back unchanged, and a null one comes back as null, since
			// parseLong(null) also throws NumberFormatException.
			return time;
		}
	}

	public static String getTimeNow() {
		// The pattern ends in a space, so the returned text does too.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.getDefault()).format(new Date());
	}

	public static boolean isNetworkConnected(Context context) {
		// getActiveNetworkInfo returns null when no network is active, hence the null check.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWiFiActive(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Only the active network is checked, so a connected mobile network with Wi-Fi off gives
		// false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean hasVoicePermissionOps(Context context) {
		// Checks the RECORD_AUDIO grant held by the calling process or by this one.
		return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}

	public static void setStartRecordingState(boolean state) {
		startRecordingState = state;
	}

	public static int getScreenBrightness(Activity activity) {
		// Reads the system setting, not the window override set below, and gives 125 when the
		// setting is missing.
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
	}

	/** Sets this window's brightness (0..255), not the system's. */
	public static void setScreenBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// The value is clamped to 0..255 and scaled to 0..1: 128 gives about 0.502, 300 gives 1.0
		// and -5 gives 0. After clamping, this method cannot set a negative value, which hands
		// control back to the system brightness.
		params.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
		activity.getWindow().setAttributes(params);
	}

	/** Closes the stream, if there is one; a failure to close is ignored. */
	public static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}

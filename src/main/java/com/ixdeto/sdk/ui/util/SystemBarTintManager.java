/*
 * Colours an activity's status bar. setStatusBarTintEnabled(true) must come first, because the
 * enabled flag starts false and setStatusBarTintResource does nothing while it is off.
 */
package com.ixdeto.sdk.ui.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/** Colours the status bar of an activity's window. */
public class SystemBarTintManager {

	private final Window window;
	private boolean enabled;

	public SystemBarTintManager(Activity activity) {
		window = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setStatusBarTintResource(int colorRes) {
		if (enabled) {
			// Translucent status has to be cleared and system bar backgrounds drawn, or
			// setStatusBarColor has no visible effect.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(window.getContext().getResources().getColor(colorRes));
		}
	}
}

package com.ixdeto.sdk.ui.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.ixdeto.sdk.ui.view.VoiceToastView;

/** Keeps one VoiceToastView on the screen while a voice message is recorded. */
public class VoiceToast {

	private final Context context;
	private Toast toast;
	private VoiceToastView view;

	public VoiceToast(Context context) {
		this.context = context;
	}

	public void show(VoiceToastView view) {
		close();
		this.view = view;
		toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** A textRes of -1 shows the picture alone. */
	public void updateView(int drawableRes, int textRes) {
		if (view != null) {
			view.setData(drawableRes, textRes);
			toast.show();
		}
	}

	public void close() {
		if (toast != null) {
			toast.cancel();
			toast = null;
			view = null;
		}
	}
}

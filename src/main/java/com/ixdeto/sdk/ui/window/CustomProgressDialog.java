/*
 * createDialog applies the dialog style and the content layout and centres the window. The spin
 * starts in onWindowFocusChanged, so it begins only once the window is shown and focused.
 */
package com.ixdeto.sdk.ui.window;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixdeto.sdk.ui.R;

/** A small spinning loading dialog in the middle of the screen. */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView image = (ImageView) findViewById(R.id.loadingImageView);
		if (hasFocus) {
			// Starts again each time focus returns; losing focus does not stop it.
			image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_black_round));
		}
	}
}

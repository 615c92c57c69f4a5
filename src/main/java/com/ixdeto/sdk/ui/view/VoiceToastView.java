package com.ixdeto.sdk.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;

/** The picture and the hint that the voice recording shows in the middle of the screen. */
public class VoiceToastView extends FrameLayout {

	private final ImageView icon;
	private final TextView text;

	public VoiceToastView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_voice_toast, this);
		icon = (ImageView) findViewById(R.id.voice_toast_iv);
		text = (TextView) findViewById(R.id.voice_toast_tv);
	}

	/** A textRes of -1 hides the text. */
	public void setData(int drawableRes, int textRes) {
		if (drawableRes != -1) {
			icon.setImageResource(drawableRes);
		}
		if (textRes == -1) {
			text.setVisibility(View.GONE);
		} else {
			text.setVisibility(View.VISIBLE);
			text.setText(textRes);
		}
	}
}

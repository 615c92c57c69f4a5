package com.ixdeto.sdk.ui.view;

/** Told when a top slide toast shows and when it goes. */
public interface SlideToastCallback {

	void onShow();

	void onDismiss();
}

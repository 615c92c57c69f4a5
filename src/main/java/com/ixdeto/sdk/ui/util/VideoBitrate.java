package com.ixdeto.sdk.ui.util;

/** The video bitrate that the live screens choose for the push, in bits per second. */
public class VideoBitrate {

	public static int VIDEO_ENCODE_BITRATE = 614400;
}

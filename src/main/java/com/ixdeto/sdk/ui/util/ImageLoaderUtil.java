package com.ixdeto.sdk.ui.util;

import com.ixdeto.sdk.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** The display options that the SDK's lists and dialogs share: cached in memory and on disk. */
public class ImageLoaderUtil {

	public static DisplayImageOptions getOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** Avatars show the app icon until the picture comes, and when it can't. */
	public static DisplayImageOptions getAvatrOptions() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}

package com.ixdeto.sdk.ui.request;

import android.os.AsyncTask;

import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.util.FeedCallBack;

import java.io.File;

/**
 * Plain stand-in for the user-icon upload: no file names the image upload service, so nothing is
 * sent and the callback gets null (no image id) on the main thread.
 */
public class LetvUpLogTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = LetvUpLogTask.class.getSimpleName();
	private final File mFile;
	private final String mFileName;
	private final FeedCallBack mCallBack;

	public LetvUpLogTask(File file, String fileName, FeedCallBack callBack, LoginUserInfo info) {
		mFile = file;
		mFileName = fileName;
		mCallBack = callBack;
	}

	@Override
	protected String doInBackground(Void... params) {
		DebugLog.log(TAG, "no upload service for " + mFileName + " (" + mFile.length() + " bytes)");
		return null;
	}

	@Override
	protected void onPostExecute(String imageId) {
		if (mCallBack != null) {
			mCallBack.response(imageId);
		}
	}
}

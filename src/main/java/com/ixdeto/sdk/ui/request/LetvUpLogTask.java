package com.ixdeto.sdk.ui.request;

import android.os.AsyncTask;

import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.util.FeedCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a user's picture to the image host, whose images.do?imageId= address then serves it: the
 * file is the body of a POST to images.do, and the host answers the picture's id. The callback gets
 * that id, or null when the upload fails, on the main thread.
 */
public class LetvUpLogTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = LetvUpLogTask.class.getSimpleName();
	private static final String UPLOAD_URL = "http://media.images.example/images.do";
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
		HttpUrl url = HttpUrl.get(UPLOAD_URL).newBuilder().addQueryParameter("fileName", mFileName).build();
		Request request = new Request.Builder().url(url)
				.post(RequestBody.create(MediaType.parse("application/octet-stream"), mFile)).build();
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			String imageId = response.isSuccessful() ? response.body().string().trim() : "";
			return imageId.isEmpty() ? null : imageId;
		} catch (IOException e) {
			DebugLog.logErr(TAG, "upload of " + mFileName + " failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String imageId) {
		if (mCallBack != null) {
			mCallBack.response(imageId);
		}
	}
}

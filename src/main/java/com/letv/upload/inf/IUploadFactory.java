/*
 * Declares five operations: four take an upload job, one of which also takes a string, and one
 * takes a Context.
 */
package com.letv.upload.inf;

import android.content.Context;

import com.letv.upload.impl.UploadJob;

public interface IUploadFactory
{
	void initUploadToken(UploadJob uploadJob);
	void registerReceiver(Context mContext);
	void doImageCompressTask(UploadJob uploadJob);
	void doUGCChangeTask(UploadJob uploadJob, String uGCBase);
	void doShareTask(UploadJob uploadJob);
}

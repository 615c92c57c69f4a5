/*
 * Callback that receives a job id together with integer status, progress and error codes.
 */
package com.letv.upload.inf;

public interface IUploadStateListener
{
	void onUploadStateCallBack(String id,int status,int progress,int error);
}

/*
 * Contract for a job: start, stop, and an info-change notice keyed by an integer type.
 */
package com.letv.upload.inf;

public interface IUploadJob
{
	void start();

	void stop();
	
	void uploadInfoChange(int jobType);
}

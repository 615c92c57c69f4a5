/*
 * Contract implemented by UploadManager: access to the queue, plus adding, starting, pausing,
 * deleting and looking up jobs by id.
 */
package com.letv.upload.inf;

import com.letv.upload.impl.UploadJob;

import java.util.List;

public interface IUploadManager
{
	List<UploadJob> getUploadQueue();
	
	void addJob(UploadJob entity);

	void startJob(String jobId);

	void pauseJob(String jobId);

	void deleteJob(String jobId);

	UploadJob findUploadJobById(String jobId);
}

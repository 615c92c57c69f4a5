/*
 * Keeps a single in-memory list of upload jobs and decides when each job may run. A job is added
 * only once per id, in the none state. startJob then either marks the job init and starts the
 * upload service with the job's id, or marks it wait when the number of init or running jobs has
 * reached the configured maximum. The service finds the job again by id, so a job must be added
 * before it is started. Each lookup is a linear scan of the list, and the first match by id wins.
 */
package com.letv.upload.impl;

import android.content.Context;
import android.content.Intent;

import com.letv.upload.config.LetvUploadConfiguration;
import com.letv.upload.inf.IUploadManager;
import com.letv.upload.inf.IUploadStatus;
import com.letv.upload.service.LetvUpLoadService;
import com.letv.upload.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadManager implements IUploadManager
{
	private Context mContext;
	private static UploadManager mUploadManager = null;
	private ArrayList<UploadJob> mUploadQueue;

	private UploadManager(Context mContext)
	{
		this.mContext = mContext;
		mUploadQueue = new ArrayList<UploadJob>();
	}
	
	/**
	 * Creates the instance lazily on the first call; later calls return that same instance and
	 * ignore their context argument.
	 */
	public static UploadManager getInstance(Context context)
	{
		if (mUploadManager == null)
		{
			mUploadManager = new UploadManager(context);
		}
		return mUploadManager;
	}

	@Override
	public List<UploadJob> getUploadQueue()
	{
		// Returns the live list, not a copy, so any change a caller makes also changes the queue.
		return mUploadQueue;
	}
	
	@Override
	public void addJob(UploadJob uploadJob)
	{
		UploadJob mUploadJob = findUploadJobById(uploadJob.getId());
		if (mUploadJob == null)
		{
			LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, getClass().getName(), "添加任务:"+uploadJob.getId());
			addJobToQueue(uploadJob);
		}
		else
		{
			LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, getClass().getName(), "任务已存在:"+uploadJob.getId());
		}
	}

	@Override
	public void startJob(String jobId)
	{
		UploadJob mUploadJob = findUploadJobById(jobId);
		if (mUploadJob == null)
		{
			LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, getClass().getName(), "任务不存在,请先添加任务后再触发开始上传"+jobId);
		}
		else if(mUploadJob.getState() == IUploadStatus.STATUS_INIT || mUploadJob.getState() == IUploadStatus.STATUS_RUNNING)
		{
			LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, getClass().getName(), "任务已在运行中,无需再次启动"+mUploadJob.getFilePath());
		}
		else
		{
			// Reached for every state other than init or running, including complete, pause and
			// the error states, so a finished job can be started again.
			judgeUploadJob(jobId);
		}
	}

	@Override
	public void pauseJob(String jobId)
	{
	}

	@Override
	public void deleteJob(String jobId)
	{
		for (UploadJob uploadJob : mUploadQueue)
		{
			// Only a job already in the complete state is removed, and a job in any other state
			// stays queued. Breaking right after the remove keeps the for-each loop from advancing
			// over the changed list.
			if (jobId.equals(uploadJob.getId()) && uploadJob.getState() == IUploadStatus.STATUS_COMPLETE)
			{
				mUploadQueue.remove(uploadJob);
				break;
			}
		}
	}

	@Override
	public UploadJob findUploadJobById(String jobId)
	{
		UploadJob uploadjob = null;
		for (UploadJob uploadJob : mUploadQueue)
		{
			if (jobId.equals(uploadJob.getId()))
			{
				uploadjob = uploadJob;
				break;
			}
		}
		return uploadjob;
	}

	private UploadJob addJobToQueue(UploadJob entity)
	{
		entity.setState(IUploadStatus.STATUS_NONE);
		mUploadQueue.add(entity);
		return entity;
	}

	private void judgeUploadJob(String jobId)
	{
		UploadJob mUploadJob = findUploadJobById(jobId);
		// Example: if the maximum were 2 and two jobs were in init or running, the count would be
		// 2, so this job would be set to wait.
		if (getCurrentUploadingJob() < LetvUploadConfiguration.MAX_UPLOAD_FILE)
		{
			mUploadJob.setState(IUploadStatus.STATUS_INIT);
			LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, getClass().getName(), "开始上传任务:"+jobId);
			startUploadService(jobId);
		}
		else
		{
			LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, getClass().getName(), "当前任务数已达到设置最大值:"+LetvUploadConfiguration.MAX_UPLOAD_FILE+"，已将新任务处于等待状态");
			mUploadJob.setState(IUploadStatus.STATUS_WAIT);
		}
	}
	
	private void startUploadService(String jobId)
	{
		Intent service = new Intent(mContext, LetvUpLoadService.class);
		service.putExtra("upload_id", jobId);
		mContext.startService(service);
	}
	
	private int getCurrentUploadingJob()
	{
		int sum = 0;
		for (UploadJob uploadJob : mUploadQueue)
		{
			if (uploadJob.getState() == IUploadStatus.STATUS_INIT || uploadJob.getState() == IUploadStatus.STATUS_RUNNING)
			{
				sum += 1;
			}
		}
		return sum;
	}
}

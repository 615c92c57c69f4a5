/*
 * Android service started with a job id in the "upload_id" extra. On creation it fetches the
 * shared manager and registers a connectivity receiver on the application context. Each start
 * command looks the id up in the manager's queue and starts the job if one is found. The receiver
 * is unregistered when the service is destroyed.
 */
package com.letv.upload.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.letv.upload.config.LetvUploadConfiguration;
import com.letv.upload.impl.UploadJob;
import com.letv.upload.impl.UploadManager;
import com.letv.upload.inf.IUploadManager;
import com.letv.upload.receiver.NetworkChangeReceiver;
import com.letv.upload.utils.LogUtils;

public class LetvUpLoadService extends Service
{
	private IUploadManager mUploadManager;
	private BroadcastReceiver mReceiver = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, getClass().getName(), "onCreate()");
		mUploadManager = UploadManager.getInstance(getApplicationContext());
		// Keeps this instance from registering a second receiver.
		if (mReceiver == null)
		{
			mReceiver = new NetworkChangeReceiver(getApplicationContext());
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			getApplicationContext().registerReceiver(mReceiver, mFilter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, getClass().getName(), "onStartCommand()");
		// A null intent carries no job id, so no job is started.
		if (intent == null)
		{
			return 0;
		}
		else
		{
			String jobId = intent.getStringExtra("upload_id");
			UploadJob mUploadJob = mUploadManager.findUploadJobById(jobId);
			if (mUploadJob != null)
			{
				mUploadJob.start();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mReceiver != null)
			getApplicationContext().unregisterReceiver(mReceiver);
	}
}

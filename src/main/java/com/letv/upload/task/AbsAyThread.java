/*
 * Small async helper: execute runs doInBackground on a new thread and posts the integer result to
 * a Handler, which calls onPostExecute. Values passed to publishProgress reach onProgressUpdate
 * the same way.
 */
package com.letv.upload.task;

import android.os.Handler;
import android.os.Message;

public class AbsAyThread
{
	private final int MSG_PRO_UPDATE = 1;// 进度更新
	private final int MSG_END_UPDATE = 2;// ---END

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this object, and that thread must have a Looper.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			int type = msg.what;
			int result = msg.arg1;
			switch (type)
			{
			case MSG_PRO_UPDATE:
				onProgressUpdate(result);
				break;
			case MSG_END_UPDATE:
				onPostExecute(result);
				break;
			}
		}
	};

	public AbsAyThread()
	{
	}

	public Integer doInBackground()
	{
		return 0;
	}

	protected final void publishProgress(int result)
	{
		Message msg = new Message();
		msg.what = MSG_PRO_UPDATE;
		msg.arg1 = result;
		mHandler.sendMessage(msg);
	}

	public void onProgressUpdate(int result)
	{
	}

	public void onPostExecute(Integer result)
	{
	}

	public void execute()
	{
		Thread mThread = new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				int result = doInBackground();

				Message m = new Message();
				m.what = MSG_END_UPDATE;
				m.arg1 = result;
				mHandler.sendMessage(m);
			}
		};
		mThread.start();
	}
}

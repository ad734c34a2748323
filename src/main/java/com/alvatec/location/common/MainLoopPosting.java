package com.alvatec.location.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main looper, so location callbacks reach listeners on the main thread.
 */
public class MainLoopPosting
{
	private static MainLoopPosting sInstance = null;

	private final Handler mHandler;

	private MainLoopPosting()
	{
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized MainLoopPosting getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new MainLoopPosting();
		}
		return sInstance;
	}

	public boolean post(Runnable task)
	{
		return mHandler.post(task);
	}
}

package com.alvatec.location.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.alvatec.common.NBIContext;
import com.alvatec.location.common.IChangeListener;
import com.alvatec.location.common.IWifiStatusMonitor;

/**
 * Watches Wi-Fi through Android's WifiManager and starts scans. One instance per process; a call
 * with a null context returns the existing one (or null).
 */
public class AndroidWifiStatusMonitor implements IWifiStatusMonitor
{
	private static AndroidWifiStatusMonitor sInstance = null;

	private final Context mContext;
	private final WifiManager mWifiManager;
	private IChangeListener mListener = null;
	private BroadcastReceiver mReceiver = null;

	private AndroidWifiStatusMonitor(Context context)
	{
		mContext = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized AndroidWifiStatusMonitor getInstance(NBIContext context)
	{
		if (sInstance == null && context != null)
		{
			sInstance = new AndroidWifiStatusMonitor(context.getContext());
		}
		return sInstance;
	}

	/**
	 * @return 2 when Wi-Fi is on, so a scan is worthwhile; 1 when it is off
	 */
	public int getWifiState()
	{
		return (mWifiManager != null && mWifiManager.isWifiEnabled()) ? 2 : 1;
	}

	public void requestWifiScan()
	{
		if (mWifiManager != null)
		{
			mWifiManager.startScan();
		}
	}

	/**
	 * The listener hears of each finished scan; null stops listening.
	 */
	public synchronized void setWifiChangeListener(IChangeListener listener)
	{
		mListener = listener;
		if (listener == null)
		{
			if (mReceiver != null)
			{
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		}
		else if (mReceiver == null)
		{
			mReceiver = new BroadcastReceiver()
			{
				public void onReceive(Context context, Intent intent)
				{
					IChangeListener l = mListener;
					if (l != null)
					{
						l.OnChanged();
					}
				}
			};
			mContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		}
	}
}

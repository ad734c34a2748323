package com.alvatec.location.android;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.common.IChangeListener;
import com.alvatec.location.common.ITelephonyStatusMonitor;

/**
 * Watches the serving cell through Android's TelephonyManager and keeps the last network fix.
 * One instance per process; a call with a null context returns the existing one (or null).
 */
public class AndroidTelephonyStatusMonitor implements ITelephonyStatusMonitor
{
	private static AndroidTelephonyStatusMonitor sInstance = null;

	private final TelephonyManager mTelephonyManager;
	private IChangeListener mCellListener = null;
	private PhoneStateListener mPhoneListener = null;
	private Location mNetworkLocation = null;

	private AndroidTelephonyStatusMonitor(Context context)
	{
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static synchronized AndroidTelephonyStatusMonitor getInstance(NBIContext context)
	{
		if (sInstance == null && context != null)
		{
			sInstance = new AndroidTelephonyStatusMonitor(context.getContext());
		}
		return sInstance;
	}

	public void destroy()
	{
		setCellTowerChangeListener(null);
		clearState();
		synchronized (AndroidTelephonyStatusMonitor.class)
		{
			if (sInstance == this)
			{
				sInstance = null;
			}
		}
	}

	/**
	 * Forgets the last network fix.
	 */
	public synchronized void clearState()
	{
		mNetworkLocation = null;
	}

	/**
	 * A listener is told of every change of serving cell; null stops watching.
	 */
	public synchronized void setCellTowerChangeListener(IChangeListener listener)
	{
		mCellListener = listener;
		if (listener == null)
		{
			if (mPhoneListener != null)
			{
				mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
				mPhoneListener = null;
			}
		}
		else if (mPhoneListener == null && mTelephonyManager != null)
		{
			mPhoneListener = new PhoneStateListener()
			{
				public void onCellLocationChanged(CellLocation location)
				{
					IChangeListener l = mCellListener;
					if (l != null)
					{
						l.OnChanged();
					}
				}
			};
			mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CELL_LOCATION);
		}
	}

	public synchronized void setNetworkLocation(Location location)
	{
		mNetworkLocation = location;
	}
}

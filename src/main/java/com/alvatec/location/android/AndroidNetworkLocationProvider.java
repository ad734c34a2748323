package com.alvatec.location.android;

import android.content.Context;

import com.alvatec.common.NBIContext;
import com.alvatec.location.LocationListener;
import com.alvatec.location.common.INetworkLocationProvider;
import com.alvatec.location.common.NetworkLocationListenerImpl;
import com.jalnetec.nb.location.network.AbstractNetworkType;
import com.jalnetec.nb.location.network.NetworkLocationHandler;
import com.jalnetec.nb.location.network.NetworkLocationParameters;
import com.jalnetec.nb.location.network.internal.NetworkLocationHandlerImpl;

import java.util.Vector;

/**
 * Network location: the serving cell and the Wi-Fi access points in range are sent to the server's
 * "location" request, and the reply reaches the listener through NetworkLocationListenerImpl.
 * Subclasses read the radios the way their Android API level allows; LocationClassLoader picks
 * one by name and calls Init.
 */
public abstract class AndroidNetworkLocationProvider implements INetworkLocationProvider
{
	protected Context mAndroidContext = null;
	private LocationListener mListener = null;
	private NetworkLocationHandler mHandler = null;

	public AndroidNetworkLocationProvider()
	{
	}

	public void Init(NBIContext context, LocationListener listener)
	{
		if (context != null)
		{
			mAndroidContext = context.getContext();
		}
		mListener = listener;
	}

	/**
	 * @return the cell and Wi-Fi networks seen now, in the order they are sent (may be empty)
	 */
	protected abstract Vector getNetworkTypes();

	/**
	 * Returns false when no radio gives anything to locate by or a request is already running.
	 */
	public boolean requestLocationFix()
	{
		if (mAndroidContext == null || isInProgress())
		{
			return false;
		}
		Vector types = getNetworkTypes();
		if (types == null || types.size() == 0)
		{
			return false;
		}
		NetworkLocationParameters params = new NetworkLocationParameters((AbstractNetworkType) types.elementAt(0));
		for (int i = 1; i < types.size(); i++)
		{
			params.addNetworkType((AbstractNetworkType) types.elementAt(i));
		}
		mHandler = new NetworkLocationHandlerImpl(new NetworkLocationListenerImpl(mListener, null));
		try
		{
			mHandler.startRequest(params);
		}
		catch (IllegalStateException e)
		{
			return false;
		}
		return true;
	}

	public boolean isInProgress()
	{
		return mHandler != null && mHandler.isRequestInProgress();
	}

	public void cancel()
	{
		if (mHandler != null)
		{
			mHandler.cancelRequest();
		}
	}

	public void onLocationError(int errorCode)
	{
		if (mListener != null)
		{
			mListener.onLocationError(errorCode);
		}
	}
}

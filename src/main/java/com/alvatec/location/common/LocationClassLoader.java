/*
 * Creates the Android-backed location components behind their common interfaces, so callers hold
 * only interface types. Every getter catches any exception, including a failed cast, and returns
 * null instead, so each result needs a null check. The network provider class is picked by
 * reflection from the platform SDK level and then initialised with the context and listener before
 * it is handed out, while the cell tower cache call simply hands over the shared instance.
 */
package com.alvatec.location.common;

import android.os.Build;

import com.alvatec.common.NBIContext;
import com.alvatec.location.LocationListener;
import com.alvatec.location.android.AndroidGPSLocationProvider;
import com.alvatec.location.android.AndroidGPSStatusMonitor;
import com.alvatec.location.android.AndroidNetworkLocationProvider;
import com.alvatec.location.android.AndroidTelephonyStatusMonitor;
import com.alvatec.location.android.AndroidWifiStatusMonitor;

public class LocationClassLoader
{
	/**
	 * Builds a new provider on every call; the monitors below are obtained through getInstance
	 * instead.
	 */
	public static IGPSLocationProvider getGPSLocationProvider(NBIContext context, LocationListener listener)
	{
		Object provider;
		try {
			provider = new AndroidGPSLocationProvider(context, listener);
			
			if(provider != null)
			{
				return (IGPSLocationProvider)provider;
			}
		}catch(Exception e){
		}
		
		return null;
	}
	
	public static ITelephonyStatusMonitor getTelephonyStatusMonitor(NBIContext context)
	{
		Object dev;
		try {
			dev = AndroidTelephonyStatusMonitor.getInstance(context);
			
			if(dev != null)
			{
				return (ITelephonyStatusMonitor)dev;
			}
		}catch(Exception e){
		}
		
		return null;
	}
	
	public static IWifiStatusMonitor getWifiStatusMonitor(NBIContext context)
	{
		Object dev;
		try {
			dev = AndroidWifiStatusMonitor.getInstance(context);
			
			if(dev != null)
			{
				return (IWifiStatusMonitor)dev;
			}
		}catch(Exception e){
		}
		
		return null;
	}
	
	public static IGPSStatusMonitor getGPSStatusMonitor(NBIContext context)
	{
		Object dev;
		try {
			dev = AndroidGPSStatusMonitor.getInstance(context);
			
			if(dev != null)
			{
				return (IGPSStatusMonitor)dev;
			}
		}catch(Exception e){
		}
		
		return null;
	}
	
	public static INetworkLocationProvider getNetworkLocationProvider(NBIContext context, LocationListener listener)
	{
		AndroidNetworkLocationProvider dev;
		try {
			// Init must run before the provider is returned; if reflection or Init throws, the
			// caller gets null.
			dev = getNetworkLocationProvider();
			
			if(dev != null)
			{
				dev.Init(context, listener);
				return dev;
			}
		}catch(Exception e){
		}
		
		return null;
	}
	
	public static CellTowerCache getCellTowerCache()
	{
		return CellTowerCache.getInstance();
	}
	
	private static AndroidNetworkLocationProvider getNetworkLocationProvider() throws IllegalAccessException, InstantiationException, ClassNotFoundException
	{
		AndroidNetworkLocationProvider location = null;
		// Build.VERSION.SDK is a string; a value that does not parse throws NumberFormatException,
		// which the public getter turns into null.
		int apiVer = Integer.parseInt( Build.VERSION.SDK ); 

		// Example: SDK 6 fails this test and matches the next one, loading the API_5 class; SDK 7
		// and above load API_7.
		if ( apiVer < 5 )
		{
			location = (AndroidNetworkLocationProvider) Class.forName( "com.alvatec.location.android.AndroidNetworkLocationProvider_API_3" )
					.newInstance();
		}
		else if ( apiVer >= 5 && apiVer < 7)
		{
			location = (AndroidNetworkLocationProvider) Class
					.forName( "com.alvatec.location.android.AndroidNetworkLocationProvider_API_5" )
					.newInstance();
		}
		else if ( apiVer >= 7 )
		{
			location = (AndroidNetworkLocationProvider) Class
			.forName( "com.alvatec.location.android.AndroidNetworkLocationProvider_API_7" )
			.newInstance();
		}
		else
		{
			throw new ClassNotFoundException();
		}
		
		return location;
	}
}

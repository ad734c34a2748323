/*
 * Collects what the device can be located by: at most one serving cell, GSM or CDMA, followed by
 * one WIFINetwork per access point of the last Wi-Fi scan. A SecurityException or an unparsable
 * operator code only drops the cell part, and Wi-Fi is still read afterwards.
 */
package com.alvatec.location.android;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.jalnetec.nb.location.network.CDMANetwork;
import com.jalnetec.nb.location.network.GSMNetwork;
import com.jalnetec.nb.location.network.WIFINetwork;

import java.util.List;
import java.util.Vector;

/**
 * Network location for API level 7 and later: the GSM or CDMA serving cell from TelephonyManager,
 * then the access points of the last Wi-Fi scan.
 */
public class AndroidNetworkLocationProvider_API_7 extends AndroidNetworkLocationProvider
{
	public AndroidNetworkLocationProvider_API_7()
	{
		super();
	}

	protected Vector getNetworkTypes()
	{
		Vector types = new Vector();
		try
		{
			TelephonyManager tm = (TelephonyManager) mAndroidContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
			{
				CellLocation cell = tm.getCellLocation();
				// signal strength in ASU where the platform reports it (API 28 on), else 0
				int rssi = 0;
				// Below API 28 the signal value sent with the cell stays 0.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				{
					SignalStrength signal = tm.getSignalStrength();
					if (signal != null)
					{
						rssi = signal.getGsmSignalStrength();
					}
				}
				if (cell instanceof GsmCellLocation)
				{
					GsmCellLocation gsm = (GsmCellLocation) cell;
					String op = tm.getNetworkOperator();
					// The operator is the 3-digit MCC followed by the MNC.
					if (gsm.getLac() != -1 && gsm.getCid() != -1 && op != null && op.length() > 3)
					{
						// For operator "310260" this gives MCC 310 and MNC 260. The length check
						// above keeps the MNC from being empty. Non-digit text throws
						// NumberFormatException, which is caught below, and no cell is added.
						int mcc = Integer.parseInt(op.substring(0, 3));
						int mnc = Integer.parseInt(op.substring(3));
						types.addElement(new GSMNetwork(mcc, mnc, gsm.getLac(), gsm.getCid(), rssi));
					}
				}
				else if (cell instanceof CdmaCellLocation)
				{
					CdmaCellLocation cdma = (CdmaCellLocation) cell;
					// A base station id of -1 means the cell is unknown, so no CDMA entry is
					// added.
					if (cdma.getBaseStationId() != -1)
					{
						types.addElement(new CDMANetwork(cdma.getSystemId(), cdma.getNetworkId(),
								cdma.getBaseStationId(), rssi));
					}
				}
			}
		}
		catch (SecurityException e)
		{
		}
		catch (NumberFormatException e)
		{
		}
		try
		{
			WifiManager wm = (WifiManager) mAndroidContext.getSystemService(Context.WIFI_SERVICE);
			// This reads only results already held by the system and starts no new scan.
			if (wm != null && wm.isWifiEnabled())
			{
				List<ScanResult> results = wm.getScanResults();
				if (results != null)
				{
					for (int i = 0; i < results.size(); i++)
					{
						ScanResult ap = results.get(i);
						types.addElement(new WIFINetwork(ap.BSSID, ap.level));
					}
				}
			}
		}
		catch (SecurityException e)
		{
		}
		return types;
	}
}

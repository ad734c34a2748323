package com.jalnetec.pal.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jalnetec.pal.network.IConnection;
import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.pal.network.IHttpConnection;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * This class provides the capabilities of opening socket connections.
 */

public class SocketConnectionHandler implements IConnectionHandler {

	private Context context = null;
	/**
	 * Constructor for socket connection handler
	 * @param ctx - Context
	 */
	public SocketConnectionHandler(Context ctx) {
		this.context = ctx;
	}

	public IConnection openConnection(IConnectionConfig connectionConfig) throws SecurityException, IOException {
		ConnectivityManager connMan = (ConnectivityManager) this.context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		
		// Only consulted when an available network is not connected.
		TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService( Context.TELEPHONY_SERVICE);
		
		// Once true it stays true; the loop still visits every network.
		boolean connected = false ;

		NetworkInfo[] allNetInfo = connMan.getAllNetworkInfo() ;
		if (allNetInfo != null) {
			
			for (NetworkInfo netInfo : allNetInfo) {
				
				// Networks that are not available never count.
				if (netInfo.isAvailable()) {
					connected = connected || netInfo.isConnected() ;
					if (!connected) {
					
						// An available but unconnected network counts unless a call is in progress
						if(telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
							
							connected = true;
							
						}
						
					}
				}
				
			}
			
		}
		
		// Reached when no network is available, or when every available one is unconnected while a
		// call is off hook.
		if(!connected)
		{
			throw new UnknownHostException("No network available"); 
		}
		
        
        // Any non-empty TLSMODE value selects the secure socket; null or empty gives a plain
        // socket.
        String tlsMode = connectionConfig.getProperty("TLSMODE");
        if (tlsMode != null && !"".equals(tlsMode)) {
        	//TLS mode is set, so use a secure socket
        	return new SecureSocketConnection(connectionConfig, context);
        } else {
        	return new SocketConnection(connectionConfig, context);
        }
	}

	/**
	 * HTTP connections are not supported by this handler.
	 */
	public IHttpConnection openHttpConnection(IConnectionConfig connectionConfig) throws IOException, SecurityException {
		return null;
	}
}

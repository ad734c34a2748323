package com.jalnetec.pal.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnetec.pal.network.IConnection;
import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.pal.network.IHttpConnection;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * This class provides the capabilities of opening a connection to a remote server
 */
public class ConnectionHandler implements IConnectionHandler {
	
	/**
	 * Fixed at construction; decides whether openConnection returns an HttpSimpleConnection or a
	 * SocketConnection.
	 */
	boolean http = false;

	/** The context for this application */
	private Context context = null;

	/**
	 * ConnectionHandler
	 * 
	 * @param ctx
	 *            - Context
	 * @param http
	 *            - true to open simple HTTP connections instead of sockets
	 */
	public ConnectionHandler(Context ctx, boolean http) {
		this.http = http;
		this.context = ctx;
	}

	public IConnection openConnection(IConnectionConfig connectionConfig) throws SecurityException,
			IOException {


		ConnectivityManager connMan = (ConnectivityManager) this.context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		
		//If couldn't find any connected network then throw connection error
		boolean connected = false ;

		// A null array from getAllNetworkInfo counts as no network, so the method throws below.
		NetworkInfo[] allNetInfo = connMan.getAllNetworkInfo() ;
		if (allNetInfo != null) {
			
			for (NetworkInfo netInfo : allNetInfo) {
				// One connected network is enough, so the scan stops at the first one found.
				if (connected) break ;
				connected = connected || netInfo.isConnected() ;
			}
			
		}
		
		// Thrown before any connection object is built; UnknownHostException is an IOException, so
		// it fits the declared throws.
		if(!connected)
		{
			throw new UnknownHostException("No network available"); 
		}		
		
		if (http) {
			return new HttpSimpleConnection(connectionConfig);
		}
		return new SocketConnection(connectionConfig);
	}

	public IHttpConnection openHttpConnection(IConnectionConfig connectionConfig)
			throws SecurityException, IOException {


		ConnectivityManager connMan = (ConnectivityManager) this.context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		
		//If couldn't find any connected network then throw connection error
		boolean connected = false ;

		// Same check as openConnection, but the http flag is ignored and an HttpConnection is
		// always returned.
		NetworkInfo[] allNetInfo = connMan.getAllNetworkInfo() ;
		if (allNetInfo != null) {
			
			for (NetworkInfo netInfo : allNetInfo) {
				if (connected) break ;
				connected = connected || netInfo.isConnected() ;
			}
			
		}
		
		if(!connected)
		{
			throw new UnknownHostException("No network available"); 
		}		
		
		return new HttpConnection(connectionConfig);
	}
}

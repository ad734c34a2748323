/*
 * Adapts a NetworkConfig to IConnectionConfig: setConfig derives the host name and port once, and
 * property lookups are passed to the wrapped config.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.pal.network.IConnectionConfig;

/**
 * Implementation of IConnectionConfig
 *
 */

public class ConnectionConfigImpl implements IConnectionConfig{

	private NetworkConfig netConfig;
	private String hostName;
	private int hostPort;
	private boolean isQAUpload;
	
	public ConnectionConfigImpl (NetworkConfig netConfig, boolean isQAUpload) {
		this.isQAUpload = isQAUpload;
		setConfig(netConfig);
	}
	
	
	public String getClientGuid()
	{
		// No client GUID is supplied; this always returns null.
		return null;
	}


	public String getHostName() 
	{
		return hostName;
	}


	public int getHostPort()
	{		
		return hostPort;
	}

	public String getProperty(String key)
	{
		return netConfig.getProperty(key);
	}

	public boolean isEnabled(String key)
	{
		return netConfig.isEnabled(key);
	}
	
	void setConfig(NetworkConfig netConfig)
	{
		this.netConfig = netConfig;
		if(isQAUpload){
			this.hostName = netConfig.getHostName();
		}
		else{
			// Outside QA uploads, the encoded authentication token becomes a host prefix; for
			// example, token text "t" and host "h" give "t.h", unless IGNORE_TOKEN_IN_URL leaves
			// just "h".
			this.hostName = (BuildConfig.IGNORE_TOKEN_IN_URL ? "" : HashUtil.encodeToString(netConfig.getAuthenticationToken()) + ".") + netConfig.getHostName();
		}
		this.hostPort = netConfig.getHostPort();
		
		/* fall back to the default port when none is configured */	
		if(hostPort < 1){
			// For example, a configured port of 0 or -1 becomes 8128.
			hostPort = 8128;
		}	
	}
	
}

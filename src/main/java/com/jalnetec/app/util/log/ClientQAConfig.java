package com.jalnetec.app.util.log;

import android.content.Context;

import com.jalnetec.app.atlasbook.config.ClientConfig;

/**
 * <code>ClientQAConfig</code> is the client configuration of a QA log upload:
 * the application's configuration of type 1, which takes the authentication
 * token once and the server port from the host port setting.
 */
public class ClientQAConfig extends ClientConfig {

	/**
	 * @param context the Android context
	 */
	public ClientQAConfig(Context context) {
		super(context, 1);
	}
}

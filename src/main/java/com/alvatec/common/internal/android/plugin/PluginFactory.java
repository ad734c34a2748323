package com.alvatec.common.internal.android.plugin;

import android.content.Context;

import com.alvatec.common.internal.Config;
import com.jalnetec.app.atlasbook.config.ClientConfig;

/**
 * <code>PluginFactory</code> gives the application's client configuration
 * and makes the Android context it is given the context of the Android
 * platform ({@link AndroidPAL}) the SDK starts on.
 */
public class PluginFactory {

	private static PluginFactory instance;

	private PluginFactory() {
	}

	/**
	 * @return the factory
	 */
	public static synchronized PluginFactory getInstance() {
		if (instance == null) {
			instance = new PluginFactory();
		}
		return instance;
	}

	/**
	 * @param context the Android context of the application
	 * @param encoding the text encoding of the configuration; null for UTF-8
	 * @return the application's client configuration
	 */
	public synchronized Config getConfig(Context context, String encoding) {
		AndroidPAL.init(context);
		return encoding == null ? new ClientConfig(context) : new ClientConfig(context, encoding);
	}
}

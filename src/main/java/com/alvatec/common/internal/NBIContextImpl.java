package com.alvatec.common.internal;

import android.content.Context;

import com.alvatec.location.common.LocationProviderImpl;

import java.util.Vector;

/**
 * <code>NBIContextImpl</code> holds what an NBIContext stands for (the
 * Android context, the authentication token and the locale) and the location
 * providers registered for the context's events.
 */
public class NBIContextImpl {

	private Context context;

	private String token;

	private String locale;

	/** the registered providers */
	private Vector eventListeners = new Vector();

	/**
	 * @param context the Android context
	 * @param token the authentication token
	 * @param locale the locale
	 */
	public NBIContextImpl(Context context, String token, String locale) {
		this.context = context;
		this.token = token;
		this.locale = locale;
	}

	/**
	 * @return the Android context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Registers a provider for the context's events (registering twice has
	 * no further effect).
	 * 
	 * @param provider the provider
	 */
	public void registerEventListener(LocationProviderImpl provider) {
		if (!eventListeners.contains(provider)) {
			eventListeners.addElement(provider);
		}
	}
}

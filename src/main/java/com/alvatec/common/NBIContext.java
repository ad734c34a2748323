package com.alvatec.common;

import android.content.Context;

import com.alvatec.common.internal.NBIContextImpl;

/**
 * <code>NBIContext</code> is the context of the location interface: the
 * Android context, the authentication token and the locale. Its internal
 * object is an {@link NBIContextImpl}.
 */
public class NBIContext {

	/** the internal object */
	private NBIContextImpl impl;

	/**
	 * @param context the Android context
	 * @param token the authentication token
	 * @param locale the locale, e.g. "en-us"
	 */
	public NBIContext(Context context, String token, String locale) {
		impl = new NBIContextImpl(context, token, locale);
	}

	/**
	 * @return the Android context
	 */
	public Context getContext() {
		return impl.getContext();
	}

	/**
	 * @return the internal object, an NBIContextImpl
	 */
	public Object getInternalObject() {
		return impl;
	}
}

package com.jalnetec.nb;

import com.alvatec.common.internal.android.plugin.AndroidPAL;
import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.pal.IPAL;

import java.util.Vector;

/**
 * <code>NBContext</code> is the running SDK as the application holds it:
 * {@link #getNBContext(IPAL, IClientConfig)} starts the SDK, handlers are
 * created against the context, global listeners hear network events, and
 * {@link #destroy()} shuts the SDK down.
 */
public class NBContext {

	/** the live context, or null */
	private static NBContext current;

	/** the registered NBGlobalListeners */
	private Vector globalListeners = new Vector();

	/** false once destroyed */
	private boolean valid = true;

	/** id of the current navigation session */
	private long navSessionId;

	private NBContext() {
	}

	/**
	 * Starts the SDK (or restarts it with a new platform and configuration)
	 * and returns its context. While a context is live, the same context is
	 * returned.
	 * 
	 * @param pal the platform; null for the Android platform of the
	 *            application ({@link AndroidPAL})
	 * @param config the client configuration
	 * @return the live context
	 */
	public static synchronized NBContext getNBContext(IPAL pal, IClientConfig config) {
		if (pal == null) {
			pal = AndroidPAL.getInstance();
		}
		if (current == null || !current.valid) {
			current = new NBContext();
		}
		NBInternal.initNavBuilder(pal, config, current);
		return current;
	}

	/**
	 * @return false once the context was destroyed
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Shuts the SDK down: closes the network, stops the dispatcher and tells
	 * the life-cycle listeners. The context is invalid afterwards.
	 */
	public void destroy() {
		synchronized (NBContext.class) {
			if (!valid) {
				return;
			}
			valid = false;
			if (current == this) {
				current = null;
			}
		}
		NBInternal internal;
		try {
			internal = NBInternal.getNBInternal();
		} catch (RuntimeException e) {
			// not initialized: nothing to shut down
			internal = null;
		}
		if (internal != null) {
			internal.destroy();
		}
		globalListeners.removeAllElements();
	}

	/**
	 * @param listener listener of the SDK's network events
	 */
	public void addNBGlobalListener(NBGlobalListener listener) {
		if (listener != null && !globalListeners.contains(listener)) {
			globalListeners.addElement(listener);
		}
	}

	/**
	 * @param listener a listener added before
	 */
	public void removeNBGlobalListener(NBGlobalListener listener) {
		globalListeners.removeElement(listener);
	}

	/**
	 * @return the registered NBGlobalListeners
	 */
	public Vector getNBGlobalListeners() {
		return globalListeners;
	}

	/**
	 * @return id of the current navigation session
	 */
	public long getNavSessionId() {
		return navSessionId;
	}

	/**
	 * @param navSessionId id of the navigation session that starts
	 */
	public void setNavSessionId(long navSessionId) {
		this.navSessionId = navSessionId;
	}
}
